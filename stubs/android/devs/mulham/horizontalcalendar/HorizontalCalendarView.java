// Stand-in for the horizontal calendar library's view, written for this app: a horizontally
// scrolling row that HorizontalCalendar fills with one view per day of its range.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalCalendarView extends HorizontalScrollView {

    final LinearLayout row;

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }
}
