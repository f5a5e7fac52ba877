// Stand-in for MPAndroidChart's Legend, written for this app: takes the settings the app makes (it
// keeps it disabled); the stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendOrientation { VERTICAL }

    public enum LegendVerticalAlignment { CENTER }

    public enum LegendHorizontalAlignment { RIGHT }

    public void setEnabled(boolean enabled) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }
}
