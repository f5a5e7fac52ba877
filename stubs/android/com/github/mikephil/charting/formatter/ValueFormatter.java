// Stand-in for MPAndroidChart's ValueFormatter, written for this app: turns a slice value into its text.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
