/*
 * Holds the app's persisted state as public fields that other code reads and writes directly,
 * backed by one private SharedPreferences file. The constructor loads stored values over the field
 * defaults. Changes stay in memory until save() writes every field back in one synchronous commit.
 * load() and save() must use the same key for each field, or that value will not survive a
 * restart.
 */
package com.weltevo.bmicalculator.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    // Basic app settings
    public int launchCount = 0;
    public int adCounter = 0;
    public int rateCounter = 0;
    public boolean rated = false;
    public boolean firstRun = true;
    public int languageIndex = 0;

    // Internal data states
    public String anonymousId = "";
    /**
     * Not handled by load() or save(), so it starts at 0 on every launch and is set by other code.
     */
    public int sameDay = 0;

    // BMI Calculator data states
    public boolean kgSelected = true;
    public float weightValue = 78f; // default weight
    public boolean cmSelected = true;
    public float heightValue = 187f; // default height
    public boolean male = true; // default male
    public int age = 25; // default age


    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String prefsName = "data_state";

    public AppSettings(Context context) {
        this.context = context;

        // If getting the preferences throws, load() is skipped, the fields keep their defaults,
        // and prefs and editor may stay null.
        try {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            editor = prefs.edit();
            load();
        } catch (Exception e) { }
    }

    /**
     * Each getter passes the field's current value as its default, so a missing key leaves the
     * field unchanged. This method has no try of its own and relies on the constructor's.
     */
    public void load() {

        // Basic app settings
        launchCount = prefs.getInt("APP", launchCount);
        adCounter = prefs.getInt("APP_A", adCounter);
        rateCounter = prefs.getInt("APP_RATE", rateCounter);
        rated = prefs.getBoolean("RATED", rated);
        firstRun = prefs.getBoolean("FIRST", firstRun);
        languageIndex = prefs.getInt("LNG", languageIndex);

        // Internal data states
        anonymousId = prefs.getString("ANO1", anonymousId);

        // BMI Calculator data states
        kgSelected = prefs.getBoolean("BMI_ACTIVE_KG", kgSelected);
        weightValue = prefs.getFloat("BMI_WEIGHT", weightValue);
        cmSelected = prefs.getBoolean("BMI_ACTIVE_CM", cmSelected);
        heightValue = prefs.getFloat("BMI_HEIGHT", heightValue);
        male = prefs.getBoolean("BMI_MALE", male);
        age = prefs.getInt("BMI_AGE", age);
    }

    public void save() {
        // commit() blocks until the values are written; any exception here, such as from a null
        // editor, is swallowed and nothing is saved.
        try {
            // Basic app settings
            editor.putInt("APP", launchCount);
            editor.putInt("APP_A", adCounter);
            editor.putInt("APP_RATE", rateCounter);
            editor.putBoolean("RATED", rated);
            editor.putBoolean("FIRST", firstRun);
            editor.putInt("LNG", languageIndex);

            // Internal data states
            editor.putString("ANO1", anonymousId);

            // BMI Calculator data states
            editor.putBoolean("BMI_ACTIVE_KG", kgSelected);
            editor.putFloat("BMI_WEIGHT", weightValue);
            editor.putBoolean("BMI_ACTIVE_CM", cmSelected);
            editor.putFloat("BMI_HEIGHT", heightValue);
            editor.putBoolean("BMI_MALE", male);
            editor.putInt("BMI_AGE", age);

            // Save values
            editor.commit();
        } catch (Exception e) { }
    }
}
