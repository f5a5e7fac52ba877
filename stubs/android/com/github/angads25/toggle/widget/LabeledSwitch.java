// Stand-in for the angads25 toggle library's LabeledSwitch, written for this app: a plain View that
// layouts can hold (the app calls nothing on it).
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LabeledSwitch extends View {

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
