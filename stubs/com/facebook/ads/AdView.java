// Stand-in for Facebook Audience Network's AdView: a banner view that, once loaded, shows a plain "Ad" text.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    public void loadAd(AdViewLoadConfig config) {
        AdLoads.answer(this, config.listener, () -> {
            TextView label = new TextView(getContext());
            label.setText("Ad");
            addView(label);
        });
    }

    @Override
    public void destroy() {
        removeAllViews();
    }

    public static class AdViewLoadConfig extends AdLoadConfig<AdListener, AdViewLoadConfig> {
    }
}
