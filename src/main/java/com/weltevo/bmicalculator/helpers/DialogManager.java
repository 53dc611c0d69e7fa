/*
 * Drives MainActivity's overlay dialogs and settings panel: the constructor looks up every view by
 * id, attaches click handlers, and then works out whether the app was already opened today. All
 * dialogs share one container; each show method makes its dialog and the container visible and
 * sets dialogVisible, while hideDialogs hides them all at once. Store, developer and privacy links
 * open through ACTION_VIEW intents, trying a market URI first and falling back to a web URL.
 * Handlers call into activity.settings, activity.controller, activity.ads and activity.dialogs, so
 * those must be set before a button is tapped.
 */
package com.weltevo.bmicalculator.helpers;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltevo.bmicalculator.MainActivity;
import com.weltevo.bmicalculator.R;

import java.security.MessageDigest;
import java.util.Calendar;

public class DialogManager {
    private MainActivity activity;

    private String packageName;
    private String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    private String marketUrl = "market://details?id=";
    private String privacyPolicyUrl = "http://app.developer.example/privacy-policy/?l=";
    private String developerWebUrl = "https://play.google.com/store/apps/developer?id=exampledev";
    private String developerMarketUrl = "market://apps/developer?id=exampledev";
    private String language; // current language

    // dialog containers
    private FrameLayout dialogsContainer;
    private LinearLayout helpDialog;
    private LinearLayout rateDialog;
    private LinearLayout ageDialog;
    private LinearLayout saveDialog;
    private LinearLayout historyDialog;

    // buttons
    private Button helpCloseButton;
    private Button rateLaterButton;
    private Button rateButton;
    private Button ageCloseButton;
    private Button saveCloseButton;
    private Button saveChangeButton;
    private Button historyCloseButton;

    // settings
    private ImageView settingsButton;
    private FrameLayout settingsDialog;
    private RelativeLayout settingsBackground;
    private RelativeLayout settingsHelpButton;
    private RelativeLayout settingsPrivacyButton;
    private RelativeLayout settingsMoreAppsButton;

    // state
    public boolean dialogVisible = false;
    public boolean settingsVisible = false;

    /**
     * The activity's layout must already be set, because a view not found comes back null and
     * setupListeners then throws.
     */
    public DialogManager(MainActivity activity) {
        this.activity = activity;

        // Package detection
        packageName = activity.getPackageName();
        // The package name is appended once here, so both rate URLs point at this app's own
        // listing.
        playStoreUrl += packageName;
        marketUrl += packageName;
        // Language code from resources, appended to the privacy policy URL in openPrivacyPolicy.
        language = activity.getString(R.string.lng);

        // dialog container
        dialogsContainer = activity.findViewById(R.id.dialogs);

        // dialog views
        helpDialog = activity.findViewById(R.id.dialog_help);
        rateDialog = activity.findViewById(R.id.dialog_rate);
        ageDialog = activity.findViewById(R.id.dialog_age);
        saveDialog = activity.findViewById(R.id.dialog_save);
        historyDialog = activity.findViewById(R.id.dialog_history);

        // buttons
        helpCloseButton = activity.findViewById(R.id.btn_dialog_help_close);
        rateLaterButton = activity.findViewById(R.id.btn_dialog_later);
        rateButton = activity.findViewById(R.id.btn_dialog_rate);
        ageCloseButton = activity.findViewById(R.id.btn_dialog_bmi_age_close);
        saveCloseButton = activity.findViewById(R.id.btn_dialog_bmi_save_close);
        saveChangeButton = activity.findViewById(R.id.btn_dialog_bmi_save_change);
        historyCloseButton = activity.findViewById(R.id.btn_dialog_history_close);

        // settings elements
        settingsButton = activity.findViewById(R.id.btn_settings);
        settingsDialog = activity.findViewById(R.id.dialog_settings);
        settingsBackground = activity.findViewById(R.id.dialog_settings_bg);
        settingsHelpButton = activity.findViewById(R.id.btn_settings_help);
        settingsPrivacyButton = activity.findViewById(R.id.btn_settings_pp);
        settingsMoreAppsButton = activity.findViewById(R.id.btn_settings_ma);

        setupListeners();
        // Sets activity.settings.sameDay, which AdManager's constructor reads to choose between an
        // interstitial and a banner, so this object must be built before AdManager for that choice
        // to use today's value.
        checkDailyState();
    }

    /**
     * Returns the first 10 hex characters of an MD5 over a fixed salt followed by src, or an empty
     * string if hashing throws.
     */
    private String md5Short(String src) {
        String md5 = "";
        try {
            String salt = "YOUR_BANNER_AD_UNIT_ID";
            String source = salt + src;

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source.getBytes());
            byte[] byteData = messageDigest.digest();

            StringBuffer hexString = new StringBuffer();
            // Each byte becomes one or two hex digits with no zero padding, so the 16-byte digest
            // gives 16 to 32 characters and the first branch below always applies.
            for (int i = 0; i < byteData.length; i++) {
                hexString.append(Integer.toHexString(0xFF & byteData[i]));
            }

            String result = hexString.toString();
            int maxLength = 10;
            if (result.length() > maxLength)
                md5 = result.substring(0, maxLength);
            else
                md5 = result.substring(0, result.length() - 1);
        } catch (Exception e) {
        }

        return md5;
    }

    /**
     * Must run after every view field is assigned in the constructor.
     */
    private void setupListeners() {
        helpCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogs();
                // Only changes the in-memory flag; it reaches storage on the next settings.save().
                activity.settings.firstRun = false;
            }
        });

        rateLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogs();
                dialogVisible = false;
                activity.onRateLater();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogs();
                dialogVisible = false;
                // openRatePage marks the app as rated before trying to open the store.
                activity.dialogs.openRatePage();
            }
        });

        ageCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogs();
            }
        });

        saveCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogs();
            }
        });

        saveChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does not hide the save dialog itself.
                activity.controller.saveWeight();
            }
        });

        historyCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showInterstitialIfReady counts each history close toward its
                // every-fifth-completion rule. When it reports an ad shown, hiding waits 500 ms;
                // otherwise the dialogs hide at once.
                if (activity.ads != null && activity.ads.showInterstitialIfReady()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            hideDialogs();
                        }
                    }, 500);
                } else
                    hideDialogs();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings visibility is tracked apart from dialogVisible and is cleared by
                // tapping the background or any settings item.
                settingsDialog.setVisibility(View.VISIBLE);
                settingsVisible = true;
            }
        });

        settingsBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSettings();
            }
        });

        settingsHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSettings();
                activity.dialogs.showHelpDialog();
            }
        });

        settingsPrivacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSettings();
                openPrivacyPolicy();
            }
        });

        settingsMoreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSettings();
                openDeveloperPage();
            }
        });
    }

    private void showDialogs() {
        dialogsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a date string from the device clock, hashes it, and compares it with the stored
     * anonymousId. A match sets sameDay to 1; otherwise the new hash is stored and saved and
     * sameDay becomes 0, so only the first launch on a given day takes the else branch.
     */
    private void checkDailyState() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            // Calendar months are zero-based, hence the +1; the parts are joined without
            // separators or padding.
            String anoId = "" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DAY_OF_MONTH);
            anoId = md5Short(anoId);

            // The isEmpty check keeps a failed hash from counting as a match, so an empty stored
            // id never yields sameDay 1.
            if (!anoId.isEmpty() && activity.settings.anonymousId.equals(anoId)) {
                activity.settings.sameDay = 1;
            } else {
                activity.settings.anonymousId = anoId;
                activity.settings.save();
                activity.settings.sameDay = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides every dialog, not only the visible one, and clears dialogVisible; the settings panel
     * is left as it is.
     */
    public void hideDialogs() {
        dialogsContainer.setVisibility(View.GONE);
        helpDialog.setVisibility(View.GONE);
        rateDialog.setVisibility(View.GONE);
        ageDialog.setVisibility(View.GONE);
        saveDialog.setVisibility(View.GONE);
        historyDialog.setVisibility(View.GONE);
        dialogVisible = false;
    }

    public void hideSettings() {
        settingsDialog.setVisibility(View.GONE);
        settingsVisible = false;
    }

    public void showRateDialog() {
        // Resets rateCounter in memory, so the count toward the next prompt starts over.
        activity.settings.rateCounter = 0;
        rateDialog.setVisibility(View.VISIBLE);
        showDialogs();
        dialogVisible = true;
    }

    public void showHelpDialog() {
        helpDialog.setVisibility(View.VISIBLE);
        showDialogs();
        dialogVisible = true;
    }

    public void showAgeDialog() {
        ageDialog.setVisibility(View.VISIBLE);
        showDialogs();
        dialogVisible = true;
    }

    public void showSaveDialog() {
        saveDialog.setVisibility(View.VISIBLE);
        showDialogs();
        dialogVisible = true;
    }

    public void showHistoryDialog() {
        historyDialog.setVisibility(View.VISIBLE);
        showDialogs();
        dialogVisible = true;
    }

    /**
     * On success with the market URI the method returns; only if starting that activity throws is
     * the web URL tried. rated is set to true even when both attempts fail.
     */
    public void openRatePage() {
        hideDialogs();
        activity.settings.rated = true;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            activity.startActivity(intent);
            return;
        } catch (Exception e) {
        }

        // fallback to web
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void openPrivacyPolicy() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl + language));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Same market-then-web order as openRatePage, without changing any settings.
     */
    public void openDeveloperPage() {
        hideDialogs();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(developerMarketUrl));
            activity.startActivity(intent);
            return;
        } catch (Exception e) {
        }

        // fallback to web
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(developerWebUrl));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
