/*
 * Static BMI color scale: four colors, with colorStep splitting 240 into equal shares, 240 / 4 =
 * 60.
 */
package com.weltevo.bmicalculator.helpers;

import android.graphics.Color;

public class BmiColors {

    public static int maxPercentStep = 5;

    public static final int[] colors = {
        Color.parseColor("#75BCF3"),
        Color.parseColor("#88C290"),
        Color.parseColor("#F9B649"),
        Color.parseColor("#CD3B3B")
    };

    public static final int colorStep = 240 / colors.length;
}
