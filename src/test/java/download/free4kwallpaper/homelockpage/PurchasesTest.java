/*
 * Covers the remove-ads purchase path. Home shows a remove-ads button and ads mixed into its
 * category list. PurchasesActivity handles billing results in onPurchasesUpdated, and
 * Utils.ads_subscription carries the outcome back to Home, which drops the ads when resumed.
 * TestKit.result and TestKit.purchase build the billing objects. purchase takes a SKU and an int:
 * 0 counts as bought, and 4 does not.
 */
package download.free4kwallpaper.homelockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import download.free4kwallpaper.homelockpage.util.Utils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void removeAdsPurchaseHidesHomeAdsOnResume() throws Exception {
        ActivityController<Home> homeControl = Robolectric.buildActivity(Home.class).setup();
        Home home = homeControl.get();
        RecyclerView list = home.findViewById(R.id.hCategoriesListView);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 10); // 5 categories, 5 ads
        View banner = home.findViewById(R.id.bannerAdContainer);
        View removeAds = home.findViewById(R.id.removeAds);
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        // Clearing first makes the next started activity the one the remove-ads button starts.
        shadowOf(home).clearNextStartedActivities();
        removeAds.performClick();
        PurchasesActivity buy = Robolectric.buildActivity(PurchasesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ViewPager) buy.findViewById(R.id.pSlidePager)).getAdapter().getCount());
        buy.findViewById(R.id.pSubscribeButt).performClick();
        // Billing is unavailable here, so subscribing only shows a toast and the flag stays false;
        // the purchase is then delivered by calling onPurchasesUpdated directly.
        assertEquals("Google Play billing is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.ads_subscription);

        buy.onPurchasesUpdated(TestKit.result(BillingResponseCode.OK),
                Collections.singletonList(TestKit.purchase(buy.getString(R.string.subscription_id), 0)));
        assertTrue(Utils.ads_subscription);
        buy.findViewById(R.id.pCloseButt).performClick();
        assertTrue(buy.isFinishing());

        // Home is paused and resumed so it rereads the flag.
        homeControl.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, removeAds.getVisibility());
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 5);
        for (int i = 0; i < 5; i++) {
            // Once the five ads are gone, every remaining row is expected to have view type 0.
            assertEquals("no ad at " + i, 0, list.getAdapter().getItemViewType(i));
        }
    }

    @Test
    public void onlyAnOkPurchasedSubscriptionRemovesAds() throws Exception {
        PurchasesActivity buy = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        String sku = buy.getString(R.string.subscription_id);
        // Rejected cases in turn: a non-OK response, an OK response with a null list, and an OK
        // list whose matching SKU carries 4 instead of 0.
        buy.onPurchasesUpdated(TestKit.result(BillingResponseCode.USER_CANCELED),
                Collections.singletonList(TestKit.purchase(sku, 0)));
        buy.onPurchasesUpdated(TestKit.result(BillingResponseCode.OK), null);
        buy.onPurchasesUpdated(TestKit.result(BillingResponseCode.OK),
                Arrays.asList(TestKit.purchase("other_product", 0), TestKit.purchase(sku, 4)));
        assertFalse(Utils.ads_subscription);
        // The same list with the SKU at 0 is the first to turn the flag on; the other product
        // plays no part.
        buy.onPurchasesUpdated(TestKit.result(BillingResponseCode.OK),
                Arrays.asList(TestKit.purchase("other_product", 0), TestKit.purchase(sku, 0)));
        assertTrue(Utils.ads_subscription);
    }
}
