// Stand-in for Facebook Audience Network's Ad: the common type every ad object is reported as.
package com.facebook.ads;

public interface Ad {
    /** Stops any pending load and releases the ad. */
    void destroy();
}
