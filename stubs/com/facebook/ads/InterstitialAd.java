// Stand-in for Facebook Audience Network's InterstitialAd: loads a placeholder; show() reports it displayed and closed at once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialLoadAdConfig buildLoadAdConfig() {
        return new InterstitialLoadAdConfig();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        AdLoads.answer(this, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** An ad shows once. */
    public void show() {
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }

    @Override
    public void destroy() {
        loaded = false;
    }

    public static class InterstitialLoadAdConfig extends AdLoadConfig<InterstitialAdListener, InterstitialLoadAdConfig> {
    }
}
