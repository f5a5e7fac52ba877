/*
 * Shows a month calendar of the current employee's attendance. When the view is created it
 * requests the employee's absences and parses each date-string key into a Calendar. It stores the
 * statuses in attendanceDateMap, which showCalendar, setCalendarEvents and
 * showSelectedDateAttendance all read. After the response it limits the calendar to six months on
 * either side of today and adds icons for absent, half-day and PTO days. It then shows the status
 * of the selected date. A date with no entry in the map is shown as present.
 */
package com.torrino.pagaar.staff.main;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Attendance;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.employee.EmployeeAbsencesResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeAppAttendanceFragment extends Fragment {
	private CalendarView calendarView;
	TextView selectedDateTextView;
	TextView tvAttendance;
	private Calendar selectedDate;
	private Calendar employeeJoiningDate;
	/**
	 * Read once when the fragment object is created, not each time the view is built.
	 */
	String employeeId = ApplicationState.getEmployeeId();
	/**
	 * Used both to parse the response's date keys and to format the selected date.
	 * showSelectedDateAttendance splits its output on "-" and reads the parts as year, month and
	 * day, so the format must produce them in that order.
	 */
	private final SimpleDateFormat simpleDateFormat =
			new SimpleDateFormat(Constants.dateBackendCalendarFormat, Locale.ENGLISH);
	private final SimpleDateFormat indiaDateFormat =
			new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
	/**
	 * Keyed by Calendar, so a lookup only matches a Calendar with the same instant and settings as
	 * the parsed key, not merely the same day.
	 */
	Map<Calendar, Attendance> attendanceDateMap = new HashMap<>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_employee_app_attendance, container, false);
		calendarView =  view.findViewById(R.id.calendar_view);
		selectedDateTextView = view.findViewById(R.id.selected_date);
		tvAttendance = view.findViewById(R.id.tv_attendance_status);
		// Runs on every view creation, so a recreated view sends the request again.
		getEmployeeAbsences();
		return view;
	}

	private void getEmployeeAbsences() {
		DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
		Call<EmployeeAbsencesResponse> employeeAbsencesResponseCall = dihareeApi.getEmployeeAppAbsences(employeeId);
		Log.d("CHECK_ID", "getEmployeeAbsences: employeeID is " + employeeId);
		employeeAbsencesResponseCall.enqueue(new Callback<EmployeeAbsencesResponse>() {
			@Override
			public void onResponse(Call<EmployeeAbsencesResponse> call, Response<EmployeeAbsencesResponse> response) {
				// Only 200 counts as success; any other code, even another 2xx, ends in the error
				// toast.
				if (response.code() == 200) {
					EmployeeAbsencesResponse absencesResponse = response.body();
					Log.d("CHECK_ID", "response is " + response.body());
					Map<String, Attendance> absences = absencesResponse.getAbsences();
					if (absences != null) {
						for (String dateKey : absences.keySet()) {
							// A key that does not parse is skipped silently, so that date falls
							// back to present.
							try {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(simpleDateFormat.parse(dateKey));
								attendanceDateMap.put(calendar, absences.get(dateKey));
							} catch (ParseException ignored) {
							}
						}
						Log.d("CHECK_ID", "attendance date map is " + attendanceDateMap.toString());

					}
					// Runs even when the map of absences is null, in which case every date shows
					// as present.
					showCalendar();
				}
				else {
					Toast.makeText(getContext(), "Could not get absences", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<EmployeeAbsencesResponse> call, Throwable t) {
				// Called for network or conversion failures; nothing is drawn, so the calendar
				// keeps its default state.
				Toast.makeText(getContext(), "Could not get absences", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void showCalendar() {
		Log.d("CHECK_ID", "showCalendar: Coming to showCalendar");
		// Starts from the calendar's own selection until the user taps a day.
		selectedDate = calendarView.getFirstSelectedDate();

		// The range is six months each side of the current moment, e.g. from the 15th of March it
		// runs from the 15th of September of the year before to the 15th of September.
		Calendar min = Calendar.getInstance();
		min.add(Calendar.MONTH, -6);
		calendarView.setMinimumDate(min);

		Calendar max = Calendar.getInstance();
		max.add(Calendar.MONTH, 6);
		calendarView.setMaximumDate(max);

		// Each tap replaces selectedDate with the tapped day and refreshes the status text.
		calendarView.setOnDayClickListener(eventDay -> {
			selectedDate = eventDay.getCalendar();
			showSelectedDateAttendance();
		});

		setCalendarEvents();
		showSelectedDateAttendance();
	}

	private void showSelectedDateAttendance() {
		// Example: if the format yields year, then 03, then 07, YearMonth gives MARCH, its first
		// three letters give "MAR", and the label is "MAR 07," followed by the year.
		String date = simpleDateFormat.format(selectedDate.getTime());
		String[] dateItems = date.split("-");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			YearMonth yearMonth =
					YearMonth.of(Integer.parseInt(dateItems[0]), Integer.parseInt(dateItems[1]));
			selectedDateTextView.setText(yearMonth.getMonth().toString().substring(0,3) + " " + dateItems[2] + "," + dateItems[0]);
		}
		else {
			// YearMonth comes from java.time, which needs API 26, so older devices get a plain
			// dd-MM-yyyy label.
			selectedDateTextView.setText(indiaDateFormat.format(selectedDate.getTime()));
		}
		Attendance attendance = attendanceDateMap.get(selectedDate);
		// A missing entry counts as present, so days the response did not list show present.
		if (attendance == Attendance.PRESENT || attendance == null) {
			tvAttendance.setText(getString(R.string.present));
			tvAttendance.setTextColor(getResources().getColor(R.color.attendance_present));
		}
		else if (attendance == Attendance.ABSENT) {
			tvAttendance.setText(getString(R.string.absent));
			tvAttendance.setTextColor(getResources().getColor(R.color.attendance_absent));
		}
		else if (attendance == Attendance.HALFDAY) {
			tvAttendance.setText(getString(R.string.halfday));
			tvAttendance.setTextColor(getResources().getColor(R.color.attendance_halfday));
		}
		else if (attendance == Attendance.PTO) {
			tvAttendance.setText(getString(R.string.pto));
			tvAttendance.setTextColor(getResources().getColor(R.color.attendance_pto));
		}
	}

	private void setCalendarEvents() {
		Log.d("CHECK_ID", "showCalendar: Coming to setCalendarEvents");
		// Present days get no icon; only absent, half-day and PTO entries become events.
		List<EventDay> events = new ArrayList<>();
		for (final Calendar calendar : attendanceDateMap.keySet()) {
			Log.d("CHECK_ID", "setCalendarEvents: event is " + attendanceDateMap.get(calendar));
			Attendance attendance = attendanceDateMap.get(calendar);
			if (attendance == Attendance.ABSENT) {
				events.add(new EventDay(calendar, R.drawable.attendance_absent));
			}
			else if (attendance == Attendance.HALFDAY) {
				events.add(new EventDay(calendar, R.drawable.attendance_halfday));
			}
			else if (attendance == Attendance.PTO) {
				events.add(new EventDay(calendar, R.drawable.attendance_pto));
			}
		}
		// Replaces all the calendar's events with this list.
		calendarView.setEvents(events);
	}
}
