package com.weltevo.bmicalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.weltevo.bmicalculator.bmi.BmiTables;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BmiScreenTest {

    static MainActivity launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String bmi(MainActivity activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.bmi_pointer), "bmiValue");
    }

    static float[] gauge(MainActivity activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.bmi_chart), "values");
    }

    @Test
    public void startShowsStoredValuesAndGauge() {
        MainActivity activity = launch();
        assertEquals("78.0", text(activity, R.id.txt_bmi_weight_value));
        assertEquals("187", text(activity, R.id.txt_bmi_height_value));
        assertEquals("25", text(activity, R.id.txt_bmi_age));
        assertEquals("22.3", bmi(activity));
        assertEquals("64.6kg", text(activity, R.id.txt_bmi_left));
        assertEquals("87.5kg", text(activity, R.id.txt_bmi_right));
        assertArrayEquals(BmiTables.categoryBounds, gauge(activity), 0f);
    }
}
