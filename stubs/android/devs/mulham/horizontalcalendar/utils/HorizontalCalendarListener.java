// Stand-in for the horizontal calendar library's listener, written for this app.
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {

    /** Called with the selected day and its position in the range. */
    public abstract void onDateSelected(Calendar date, int position);
}
