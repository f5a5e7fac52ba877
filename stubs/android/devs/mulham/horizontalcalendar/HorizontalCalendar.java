// Stand-in for the horizontal calendar library (devs.mulham.horizontalcalendar), written for this
// app: a row of the days in a range inside a HorizontalCalendarView; tapping a day selects it and
// calls the listener, goToday selects today and calls it.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

public class HorizontalCalendar {

    private final HorizontalCalendarView calendarView;
    private final List<Calendar> days = new ArrayList<>();
    private final List<TextView> dayViews = new ArrayList<>();
    private final int dayWidth;
    private final int selectedColor;
    private HorizontalCalendarListener calendarListener;
    private int selectedPosition = -1;

    private HorizontalCalendar(Builder builder) {
        calendarView = builder.rootView.findViewById(builder.viewId);
        Context context = calendarView.getContext();
        dayWidth = context.getResources().getDisplayMetrics().widthPixels / builder.datesNumberOnScreen;
        TypedValue accent = new TypedValue();
        selectedColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                ? accent.data : Color.DKGRAY;

        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        // The library's build() throws IllegalStateException when the range is unset; here a
        // missing startDate or endDate fails with a NullPointerException instead.
        Calendar day = (Calendar) builder.startDate.clone();
        while (!day.after(builder.endDate)) {
            Calendar date = (Calendar) day.clone();
            int position = days.size();
            days.add(date);
            StringBuilder text = new StringBuilder();
            if (builder.showTopText) {
                text.append(monthFormat.format(date.getTime())).append('\n');
            }
            text.append(date.get(Calendar.DAY_OF_MONTH));
            if (builder.showBottomText) {
                text.append('\n').append(weekdayFormat.format(date.getTime()));
            }
            // Each day is one TextView with month, day number and weekday joined by newlines,
            // whereas the library gives each day separate top, middle and bottom text views that
            // are styled apart.
            TextView view = new TextView(context);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.DKGRAY);
            view.setOnClickListener(v -> selectAndNotify(position, false));
            calendarView.row.addView(view, new LinearLayout.LayoutParams(dayWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            dayViews.add(view);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (builder.defaultSelectedDate != null) {
            select(positionOf(builder.defaultSelectedDate), true);
        }
    }

    public void setCalendarListener(HorizontalCalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /** Selects today (scrolling without animation when immediate) and calls the listener. */
    public void goToday(boolean immediate) {
        selectAndNotify(positionOf(Calendar.getInstance()), immediate);
    }

    private int positionOf(Calendar date) {
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            if (day.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        return -1;
    }

    private void selectAndNotify(int position, boolean immediate) {
        if (position < 0) {
            return;
        }
        select(position, immediate);
        if (calendarListener != null) {
            calendarListener.onDateSelected((Calendar) days.get(position).clone(), position);
        }
    }

    private void select(int position, boolean immediate) {
        if (position < 0) {
            return;
        }
        if (selectedPosition >= 0) {
            TextView old = dayViews.get(selectedPosition);
            old.setBackgroundColor(Color.TRANSPARENT);
            old.setTextColor(Color.DKGRAY);
        }
        selectedPosition = position;
        TextView view = dayViews.get(position);
        view.setBackgroundColor(selectedColor);
        view.setTextColor(Color.WHITE);
        // Centre the selected day once the strip has its width.
        calendarView.post(() -> {
            // Unlike the library, the row has no blank cells padding its ends, so scrollTo clamps
            // and days near either end cannot be centred: on a 1080-pixel strip with five days per
            // screen (216 wide), day 0 gives x = -432, which shows at 0.
            int x = position * dayWidth - (calendarView.getWidth() - dayWidth) / 2;
            if (immediate) {
                calendarView.scrollTo(x, 0);
            } else {
                calendarView.smoothScrollTo(x, 0);
            }
        });
    }

    public static class Builder {

        private final View rootView;
        private final int viewId;
        private Calendar startDate;
        private Calendar endDate;
        private int datesNumberOnScreen = 5;
        private boolean showTopText = true;
        private boolean showBottomText = true;
        private Calendar defaultSelectedDate;

        public Builder(View rootView, int viewId) {
            this.rootView = rootView;
            this.viewId = viewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int count) {
            datesNumberOnScreen = count;
            return this;
        }

        public ConfigBuilder configure() {
            return new ConfigBuilder(this);
        }

        public Builder defaultSelectedDate(Calendar date) {
            defaultSelectedDate = date;
            return this;
        }

        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }

    /** Settings of the day views; end() goes back to the Builder. */
    public static class ConfigBuilder {

        private final Builder builder;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        public ConfigBuilder showTopText(boolean show) {
            builder.showTopText = show;
            return this;
        }

        public ConfigBuilder showBottomText(boolean show) {
            builder.showBottomText = show;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
