// Stand-in for Facebook Audience Network's NativeAd: a placeholder native ad whose clickable views report clicks to its listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends NativeAdBase {
    private final List<View> registeredClickables = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Binds the ad to its views: each clickable reports onAdClicked to the ad's listener. Views
     * registered earlier by this ad are released first.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView,
                                           List<View> clickables) {
        unregisterView();
        if (clickables == null) {
            return;
        }
        for (View clickable : clickables) {
            if (clickable == null) {
                continue;
            }
            clickable.setOnClickListener(v -> {
                NativeAdListener listener = getListener();
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            });
            registeredClickables.add(clickable);
        }
    }

    public void unregisterView() {
        for (View clickable : registeredClickables) {
            clickable.setOnClickListener(null);
            clickable.setClickable(false);
        }
        registeredClickables.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        super.destroy();
    }
}
