// Stand-in for Facebook Audience Network's NativeBannerAd: a small placeholder native ad drawn by NativeBannerAdView.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
