// Stand-in for the ad service's interstitial (the service is not served here): loadAd marks it
// loaded at once, unless offline is set as on a device with no network, and show() closes it at
// once, telling the listener as if the user had closed it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public static boolean offline;

    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Never tells the listener about the load, while the real one reports success or failure
     * later.
     */
    public void loadAd(AdRequest request) {
        loaded = !offline;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
