package com.weltevo.bmicalculator.helpers;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.weltevo.bmicalculator.MainActivity;
import com.weltevo.bmicalculator.R;

/**
 * Runs the startup interstitial and the banner, and ends the ad phase through finishAds(), which
 * calls activity.onAdsFinished().
 */
public class AdManager {
    public boolean adsActive = true; // App is in the ad-showing phase

    private MainActivity activity;
    private Handler handler;
    private InterstitialAd interstitialAd;
    private Runnable waitRunnable;
    private AdView bannerAd;
    private boolean interstitialRequested = false;
    private boolean bannerLoaded = false;
    private boolean adClosed = false;
    private boolean firstAdPending = true; // Cleared once the first interstitial is closed

    // Wait for interstitial ad configuration
    private int waitedMillis = 0;
    private int maxWaitMillis = 7000;  // Maximum waiting time in ms
    private int pollIntervalMillis = 500; // Polling interval in ms

    public AdManager(MainActivity activity) {
        this.activity = activity;

        createInterstitial();
        handler = new Handler();

        // Polls until the interstitial is ready. Each failed poll adds 500 ms, so after 14 failed
        // polls (7000 / 500) the flow continues without an ad. interstitialRequested false means
        // no load request went through, so there is no wait.
        waitRunnable = new Runnable() {
            public void run() {
                if (interstitialRequested) {
                    if (interstitialAd.isLoaded()) {
                        // Ad is ready
                        interstitialAd.show();
                        // finishAds runs 500 ms after show(), so the app flow goes on while the ad
                        // is still on screen. It does not wait for the ad to close.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishAds();
                            }
                        }, pollIntervalMillis);
                    } else {
                        // Not ready yet, keep waiting
                        waitedMillis += pollIntervalMillis;
                        if (waitedMillis < maxWaitMillis) {
                            handler.postDelayed(waitRunnable, pollIntervalMillis); // Keep checking
                        } else {
                            // Timeout → continue the flow
                            finishAds();
                        }
                    }
                } else {
                    finishAds();
                }
            }
        };

        // sameDay is set by DialogManager.checkDailyState. Only the first launch of a calendar day
        // waits for an interstitial; later launches go straight to the banner.
        if (this.activity.settings.sameDay == 1) {
            finishAds();
            loadBanner();
        } else {
            loadInterstitial();
            // The first check comes after two intervals (1000 ms).
            handler.postDelayed(waitRunnable, pollIntervalMillis * 2);
        }

        // Load banner after 10 seconds if not loaded
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!bannerLoaded) {
                    loadBanner();
                }
            }
        }, 10000);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    private void createInterstitial() {
        try {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        } catch (Exception e) {}
    }

    // --- Interstitial ads ---
    private void loadInterstitial() {
        if (interstitialAd != null) {
            try {
                interstitialAd.loadAd(buildAdRequest());
                // Setting adClosed makes showInterstitialIfReady reload instead of showing the
                // same ad again. Closing also brings in the banner if none has loaded yet.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        adClosed = true;

                        // Clear the first-ad flag
                        if (firstAdPending) {
                            firstAdPending = false;
                        }

                        if (!bannerLoaded) {
                            loadBanner();
                        }
                    }
                });
                // A request is not a ready ad: isLoaded() is checked separately before each show().
                interstitialRequested = true;
            } catch (Exception e) {}
        }
    }

    // --- Banner ads ---
    public void pauseBanner() {
        if (bannerAd != null) {
            try {
                bannerAd.pause();
            } catch (Exception e) {}
        }
    }

    public void resumeBanner() {
        if (bannerAd != null) {
            try {
                bannerAd.resume();
            } catch (Exception e) {}
        }
    }

    public void destroyBanner() {
        if (bannerAd != null) {
            try {
                bannerAd.destroy();
            } catch (Exception e) {}
        }
    }

    // --- Ad completion logic ---
    public void finishAds() {
        adsActive = false;
        activity.onAdsFinished();
    }

    /**
     * Each call creates a new AdView and adds it to the layout, so callers call it only while no
     * banner has loaded.
     */
    public void loadBanner() {
        try {
            bannerAd = new AdView(activity);
            bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            bannerAd.setAdSize(AdSize.BANNER);

            RelativeLayout layout = activity.findViewById(R.id.a);
            layout.addView(bannerAd);

            AdRequest adRequest = buildAdRequest();
            bannerAd.loadAd(adRequest);
            bannerLoaded = true;
        } catch (Exception e) {}
    }

    /**
     * Show interstitial if available and allowed (every 5 completions)
     */
    public boolean showInterstitialIfReady() {
        boolean adShown = false;

        // Increment completion counter
        activity.settings.adCounter++;

        // Show interstitial every 5 completions
        if (interstitialRequested && activity.settings.adCounter >= 5) {
            if (!adClosed && interstitialAd.isLoaded()) {
                // Show ad
                activity.settings.adCounter = 0; // reset
                interstitialAd.show();
                adShown = true;
            } else {
                // Ad was closed, or its load failed: reload
                adClosed = false;
                loadInterstitial();
            }
        } else if (!interstitialRequested) {
            // Not loaded yet, try again
            loadInterstitial();
        }

        return adShown;
    }
}
