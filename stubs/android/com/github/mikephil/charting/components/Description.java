// Stand-in for MPAndroidChart's Description, written for this app: the app only switches it off, and
// the stand-in chart draws no description.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
