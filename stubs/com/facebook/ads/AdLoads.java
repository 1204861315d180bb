// Stand-in helper for Facebook Audience Network: answers a load later on the main thread, with a placeholder ad or, while AdSettings.failLoads is set, with "No fill".
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoads {
    private AdLoads() {
    }

    static void answer(Ad ad, AdListener listener, Runnable fill) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdSettings.failLoads) {
                listener.onError(ad, new AdError("No fill"));
            } else {
                fill.run();
                listener.onAdLoaded(ad);
            }
        });
    }
}
