// Stand-in for Facebook Audience Network's NativeBannerAdView: renders a NativeBannerAd's texts into a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50
    }

    private NativeBannerAdView() {
    }

    public static View render(Context context, NativeBannerAd ad, Type type) {
        TextView view = new TextView(context);
        view.setText(ad.getAdvertiserName() + "\n" + ad.getAdBodyText());
        return view;
    }
}
