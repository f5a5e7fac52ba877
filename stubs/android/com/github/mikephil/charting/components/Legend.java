// Stand-in for MPAndroidChart's Legend, written for this app: holds the settings the app makes (it keeps it disabled).
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendOrientation { VERTICAL }

    public enum LegendVerticalAlignment { CENTER }

    public enum LegendHorizontalAlignment { RIGHT }

    private boolean enabled = true;
    private LegendOrientation orientation;
    private LegendVerticalAlignment verticalAlignment;
    private LegendHorizontalAlignment horizontalAlignment;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }
}
