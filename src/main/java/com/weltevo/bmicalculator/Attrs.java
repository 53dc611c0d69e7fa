package com.weltevo.bmicalculator;

/**
 * The custom views' attribute arrays, declared in res/values/attrs.xml.
 */
public final class Attrs {

    public static final class Styleable {
        public static final int[] RulerHor = R.styleable.RulerHor;
        public static final int[] RulerVer = R.styleable.RulerVer;
        public static final int[] ScaleYTextViewPercent = R.styleable.ScaleYTextViewPercent;
    }
}
