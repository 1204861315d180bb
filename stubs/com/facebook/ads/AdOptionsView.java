// Stand-in for Facebook Audience Network's AdOptionsView: the small "AdChoices" label shown beside a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout nativeAdLayout) {
        super(context);
        setOrientation(HORIZONTAL);
        TextView label = new TextView(context);
        label.setText("AdChoices");
        addView(label);
    }
}
