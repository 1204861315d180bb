// Stand-in for Facebook Audience Network's AdView: a banner view that, once loaded, shows a plain "Ad" text.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private boolean destroyed;
    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd() {
        loadAd(new AdViewLoadConfig(null));
    }

    public void loadAd(AdViewLoadConfig config) {
        final AdListener listener = config == null ? null : config.listener;
        AdLoads.deliver(() -> {
            if (destroyed) {
                return;
            }
            if (AdSettings.failLoads) {
                loaded = false;
                if (listener != null) {
                    listener.onError(this, AdLoads.noFill());
                }
                return;
            }
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            float density = getResources().getDisplayMetrics().density;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, Math.round(adSize.getHeight() * density));
            addView(label, params);
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        removeAllViews();
    }

    /** What one load call uses: the listener to answer. */
    public static class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }
}
