// Stand-in for Facebook Audience Network's InterstitialAd: loads a placeholder; show() reports displayed then dismissed at once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd() {
        loadAd(new InterstitialLoadAdConfig(null));
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config == null ? null : config.listener;
        loaded = false;
        final InterstitialAdListener answerTo = listener;
        AdLoads.deliver(() -> {
            if (destroyed) {
                return;
            }
            if (AdSettings.failLoads) {
                if (answerTo != null) {
                    answerTo.onError(this, AdLoads.noFill());
                }
                return;
            }
            loaded = true;
            if (answerTo != null) {
                answerTo.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    /**
     * Shows the loaded ad: reports onInterstitialDisplayed then onInterstitialDismissed right away.
     * An ad is shown once; returns false when nothing is loaded.
     */
    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    /** What one load call uses: the listener to answer. */
    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
