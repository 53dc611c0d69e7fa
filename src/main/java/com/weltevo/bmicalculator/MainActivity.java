/*
 * Builds the app's shared objects at launch and passes lifecycle and back-key events to them.
 * onCreate raises the launch and rate counters in AppSettings before it makes the dialogs, BMI
 * screen and ads, so anything that reads them sees this launch counted. AdManager ends its startup
 * phase by calling onAdsFinished, which shows help only on a first run. Settings are written in
 * onPause, and the banner follows pause, resume and destroy.
 */
package com.weltevo.bmicalculator;

import android.app.Activity;
import android.os.Bundle;

import com.weltevo.bmicalculator.bmi.BmiScreen;
import com.weltevo.bmicalculator.bmi.WeightDatabase;
import com.weltevo.bmicalculator.helpers.AdManager;
import com.weltevo.bmicalculator.helpers.AppSettings;
import com.weltevo.bmicalculator.helpers.DialogManager;

/**
 * Starts the app: holds the settings, the weight log, the dialogs, the BMI screen and the ads.
 */
public class MainActivity extends Activity {

    public AppSettings settings;
    public WeightDatabase weightDatabase;
    public DialogManager dialogs;
    public AdManager ads;
    public BmiScreen controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        settings = new AppSettings(this);
        // These are in-memory increments; they reach storage only through settings.save() in
        // onPause.
        settings.launchCount++;
        settings.rateCounter++;
        // Opened on demand by BmiScreen.
        weightDatabase = new WeightDatabase(this);
        // DialogManager sets settings.sameDay, which AdManager reads.
        dialogs = new DialogManager(this);
        controller = new BmiScreen(this);
        // May call onAdsFinished before it returns.
        ads = new AdManager(this);
    }

    public void onAdsFinished() {
        if (settings.firstRun) {
            dialogs.showHelpDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: an open dialog, then the settings panel. Only
        // with neither open can it offer the rate dialog or leave. For example, opening settings
        // sets both flags, so three presses hide the dialog, then settings, then finish.
        if (dialogs.dialogVisible) {
            dialogs.hideDialogs();
        } else if (dialogs.settingsVisible) {
            dialogs.hideSettings();
        } else if (!settings.rated && settings.rateCounter >= 5) {
            dialogs.showRateDialog();
        } else {
            super.onBackPressed();
        }
    }

    public void onRateLater() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        settings.save();
        ads.pauseBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ads.resumeBanner();
    }

    @Override
    protected void onDestroy() {
        ads.destroyBanner();
        weightDatabase.close();
        super.onDestroy();
    }
}
