// Stand-in helper for Facebook Audience Network: delivers load results later on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoads {
    private AdLoads() {
    }

    /** Runs the load result on the main thread after the caller has returned. */
    static void deliver(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    static AdError noFill() {
        return new AdError(AdError.NO_FILL_ERROR_CODE, "No fill");
    }
}
