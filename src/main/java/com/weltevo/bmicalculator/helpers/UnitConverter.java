/*
 * Static conversions between kg and lb and between cm and inches, plus a feet-and-inches label,
 * all computed in double and cast back to float.
 */
package com.weltevo.bmicalculator.helpers;

import java.util.Locale;

public class UnitConverter {

    public static float kgToLb(float kg) {
        double lb = kg * 2.2046;
        return (float) lb;
    }

    public static float lbToKg(float lb) {
        double kg = lb / 2.2046;
        return (float) kg;
    }

    public static float cmToInches(float cm) {
        double perCm = 0.032808;
        double inchesPerFoot = 12.0;
        // 0.032808 feet per cm times 12 gives about 0.3937 inches per cm, so 187 cm becomes about
        // 73.62 inches.
        double inches = cm * perCm * inchesPerFoot;
        return (float) inches;
    }

    public static float inchesToCm(float inches) {
        double perCm = 0.032808;
        double inchesPerFoot = 12.0;
        return (float) (inches / perCm / inchesPerFoot);
    }

    public static String formatFeetInches(float inchesTotal) {
        // Example: 73.62 gives 6 feet and 1.62 inches, shown as 6' 1.6"; for 71.96 the 11.96
        // inches would print as 12.0, so the check below carries it to 6 feet 0.
        int feet = (int) Math.floor(inchesTotal / 12);
        float inches = inchesTotal % 12;

        // Rounding up to 12.0 inches carries over to the next foot
        if ("12.0".equals(String.format(Locale.US, "%.1f", inches))) {
            inches = 0;
            feet++;
        }

        return String.format("%d\u200e' %.1f\"", feet, inches);
    }
}
