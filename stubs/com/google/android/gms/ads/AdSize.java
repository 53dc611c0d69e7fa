// Stand-in for the ad service's banner size (the service is not served here).
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * No dimensions here; the real BANNER is 320x50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
