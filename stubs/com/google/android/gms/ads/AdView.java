// Stand-in for the ad service's banner (the service is not served here): a plain View that
// fetches nothing and remembers whether it was loaded, paused or destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public boolean loaded;
    public boolean paused;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Only sets a flag; the real banner requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
