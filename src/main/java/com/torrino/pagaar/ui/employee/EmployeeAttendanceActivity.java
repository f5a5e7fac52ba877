/*
 * Shows one employee's attendance on a calendar and lets the user mark any day present, absent,
 * half day or PTO, and record overtime hours and an hourly cost for it. onCreate reads the mode
 * from the "triggeredFrom" extra, prepares the one overtime dialog, and fetches the employee's
 * absences and overtimes. The response fills attendanceDateMap and overtimeDateMap, which are
 * keyed by Calendar, and only then builds the screen for the mode. Clicking a day sets
 * selectedDate and redraws the buttons from both maps. Each mark is posted to the server and, on
 * HTTP 200, stored in a map, recounted and redrawn. Leaving returns weighted absence counts in the
 * payroll modes, or the status and overtime of attendance_date in ATTENDANCE mode.
 */
package com.torrino.pagaar.ui.employee;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Attendance;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeAttendanceActivity extends BaseActivity {

    /**
     * Payroll anchor day, set in showCalendarForPayroll. PAYROLL counts absences in its month and
     * year, and PAYROLL_DAILY uses it as the last day of the period. It stays null in ATTENDANCE
     * mode.
     */
    private Calendar calenderToDate;
    /**
     * First day of the period in PAYROLL_DAILY mode. In PAYROLL mode it is created at the current
     * time and never set from the extras.
     */
    private Calendar calenderFromDate;
    private String fromDate;
    private String toDate;
    /**
     * Inclusive day count from fromDate to toDate, set only in PAYROLL_DAILY mode. Math.abs gives
     * the same count whichever of the two strings is the later day.
     */
    private long difference;
    private Employee employee;
    private CalendarView calendarView;
    /**
     * Used for the server's date keys, for dates sent in requests and for matching
     * attendance_date, so all three must use the "yyyy-MM-dd" form.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Display format, used only below API 26, where java.time is not available.
     */
    private final SimpleDateFormat indiaDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    /**
     * The "yyyy-MM-dd" day whose status and overtime createAttendanceResponseIntent reports back
     * to the caller.
     */
    private String attendance_date;
    /**
     * Weighted absences in PAYROLL mode, recomputed by setCalendarEvents and returned as "result".
     */
    private float attendanceCount = 0.0f;
    /**
     * Weighted absences inside the period in PAYROLL_DAILY mode, subtracted from difference to
     * give "resultDaily".
     */
    private float attendanceCountDaily = 0.0f;
    private long diff;
    /**
     * Status of selectedDate as last drawn. A day with no entry is drawn as PRESENT. The overtime
     * button reads it to decide whether to ask for confirmation first.
     */
    private Attendance selectedDateAttendance;
    private int employeeId;
    /**
     * overtimeHours and overtimeCost hold the selected day's overtime as last drawn, and the
     * absent and PTO handlers read them. setCalendarEvents overwrites both while it loops, but
     * every caller redraws the selected day right after, which sets them again.
     */
    Double overtimeHours = (double) 0;
    Double overtimeCost = (double) 0;
    private String employeeName;
    private String triggeredFrom;
    /**
     * Looked up in both maps by Calendar.equals and hashCode, so a clicked day finds its entry
     * only when its Calendar equals the key that was parsed or stored.
     */
    private Calendar selectedDate;
    /**
     * Lower bound for the calendar and for marking in ATTENDANCE mode. The payroll modes set it
     * but do not read it.
     */
    private Calendar employeeJoiningDate;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Status per day. Loaded entries come from the absences response, and markAttendance also
     * stores PRESENT here after a successful change.
     */
    Map<Calendar, Attendance> attendanceDateMap = new HashMap<>();
    /**
     * Per-day overtime as a map with the keys OVERTIME_HOURS_KEY and OVERTIME_HOURLY_COST. After a
     * removal a day can hold hours of 0.
     */
    Map<Calendar, Map<String, Double>> overtimeDateMap = new HashMap<>();
    private String OVERTIME_HOURS_KEY = "hours";
    private String OVERTIME_HOURLY_COST = "hourly_cost";
    /**
     * Built once in onCreate. Its buttons are set in addListeners, and each show creates a new
     * dialog around the same dialogView.
     */
    private MaterialAlertDialogBuilder overtimeDialogBuilder;
    private TextView totalOvertime;
    private TextInputEditText overtimeHoursEditText;
    private TextInputEditText overtimeHourlyCost;
    /**
     * One inflated view shared by every overtime dialog. Its text fields keep their contents
     * between shows.
     */
    View dialogView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selects the mode: "ATTENDANCE", "PAYROLL" or "PAYROLL_DAILY". With any other value, or
        // none, nothing is fetched and no content view is set.
        triggeredFrom = getIntent().getStringExtra("triggeredFrom");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
        // Initialize overtime dialog
        dialogView = getLayoutInflater().inflate(R.layout.overtime_layout,null,false);
        // The builder and the three fields must exist before addListeners runs, because it
        // attaches buttons and text watchers to them.
        overtimeDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.OvertimeAlertDialogTheme);
        overtimeDialogBuilder.setMessage("OverTime Details");
        overtimeDialogBuilder.setView(dialogView);
        overtimeDialogBuilder.setCancelable(true);
        overtimeHoursEditText = dialogView.findViewById(R.id.overtimeHoursEditText);
        overtimeHourlyCost = dialogView.findViewById(R.id.overtimeHourlyCostEditText);
        totalOvertime = dialogView.findViewById(R.id.tvTotalOvertime);

        addListeners();

        if (triggeredFrom != null && triggeredFrom.equals("ATTENDANCE")) {
            // Get employee details
            employee = (Employee) getIntent().getSerializableExtra("employee");
            if(employee == null) {
                finish();
                return;
            }
            employeeName = employee.getFirstname();
            employeeId = employee.getEmployeeId();
            try {
                employeeJoiningDate = Calendar.getInstance();
                // On a parse error employeeJoiningDate keeps the current time from getInstance, so
                // every earlier day then counts as before joining.
                employeeJoiningDate.setTime(simpleDateFormat.parse(employee.getStartDate()));
            } catch (ParseException e) {
                // Ignore
            }
            // Kept for createAttendanceResponseIntent, which reports this day's status when the
            // user leaves.
            attendance_date = getIntent().getStringExtra("attendance_date");

            // Show employee name as activity title
            setTitle(employeeName + " - " + getString(R.string.attendance_history));

            // The screen gets its layout only in the callback, so nothing is drawn until the fetch
            // succeeds.
            getEmployeeAbsences();

        } else if (triggeredFrom != null && (triggeredFrom.equals("PAYROLL") || triggeredFrom.equals("PAYROLL_DAILY"))) {
            employeeName = getIntent().getStringExtra("receiver_name");
            fromDate=getIntent().getStringExtra("attendance_date_from_payroll");
            toDate=getIntent().getStringExtra("attendance_date_to_payroll");
            Log.d("MAP", "onCreate: fromDate is "+fromDate);
            // The payroll caller passes the id as a string, and it is parsed to the int the API
            // calls take.
            employeeId = Integer.parseInt(getIntent().getStringExtra("receiver_id"));
            try {
                String employeeJoinedAt = getIntent().getStringExtra("employee_joining_date");
                if(employeeJoinedAt == null) {
                    // Without a joining date, the period start is used instead. In the payroll
                    // modes the value is not read, since the joining checks run only in ATTENDANCE
                    // mode and showCalendar.
                    employeeJoinedAt = fromDate;
                }
                employeeJoiningDate = Calendar.getInstance();
                employeeJoiningDate.setTime(simpleDateFormat.parse(employeeJoinedAt));
            } catch (ParseException e) {
                Toast.makeText(this,"error",Toast.LENGTH_SHORT).show();
            }
            // In the payroll modes the reported day is the period start, fromDate.
            attendance_date = getIntent().getStringExtra("attendance_date_from_payroll");

            // Show employee name as activity title
            setTitle(employeeName + " - " + getString(R.string.attendance_history));

            getEmployeeAbsences();
        }
    }

    /**
     * Loads all of this employee's absences and overtimes, turns each "yyyy-MM-dd" key into a
     * Calendar, and adds it to the two maps without clearing them. It then builds the calendar for
     * the current mode.
     */
    private void getEmployeeAbsences() {
        DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        Call<EmployeeAbsencesResponse> employeeAbsencesResponseCall = dihareeApi.getAbsences(employeeId);
        employeeAbsencesResponseCall.enqueue(new Callback<EmployeeAbsencesResponse>() {
            @Override
            public void onResponse(Call<EmployeeAbsencesResponse> call, Response<EmployeeAbsencesResponse> response) {
                // Only HTTP 200 is treated as success. Any other code, or a network failure, shows
                // a toast and leaves the activity with no content view.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    EmployeeAbsencesResponse absencesResponse = response.body();
                    Map<String, Attendance> absenceMap = absencesResponse.getAbsences();
                    if (absenceMap != null) {
                        for (String dateKey : absenceMap.keySet()) {
                            try {
                                Calendar calendar = Calendar.getInstance();
                                // A key that does not parse is skipped silently. The parsed
                                // Calendar is midnight of that day in the default time zone.
                                calendar.setTime(simpleDateFormat.parse(dateKey));
                                attendanceDateMap.put(calendar, absenceMap.get(dateKey));
                            } catch (ParseException e) {
                            }
                        }
                    }
                    Map<String, Map<String, Double>> overtimeMap = absencesResponse.getOvertimes();
                    if (overtimeMap != null) {
                        for (String dateKey : overtimeMap.keySet()) {
                            try {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(simpleDateFormat.parse(dateKey));
                                overtimeDateMap.put(calendar, overtimeMap.get(dateKey));
                            } catch (ParseException e) {
                            }
                        }
                    }

                    // triggeredFrom is not null here, since the fetch is started only from the
                    // ATTENDANCE and payroll branches of onCreate.
                    if(triggeredFrom.equals("ATTENDANCE")) {
                        showCalendar();
                    } else {
                        showCalendarForPayroll();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), R.string.failed_to_get_attendance, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<EmployeeAbsencesResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.failed_to_get_attendance, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showCalendar() {
        // The layout is set here rather than in onCreate, so the findViewById calls in
        // setOnClickListeners and showSelectedDateAttendance depend on this running first.
        setContentView(R.layout.activity_employee_attendance);

        setOnClickListeners();

        calendarView = findViewById(R.id.calendar_view);
        // The first selection is whatever day the calendar view preselects, and the buttons are
        // drawn for it at the end of this method.
        selectedDate = calendarView.getFirstSelectedDate();
        Log.d("MAP", "showCalendar: selected date is "+selectedDate.getTime());
        // Allow 6 months back (not before joining) and 6 months ahead of today
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.MONTH, -6);
        // The later of six months ago and the joining date wins. For example, an employee who
        // joined two months ago gets the joining date as the first selectable day.
        if (employeeJoiningDate != null && employeeJoiningDate.compareTo(minDate) > 0) {
            minDate = employeeJoiningDate;
        }
        calendarView.setMinimumDate(minDate);
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.MONTH, 6);
        calendarView.setMaximumDate(maxDate);

        // Each click replaces selectedDate and redraws the buttons and the overtime fields for
        // that day.
        calendarView.setOnDayClickListener(eventDay -> {
            selectedDate = eventDay.getCalendar();
            showSelectedDateAttendance();
        });

        // Events must be set after calendarView is assigned, because setCalendarEvents draws on
        // it.
        setCalendarEvents();

        showSelectedDateAttendance();
    }

    /**
     * Builds the same screen for the payroll modes. It opens the calendar on the period's anchor
     * day, sets calenderToDate (and in PAYROLL_DAILY also calenderFromDate and difference), and
     * then draws the events and counts.
     */
    private void showCalendarForPayroll() {
        setContentView(R.layout.activity_employee_attendance);

        setOnClickListeners();

        calendarView = findViewById(R.id.calendar_view);

        Date calendarToDate = null;

        // A local format that shadows the field, with the same pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        try {

            if(triggeredFrom.equals("PAYROLL")){
                // PAYROLL opens on fromDate. toDate is parsed only so that a malformed value
                // throws and reaches the catch.
                calendarToDate = simpleDateFormat.parse(fromDate);
                simpleDateFormat.parse(toDate);

                calenderToDate = Calendar.getInstance();
                calenderFromDate = Calendar.getInstance();

                calenderToDate.setTime(calendarToDate);

                calendarView.setDate(calenderToDate);
                selectedDate =  calenderToDate;
            }else {
                // PAYROLL_DAILY opens on toDate, which becomes calenderToDate, the last day of the
                // period.
                calendarToDate = simpleDateFormat.parse(toDate);

                calenderToDate = Calendar.getInstance();
                calenderFromDate = Calendar.getInstance();
                calenderFromDate.setTime(simpleDateFormat.parse(fromDate));

                // Below API 26, which lacks java.time, Joda counts the same days.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                    LocalDate firstDt = LocalDate.parse(fromDate, fmt);
                    LocalDate secondDt = LocalDate.parse(toDate, fmt);
                    Log.d("DOUBT", "showCalendarForPayroll: firstDate is "+firstDt);
                    Log.d("DOUBT", "showCalendarForPayroll: secondDate is "+secondDt);
                    // ChronoUnit.DAYS.between leaves out the end day, so adding 1 makes the count
                    // inclusive.
                    difference = Math.abs(ChronoUnit.DAYS.between(firstDt, secondDt))+1;
                } else {
                    // Joda's LocalDate(String) reads the same ISO "yyyy-MM-dd" form, so both
                    // branches give the same count.
                    difference = Math.abs(org.joda.time.Days.daysBetween(new org.joda.time.LocalDate(fromDate), new org.joda.time.LocalDate(toDate)).getDays()) + 1;
                }

                calenderToDate.setTime(calendarToDate);

                calendarView.setDate(calenderToDate);
                selectedDate =  calenderToDate;
            }

        } catch (ParseException | OutOfDateRangeException e) {
            // After the error toast the method carries on and still installs the click listener
            // and events.
            e.printStackTrace();
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
        }

        calendarView.setOnDayClickListener(eventDay -> {
            selectedDate = eventDay.getCalendar();
            showSelectedDateAttendance();
        });

        setCalendarEvents();

        showSelectedDateAttendance();
    }

    /**
     * Draws the selected day: a readable date, the one highlighted status button and the overtime
     * button's state. It also sets selectedDateAttendance, overtimeHours, overtimeCost and the
     * dialog fields, which the click handlers and the overtime dialog read later.
     */
    private void showSelectedDateAttendance() {
        TextView selectedDateTv = findViewById(R.id.selected_date);
        Button presentBtn = findViewById(R.id.mark_present);
        Button absentBtn = findViewById(R.id.mark_absent);
        Button halfDayBtn = findViewById(R.id.mark_halfday);
        Button ptoBtn = findViewById(R.id.mark_pto);
        Button overtimeBtn = findViewById(R.id.mark_overtime);

        String selectedDateStr = simpleDateFormat.format(selectedDate.getTime());
        // The parts are year, month and day. For a day in March the month is 3, so Month.MARCH's
        // name "MARCH" is cut to "MAR" and the text reads "MAR 05,<year>" for the fifth.
        String [] mmDD = selectedDateStr.split("-");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            YearMonth yearMonth = YearMonth.of( Integer.parseInt( mmDD[0] ) , Integer.parseInt( mmDD[1] )) ;
            Month month = yearMonth.getMonth();
            Month thisMonth = month;  // A `Month` enum object.
            String monthName = thisMonth.toString();
            monthName = monthName.substring(0, 3);
            selectedDateTv.setText(monthName+" "+mmDD[2]+","+mmDD[0]);
        } else {
            selectedDateTv.setText(indiaDateFormat.format(selectedDate.getTime()));
        }
        Attendance attendance = attendanceDateMap.get(selectedDate);
        Map<String, Double> overtime = overtimeDateMap.get(selectedDate);

        Resources resources = getResources();

        // A day with no entry is drawn and treated as PRESENT.
        if (attendance == Attendance.PRESENT || attendance == null) {
            selectedDateAttendance = Attendance.PRESENT;
            presentBtn.setBackgroundColor(resources.getColor(R.color.attendance_present));
            presentBtn.setTextColor(resources.getColor(R.color.white));
            absentBtn.setBackgroundColor(resources.getColor(R.color.white));
            absentBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
            halfDayBtn.setBackgroundColor(resources.getColor(R.color.white));
            halfDayBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
            ptoBtn.setBackgroundColor(resources.getColor(R.color.white));
            ptoBtn.setTextColor(resources.getColor(R.color.defaulTextColor));

        } else if (attendance == Attendance.ABSENT) {
            selectedDateAttendance = Attendance.ABSENT;
            presentBtn.setBackgroundColor(resources.getColor(R.color.white));
            presentBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
            absentBtn.setBackgroundColor(resources.getColor(R.color.attendance_absent));
            absentBtn.setTextColor(resources.getColor(R.color.white));
            halfDayBtn.setBackgroundColor(resources.getColor(R.color.white));
            halfDayBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
            ptoBtn.setBackgroundColor(resources.getColor(R.color.white));
            ptoBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
        } else if (attendance == Attendance.HALFDAY) {
            selectedDateAttendance = Attendance.HALFDAY;
            presentBtn.setBackgroundColor(resources.getColor(R.color.white));
            presentBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
            absentBtn.setBackgroundColor(resources.getColor(R.color.white));
            absentBtn.setTextColor(resources.getColor(R.color.defaulTextColor));

            halfDayBtn.setBackgroundColor(resources.getColor(R.color.attendance_halfday));
            halfDayBtn.setTextColor(resources.getColor(R.color.white));
            ptoBtn.setBackgroundColor(resources.getColor(R.color.white));
            ptoBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
        }else if (attendance == Attendance.PTO) {
            selectedDateAttendance = Attendance.PTO;
            presentBtn.setBackgroundColor(resources.getColor(R.color.white));
            presentBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
            absentBtn.setBackgroundColor(resources.getColor(R.color.white));
            absentBtn.setTextColor(resources.getColor(R.color.defaulTextColor));

            halfDayBtn.setBackgroundColor(resources.getColor(R.color.white));
            halfDayBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
            ptoBtn.setBackgroundColor(resources.getColor(R.color.attendance_pto));
            ptoBtn.setTextColor(resources.getColor(R.color.white));

        }
        // Show overtime details
        if(overtime != null) {
            overtimeHours = overtime.get(OVERTIME_HOURS_KEY);
            overtimeCost = overtime.get(OVERTIME_HOURLY_COST);
            // Only positive hours light the button and fill the dialog. The total is hours times
            // cost, so 2 hours at 150 passes 300.0 to the format string.
            if(overtimeHours != null && overtimeHours > 0) {
                overtimeBtn.setBackgroundColor(resources.getColor(R.color.attendance_overtime));
                overtimeBtn.setTextColor(resources.getColor(R.color.white));
                overtimeHoursEditText.setText(String.valueOf(overtimeHours));
                overtimeHourlyCost.setText(String.valueOf(overtimeCost));
                Double overTimeTotal = overtimeHours * overtimeCost;
                totalOvertime.setText(
                        String.format(
                        dialogView.getContext().getString(R.string.overtime_cost_calculation),
                                overtimeHours,
                                overtimeCost,
                        Constants.getCurrencySymbol(),
                                overTimeTotal
                        )
                );
            } else {
                // Clearing the fields to zero here means the absent and PTO handlers will not ask
                // about overtime for this day.
                overtimeHours = (double) 0;
                overtimeCost = (double) 0;
                overtimeHoursEditText.setText("");
                overtimeHourlyCost.setText("");
                overtimeBtn.setBackgroundColor(resources.getColor(R.color.white));
                overtimeBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
            }
        } else {
            overtimeHours = (double) 0;
            overtimeCost = (double) 0;
            overtimeHoursEditText.setText("");
            overtimeHourlyCost.setText("");
            overtimeBtn.setBackgroundColor(resources.getColor(R.color.white));
            overtimeBtn.setTextColor(resources.getColor(R.color.defaulTextColor));
        }
    }

    @Override
    public void onBackPressed() {
        // The payroll callers get the two counts, and the ATTENDANCE caller gets the status of
        // attendance_date. setResult must come before super.onBackPressed, which finishes the
        // activity.
        if (triggeredFrom.equals("PAYROLL") || triggeredFrom.equals("PAYROLL_DAILY")) {

            // The payable days are the inclusive day count minus the weighted absences. For
            // example, from the 1st to the 10th gives difference 10; one absence plus one half day
            // makes attendanceCountDaily 1.5, so resultDaily is 8.5. difference stays 0 in PAYROLL
            // mode.
            float resultDaily = difference - attendanceCountDaily;
            Intent data = new Intent();
            // In PAYROLL mode this is the month's weighted absences, and resultDaily is unused
            // there.
            data.putExtra("result", attendanceCount);
            data.putExtra("resultDaily", resultDaily);

            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK, createAttendanceResponseIntent());
        }
        super.onBackPressed();
    }

    /**
     * Rebuilds every calendar marker from both maps and recomputes the payroll counts. The
     * counters are zeroed first, so calling it again after each mark does not count a day twice.
     * PRESENT entries get no marker.
     */
    private void setCalendarEvents() {
        List<EventDay> eventDays = new ArrayList<>();
        attendanceCount = 0;
        attendanceCountDaily = 0;

        for (Calendar calendar : attendanceDateMap.keySet()) {
            Attendance attendance = attendanceDateMap.get(calendar);
            if (attendance == Attendance.ABSENT) {
                eventDays.add(new EventDay(calendar, R.drawable.attendance_absent));
                // An absence weighs 1, and a half day or PTO weighs 0.5. In PAYROLL mode a day
                // counts only if its month and year match calenderToDate; in PAYROLL_DAILY mode
                // only if it lies in the period, calenderFromDate to calenderToDate.
                if (triggeredFrom.equals("PAYROLL") && calendar.get(Calendar.MONTH) == calenderToDate.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == calenderToDate.get(Calendar.YEAR)) {
                    attendanceCount = attendanceCount + 1;
                }else  if (triggeredFrom.equals("PAYROLL_DAILY") && !calendar.before(calenderFromDate) && !calendar.after(calenderToDate)) {
                    attendanceCountDaily = attendanceCountDaily + 1;
                }
            } else if (attendance == Attendance.HALFDAY) {
                eventDays.add(new EventDay(calendar, R.drawable.attendance_halfday));
                if (triggeredFrom.equals("PAYROLL") && calendar.get(Calendar.MONTH) == calenderToDate.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == calenderToDate.get(Calendar.YEAR)) {

                    attendanceCount = (float) (attendanceCount + 0.5);
                } else if (triggeredFrom.equals("PAYROLL_DAILY") && !calendar.before(calenderFromDate) && !calendar.after(calenderToDate)) {
                    attendanceCountDaily = (float) (attendanceCountDaily + 0.5);
                }

            } else if (attendance == Attendance.PTO) {
                eventDays.add(new EventDay(calendar, R.drawable.attendance_pto));
                if (triggeredFrom.equals("PAYROLL") && calendar.get(Calendar.MONTH) == calenderToDate.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == calenderToDate.get(Calendar.YEAR)) {
                    attendanceCount = (float) (attendanceCount + 0.5);
                } else if (triggeredFrom.equals("PAYROLL_DAILY") && !calendar.before(calenderFromDate) && !calendar.after(calenderToDate)) {
                    attendanceCountDaily = (float) (attendanceCountDaily + 0.5);
                }

            }
        }
        // A day with both a status and positive overtime gets two events. Overtime entries with
        // hours of 0 get none.
        for (Calendar calendar : overtimeDateMap.keySet()) {
            Map<String, Double> overtime = overtimeDateMap.get(calendar);
            if (overtime != null) {
                overtimeHours = overtime.get(OVERTIME_HOURS_KEY);
                overtimeCost = overtime.get(OVERTIME_HOURLY_COST);
                if (overtimeHours != null && overtimeHours > 0) {
                    eventDays.add(new EventDay(calendar, R.drawable.attendance_overtime));
                }
            }
        }

        // Replaces the whole event list on the calendar view rather than adding to it.
        calendarView.setEvents(eventDays);
    }

    /**
     * Wires the five status and overtime buttons. In ATTENDANCE mode every handler first refuses a
     * day whose instant is before the joining date and shows that date. The payroll modes skip
     * this check.
     */
    private void setOnClickListeners() {
        findViewById(R.id.mark_present).setOnClickListener(view -> {
            if (triggeredFrom.equals("ATTENDANCE")
                    && employeeJoiningDate != null
                    && employeeJoiningDate.compareTo(selectedDate) > 0
            ) {
                Toast.makeText(view.getContext(),
                        "Employee joined on " + simpleDateFormat.format(employeeJoiningDate.getTime()),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            markAttendance(Attendance.PRESENT);
        });

        findViewById(R.id.mark_absent).setOnClickListener(view -> {
            if (triggeredFrom.equals("ATTENDANCE")
                    && employeeJoiningDate != null
                    && employeeJoiningDate.compareTo(selectedDate) > 0
            ) {
                Toast.makeText(view.getContext(),
                        "Employee joined on " + simpleDateFormat.format(employeeJoiningDate.getTime()),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // When the day has overtime with a positive cost, the user must confirm, and
            // confirming clears the overtime. Hours with a cost of 0 skip the dialog and keep the
            // overtime entry.
            if (overtimeHours > 0 && overtimeCost > 0) {
                //View Alert Dialog
                showAlertDialogIfOvertimeExists(Attendance.ABSENT);
            }else {
                markAttendance(Attendance.ABSENT);
            }
        });

        findViewById(R.id.mark_halfday).setOnClickListener(view -> {
            if (triggeredFrom.equals("ATTENDANCE")
                    && employeeJoiningDate != null
                    && employeeJoiningDate.compareTo(selectedDate) > 0
            ) {
                Toast.makeText(view.getContext(),
                        "Employee joined on " + simpleDateFormat.format(employeeJoiningDate.getTime()),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // A half day keeps any overtime without asking.
            markAttendance(Attendance.HALFDAY);
        });
        findViewById(R.id.mark_pto).setOnClickListener(view -> {
            if (triggeredFrom.equals("ATTENDANCE")
                    && employeeJoiningDate != null
                    && employeeJoiningDate.compareTo(selectedDate) > 0
            ) {
                Toast.makeText(view.getContext(),
                        "Employee joined on " + simpleDateFormat.format(employeeJoiningDate.getTime()),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (overtimeHours > 0 && overtimeCost > 0) {
                //View Alert Dialog
                showAlertDialogIfOvertimeExists(Attendance.PTO);
            }else {
                markAttendance(Attendance.PTO);
            }
        });
        findViewById(R.id.mark_overtime).setOnClickListener(view ->  {
            if (triggeredFrom.equals("ATTENDANCE")
                    && employeeJoiningDate != null
                    && employeeJoiningDate.compareTo(selectedDate) > 0
            ) {
                Toast.makeText(view.getContext(),
                        "Employee joined on " + simpleDateFormat.format(employeeJoiningDate.getTime()),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Overtime on an absent or PTO day first asks to switch that day to PRESENT.
            if (selectedDateAttendance == Attendance.PTO || selectedDateAttendance == Attendance.ABSENT) {
                showAlertDialogIfOverTimeClicked();
            } else {
                showOvertimeDialog();
            }
        });
    }

    /**
     * Confirms overtime on a day marked ABSENT or PTO. Yes marks the day PRESENT and opens the
     * overtime dialog, and No only cancels.
     */
    private void showAlertDialogIfOverTimeClicked() {
        String message = selectedDateAttendance == Attendance.ABSENT ?
                getString(R.string.employee_absent_today) : getString(R.string.emplyee_is_on_pto);

        new MaterialAlertDialogBuilder(this)
                .setTitle(message)
                .setMessage(R.string.confirm_overtime_anyway)
                .setCancelable(true)
                .setPositiveButton("YES", (dialogInterface, i) -> {
                    // Proceeded with overtime, Change attendance to present
                    dialogInterface.dismiss();
                    // The attendance request and the overtime dialog start together. The dialog
                    // opens before the server answers, and the overtime is saved by its own
                    // request.
                    markAttendance(Attendance.PRESENT);
                    showOvertimeDialog();
                    Bundle params = new Bundle();
                    mFirebaseAnalytics.logEvent("mark_attendance", params);
                })
                .setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.cancel())
                .show();
    }

    /**
     * Shows the overtime dialog with the fields as showSelectedDateAttendance last left them.
     */
    private void showOvertimeDialog() {
        // View has to remove first because If we had seen this before, the view has already been added to a parent
        // And not removing it will cause an error
        if(dialogView.getParent() != null){
            ((ViewGroup)dialogView.getParent()).removeView(dialogView);
        }
        // Each show builds a new dialog from the builder around the shared dialogView.
        overtimeDialogBuilder.show();
    }

    /**
     * Confirms marking a day with overtime as ABSENT or PTO. Yes sends the new status and then
     * overtime of zero.
     */
    private void showAlertDialogIfOvertimeExists(Attendance status) {
        // The status's enum name fills the placeholder in the message resource.
        String message = String.format(dialogView.getResources().getString(R.string.employee_has_overtime_message),status.toString());

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.employee_has_overtime)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    // Mark the chosen attendance and clear the overtime
                    dialogInterface.dismiss();
                    if (status.equals(Attendance.ABSENT)) {
                        markAttendance(Attendance.ABSENT);
                    } else {
                        markAttendance(Attendance.PTO);
                    }
                    // The two requests are independent. If one fails, the other's change is still
                    // stored, and each success redraws on its own.
                    markOverTime("0","0");
                    Bundle params = new Bundle();
                    mFirebaseAnalytics.logEvent("mark_attendance", params);
                })
                .setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.cancel())
                .show();
    }

    /**
     * Posts the given hours and hourly cost for selectedDate and, on success, stores them in
     * overtimeDateMap and redraws. The strings must parse as doubles; "0","0" removes the
     * overtime.
     */
    private void markOverTime(String overTimeHours,String overTimeHourlyCost) {
        // Text that is not a number is rejected before this call.
        double overtime=Double.parseDouble(overTimeHours);
        double overtimeCost=Double.parseDouble(overTimeHourlyCost);

        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("mark_attendance", params);

        DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        // The day is captured before the async call, so a click on another day while the call runs
        // does not change where the result goes.
        final Calendar day = selectedDate;
        Call<EmptyResponse> EmptyResponseCall = dihareeApi.setOvertime(employeeId,
                simpleDateFormat.format(day.getTime()),overtime,overtimeCost);
        EmptyResponseCall.enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    HashMap<String, Double> overtimeMap = new HashMap<>();
                    overtimeMap.put(OVERTIME_HOURS_KEY, overtime);
                    overtimeMap.put(OVERTIME_HOURLY_COST, overtimeCost);
                    // As in markAttendance, the entry goes under the day the request was sent for.
                    // Hours of 0 are stored too, and they show as no overtime because the display
                    // requires hours > 0.
                    overtimeDateMap.put(day, overtimeMap);
                    // The recount and redraw also reset overtimeHours and overtimeCost to the
                    // selected day's values.
                    setCalendarEvents();
                    showSelectedDateAttendance();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a status for selectedDate, sent as the enum's name, and on HTTP 200 stores it,
     * recounts and redraws. Failures only show a toast, and the map keeps the old value.
     */
    private void markAttendance(Attendance attendance) {
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("mark_attendance", params);

        DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        final Calendar day = selectedDate;
        Call<EmptyResponse> EmptyResponseCall = dihareeApi.markAttendance(employeeId,
                simpleDateFormat.format(day.getTime()), attendance.toString());

        EmptyResponseCall.enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // The status goes under the day the request was sent for, even if another day
                    // was clicked in between.
                    attendanceDateMap.put(day, attendance);
                    setCalendarEvents();
                    showSelectedDateAttendance();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets Save, Cancel and Remove on the overtime builder and keeps the total line live while
     * either field is typed in. onCreate calls it once, before any dialog is shown.
     */
    private void addListeners() {
        overtimeDialogBuilder.setPositiveButton(R.string.save, (DialogInterface dialog, int which) -> {
            String hours = overtimeHoursEditText.getText().toString();
            String cost = overtimeHourlyCost.getText().toString();
            boolean allOk = true;
            // Both values are required. The live total below treats text that is no number yet
            // as 0 instead.
            if(!Util.isNumber(hours) || !Util.isNumber(cost)) {
                allOk = false;
            }
            if(!allOk) {
                // With bad input the dialog still closes, as alert dialog buttons dismiss by
                // default, and the typed text stays in the shared fields.
                Toast.makeText(dialogView.getContext(),"Please enter valid inputs",Toast.LENGTH_LONG).show();
            } else {
                // The fields are read again here. They hold the same text as hours and cost, which
                // passed Util.isNumber, so parseDouble in markOverTime gets numbers.
                markOverTime(overtimeHoursEditText.getText().toString(), overtimeHourlyCost.getText().toString());
                dialog.dismiss();
            }
        });
        overtimeDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        overtimeDialogBuilder.setNeutralButton(R.string.remove, (dialog, which) -> {
            // Remove posts zeros for the day. The stored entry then has hours of 0 and is drawn as
            // no overtime.
            markOverTime("0","0");
            dialog.dismiss();
        });
        overtimeHoursEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("CHANGE", "onTextChanged: hours text is "+s);
                // Text that is no number yet (empty, or a lone ".") counts as 0, so the total reads
                // 0 while a field is blank.
                double hours = Util.isNumber(s.toString()) ? Double.parseDouble(s.toString()) : 0;
                // Hours "2" with an empty cost field gives 2 × 0, so the total reads 0 until both
                // are numbers.
                double cost = Util.isNumber(overtimeHourlyCost.getText().toString()) ? Double.parseDouble(overtimeHourlyCost.getText().toString()) : 0;
                Double total = hours * cost;
                totalOvertime.setText(String.format(dialogView.getContext().getString(R.string.overtime_cost_calculation),hours,cost,Constants.getCurrencySymbol(),total));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        overtimeHourlyCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("CHANGE", "onTextChanged: cost text is "+s);
                // Mirrors the hours watcher with the roles swapped, so the total stays right
                // whichever field changes.
                double cost = Util.isNumber(s.toString()) ? Double.parseDouble(s.toString()) : 0;
                double hours = Util.isNumber(overtimeHoursEditText.getText().toString()) ? Double.parseDouble(overtimeHoursEditText.getText().toString()) : 0;
                Double total = hours * cost;
                totalOvertime.setText(String.format(dialogView.getContext().getString(R.string.overtime_cost_calculation),hours,cost,Constants.getCurrencySymbol(),total));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow sets the same result as onBackPressed and then finishes, so the two
            // must stay in step.
            case android.R.id.home:
                if (triggeredFrom.equals("PAYROLL") || triggeredFrom.equals("PAYROLL_DAILY")) {
                    float resultDaily = difference - attendanceCountDaily;
                    Intent data = new Intent();
                    data.putExtra("result", attendanceCount);
                    data.putExtra("resultDaily", resultDaily);

                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_OK, createAttendanceResponseIntent());
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the ATTENDANCE-mode result. It always carries employee_id, and adds the status and
     * overtime of attendance_date only when the maps hold them. Overtime extras are added whenever
     * the hours value is present, even when it is 0 after a removal.
     */
    private Intent createAttendanceResponseIntent() {
        Intent response = new Intent();
        response.putExtra("employee_id", employeeId);
        Attendance presentDay = Attendance.PRESENT;
        for (Calendar calendar: attendanceDateMap.keySet()) {
            // Keys are Calendars, so each one is formatted and compared as a string. This makes
            // the time of day stored in a key irrelevant.
            if(simpleDateFormat.format(calendar.getTime()).equals(attendance_date)) {
                presentDay = attendanceDateMap.get(calendar);
                if(presentDay != null) {
                    response.putExtra("present_day_attendance", presentDay.toString());
                    break;
                }
            }
        }
        for (Calendar calendar: overtimeDateMap.keySet()) {
            // The hourly cost is sent as whatever the map holds for that key, so it can be null
            // while the hours are not.
            if(simpleDateFormat.format(calendar.getTime()).equals(attendance_date)) {
                Map<String, Double> presentDayOvertime = overtimeDateMap.get(calendar);
                if(presentDayOvertime != null && presentDayOvertime.get(OVERTIME_HOURS_KEY) != null) {
                    response.putExtra("present_day_overtime_hours", presentDayOvertime.get(OVERTIME_HOURS_KEY));
                    response.putExtra("present_day_overtime_hourly_cost", presentDayOvertime.get(OVERTIME_HOURLY_COST));
                    break;
                }
            }
        }
        return response;
    }

    /**
     * Returning true without inflating anything keeps the options menu enabled, and the up arrow
     * is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
