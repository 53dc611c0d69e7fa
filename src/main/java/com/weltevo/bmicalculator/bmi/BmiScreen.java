/*
 * Runs the BMI screen. It reads saved weight, height, units, gender and age from
 * mainActivity.settings, binds the rulers, unit toggles, chart and dialog views, then attaches
 * listeners. Every change to weight, height, unit, gender or age goes through an update method
 * that writes the value back into settings and ends in updateBmiResult. That method recomputes
 * BMI, places the chart pointer and fills in the normal-range weight labels. The category bounds
 * come from per-age tables by gender, and history is read from and saved to
 * mainActivity.weightDatabase in pages, stored in kg and shown in the selected unit.
 */
package com.weltevo.bmicalculator.bmi;

import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.weltevo.bmicalculator.MainActivity;
import com.weltevo.bmicalculator.R;
import com.weltevo.bmicalculator.helpers.BmiColors;
import com.weltevo.bmicalculator.helpers.UnitConverter;
import com.weltevo.bmicalculator.el.ChartBMI;
import com.weltevo.bmicalculator.el.ChartPointerBMI;
import com.weltevo.bmicalculator.el.HistoryAdapter;
import com.weltevo.bmicalculator.el.RulerHorScroll;
import com.weltevo.bmicalculator.el.RulerVerScroll;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BmiScreen {

    private HistoryAdapter historyAdapter;

    /**
     * Replaced in the constructor by the db_error string resource; every database failure shows
     * this one message.
     */
    private String errorMessage = "";
    private MainActivity mainActivity;
    private RulerHorScroll kgRuler;
    private RulerHorScroll lbRuler;
    private RulerVerScroll cmRuler;
    private RulerVerScroll ftRuler;
    private ChartBMI chart;
    private ChartPointerBMI chartPointer;
    private ListView historyList;

    private TextView optionKg;
    private TextView optionLb;
    private TextView optionCm;
    private TextView optionFt;

    private TextView weightMiddleText;
    private TextView heightMiddleText;
    private TextView weightSaveText;

    private ImageView maleButton;
    private ImageView femaleButton;
    private TextView ageText;
    private LinearLayout ageButton;
    private ImageView historyButton;
    private ImageView saveButton;

    private NumberPicker agePicker;
    private Button ageOkButton; //age dialog

    private TextView historyLastText;
    private TextView historyMinText;
    private TextView historyMaxText;

    private ImageView pagePrevButton;
    private TextView pageCurrentText;
    private ImageView pageNextButton;

    private int colorGray = Color.parseColor("#AAAAAA");
    private int colorDark = Color.parseColor("#111111");

    private TextView bmiLeftText;
    private TextView bmiMiddleText;
    private TextView bmiRightText;

    private TextView dateSavePrevButton;
    private TextView dateSaveNextButton;
    private TextView weightSaveMinusButton;
    private TextView weightSavePlusButton;

    private TextView dateSaveText;

    /**
     * Only a default; loadSettings overwrites it before any view is updated.
     */
    private boolean isMale = true;

    /**
     * The age picker range; updateAgeAndChart indexes the age tables with age - 2, so minAge 2
     * maps to row 0.
     */
    private int minAge = 2;
    private int maxAge = 120;

    /**
     * Used for ages 21 and up; the gender tables hold one bounds row per age below that.
     */
    private final float[] defaultScale = BmiTables.categoryBounds;
    private final float[][] maleScales = BmiTables.maleTable;
    private final float[][] femaleScales = BmiTables.femaleTable;

    /**
     * Width of one color band on the pointer scale; the four BMI ranges sit side by side, so the
     * pointer runs from 0 to 4 * colorStep.
     */
    private int colorStep = BmiColors.colorStep;
    /**
     * Holds at least five bounds (indexes 0 to 4); updateBmiResult reads indexes 1 to 4, and
     * chart.setValues draws the same array.
     */
    private float[] currentScale = defaultScale;

    /**
     * pageIndex is 0-based, and pageCount is recomputed from the table size each time a page is
     * loaded.
     */
    private int pageCount = 1;
    private int pageSize = 30;
    private int pageIndex = 0;

    /**
     * weight is kept in the selected unit: kg when useKg is true, otherwise lb.
     */
    private boolean useKg;
    private float weight;

    /**
     * height is in cm when useCm is true, otherwise in inches (the value the ft ruler uses,
     * converted with inchesToCm).
     */
    private boolean useCm;
    private float height;

    private int age;

    private float weightKg;
    private float heightCm;

    private float bmi; // returned bmi value
    private float pointerPosition; // location
    private String bmiLabel; // returned bmi string

    /**
     * Written by bmiToWeight as a side effect; it always holds the height in cm from the most
     * recent call.
     */
    private float heightForRange;

    /**
     * Zero means the range labels have not been sized yet; see updateBmiResult.
     */
    private float pointerTextSize = 0f;
    private String unitLabel; // kg or lb

    private float lowerWeight;
    private float upperWeight;

    private int rangeIndex;

    /**
     * How many days before today the next saved entry is dated; 0 means today.
     */
    private int daysAgo = 0;
    /**
     * Epoch milliseconds as text, set by buildSaveDate and written as the entry date by
     * saveWeight.
     */
    private String saveTimestamp;


    //constructor
    public BmiScreen(MainActivity activity) {

        // The activity must already hold settings, dialogs and weightDatabase, because the code
        // below and the listeners read them through this reference.
        mainActivity = activity;

        errorMessage = mainActivity.getString(R.string.db_error);

        // Must run before the rulers and age picker are set, since they read weight, height and
        // age.
        loadSettings();

        // map all needed views
        kgRuler = mainActivity.findViewById(R.id.bmi_ruler_kg);
        lbRuler = mainActivity.findViewById(R.id.bmi_ruler_lb);
        cmRuler = mainActivity.findViewById(R.id.bmi_ruler_cm);
        ftRuler = mainActivity.findViewById(R.id.bmi_ruler_ft);

        optionKg = mainActivity.findViewById(R.id.btn_bmi_weight_unit_kg);
        optionLb = mainActivity.findViewById(R.id.btn_bmi_weight_unit_lb);
        optionCm = mainActivity.findViewById(R.id.btn_bmi_height_unit_cm);
        optionFt = mainActivity.findViewById(R.id.btn_bmi_height_unit_ft);

        // make sure max value is set before setting "value(position)"
        cmRuler.maxValue = 280;
        ftRuler.maxValue = 110;

        // make sure rulers are showing the correct default values
        kgRuler.set(weight);
        lbRuler.set(weight);
        cmRuler.set(height);
        ftRuler.set(height);

        weightMiddleText = mainActivity.findViewById(R.id.txt_bmi_weight_value);
        heightMiddleText = mainActivity.findViewById(R.id.txt_bmi_height_value);
        weightSaveText = mainActivity.findViewById(R.id.txt_bmi_weight_save_dialog);

        maleButton = mainActivity.findViewById(R.id.bmi_gender_male);
        femaleButton = mainActivity.findViewById(R.id.bmi_gender_female);
        ageText = mainActivity.findViewById(R.id.txt_bmi_age);
        ageButton = mainActivity.findViewById(R.id.btn_bmi_age);
        historyButton = mainActivity.findViewById(R.id.bmi_history);
        saveButton = mainActivity.findViewById(R.id.bmi_save);

        agePicker = mainActivity.findViewById(R.id.np_bmi_age);
        ageOkButton = mainActivity.findViewById(R.id.btn_dialog_bmi_age_change);

        agePicker.setMinValue(minAge); // sets text range
        agePicker.setMaxValue(maxAge); // sets text range
        agePicker.setValue(age); // must be called after setRange

        chart = mainActivity.findViewById(R.id.bmi_chart);
        chartPointer = mainActivity.findViewById(R.id.bmi_pointer);

        historyList = mainActivity.findViewById(R.id.history_list);

        historyLastText = mainActivity.findViewById(R.id.txt_history_diloag_last);
        historyMinText = mainActivity.findViewById(R.id.txt_history_diloag_min);
        historyMaxText = mainActivity.findViewById(R.id.txt_history_diloag_max);

        pagePrevButton = mainActivity.findViewById(R.id.btn_history_page_prev);
        pageCurrentText = mainActivity.findViewById(R.id.txt_history_page_current);
        pageNextButton = mainActivity.findViewById(R.id.btn_history_page_next);

        bmiLeftText = mainActivity.findViewById(R.id.txt_bmi_left);
        bmiMiddleText = mainActivity.findViewById(R.id.txt_bmi_middle);
        bmiRightText = mainActivity.findViewById(R.id.txt_bmi_right);

        dateSavePrevButton = mainActivity.findViewById(R.id.btn_bmi_date_save_dialog_prev);
        dateSaveNextButton = mainActivity.findViewById(R.id.btn_bmi_date_save_dialog_next);

        weightSaveMinusButton = mainActivity.findViewById(R.id.btn_bmi_weight_save_dialog_minus);
        weightSavePlusButton = mainActivity.findViewById(R.id.btn_bmi_weight_save_dialog_plus);

        dateSaveText = mainActivity.findViewById(R.id.txt_bmi_date_save_dialog);

        // initial setup
        updateGenderIcons();
        updateAgeAndChart();
        updateWeightUnitViews();
        updateHeightUnitViews();

        // The summary stays blank until loadHistoryPage fills it.
        setHistorySummary(" ", " ", " ");

        // Sets the initial date text and saveTimestamp, so saveWeight has a timestamp even if the
        // date buttons are never pressed.
        updateDateButtons(); // update default date

        // Listeners are attached last, after every field they touch has been assigned.
        setupListeners();
    }



    /**
     * Returns the weight in kg for a given BMI at the current height: height in m squared times
     * BMI. For example, at 180 cm and BMI 18.5 it gives 1.8 * 1.8 * 18.5 = 59.94 kg.
     */
    private float bmiToWeight(float bmi) {

        // height is always converted to cm here
        heightForRange = height;
        if (!useCm) {
            heightForRange = UnitConverter.inchesToCm(height);
        }
        // weight in kg for the given bmi at the current height
        return (heightForRange / 100 * heightForRange / 100) * bmi;
    }

    /**
     * Rounds up so a partly filled last page counts: 65 entries / 30 = 2.17 gives 3 pages, and 0
     * entries give 0 pages.
     */
    private void setTotalRecords(int totalEntryCount) {
        pageCount = (int) Math.ceil((float) totalEntryCount / pageSize);
        updatePageButtons();
    }

    /**
     * Dims Prev on the first page and Next on the last, and shows the page number counting from 1.
     */
    private void updatePageButtons() {
        if (pageIndex == 0) {
            pagePrevButton.setAlpha(.1f);
        } else {
            pagePrevButton.setAlpha(1f);
        }
        if (pageIndex < pageCount - 1) {
            pageNextButton.setAlpha(1f);
        } else {
            pageNextButton.setAlpha(.1f);
        }
        pageCurrentText.setText(String.format("%d", pageIndex + 1));
    }

    private void updateGenderIcons() {
        if (isMale) {
            maleButton.setAlpha(1f);
            femaleButton.setAlpha(0.5f);
        } else {
            maleButton.setAlpha(0.5f);
            femaleButton.setAlpha(1f);
        }
    }

    /**
     * Maps the BMI onto the four-band chart. Band i spans colorStep units and ends at (i + 1) *
     * colorStep, and the pointer sits back from that end by the share of the band still left to
     * the upper bound. For example, with bounds 18.5 and 25, colorStep 100 and BMI 22, range 1
     * gives 200 - 100 / 6.5 * 3 = 153.8. Band 0 runs linearly from 0 at BMI 0.
     */
    private void updateBmiResult() {

        bmi = calculateBmi();
        pointerPosition = 0f;

        // find the range the bmi falls into
        if (bmi <= currentScale[1]) {
            rangeIndex = 0;
            pointerPosition = colorStep / currentScale[1] * bmi;
        } else if (bmi < currentScale[2]) {
            rangeIndex = 1;
            pointerPosition = (rangeIndex + 1) * colorStep - colorStep / (currentScale[2] - currentScale[1]) * (currentScale[2] - bmi);
        } else if (bmi < currentScale[3]) {
            rangeIndex = 2;
            pointerPosition = (rangeIndex + 1) * colorStep - colorStep / (currentScale[3] - currentScale[2]) * (currentScale[3] - bmi);
        } else {
            rangeIndex = 3;
            pointerPosition = (rangeIndex + 1) * colorStep - colorStep / (currentScale[4] - currentScale[3]) * (currentScale[4] - bmi);
        }

        // normal range min and max weight for the label texts; computed in kg
        lowerWeight = bmiToWeight(currentScale[1]);
        upperWeight = bmiToWeight(currentScale[2]);

        if (!useKg) {
            // convert to lb
            lowerWeight = UnitConverter.kgToLb(lowerWeight);
            upperWeight = UnitConverter.kgToLb(upperWeight);
        }

        // Widens the range by 0.1 on each side; the low edge is then kept at 0 or above.
        lowerWeight -= 0.1f; // adjust numbers
        upperWeight += 0.1f;

        if (lowerWeight < 0) {
            lowerWeight = 0f;
        }

        if (useKg) {
            unitLabel = "kg";
        } else {
            unitLabel = "lb";
        }

        // range label texts
        bmiLeftText.setText(String.format("%.1f", lowerWeight) + unitLabel);
        bmiRightText.setText(String.format("%.1f", upperWeight) + unitLabel);

        // match screen size/height change
        if ((pointerTextSize == 0) && (chartPointer.getUnitWidth() > 0)) {

            pointerTextSize = chartPointer.getUnitWidth();
            bmiLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pointerTextSize);
            bmiMiddleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pointerTextSize);
            bmiRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pointerTextSize);

        }

        bmiLabel = String.format("%.1f", bmi);

        // set pointer position
        chartPointer.setPointer(pointerPosition, bmiLabel, rangeIndex);
    }

    /**
     * Converts to kg and cm, then computes kg / m². For example, 70 kg at 175 cm gives 70 / (1.75
     * * 1.75) = 22.86. The result is kept between 0 and 999.9, so a zero height with a positive
     * weight (Infinity) becomes 999.9. It also writes the bmi, weightKg and heightCm fields.
     */
    private float calculateBmi() {

        // conversions if needed for bmi calculation
        weightKg = weight;
        heightCm = height;

        if (!useKg) {
            // convert to kg
            weightKg = UnitConverter.lbToKg(weightKg);
        }

        if (!useCm) {
            // convert to cm
            heightCm = UnitConverter.inchesToCm(heightCm);
        }

        // calculate bmi
        bmi = weightKg / (heightCm / 100 * heightCm / 100);

        // check limit
        if (bmi >= 1000) {
            bmi = 999.9f;
        }
        if (bmi < 0) {
            bmi = 0f;
        }

        return bmi;

    }

    // retrieves saved settings
    private void loadSettings() {
        // weightValue and heightValue are stored in whatever unit kgSelected and cmSelected say,
        // matching how weight and height are held here.
        useKg = mainActivity.settings.kgSelected;
        weight = mainActivity.settings.weightValue;
        useCm = mainActivity.settings.cmSelected;
        height = mainActivity.settings.heightValue;
        isMale = mainActivity.settings.male;
        age = mainActivity.settings.age;
    }

    private void setupListeners() {

        //-- ruler listeners
        kgRuler.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // The kg and lb rulers both report scrolls, so each callback checks the
                        // unit and only the visible ruler's value is taken.
                        if (useKg) {
                            weight = kgRuler.get();
                            updateWeightDisplay();
                        }
                    }
                }
        );

        lbRuler.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (!useKg) {
                            weight = lbRuler.get();
                            updateWeightDisplay();
                        }
                    }
                }
        );

        cmRuler.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (useCm) {
                            height = cmRuler.get();
                            updateHeightDisplay();
                        }
                    }
                }
        );

        ftRuler.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (!useCm) {
                            height = ftRuler.get();
                            updateHeightDisplay();
                        }
                    }
                }
        );

        //-- unit listeners
        optionKg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Converts the value so the same body weight is kept, moves the newly
                        // shown ruler to it, then lets updateWeightUnitViews swap visibility, save
                        // the unit and recompute.
                        if (!useKg) {
                            useKg = true;
                            weight = UnitConverter.lbToKg(weight);
                            kgRuler.set(weight);
                            updateWeightUnitViews();
                        }
                    }
                }
        );

        optionLb.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (useKg) {
                            useKg = false;
                            weight = UnitConverter.kgToLb(weight);
                            lbRuler.set(weight);
                            updateWeightUnitViews();
                        }
                    }
                }
        );

        optionCm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The height is in inches while the ft ruler is active, so switching back
                        // converts inches to cm.
                        if (!useCm) {
                            useCm = true;
                            height = UnitConverter.inchesToCm(height);
                            cmRuler.set(height);
                            updateHeightUnitViews();
                        }
                    }
                }
        );

        optionFt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (useCm) {
                            useCm = false;
                            height = UnitConverter.cmToInches(height);
                            ftRuler.set(height);
                            updateHeightUnitViews();
                        }
                    }
                }
        );


        //-- button listeners
        maleButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on the already active gender does nothing; a change re-picks the
                        // age table, which only differs for ages under 21.
                        if (!isMale) {
                            isMale = true;
                            mainActivity.settings.male = isMale; // save to settings
                            updateGenderIcons();
                            updateAgeAndChart();
                        }
                    }
                }
        );

        femaleButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMale) {
                            isMale = false;
                            mainActivity.settings.male = isMale; // save to settings
                            updateGenderIcons();
                            updateAgeAndChart();
                        }
                    }
                }
        );

        //-- dialog boxes
        ageButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the picker to the committed age, so a value scrolled but not
                        // confirmed last time is not shown again.
                        agePicker.setValue(age);
                        mainActivity.dialogs.showAgeDialog();
                    }
                }
        );

        ageOkButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this button commits the picked age; it is saved to settings before
                        // the scale and chart are rebuilt.
                        age = agePicker.getValue();
                        mainActivity.settings.age = age; // save to settings
                        updateAgeAndChart();
                        mainActivity.dialogs.hideDialogs(); // dismiss dialog boxes
                    }
                }
        );

        historyButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadHistoryPage();
                    }
                }
        );

        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refreshes the dialog's weight text; the date text keeps whatever daysAgo
                        // was set earlier.
                        updateWeightDialogText();
                        mainActivity.dialogs.showSaveDialog();
                    }
                }
        );

        pagePrevButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These guards keep pageIndex within 0 to pageCount - 1; each move reloads
                        // that page from the database.
                        if (pageIndex > 0) {
                            pageIndex--;
                            updatePageButtons();
                            loadHistoryPage();
                        }
                    }
                }
        );

        pageNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pageIndex < pageCount - 1) {
                            pageIndex++;
                            updatePageButtons();
                            loadHistoryPage();
                        }
                    }
                }
        );

        dateSavePrevButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no earliest date limit going back; going forward stops at today
                        // (daysAgo 0), where the Next button is also hidden.
                        daysAgo++;
                        updateDateButtons();
                    }
                }
        );

        dateSaveNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (daysAgo > 0) {
                            daysAgo--;
                            updateDateButtons();
                        }
                    }
                }
        );


        weightSaveMinusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps by 0.1 in the current unit and moves the visible ruler to match.
                        // A ruler reading between 0 and 0.1 would step below 0, so it stops at 0.
                        if (weight > 0) {
                            weight = Math.max(0f, (float) (weight - 0.1));
                            updateWeightDisplay();
                            updateWeightDialogText();
                        }
                    }
                }
        );

        weightSavePlusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops once weight reaches 1000 in the current unit; the sum is done in
                        // double and cast back to float.
                        if (weight < 1000) {
                            weight = (float) (weight + 0.1);
                            updateWeightDisplay();
                            updateWeightDialogText();
                        }
                    }
                }
        );

    }

    /**
     * Subtracts daysAgo whole days from the current date and time, so the time of day is kept.
     * Because saveTimestamp is only refreshed when updateDateButtons runs (at construction and on
     * the date buttons), saveWeight stores the time taken then, not the moment of saving.
     */
    private String buildSaveDate() { // stores the save timestamp and returns the formatted date

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        saveTimestamp = Long.toString(calendar.getTimeInMillis());
        return simpleDateFormat.format(calendar.getTimeInMillis());

    }

    private void updateDateButtons() {
        // The Next date button is hidden when the date is today.
        if (daysAgo > 0) {
            dateSaveNextButton.setVisibility(View.VISIBLE);
        } else {
            dateSaveNextButton.setVisibility(View.GONE);
        }
        dateSaveText.setText(buildSaveDate());
    }

    /**
     * Every weight change goes through here, so settings and the BMI result stay in step with the
     * shown value.
     */
    private void updateWeightDisplay() {
        weightMiddleText.setText(String.format("%.1f", weight));
        mainActivity.settings.weightValue = weight; // save to settings
        updateBmiResult();
    }

    /**
     * Also moves the visible ruler, so the +/- buttons in the save dialog stay in line with the
     * main screen.
     */
    private void updateWeightDialogText() {
        if (useKg) {
            weightSaveText.setText(String.format("%.1f", weight) + " kg");
        } else {
            weightSaveText.setText(String.format("%.1f", weight) + " lb");
        }
        if (useKg) {
            kgRuler.set(weight);
        } else {
            lbRuler.set(weight);
        }
    }

    private void updateHeightDisplay() {
        if (useCm) {
            // The cm value is cut to a whole number for display, so 175.8 shows as "175"; the BMI
            // still uses the full value.
            heightMiddleText.setText(String.format("%d", (int)height));
        } else {
            heightMiddleText.setText(UnitConverter.formatFeetInches(height));
        }
        mainActivity.settings.heightValue = height; // save to settings
        updateBmiResult();
    }

    private void updateWeightUnitViews() {
        if (useKg) {
            lbRuler.setVisibility(View.GONE);
            kgRuler.setVisibility(View.VISIBLE);
            optionKg.setTextColor(colorDark);
            optionLb.setTextColor(colorGray);

        } else {
            kgRuler.setVisibility(View.GONE);
            lbRuler.setVisibility(View.VISIBLE);
            optionLb.setTextColor(colorDark);
            optionKg.setTextColor(colorGray);
        }

        // Saves the unit choice, then updateWeightDisplay saves the value in that same unit,
        // keeping the two settings consistent.
        mainActivity.settings.kgSelected = useKg;
        updateWeightDisplay(); // also calls updateBmiResult
    }

    private void updateHeightUnitViews() {
        if (useCm) {
            ftRuler.setVisibility(View.GONE);
            cmRuler.setVisibility(View.VISIBLE);
            optionCm.setTextColor(colorDark);
            optionFt.setTextColor(colorGray);
        } else {
            cmRuler.setVisibility(View.GONE);
            ftRuler.setVisibility(View.VISIBLE);
            optionFt.setTextColor(colorDark);
            optionCm.setTextColor(colorGray);
        }
        // Saves the unit choice before the value, matching the weight path above.
        mainActivity.settings.cmSelected = useCm;
        updateHeightDisplay(); // also calls updateBmiResult
    }

    /**
     * Ages 2 to 20 pick a row from the gender table, for example age 10 uses row 8, and older ages
     * use the adult bounds. The chart is redrawn before the pointer is recomputed so both use the
     * same bounds.
     */
    private void updateAgeAndChart() {
        if (age < 21) {
            if (isMale) {
                currentScale = maleScales[age - 2]; // age 2 index is 0
            } else {
                currentScale = femaleScales[age - 2]; // age 2 index is 0
            }
        } else {
            // default
            currentScale = defaultScale;
        }
        ageText.setText(String.format("%d", age));
        chart.setValues(currentScale); // redraw chart
        updateBmiResult();
    }


    public void showErrorToast() { // shortcut
        Toast.makeText(mainActivity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks and opens the database the same way as the other history methods. After a delete, if
     * the list held only that row on a page past the first, it steps back a page. This check uses
     * the count from before the reload. It then reloads the page and restores the earlier top
     * position.
     */
    public void deleteHistoryEntry(int id, int position) {

        if (mainActivity.weightDatabase == null) {
            showErrorToast();
            return;
        } else {
            if (!mainActivity.weightDatabase.isOpen) {
                mainActivity.weightDatabase.open();
            }
            if (!mainActivity.weightDatabase.isOpen) {
                showErrorToast();
                return;
            }
        }
        if (mainActivity.weightDatabase.deleteById(id)) {

            // find top visible cell
            int topEntryIndex = historyList.getFirstVisiblePosition();

            // if only 1 entry in list then page back
            if ((historyList.getCount() == 1) && (pageIndex > 0)) {
                pageIndex--;
            }

            // refresh
            loadHistoryPage();

            // restore
            historyList.setSelection(topEntryIndex);

        } else {
            showErrorToast();
        }

    }

    /**
     * Blank strings are used to clear the summary while loading or when the database cannot be
     * used.
     */
    public void setHistorySummary(String latest, String min, String max) {
        historyLastText.setText(latest);
        historyMinText.setText(min);
        historyMaxText.setText(max);
    }

    /**
     * Needs loadHistoryPage to have run first, because historyAdapter is only created there.
     */
    public void scrollHistoryToEnd() {
        historyList.setSelection(historyAdapter.getCount());
    }

    /**
     * Number of rows skipped before the current page, for example 30 * 2 = 60 on the third page.
     */
    public int getPageOffset() {
        return pageSize * pageIndex;
    }

    /**
     * Clears the summary, makes sure the database is open, then binds a new adapter over this
     * page's cursor. The latest, min and max figures cover the whole table, not just this page.
     * The page count is recomputed each time, and the dialog is shown even when the database
     * cannot be used, with a blank summary.
     */
    public void loadHistoryPage() {

        setHistorySummary(" ", " ", " ");

        if (mainActivity.weightDatabase == null) {

            showErrorToast();

        } else {

            if (!mainActivity.weightDatabase.isOpen) {
                mainActivity.weightDatabase.open();
            }

            if (!mainActivity.weightDatabase.isOpen) {

                showErrorToast();

            } else {

                int offset = pageIndex * pageSize;
                Cursor c = mainActivity.weightDatabase.queryPage(offset, pageSize);

                historyAdapter = new HistoryAdapter(mainActivity, c);
                historyList.setAdapter(historyAdapter);

                // update history listed for weight (summary)
                float latest = mainActivity.weightDatabase.getLatestWeight();
                float min = mainActivity.weightDatabase.getMinWeight();
                float max = mainActivity.weightDatabase.getMaxWeight();

                // entries are stored in kg; convert for display if needed
                if (!useKg) {
                    latest = UnitConverter.kgToLb(latest);
                    min = UnitConverter.kgToLb(min);
                    max = UnitConverter.kgToLb(max);
                }

                setHistorySummary(String.format("%.1f", latest), String.format("%.1f", min), String.format("%.1f", max));


                // get full entry count
                int entryCount = mainActivity.weightDatabase.getCount();
                setTotalRecords(entryCount); // save to pageCount
            }
        }

        mainActivity.dialogs.showHistoryDialog();
    }

    /**
     * Saves the current weight in kg with the date chosen in the save dialog. On success it closes
     * the dialogs, goes back to the first page and reloads, and loadHistoryPage then opens the
     * history dialog.
     */
    public void saveWeight() {

        if (mainActivity.weightDatabase == null) {
            showErrorToast();
            return;
        } else {
            if (!mainActivity.weightDatabase.isOpen) {
                mainActivity.weightDatabase.open();
            }
            if (!mainActivity.weightDatabase.isOpen) {
                showErrorToast();
                return;
            }
        }

        // can only save kg to database
        float weightToSave = weight;
        if (!useKg) {
            weightToSave = UnitConverter.lbToKg(weightToSave);
        }

        if (mainActivity.weightDatabase.insertWeight(saveTimestamp, weightToSave)) {
            mainActivity.dialogs.hideDialogs();

            // set to first page
            pageIndex = 0;

            // refresh list
            loadHistoryPage();

        } else {
            showErrorToast();
        }

    }

}
