package download.free4kwallpaper.homelockpage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Test helpers: Google Play's purchase answer, the process start, AdMob's request count. */
public final class TestKit {
    /** A purchase as Google Play reports it; state 0 is purchased, 4 pending. */
    public static Purchase purchase(String sku, int state) throws JSONException {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"download.free4kwallpaper.homelockpage\",\"productId\":\""
                + sku + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"t\",\"acknowledged\":false}", "sig");
    }

    public static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** Buys the subscription: Google Play's purchase answer reaches PurchasesActivity. */
    public static void buy() throws JSONException {
        ActivityController<PurchasesActivity> c = Robolectric.buildActivity(PurchasesActivity.class).setup();
        c.get().onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(c.get().getString(R.string.subscription_id), 0)));
        c.pause().stop().destroy();
    }

    public static LifecycleRegistry process() {
        return (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
    }

    /**
     * The process comes to the foreground (sent here: ProcessLifecycleOwner's counters outlive a
     * test), then the log is cleared, so later Activity starts add no app-open request.
     */
    public static void startProcess() {
        process().handleLifecycleEvent(Lifecycle.Event.ON_START);
        ShadowLog.clear();
    }

    /** AdMob requests since the log was cleared: the SDK logs this line once a request. */
    public static long admobRequests() {
        return ShadowLog.getLogsForTag("Ads").stream()
                .filter(l -> l.msg.startsWith("This request is sent from a test device")).count();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
