// Stand-in for Facebook Audience Network's AdSettings: holds the test switch that makes every ad load fail.
package com.facebook.ads;

public final class AdSettings {
    /**
     * When true, every ad load (AdView, InterstitialAd, NativeBannerAd, NativeAdsManager) whose
     * answer is delivered while it is true fails with an AdError "No fill". The switch is read
     * when the answer is delivered on the main looper. Only tests set this; default false.
     */
    public static volatile boolean failLoads = false;

    private AdSettings() {
    }
}
