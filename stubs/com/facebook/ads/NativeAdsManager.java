// Stand-in for Facebook Audience Network's NativeAdsManager: loads a batch of placeholder NativeAds and hands them out one by one.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private final Deque<NativeAd> ads = new ArrayDeque<>();
    private Listener listener;
    private boolean loaded;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    /** The listener in place when the answer arrives (later, on the main thread) is told. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        AdLoads.deliver(() -> {
            ads.clear();
            loaded = false;
            if (AdSettings.failLoads) {
                if (listener != null) {
                    listener.onAdError(AdLoads.noFill());
                }
                return;
            }
            for (int i = 0; i < count; i++) {
                NativeAd ad = new NativeAd(context, placementId);
                ad.fillPlaceholder();
                ads.add(ad);
            }
            loaded = true;
            if (listener != null) {
                listener.onAdsLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /** The next loaded ad, or null when none is left. */
    public NativeAd nextNativeAd() {
        return ads.poll();
    }
}
