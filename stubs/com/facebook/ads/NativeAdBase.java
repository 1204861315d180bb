// Stand-in for Facebook Audience Network's NativeAdBase: the shared part of NativeAd and NativeBannerAd, a placeholder's texts.
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase implements Ad {
    private boolean loaded;

    NativeAdBase(Context context, String placementId) {
    }

    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        AdLoads.answer(this, config.listener, () -> loaded = true);
    }

    void setLoaded() {
        loaded = true;
    }

    public boolean isAdInvalidated() {
        return !loaded;
    }

    /**
     * These are fixed texts in this stub, whereas Audience Network returns the values of the ad it
     * actually loaded.
     */
    public String getAdvertiserName() {
        return "Placeholder ad";
    }

    public String getAdBodyText() {
        return "This is a placeholder ad.";
    }

    public String getAdSocialContext() {
        return "Placeholder";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public boolean hasCallToAction() {
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
    }

    public static class NativeLoadAdConfig extends AdLoadConfig<NativeAdListener, NativeLoadAdConfig> {
    }
}
