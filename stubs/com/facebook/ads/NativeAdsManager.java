// Stand-in for Facebook Audience Network's NativeAdsManager: loads a batch of placeholder NativeAds and hands them out one by one.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final int count;
    private final Deque<NativeAd> ads = new ArrayDeque<>();
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread, to the listener set by then. */
    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdSettings.failLoads) {
                listener.onAdError(new AdError("No fill"));
                return;
            }
            for (int i = 0; i < count; i++) {
                NativeAd ad = new NativeAd(context, null);
                ad.setLoaded();
                ads.add(ad);
            }
            listener.onAdsLoaded();
        });
    }

    /** The next loaded ad, or null when none is left. */
    public NativeAd nextNativeAd() {
        return ads.poll();
    }
}
