/*
 * Checks the BMI screen end to end: stored starting values, the weight and height rulers, unit
 * switches, gender and age, the gauge's band bounds, and the pointer's angle, colour and cap.
 * Rulers are moved the way a finger would, by scrolling to a pixel offset computed from the tick
 * size. Each step settles so the scroll listeners update the readouts. The pointer and gauge views
 * keep their drawn state in private fields, which the bmi, needle, pointerColor and gauge helpers
 * read by reflection. UnitConverter's formatting and round trips are also tested directly.
 */
package com.weltevo.bmicalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.NumberPicker;

import com.weltevo.bmicalculator.bmi.BmiTables;
import com.weltevo.bmicalculator.helpers.BmiColors;
import com.weltevo.bmicalculator.helpers.UnitConverter;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 7: the BMI screen. */
public class BmiScreenTest extends AppTest {

    static String bmi(MainActivity activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.bmi_pointer), "bmiValue");
    }

    static float needle(MainActivity activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.bmi_pointer), "needleAngle");
    }

    static int pointerColor(MainActivity activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.bmi_pointer), "valueColor");
    }

    static float[] gauge(MainActivity activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.bmi_chart), "values");
    }

    /** Scrolls the kg ruler so that its centre reads the value, as a finger would. */
    static void scrollWeight(MainActivity activity, float value) {
        View ruler = activity.findViewById(R.id.bmi_ruler_kg);
        // One tick is 7 dp, turned into pixels by the screen density. The rulers step in tenths,
        // so each unit is ten ticks.
        float tick = 7 * ruler.getResources().getDisplayMetrics().density;
        // Subtracting half the width puts the value under the ruler's centre rather than its left
        // edge. With density 1, 70 kg scrolls to 4900 px minus half the width.
        ruler.scrollTo((int) (value * 10 * tick - ruler.getWidth() / 2f), 0);
        settle(activity);
    }

    /** Scrolls the cm ruler so that its centre reads the value. */
    static void scrollHeight(MainActivity activity, float value) {
        scrollHeight(activity, R.id.bmi_ruler_cm, 280, value);
    }

    /** Scrolls a height ruler whose top reads top (280 cm, or 110 inches on the ft ruler). */
    static void scrollHeight(MainActivity activity, int id, int top, float value) {
        View ruler = activity.findViewById(id);
        float tick = 7 * ruler.getResources().getDisplayMetrics().density;
        // A height ruler reads downward from top, so the offset counts from there. For example,
        // 175 cm on the cm ruler is 105 cm below 280, or 1050 ticks.
        ruler.scrollTo(0, (int) ((top - value) * 10 * tick - ruler.getHeight() / 2f));
        settle(activity);
    }

    static void pickAge(MainActivity activity, int age) {
        click(activity, R.id.btn_bmi_age);
        ((NumberPicker) activity.findViewById(R.id.np_bmi_age)).setValue(age);
        // The picked value counts only when this change button is pressed; closing instead leaves
        // the age as it was.
        click(activity, R.id.btn_dialog_bmi_age_change);
    }

    @Test
    public void startShowsStoredValuesAndGauge() {
        MainActivity activity = launch();
        // Expected start values: 78 kg at 187 cm gives 78 / 1.87² = 78 / 3.4969 = 22.3.
        assertEquals("78.0", text(activity, R.id.txt_bmi_weight_value));
        assertEquals("187", text(activity, R.id.txt_bmi_height_value));
        assertEquals("25", text(activity, R.id.txt_bmi_age));
        assertEquals("22.3", bmi(activity));
        assertEquals("64.6kg", text(activity, R.id.txt_bmi_left));
        assertEquals("87.5kg", text(activity, R.id.txt_bmi_right));
        assertArrayEquals(BmiTables.categoryBounds, gauge(activity), 0f);
    }

    @Test
    public void weightRulerSetsWeightBmiAndPointer() {
        MainActivity activity = launch();
        scrollWeight(activity, 100);
        assertEquals("100.0", text(activity, R.id.txt_bmi_weight_value));
        // 100 / 3.4969 = 28.6, which falls in the third band, so the pointer takes colour index 2.
        assertEquals("28.6", bmi(activity));
        assertEquals(BmiColors.colors[2], pointerColor(activity));
    }

    @Test
    public void heightRulerSetsHeightAndBmi() {
        MainActivity activity = launch();
        scrollWeight(activity, 70);
        scrollHeight(activity, 175);
        assertEquals("70.0", text(activity, R.id.txt_bmi_weight_value));
        assertEquals("175", text(activity, R.id.txt_bmi_height_value));
        // 70 / 1.75² = 70 / 3.0625 = 22.9.
        assertEquals("22.9", bmi(activity));
        assertEquals("56.6kg", text(activity, R.id.txt_bmi_left));
        assertEquals("76.7kg", text(activity, R.id.txt_bmi_right));

        click(activity, R.id.btn_bmi_height_unit_ft);
        // 73.62 inches is 187 cm, so 70 kg gives 70 / 3.4969 = 20.0. The height shows 73.62 = 72 +
        // 1.62 as 6 ft 1.6 in.
        scrollHeight(activity, R.id.bmi_ruler_ft, 110, 73.62f);
        assertEquals("6\u200e' 1.6\"", text(activity, R.id.txt_bmi_height_value));
        assertEquals("20.0", bmi(activity));
    }

    @Test
    public void weightUnitConvertsAndSwapsRulers() {
        MainActivity activity = launch();
        scrollWeight(activity, 70);
        scrollHeight(activity, 175);
        click(activity, R.id.btn_bmi_weight_unit_lb);
        // 70 kg is 154.3 lb. The BMI stays 22.9 because the weight itself is unchanged.
        assertEquals("154.3", text(activity, R.id.txt_bmi_weight_value));
        assertEquals("22.9", bmi(activity));
        assertEquals("124.8lb", text(activity, R.id.txt_bmi_left));
        assertEquals("168.9lb", text(activity, R.id.txt_bmi_right));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bmi_ruler_lb));
        assertEquals(View.GONE, visibility(activity, R.id.bmi_ruler_kg));
        click(activity, R.id.btn_bmi_weight_unit_kg);
        assertEquals("70.0", text(activity, R.id.txt_bmi_weight_value));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bmi_ruler_kg));
    }

    @Test
    public void heightUnitConvertsAndSwapsRulers() {
        MainActivity activity = launch();
        scrollWeight(activity, 70);
        scrollHeight(activity, 175);
        click(activity, R.id.btn_bmi_height_unit_ft);
        // 175 cm is 68.9 inches, shown as 5 ft 8.9 in. Switching back to cm shows 175 again.
        assertEquals("5\u200e' 8.9\"", text(activity, R.id.txt_bmi_height_value));
        assertEquals("22.9", bmi(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bmi_ruler_ft));
        assertEquals(View.GONE, visibility(activity, R.id.bmi_ruler_cm));
        click(activity, R.id.btn_bmi_height_unit_cm);
        assertEquals("175", text(activity, R.id.txt_bmi_height_value));
        assertEquals("22.9", bmi(activity));
    }

    @Test
    public void genderDimsTheOtherIconAndPicksChildTable() {
        MainActivity activity = launch();
        pickAge(activity, 10);
        click(activity, R.id.bmi_gender_female);
        // The chosen gender icon is at full opacity and the other is dimmed to half.
        assertEquals(0.5f, activity.findViewById(R.id.bmi_gender_male).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.bmi_gender_female).getAlpha(), 0f);
        // At age 10 the female gauge uses this child row. Switching to male picks maleTable[8], so
        // the rows start at age 2.
        assertArrayEquals(new float[] {10, 14, 20, 23, 33}, gauge(activity), 0f);
        click(activity, R.id.bmi_gender_male);
        assertEquals(1f, activity.findViewById(R.id.bmi_gender_male).getAlpha(), 0f);
        assertEquals(0.5f, activity.findViewById(R.id.bmi_gender_female).getAlpha(), 0f);
        assertArrayEquals(BmiTables.maleTable[8], gauge(activity), 0f);
    }

    @Test
    public void ageOkCommitsAndCloseLeavesAge() {
        MainActivity activity = launch();
        click(activity, R.id.btn_bmi_age);
        assertEquals(View.VISIBLE, visibility(activity, R.id.dialog_age));
        NumberPicker picker = activity.findViewById(R.id.np_bmi_age);
        // The picker spans ages 2 to 120.
        assertEquals(2, picker.getMinValue());
        assertEquals(120, picker.getMaxValue());
        picker.setValue(12);
        click(activity, R.id.btn_dialog_bmi_age_close);
        assertFalse(activity.dialogs.dialogVisible);
        assertEquals("25", text(activity, R.id.txt_bmi_age));
        assertArrayEquals(BmiTables.categoryBounds, gauge(activity), 0f);

        click(activity, R.id.btn_bmi_age);
        // Reopening resets the picker to the committed age, so the 12 set before closing was
        // dropped.
        assertEquals(25, picker.getValue());
        picker.setValue(12);
        click(activity, R.id.btn_dialog_bmi_age_change);
        assertEquals("12", text(activity, R.id.txt_bmi_age));
        // Age 12 maps to maleTable[10], so the row index is age minus 2.
        assertArrayEquals(BmiTables.maleTable[10], gauge(activity), 0f);
        assertEquals(View.GONE, visibility(activity, R.id.dialog_age));
    }

    @Test
    public void eachBandPlacesThePointerAndBmiIsCapped() {
        MainActivity activity = launch();
        // 187 cm: bmi = weight / 3.4969; each band spans 60 degrees of the pointer.
        float[][] weightNeedleColor = {{50, 46.4f, 0}, {78, 95.1f, 1}, {100, 163.2f, 2}, {120, 205.9f, 3}};
        for (float[] row : weightNeedleColor) {
            scrollWeight(activity, row[0]);
            // The needle must land within 0.2 degrees of the expected angle.
            assertEquals(row[1], needle(activity), 0.2f);
            assertEquals(BmiColors.colors[(int) row[2]], pointerColor(activity));
        }
        // With a height of 0, the BMI is capped at 999.9 and the needle stops at its 240 degree
        // end.
        scrollHeight(activity, 0);
        assertEquals("999.9", bmi(activity));
        assertEquals(240f, needle(activity), 0f);

        scrollHeight(activity, 187);
        scrollWeight(activity, 0);
        // The save dialog's minus button also lowers the screen's weight. Thirty presses of 0.1
        // from 0.0 would reach -3.0, yet the weight stays at 0.0, with BMI 0.0 and the needle at
        // 0.
        click(activity, R.id.bmi_save);
        for (int i = 0; i < 30; i++) {
            click(activity, R.id.btn_bmi_weight_save_dialog_minus);
        }
        assertEquals("0.0", text(activity, R.id.txt_bmi_weight_value));
        assertEquals("0.0", bmi(activity));
        assertEquals(0f, needle(activity), 0f);
    }

    @Test
    public void childRowsUpToTwentyThenAdultBounds() {
        MainActivity activity = launch();
        pickAge(activity, 2);
        // Age 2 takes the first row and age 20 takes row 18. From 21 on, the adult bounds apply.
        assertArrayEquals(BmiTables.maleTable[0], gauge(activity), 0f);
        pickAge(activity, 20);
        assertArrayEquals(BmiTables.maleTable[18], gauge(activity), 0f);
        pickAge(activity, 21);
        assertArrayEquals(BmiTables.categoryBounds, gauge(activity), 0f);
    }

    @Test
    public void feetAndInchesCarryWhenInchesRoundToTwelve() {
        // 73.62 in is 6 ft 1.62, shown as 1.6. 71.96 is 5 ft 11.96, which rounds to 12.0 and
        // carries into 6 ft 0.0. 71.94 rounds to 11.9 and stays at 5 ft.
        assertEquals("6\u200e' 1.6\"", UnitConverter.formatFeetInches(73.62f));
        assertEquals("6\u200e' 0.0\"", UnitConverter.formatFeetInches(71.96f));
        assertEquals("5\u200e' 11.9\"", UnitConverter.formatFeetInches(71.94f));
    }

    @Test
    public void conversionsGoThereAndBack() {
        // 78 kg is 171.96 lb and 187 cm is 73.62 in, and each converts back to within a
        // thousandth.
        assertEquals(171.96f, UnitConverter.kgToLb(78), 0.01f);
        assertEquals(78f, UnitConverter.lbToKg(UnitConverter.kgToLb(78)), 0.001f);
        assertEquals(73.62f, UnitConverter.cmToInches(187), 0.01f);
        assertEquals(187f, UnitConverter.inchesToCm(UnitConverter.cmToInches(187)), 0.001f);
    }
}
