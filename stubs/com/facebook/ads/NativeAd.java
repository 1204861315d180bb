// Stand-in for Facebook Audience Network's NativeAd: a placeholder native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** A placeholder ad leads nowhere, so its views get no click handling. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickables) {
    }
}
