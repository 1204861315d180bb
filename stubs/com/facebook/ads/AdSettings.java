// Stand-in for Facebook Audience Network's AdSettings: holds the test switch that makes every ad load fail.
package com.facebook.ads;

public final class AdSettings {
    /** While true, loads answer "No fill". Only tests set it. */
    public static volatile boolean failLoads = false;

    private AdSettings() {
    }
}
