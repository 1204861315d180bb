// Stand-in for Facebook Audience Network's NativeBannerAdView: renders a NativeBannerAd's texts into a plain row view.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50(50);

        private final int height;

        Type(int height) {
            this.height = height;
        }

        /** Height in dp. */
        public int getHeight() {
            return height;
        }
    }

    private NativeBannerAdView() {
    }

    public static View render(Context context, NativeBannerAd ad, Type type) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        row.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.round(type.getHeight() * density)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(ad.getAdvertiserName());
        TextView body = new TextView(context);
        body.setText(ad.getAdBodyText());
        texts.addView(title);
        texts.addView(body);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (ad.hasCallToAction()) {
            TextView action = new TextView(context);
            action.setText(ad.getAdCallToAction());
            action.setOnClickListener(v -> {
                NativeAdListener listener = ad.getListener();
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            });
            row.addView(action);
        }
        return row;
    }
}
