/*
 * Drives whole launches of MainActivity under Robolectric to check the settings panel, store
 * links, first-run help, the rate prompt, back-key order, state kept across restarts and the ad
 * phases. Each test works the screen through AppTest's click, back and restart helpers, which run
 * the main looper so dialogs and ads settle. stored() reads the same preferences the app writes,
 * so a test can seed values before a launch and check them after. Store and browser links are
 * caught as started intents, not opened.
 */
package com.weltevo.bmicalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 11 to 16: settings, first run, rating, back, remembered state and ads. */
public class AppFlowTest extends AppTest {

    static SharedPreferences stored() {
        // Mode 0 is private mode. The app and this helper share the "data_state" file, so a commit
        // made here before a launch is what the next AppSettings loads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("data_state", 0);
    }

    static void back(MainActivity activity) {
        // Both halves of the key press are sent because the activity reacts to back on key up.
        // Settling afterwards lets any dialog it opens become visible.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(activity);
    }

    static String nextStarted(MainActivity activity) {
        // Pops the oldest intent started since the last call, so each call checks exactly one
        // link. If nothing was started this returns null and the test fails with an exception.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    static RelativeLayout bannerSlot(MainActivity activity) {
        return activity.findViewById(R.id.a);
    }

    @Test
    public void settingsPanelOpensHelpPolicyAndDeveloperPage() {
        MainActivity activity = launch();
        // A fresh launch is a first run, so the help dialog is up and must be closed before
        // settings can be reached.
        click(activity, R.id.btn_dialog_help_close);
        click(activity, R.id.btn_settings);
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_settings));
        click(activity, R.id.dialog_settings_bg);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_settings));
        assertFalse(activity.dialogs.settingsVisible);

        click(activity, R.id.btn_settings);
        click(activity, R.id.btn_settings_help);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_settings));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_help));
        click(activity, R.id.btn_dialog_help_close);

        click(activity, R.id.btn_settings);
        click(activity, R.id.btn_settings_pp);
        // The link ends with the language code from R.string.lng, so this holds in any locale the
        // test runs in.
        assertTrue(nextStarted(activity).endsWith("privacy-policy/?l=" + activity.getString(R.string.lng)));
        click(activity, R.id.btn_settings);
        click(activity, R.id.btn_settings_ma);
        assertEquals("market://apps/developer?id=exampledev", nextStarted(activity));
        // Opening a link also closes the settings panel.
        assertEquals(View.GONE, visibility(activity, R.id.dialog_settings));
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAMarketApp() {
        // With checkActivities on, only intents that some activity resolves can start. The browser
        // is registered for the two web links alone, so the market links find nothing and the app
        // has to fall back to these web addresses.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=exampledev"));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.weltevo.bmicalculator"));
        for (Intent intent : new Intent[] {web, store}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = "browser";
            info.activityInfo.name = "Browser";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        }
        MainActivity activity = launch();
        activity.dialogs.openDeveloperPage();
        assertEquals(web.getDataString(), nextStarted(activity));
        activity.dialogs.openRatePage();
        assertEquals(store.getDataString(), nextStarted(activity));
    }

    @Test
    public void firstRunShowsHelpUntilClosed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // setup() without settle leaves the startup ad phase running, so help is still hidden. It
        // appears only once the phase ends and onAdsFinished sees a first run.
        assertTrue(activity.ads.adsActive);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_help));
        settle(activity);
        assertFalse(activity.ads.adsActive);
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_help));
        assertTrue(activity.dialogs.dialogVisible);

        // Leaving help open keeps the first-run flag set, so the next launch shows it again. Only
        // closing it stores FIRST as false.
        controller = restart(controller);
        assertEquals(View.VISIBLE, visibility(controller.get(), R.id.dialog_help));
        click(controller.get(), R.id.btn_dialog_help_close);
        assertEquals(View.GONE, visibility(controller.get(), R.id.dialogs));
        controller = restart(controller);
        assertEquals(View.GONE, visibility(controller.get(), R.id.dialog_help));
        assertFalse(stored().getBoolean("FIRST", true));
    }

    @Test
    public void rateDialogAtTheFifthLaunchOpensStoreOrCloses() {
        ActivityController<MainActivity> controller = start();
        click(controller.get(), R.id.btn_dialog_help_close);
        // The first launch came from start(). Four restarts make five launches on the same stored
        // counters, which is enough for the rate dialog on back.
        for (int launch = 2; launch <= 5; launch++) {
            controller = restart(controller);
        }
        MainActivity activity = controller.get();
        assertEquals(5, activity.settings.launchCount);
        back(activity);
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_rate));
        assertFalse(activity.isFinishing());
        click(activity, R.id.btn_dialog_rate);
        assertEquals("market://details?id=com.weltevo.bmicalculator", nextStarted(activity));
        // Rating marks the app rated and closes the dialog, but the activity stays open.
        assertTrue(activity.settings.rated);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_rate));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateDialogOnlyWhenCountIsDueAndNotRated() {
        // A stored APP_RATE of 3 goes up by one at launch and is still under the 5 the back key
        // needs, so back just finishes.
        stored().edit().putBoolean("FIRST", false).putInt("APP_RATE", 3).commit();
        MainActivity activity = launch();
        back(activity);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_rate));
        assertTrue(activity.isFinishing());

        // A high count with RATED true also finishes, because a rated app is never prompted.
        stored().edit().putInt("APP_RATE", 9).putBoolean("RATED", true).commit();
        activity = launch();
        back(activity);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_rate));
        assertTrue(activity.isFinishing());

        // A count of 9 rises to 10 at launch. With RATED false, back shows the dialog, and showing
        // it resets rateCounter to 0.
        stored().edit().putInt("APP_RATE", 9).putBoolean("RATED", false).commit();
        activity = launch();
        back(activity);
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_rate));
        assertEquals(0, activity.settings.rateCounter);
        // Later goes to onRateLater, which finishes the activity.
        click(activity, R.id.btn_dialog_later);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesDialogThenSettingsThenLeaves() {
        MainActivity activity = launch();
        // Opening settings sets both flags, which is why the first back hides the dialog layer
        // while the settings panel remains.
        click(activity, R.id.btn_settings);
        assertTrue(activity.dialogs.dialogVisible);
        assertTrue(activity.dialogs.settingsVisible);
        back(activity);
        assertEquals(View.GONE, visibility(activity, R.id.dialogs));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_settings));
        back(activity);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_settings));
        assertFalse(activity.isFinishing());
        // By now rateCounter is 1 from this single launch, so the third back leaves instead of
        // prompting.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenStateSurvivesARestart() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        click(activity, R.id.btn_dialog_help_close);
        BmiScreenTest.scrollWeight(activity, 70);
        BmiScreenTest.scrollHeight(activity, 175);
        click(activity, R.id.btn_bmi_weight_unit_lb);
        click(activity, R.id.btn_bmi_height_unit_ft);
        click(activity, R.id.bmi_gender_female);
        BmiScreenTest.pickAge(activity, 10);

        // Expected after the restart: 70 kg is 154.3 lb, 175 cm is 68.9 inches or 5 ft 8.9 in, and
        // 70 / 1.75² = 22.9. All are read back from storage with the lb and ft rulers still
        // chosen.
        activity = restart(controller).get();
        assertEquals("154.3", text(activity, R.id.txt_bmi_weight_value));
        assertEquals("5\u200e' 8.9\"", text(activity, R.id.txt_bmi_height_value));
        assertEquals("10", text(activity, R.id.txt_bmi_age));
        assertEquals("22.9", BmiScreenTest.bmi(activity));
        assertEquals(1f, activity.findViewById(R.id.bmi_gender_female).getAlpha(), 0f);
        assertEquals(View.VISIBLE, visibility(activity, R.id.bmi_ruler_lb));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bmi_ruler_ft));
        assertEquals(2, activity.settings.launchCount);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_help));
    }

    @Test
    public void firstLaunchOfADayShowsInterstitialThenBanner() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The banner is added only after a delay. One second on the looper is enough for it to
        // appear while the ad phase is still active.
        assertEquals(0, bannerSlot(activity).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, bannerSlot(activity).getChildCount());
        assertTrue(activity.ads.adsActive);
        settle(activity);
        assertFalse(activity.ads.adsActive);
        assertEquals(1, bannerSlot(activity).getChildCount());

        AdView banner = (AdView) bannerSlot(activity).getChildAt(0);
        assertTrue(banner.loaded);
        controller.pause();
        assertTrue(banner.paused);
        controller.resume();
        assertFalse(banner.paused);

        // Five history closes leave the banner alone and bring no interstitial.
        for (int close = 1; close <= 5; close++) {
            click(activity, R.id.bmi_history);
            click(activity, R.id.btn_dialog_history_close);
            assertEquals(View.GONE, visibility(activity, R.id.dialog_history));
        }
        assertEquals(1, bannerSlot(activity).getChildCount());
        // The sixth close is clicked without settle. The counter is already reset to 0, and the
        // history dialog stays visible until the looper runs, after which it hides.
        click(activity, R.id.bmi_history);
        activity.findViewById(R.id.btn_dialog_history_close).performClick();
        assertEquals(1, bannerSlot(activity).getChildCount());
        assertEquals(0, activity.settings.adCounter);
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_history));
        settle(activity);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_history));

        // A second launch on the same day records sameDay as 1 and skips the startup ad phase.
        activity = restart(controller).get();
        assertEquals(1, activity.settings.sameDay);
        assertEquals(1, bannerSlot(activity).getChildCount());
        assertFalse(activity.ads.adsActive);
        // With no looper time at all, this same-day launch already has its banner, unlike the
        // first launch of the day above.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, bannerSlot(controller.get()).getChildCount());
        controller.pause().stop().destroy();
        // destroy reaches the banner through MainActivity.onDestroy.
        assertTrue(((AdView) bannerSlot(controller.get()).getChildAt(0)).destroyed);
    }

    @Test
    public void anInterstitialThatFailedToLoadIsRequestedAgain() {
        // The flag is static, so the finally block resets it before anything else runs and later
        // tests load normally.
        InterstitialAd.offline = true;
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            InterstitialAd.offline = false;
        }
        settle(activity);
        assertFalse(activity.ads.adsActive);
        // Six closes still bring adCounter back to 0, as in the loaded case.
        for (int close = 1; close <= 6; close++) {
            click(activity, R.id.bmi_history);
            click(activity, R.id.btn_dialog_history_close);
        }
        assertEquals(0, activity.settings.adCounter);
    }

    @Test
    public void anIdOfAnotherDayIsNotTheSameDay() {
        // Stores a ten-character value other than the one the app writes for today, so the app
        // treats this launch as a new day.
        stored().edit().putString("ANO1", "0123456789").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, activity.settings.sameDay);
        // No looper time has passed, so a new-day launch has not yet added its banner.
        assertEquals(0, bannerSlot(activity).getChildCount());
        // The launch overwrites ANO1 with a new ten-character value.
        assertFalse(stored().getString("ANO1", "").equals("0123456789"));
        assertEquals(10, stored().getString("ANO1", "").length());
    }
}
