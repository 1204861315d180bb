/*
 * Runs the remove-ads screen: a two-slide pager, a close button that finishes the activity, and
 * Google Play Billing for the one subscription named by the subscription_id string. onCreate
 * connects a BillingClient. Once setup answers OK, it fetches that subscription's SkuDetails,
 * which the subscribe button needs before it can launch the purchase flow, and it asks for
 * subscriptions the user already owns. Owned subscriptions from that query and new ones reported
 * to onPurchasesUpdated both go through handlePurchases, which sets the shared
 * Utils.ads_subscription flag and acknowledges the purchase.
 */
package download.free4kwallpaper.homelockpage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import download.free4kwallpaper.homelockpage.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The remove-ads screen: slides about the subscription, a subscribe button that starts Google
 * Play's purchase flow, and a close button. A purchased or already owned subscription sets
 * Utils.ads_subscription.
 */
public class PurchasesActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Built at the end of onCreate, after the button listeners are set. The subscribe listener
     * uses it only once subscriptionDetails is non-null, and that happens only after this client
     * has connected.
     */
    private BillingClient billingClient;
    /**
     * Stays null until querySkuDetailsAsync returns a non-empty list; only the first entry is
     * kept.
     */
    private SkuDetails subscriptionDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchases);
        // getSupportActionBar returns null when the theme has no action bar, and requireNonNull
        // turns that into a NullPointerException here.
        Objects.requireNonNull(getSupportActionBar()).hide();

        ViewPager slidePager = findViewById(R.id.pSlidePager);
        slidePager.setAdapter(new PurchaseSlideAdapter(this,
                new ArrayList<>(Arrays.asList(R.drawable.purchase_slide_1, R.drawable.purchase_slide_2))));

        Button closeButt = findViewById(R.id.pCloseButt);
        closeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button subscribeButt = findViewById(R.id.pSubscribeButt);
        subscribeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscription's details come from Google Play once billing is connected.
                if (subscriptionDetails == null) {
                    Toast.makeText(PurchasesActivity.this, "Google Play billing is not available", Toast.LENGTH_SHORT).show();
                    return;
                }
                billingClient.launchBillingFlow(PurchasesActivity.this,
                        BillingFlowParams.newBuilder().setSkuDetails(subscriptionDetails).build());
            }
        });

        // The activity is the purchases listener, so the result of every launchBillingFlow call
        // arrives in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other code neither query runs, so subscriptionDetails stays null and the
                // subscribe button only shows its toast.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                                .setSkusList(Collections.singletonList(getString(R.string.subscription_id)))
                                .setType(BillingClient.SkuType.SUBS).build(),
                        (result, detailsList) -> {
                            if (detailsList != null && !detailsList.isEmpty()) {
                                subscriptionDetails = detailsList.get(0);
                            }
                        });
                // Restores a subscription bought earlier: the purchase list goes to
                // handlePurchases exactly as a new purchase would.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                        (result, purchases) -> handlePurchases(purchases));
            }

            // Nothing reconnects here, so after a disconnect both queries are not run again while
            // this activity lives.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled or failed flows, and an OK result with no list, change nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        }
    }

    /**
     * A purchased subscription removes the ads, and is acknowledged so that Google Play keeps it.
     */
    private void handlePurchases(List<Purchase> purchases) {
        // A purchase for another product, or one still PENDING, is skipped. For example, a pending
        // subscription leaves ads_subscription false until a later update reports it PURCHASED.
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(getString(R.string.subscription_id))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Utils.ads_subscription = true;
                // The acknowledge callback ignores its result; an already acknowledged purchase
                // needs no call.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection before the activity goes away.
        billingClient.endConnection();
        super.onDestroy();
    }
}
