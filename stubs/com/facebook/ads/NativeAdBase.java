// Stand-in for Facebook Audience Network's NativeAdBase: the shared part of NativeAd and NativeBannerAd (load and placeholder texts).
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase implements Ad {
    private final Context context;
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private String advertiserName;
    private String bodyText;
    private String socialContext;
    private String callToAction;

    protected NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    Context getContext() {
        return context;
    }

    NativeAdListener getListener() {
        return listener;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd() {
        loadAd(new NativeLoadAdConfig(null));
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config == null ? null : config.listener;
        final NativeAdListener answerTo = listener;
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
            fillPlaceholder();
            if (answerTo != null) {
                answerTo.onMediaDownloaded(this);
                answerTo.onAdLoaded(this);
            }
        });
    }

    /** Gives the ad its placeholder content and marks it loaded. */
    void fillPlaceholder() {
        advertiserName = "Placeholder ad";
        bodyText = "This is a placeholder ad.";
        socialContext = "Placeholder";
        callToAction = "Open";
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    /** True when the ad cannot be shown: never loaded, or destroyed. */
    public boolean isAdInvalidated() {
        return !loaded || destroyed;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return bodyText;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public boolean hasCallToAction() {
        return callToAction != null && !callToAction.isEmpty();
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** What one load call uses: the listener to answer. */
    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }
}
