package com.torrino.pagaar.ui.payroll;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private float min, max;

    public InputFilterMinMax(float min, float max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate value is the text the edit would leave: the new characters in place of
            // dest's dstart..dend, wherever the cursor or selection is. Returning null accepts the
            // edit, and "" rejects it, as it does for unparsable text.
            float input = Float.parseFloat(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(float a, float b, float c) {
        // The bounds may be given in either order, and both are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

}
