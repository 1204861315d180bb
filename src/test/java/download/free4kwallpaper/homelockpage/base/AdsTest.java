/*
 * Checks under Robolectric which ad network fills Home's banner, its category list and the rating
 * dialog opened by back. Facebook ads come first, AdMob is used when Facebook loads fail, and
 * nothing loads once the subscription is bought. AdMob traffic is counted by
 * TestKit.admobRequests() from log lines since the last ShadowLog.clear(), so each test clears the
 * log before the part it measures: setUp does so through startProcess, and the subscribed test
 * clears it after buy(). The last test drives the process lifecycle to check the app-open ad
 * request on each start.
 */
package download.free4kwallpaper.homelockpage.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSettings;

import download.free4kwallpaper.homelockpage.AppHost;
import download.free4kwallpaper.homelockpage.Home;
import download.free4kwallpaper.homelockpage.R;
import download.free4kwallpaper.homelockpage.TestKit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        TestKit.startProcess();
    }

    /** Home with its list loaded to the given size; checks that no list row is an ad when plain. */
    private static Home home(int rows, boolean plain) {
        // Waits until the adapter holds rows items. For 10 rows not plain, rows 0, 2, 4, 6, 8 must
        // be type 0 and rows 1, 3, 5, 7, 9 type 2.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = home.findViewById(R.id.hCategoriesListView);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == rows);
        for (int i = 0; i < rows; i++) {
            // 5 categories and 5 Facebook ads: an ad (type 2) after every category (type 0).
            assertEquals("row " + i, plain || i % 2 == 0 ? 0 : 2, list.getAdapter().getItemViewType(i));
        }
        return home;
    }

    /** The rating dialog back opens, and its Facebook native banner container. */
    private static ViewGroup ratingAdContainer(Home home) {
        // Back on Home opens the rating dialog instead of finishing, which the isShowing check
        // confirms.
        home.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        return rating.findViewById(R.id.native_banner_ad_container);
    }

    @Test
    public void facebookAdsFillBannerListAndRatingDialog() {
        Home home = home(10, false);
        assertTrue(BaseActivity.bannerAdContainer.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertNull(home.adViewGoogleBanner);
        ViewGroup native50 = ratingAdContainer(home);
        assertEquals(View.VISIBLE, native50.getVisibility());
        assertEquals(1, native50.getChildCount());
        assertEquals(0, TestKit.admobRequests());
    }

    @Test
    public void facebookErrorsFallBackToAdmob() {
        // With Facebook loads failing, the list holds only the 5 categories, the Facebook banner
        // container stays empty and the rating ad container is hidden.
        AdSettings.failLoads = true;
        Home home = home(5, true);
        assertNotNull(home.adViewGoogleBanner);
        assertEquals(0, BaseActivity.bannerAdContainer.getChildCount());
        assertEquals(View.GONE, ratingAdContainer(home).getVisibility());
        // AdMob is asked for the banner, the list's native ads and the dialog's native ad.
        assertEquals(3, TestKit.admobRequests());
    }

    @Test
    public void subscribedHomeLoadsNoAds() throws Exception {
        TestKit.buy();
        // buy() ran PurchasesActivity, so the log is cleared again to count only Home's requests.
        ShadowLog.clear();
        Home home = home(5, true);
        assertEquals(View.GONE, home.findViewById(R.id.removeAds).getVisibility());
        assertEquals(View.GONE, BaseActivity.bannerAdContainer.getVisibility());
        assertEquals(0, BaseActivity.bannerAdContainer.getChildCount());
        assertEquals(0, ratingAdContainer(home).getChildCount());
        assertEquals(0, TestKit.admobRequests());
    }

    @Test
    public void appOpenAdIsRequestedOnEachProcessStartUnlessSubscribed() throws Exception {
        // XServerSDK.onCreate registered its AppOpenManager; ON_START reaches its onStart through
        // AppOpenManager_LifecycleAdapter, which asks AdMob for an app-open ad.
        assertTrue(TestKit.process().getObserverCount() > 0);
        // ON_STOP comes first in each pass because LifecycleRegistry tells observers about
        // ON_START only when the state changes, and setUp already left the process started.
        for (int start = 0; start < 2; start++) {
            TestKit.process().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            ShadowLog.clear();
            TestKit.process().handleLifecycleEvent(Lifecycle.Event.ON_START);
            assertTrue("app-open ad requested", TestKit.admobRequests() > 0);
        }
        // After the purchase, the same stop and start must request nothing from AdMob.
        TestKit.buy();
        TestKit.process().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        ShadowLog.clear();
        TestKit.process().handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertEquals(0, TestKit.admobRequests());
    }
}
