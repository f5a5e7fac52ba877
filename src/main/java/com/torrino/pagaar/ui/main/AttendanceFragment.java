/*
 * Shows one day's attendance for a business's employees, splits them into a daily tab (daily and
 * weekly pay types) and a monthly tab, and draws a pie chart of attendance counts for the tab in
 * view. getAllEmployees fetches the list for attendanceDate, drops inactive employees, fills
 * dailyEmployees and monthlyEmployees, and pushes the current tab's sorted list to the shared
 * adapter and chart. The date strip, tab buttons, search box, bulk mark, notify and PDF report
 * actions all read or change attendanceDate and employeeType and then refresh the adapter through
 * the same lists. The PDF flow downloads a report, writes it under the app's external files folder
 * and opens it with a viewer chosen through a chooser.
 */
package com.torrino.pagaar.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Attendance;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.model.EmployeeType;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.employee.EmployeeAttendanceListAdapter;
import com.torrino.pagaar.ui.employee.EmptyResponse;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import io.sentry.core.Sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Month;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives per-row attendance changes from the adapter through onAttendanceEvent, so the chart can
 * be redrawn without refetching.
 */
public class AttendanceFragment extends Fragment implements EmployeeAttendanceListAdapter.AttendanceEventListener {

    private PieChart pieChart;
    private TextView noEmployeeText;
    private RelativeLayout topSection;
    private SharedPreferences prefs;
    private RecyclerView recyclerView;
    private MaterialButton showChart;
    private SearchView simpleSearchView;
    private MaterialButton btnDaily;
    private MaterialButton btnMonthly;
    private ImageButton filterEmployees;
    private ImageButton closeSearchButton;
    private MaterialButton notifyAll;
    /**
     * Formats dates for every backend request, for the PDF file name and for the today comparison,
     * so all of them use the same text form of attendanceDate.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            Constants.dateBackendCalendarFormat, Locale.ENGLISH);
    private FloatingActionButton fabLeft, fabRight;
    /**
     * The day on screen; replaced by the date strip's Calendar whenever a date is selected.
     */
    private Calendar attendanceDate;

    /**
     * Holds the last response minus inactive employees; the daily and monthly lists hold the same
     * Employee objects, so an edit made through one list is seen through the others.
     */
    private ArrayList<Employee> allEmployees = new ArrayList<>();
    /**
     * Rebuilt as a fresh copy of allEmployees on each load; the adapter keeps the empty list it
     * was built with and is fed new lists through setEmployeeList.
     */
    private ArrayList<Employee> adapterEmployees = new ArrayList<>();
    private ArrayList<Employee> dailyEmployees = new ArrayList<>();
    private ArrayList<Employee> monthlyEmployees = new ArrayList<>();
    /**
     * Set from the raw response size before inactive employees are removed, so a response made
     * only of inactive employees leaves it false with empty tabs.
     */
    private boolean noEmployee = false; // flag for empty lists
    private MaterialButtonToggleGroup toggleGroup;
    private String TAG = AttendanceFragment.class.getSimpleName();
    /**
     * NONE until the first successful load, which then picks a tab; the buttons later switch it
     * between DAILY and MONTHLY.
     */
    private EmployeeType employeeType = EmployeeType.NONE;
    private Boolean hidePieChart = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * One adapter for the whole fragment; every tab switch, search and reload swaps its list and
     * date instead of building a new adapter.
     */
    private EmployeeAttendanceListAdapter adapter =
            new EmployeeAttendanceListAdapter(
                    adapterEmployees,
                    this
            );
    /**
     * Maps each tab to its toggle button id, so the check and uncheck calls throughout share one
     * lookup; it is filled in onCreate, before onCreateView needs the ids.
     */
    private Map<EmployeeType, Integer> employeeTypeMap = new HashMap<>();
    @SuppressLint("ConstantLocale")
    private final SimpleDateFormat indiaDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attendanceDate starts at the current moment, so the first request is for today; prefs is
        // scoped to the host activity and keeps the chart's shown or hidden state.
        this.setHasOptionsMenu(true);
        attendanceDate = Calendar.getInstance();
        prefs = requireActivity().getPreferences(Context.MODE_PRIVATE);
        // The progress dialog is created once here and reused by showProgressBar and
        // dismissProgressbar.
        nDialog = new ProgressDialog(getActivity());
        employeeTypeMap.put(EmployeeType.DAILY, R.id.btnDaily);
        employeeTypeMap.put(EmployeeType.MONTHLY, R.id.btnMonthly);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Order matters: views are found first, the request is only queued, and its callback runs
        // later on the main thread, by which time setDateScrollAndButtons and setupSearchBar have
        // assigned every view it touches.
        View view = inflater.inflate(R.layout.fragment_employee_attendance, container, false);
        /* Initializations */
        pieChart = view.findViewById(R.id.pieChart);
        noEmployeeText = view.findViewById(R.id.emptyEmployeeText);
        recyclerView = view.findViewById(R.id.rvEmployee);
        showChart = view.findViewById(R.id.btnShowChart);
        btnDaily = view.findViewById(employeeTypeMap.get(EmployeeType.DAILY));
        btnMonthly = view.findViewById(employeeTypeMap.get(EmployeeType.MONTHLY));
        toggleGroup = view.findViewById(R.id.toggleGroupPp);
        notifyAll = view.findViewById(R.id.notifyAttendance);

        /* Data population */
        getAllEmployees();

        /* Elements set up */
        setDateScrollAndButtons(view);
        setupSearchBar(view);
        // updateTodayButtons and checkAndSetNoEmployeeView read fabLeft, fabRight, toolbar and
        // simpleSearchView, which the two setup calls above assign.
        updateTodayButtons();

        recyclerView.setHasFixedSize(true); // If size is known beforehand
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // noEmployee is still false here, so the list, search box and toolbar start visible until
        // a response says otherwise.
        checkAndSetNoEmployeeView(); // populates view
        return view;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An activity that returns no intent leaves the lists untouched.
        if (data == null) return;
        // A missing id gives -1, which matches no employee, so the loops below change nothing but
        // the tab is still redrawn.
        int employeeId = data.getIntExtra("employee_id",-1);
        String attendance = data.getStringExtra("present_day_attendance");
        Double overtimeHours = data.getDoubleExtra("present_day_overtime_hours",0);
        Double overtimeHourlyCost = data.getDoubleExtra("present_day_overtime_hourly_cost",0);
        // A missing or empty status counts as PRESENT; any other text must be an exact Attendance
        // constant name, since valueOf throws IllegalArgumentException for anything else.
        if (attendance == null || attendance.isEmpty()){
            attendance = Attendance.PRESENT.toString();
        }
        Attendance attendanceStatus = Attendance.valueOf(attendance);

        // Update base allEmployeesList
        for(Employee employee: allEmployees){
            if(employee.getEmployeeId() == employeeId){
                employee.setAttendance(attendanceStatus);
                employee.setOvertimeHours(overtimeHours);
                employee.setOvertimeHourlyCost(overtimeHourlyCost);
                break;
            }
        }

        // Update base adapterEmployeesList
        for(Employee employee: adapterEmployees){
            if(employee.getEmployeeId() == employeeId){
                employee.setAttendance(attendanceStatus);
                employee.setOvertimeHours(overtimeHours);
                employee.setOvertimeHourlyCost(overtimeHourlyCost);
                break;
            }
        }

        // Move employee to top after updating attendance like EmployeeFragment
        if(employeeType==EmployeeType.DAILY) {
            setPieChart(dailyEmployees); // Update Pi-Chart
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.MONTHLY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.DAILY)); // default button state on init()
            Collections.sort(dailyEmployees, new EmployeeFragment.EmployeeListComparator());
            adapter.setEmployeeList(dailyEmployees,attendanceDate); // set adapter for recycler view
        }else{
            setPieChart(monthlyEmployees);// Update Pi-Chart
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.DAILY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.MONTHLY)); // default button state on init()
            Collections.sort(monthlyEmployees, new EmployeeFragment.EmployeeListComparator());
            adapter.setEmployeeList(monthlyEmployees,attendanceDate); // set adapter for recycler view
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only the attendance status is copied into allEmployees; the chart is then recounted for the
     * tab in view, and the adapter list is not re-sorted here.
     */
    @Override
    public void onAttendanceEvent(Employee employee) {
        for (Employee employee1 : allEmployees) {
            if (employee1.getEmployeeId() == employee.getEmployeeId()) {
                employee1.setAttendance(employee.getAttendance());
                break;
            }
        }
        if (employeeType == EmployeeType.DAILY) {
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.MONTHLY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.DAILY));
            setPieChart(dailyEmployees);
        } else {
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.DAILY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.MONTHLY));
            setPieChart(monthlyEmployees);
        }
    }

    /**
     * Removes inactive employees from the given list in place, so passing dailyEmployees or
     * monthlyEmployees changes that field itself; then it sorts the list, hands it to the adapter
     * with attendanceDate and redraws the chart.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void getEmployeesByType(ArrayList<Employee> employees){
        // A null list does nothing, leaving the toggle, adapter and chart as they were.
        if(employees==null) return;
        if(!noEmployee) {
            Iterator<Employee> iterator = employees.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getStatus().equals("inactive")) {
                    iterator.remove();
                }
            }
        }
        if(employeeType == EmployeeType.DAILY) {
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.MONTHLY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.DAILY)); // default button state on init()
        }else{
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.DAILY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.MONTHLY)); // default button state on init()
            }
        Collections.sort(employees, new EmployeeFragment.EmployeeListComparator());
        adapter.setEmployeeList(employees,attendanceDate); // set adapter for recycler view
        setPieChart(employees);
    }

    /**
     * Queues a request for all employees of the business with their attendance on attendanceDate;
     * the callback rebuilds both tab lists and shows the current tab, so callers see new data only
     * after the response arrives.
     */
    private void getAllEmployees() {
        DihareeApi api = RetrofitClient.getClient().create(DihareeApi.class);
        Call<ArrayList<Employee>> call = api.getEmployeesWithAbsences(ApplicationState.getBusinessId(),simpleDateFormat.format(attendanceDate.getTime()));
        call.enqueue(new Callback<ArrayList<Employee>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Employee>> call, @NonNull Response<ArrayList<Employee>> response) {
                // Only status 200 counts; any other code just shows a toast while the fragment is
                // attached, and the old lists stay on screen.
                if (response.code() == 200) {
                    allEmployees = response.body();
                    // A 200 with an empty body skips the rebuild, and the block below shows the
                    // lists from the previous load again.
                    if (allEmployees != null) {
                        // noEmployee follows each body before the view update, so the empty-state
                        // text replaces the list only while the day has no employees.
                        noEmployee = allEmployees.size() == 0;
                        checkAndSetNoEmployeeView(); // populates view
                        // Uses an iterator so inactive employees can be removed while walking the
                        // list; removing inside a for-each would throw
                        // ConcurrentModificationException.
                        if (!noEmployee) {
                            Iterator<Employee> iterator = allEmployees.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().getStatus().equals("inactive")) {
                                    iterator.remove();
                                }
                            }
                        }
                        adapterEmployees = new ArrayList<>(allEmployees);
                        // The tab lists are cleared and refilled rather than replaced, so code
                        // holding these list references keeps seeing current data.
                        dailyEmployees.clear();
                        monthlyEmployees.clear();
                        for (int i=0;i<adapterEmployees.size();i++){
                            Log.d("list","full list type for "+i+" is "+adapterEmployees.get(i).getType());
                            // Weekly employees share the daily tab; any type other than daily,
                            // weekly or monthly appears in neither tab, though it stays in
                            // allEmployees.
                            if(adapterEmployees.get(i).getType().equals("daily") || adapterEmployees.get(i).getType().equals("weekly")){
                                dailyEmployees.add(adapterEmployees.get(i));
                            }else if(adapterEmployees.get(i).getType().equals("monthly")){
                                monthlyEmployees.add(adapterEmployees.get(i));
                            }
                        }
                        // The first load opens the larger tab; the daily tab wins only when
                        // strictly larger, so 4 daily and 4 monthly, or none at all, opens the
                        // monthly tab.
                        if(employeeType == EmployeeType.NONE){
                            if(dailyEmployees.size()>monthlyEmployees.size()){
                                employeeType = EmployeeType.DAILY;
                                toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.MONTHLY));
                                toggleGroup.check(employeeTypeMap.get(EmployeeType.DAILY)); // default button state on init()
                                setPieChart(dailyEmployees);
                            }else{
                                employeeType = EmployeeType.MONTHLY;
                                toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.DAILY));
                                toggleGroup.check(employeeTypeMap.get(EmployeeType.MONTHLY)); // default button state on init()
                                setPieChart(monthlyEmployees);
                            }
                        }
                        Log.d("list","daily list is "+dailyEmployees.toString());
                    }
                    // Runs on every 200 response, including the first one just decided above, so
                    // the tab in view is sorted, shown and charted for the new date.
                    if(employeeType==EmployeeType.DAILY) {
                        toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.MONTHLY));
                        toggleGroup.check(employeeTypeMap.get(EmployeeType.DAILY)); // default button state on init()
                        Collections.sort(dailyEmployees, new EmployeeFragment.EmployeeListComparator());
                        adapter.setEmployeeList(dailyEmployees,attendanceDate); // set adapter for recycler view
                        setPieChart(dailyEmployees);
                    }else{
                        toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.DAILY));
                        toggleGroup.check(employeeTypeMap.get(EmployeeType.MONTHLY)); // default button state on init()
                        Collections.sort(monthlyEmployees, new EmployeeFragment.EmployeeListComparator());
                        adapter.setEmployeeList(monthlyEmployees,attendanceDate); // set adapter for recycler view
                        setPieChart(monthlyEmployees);
                    }
                    // Setting the adapter again rebinds the RecyclerView to the adapter's new
                    // list.
                    recyclerView.setAdapter(adapter);
                }
                else if (isAdded()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.failed_to_get_attendance), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Employee>> call, Throwable t) {
                // Nothing to tell once the page has been left.
                if (isAdded()) Toast.makeText(getActivity(), getActivity().getString(R.string.failed_to_get_attendance), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wires the search box, its close button and the hint so that searching hides the chart and
     * tab section and closing brings them back.
     */
    private void setupSearchBar(View view){
        simpleSearchView = view.findViewById(R.id.searchViewAttendance); // inititate a search view
        closeSearchButton = view.findViewById(R.id.closeSearch); // get reference to close button
        textHint = view.findViewById(R.id.textHint);

        //Search bar listeners
        simpleSearchView.setOnClickListener(view1 -> {
            if(view1.getId() == R.id.searchViewAttendance){
                simpleSearchView.onActionViewExpanded();
                simpleSearchView.requestFocus();
                closeSearchButton.setVisibility(View.VISIBLE);
                // topSection is assigned further down in this method; the click listeners only run
                // after setup has finished, so it is set by the time they read it.
                topSection.setVisibility(View.GONE);
            }
        });
        closeSearchButton.setOnClickListener(view1 -> {
            simpleSearchView.clearFocus();
            textHint.setVisibility(View.VISIBLE);
            topSection.setVisibility(View.VISIBLE);
            simpleSearchView.onActionViewCollapsed();
            closeSearchButton.setVisibility(View.GONE);
        });
        simpleSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Both listeners read the box's current query rather than the callback argument
                // and filter the tab in view on every keystroke.
                String userInput = simpleSearchView.getQuery().toString();
                return filter(userInput);
            }

            @Override
            public boolean onQueryTextChange(String s) {
                String userInput = simpleSearchView.getQuery().toString();
                return filter(userInput);
            }
        });
        topSection = view.findViewById(R.id.statAndButtons);
        simpleSearchView.setOnSearchClickListener(view12 -> {
            closeSearchButton.setVisibility(View.VISIBLE);
            topSection.setVisibility(View.GONE);
            textHint.setVisibility(View.GONE);
        });
        // Returning false lets SearchView run its own close handling after this listener.
        simpleSearchView.setOnCloseListener(() -> {
            topSection.setVisibility(View.VISIBLE);
            textHint.setVisibility(View.VISIBLE);
            simpleSearchView.clearFocus();
            closeSearchButton.setVisibility(View.GONE);
            return false;
        });
    }

    /**
     * Searches only the tab in view and returns true so SearchView treats the query as handled.
     */
    private boolean filter(String userInput) {
        if(employeeType==EmployeeType.DAILY)
            searchFor(dailyEmployees,userInput);
        else
            searchFor(monthlyEmployees, userInput);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapses the search box when leaving, so the next visit starts with the full tab.
        simpleSearchView.onActionViewCollapsed();
    }

    /**
     * Builds a fresh result list and never changes the tab list itself, so clearing the query
     * shows the whole tab again.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void searchFor(ArrayList<Employee> employees, String userInput){
        ArrayList<Employee> searchList = new ArrayList<>();
        searchList.clear();
        String lowercaseQuery = userInput.toLowerCase();
        // An empty query keeps every employee; otherwise a lower-cased query such as "RA" becomes
        // "ra" and matches any employee whose first or last name contains "ra" anywhere, in any
        // case.
        if (lowercaseQuery.length() == 0)
            searchList.addAll(employees);
        else {
            for (Employee employee : employees) {
                if (employee.getFirstname().toLowerCase().contains(lowercaseQuery) ||
                        employee.getLastname().toLowerCase().contains(lowercaseQuery)) {
                    searchList.add(employee);
                }
            }
        }
        Collections.sort(searchList, new EmployeeFragment.EmployeeListComparator());
        adapter.setEmployeeList(searchList,attendanceDate); // set adapter for recycler view
    }

    private TextView textHint;

    /**
     * Sets up the date strip, the tab buttons, the toolbar menu, the jump-to-today buttons and the
     * chart toggle. fabLeft, fabRight and toolbar are assigned here, so updateTodayButtons and
     * checkAndSetNoEmployeeView must only run after this method.
     */
    private void setDateScrollAndButtons(View view){
        // The strip spans from 13 months before today to 7 months after it, with five dates on
        // screen and today selected.
        @SuppressLint("ClickableViewAccessibility") Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.MONTH, -13);
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 7);
        Calendar defaultSelectedDate = Calendar.getInstance();

        HorizontalCalendar horizontalCalendar = new HorizontalCalendar.Builder(view, R.id.attendanceCalendarView)
                .range(startDate, endDate)
                .datesNumberOnScreen(5)
                .configure()
                .showTopText(true)
                .showBottomText(true)
                .end()
                .defaultSelectedDate(defaultSelectedDate)
                .build();

        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                // getAllEmployees only queues its request, so the getEmployeesByType call below
                // acts on the lists already held and the callback later replaces them with the new
                // date's data.
                attendanceDate=date;
                updateTodayButtons();
                getAllEmployees(); // get and update all employees

                if(employeeType == EmployeeType.DAILY)
                    getEmployeesByType(dailyEmployees);
                else
                    getEmployeesByType(monthlyEmployees);
            }
        });

        fabLeft = view.findViewById(R.id.fabCurrentDateLeft);
        fabRight = view.findViewById(R.id.fabCurrentDateRight);
        toolbar = view.findViewById(R.id.toolbar);

        // Each tab button sets employeeType before refiltering, so later searches, bulk marks and
        // result handling act on the chosen tab.
        btnDaily.setOnClickListener(view1 -> {
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.MONTHLY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.DAILY));
            employeeType = EmployeeType.DAILY;
            getEmployeesByType(dailyEmployees);
            recyclerView.setHasFixedSize(true); // If size is known beforehand
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        });

        btnMonthly.setOnClickListener(view1 -> {
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.DAILY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.MONTHLY));
            employeeType = EmployeeType.MONTHLY;
            getEmployeesByType(monthlyEmployees);
            recyclerView.setHasFixedSize(true); // If size is known beforehand
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        });

        // Asks for confirmation first; the request is sent only when the user accepts.
        notifyAll.setOnClickListener(view2 -> notifyEmployeesAttendance(view));

        // The item order fixes the choice index passed to downloadEmployeeAttendancePDF: 0 is the
        // selected day, 1 its week, 2 its month.
        String[] downloadPdfDuration = {
                getString(R.string.attendance_pdf_current_date),
                getString(R.string.attendance_pdf_current_week),
                getString(R.string.attendance_pdf_current_month)
        };
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.attendance_pdf_dialog_title)
                .setItems(downloadPdfDuration, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadEmployeeAttendancePDF(which);
                    }
                })
                .create();

        // Returns false for every item, including handled ones.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.downloadAttendancePDF:
                    alertDialog.show();
                    break;
                case R.id.menuMarkAllPresent:
                    markAllAttendanceAlert(view, true);
                    break;
                case R.id.menuMarkAllAbsent:
                    markAllAttendanceAlert(view, false);
                    break;
            }
            return false;
        });

        // Both buttons jump back to today. updateTodayButtons shows only the one pointing in
        // today's direction.
        fabLeft.setOnClickListener(view1 -> {
            horizontalCalendar.goToday(true);
            updateTodayButtons();
        });

        fabRight.setOnClickListener(view1 -> {
            horizontalCalendar.goToday(true);
            updateTodayButtons();
        });

        // Setting chart and button text
        hidePieChart = prefs.getBoolean("pie", false);
        if(hidePieChart){
            pieChart.setVisibility(View.GONE);
            showChart.setText(getActivity().getString(R.string.show_chart));
        }
        else{
            pieChart.setVisibility(View.VISIBLE);
            showChart.setText(getActivity().getString(R.string.hide_chart));
        }
        showChart.setOnClickListener(view1 -> {
            // The chart's state is read from the button's current text, so that text must always
            // be one of the two strings set here.
            if(showChart.getText().toString().equals(getActivity().getString(R.string.hide_chart))){
                // Hide Chart
                prefs.edit().putBoolean("pie", true).apply();
                pieChart.setVisibility(View.GONE);
                showChart.setText(getActivity().getString(R.string.show_chart));
            }else{
                // Show Chart
                pieChart.setVisibility(View.VISIBLE);
                prefs.edit().putBoolean("pie", false).apply();
                showChart.setText(getActivity().getString(R.string.hide_chart));
            }
        });
    }

    // show employees count pi chart
    private void setPieChart(ArrayList<Employee> employeeArrayList){

        // Formatter to only show integer values
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Casting drops the fraction, so a slice value of 3.0 is shown as "3".
                return "" + (int) value;
            }
        };

        int absentCount = 0;
        int presentCount = 0;
        int halfdayCount = 0;
        int ptoCount = 0;
        for(Employee employee: employeeArrayList){
            // Each employee adds to at most one counter; a status other than these four is not
            // counted and gets no slice.
            absentCount += employee.getAttendance().equals(Attendance.ABSENT) ? 1 : 0;
            presentCount += employee.getAttendance().equals(Attendance.PRESENT) ? 1 : 0;
            halfdayCount += employee.getAttendance().equals(Attendance.HALFDAY) ? 1 : 0;
            ptoCount += employee.getAttendance().equals(Attendance.PTO) ? 1 : 0;
        }

        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        Activity activity = getActivity();
        // Each entry is added together with its color, so the two lists stay aligned index by
        // index; for 3 present and 1 half-day this gives a half-day slice first and then a present
        // slice, each in its own color.
        if (activity != null){
            if(absentCount>0){ // Adding only if count is > 0
                pieEntries.add(new PieEntry(absentCount, activity.getString(R.string.absent)));
                colors.add(getResources().getColor(R.color.attendance_absent));
            }
            if(halfdayCount>0){
                pieEntries.add(new PieEntry(halfdayCount, activity.getString(R.string.halfday)));
                colors.add(getResources().getColor(R.color.attendance_halfday));
            }
            if(presentCount>0){
                pieEntries.add(new PieEntry(presentCount, activity.getString(R.string.present)));
                colors.add(getResources().getColor(R.color.attendance_present));
            }
            if(ptoCount>0){
                pieEntries.add(new PieEntry(ptoCount, activity.getString(R.string.pto)));
                colors.add(getResources().getColor(R.color.attendance_pto));
            }
        } else {
            Sentry.captureMessage("Activity null in attendance fragment");
        }

        PieDataSet dataSet = new PieDataSet(pieEntries,"");
        dataSet.setValueTextSize(12);
        dataSet.setColors(colors);
        dataSet.setValueTextColor(Color.WHITE);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(formatter);
        // The legend is disabled, so the legend layout calls below have no visible effect while it
        // stays off.
        pieChart.setData(data);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setHoleRadius(40);
        pieChart.setTransparentCircleRadius(0);
        pieChart.setEntryLabelTextSize(12);// text size of the entry label
        pieChart.setDrawEntryLabels(false); // if true, draw the entry labels
        pieChart.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
        pieChart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        pieChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);

        // invalidate makes the chart redraw with the new data.
        pieChart.invalidate();
    }

    /**
     * Marks every employee of the selected tab, as the confirmation says, present or absent for
     * attendanceDate in a single request. Nothing is sent when no employees are loaded.
     */
    private void setBulkAttendance(boolean present) {
        if (allEmployees.size() <= 0 )
            return;
        Bundle bundle = new Bundle();
        // The analytics event is logged before the request, whatever its outcome.
        mFirebaseAnalytics.logEvent("mark_attendance", bundle);

        final Attendance attendanceStatus = (present) ? Attendance.PRESENT : Attendance.ABSENT;
        DihareeApi api = RetrofitClient.getClient().create(DihareeApi.class);
        ArrayList<Integer> employeeIds = new ArrayList<>();
        for (Employee employee : employeeType == EmployeeType.DAILY ? dailyEmployees : monthlyEmployees) {
            employeeIds.add(employee.getEmployeeId());
        }
        // The ids are sent as the list's text form, for example "[1, 2, 3]", in one request
        // together with the date and status name.
        Call<EmptyResponse> call = api.setBulkAttendance(employeeIds.toString(), simpleDateFormat.format(attendanceDate.getTime()), attendanceStatus.toString());
        call.enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(@NonNull Call<EmptyResponse> call, @NonNull Response<EmptyResponse> response) {
                // The local lists change only after a 200, so a failed request leaves every status
                // as it was and shows the failure toast instead.
                if (response.code() == 200) {
                    if(employeeType==EmployeeType.DAILY) {
                        toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.MONTHLY));
                        toggleGroup.check(employeeTypeMap.get(EmployeeType.DAILY));

                        // Setting the status on the shared objects also updates allEmployees and
                        // adapterEmployees; the list is then recounted and re-sorted so marked
                        // employees move to their new place.
                        for (Employee employee : dailyEmployees)
                            employee.setAttendance(attendanceStatus);
                        setPieChart(dailyEmployees);
                        Collections.sort(dailyEmployees, new EmployeeFragment.EmployeeListComparator());
                        adapter.setEmployeeList(dailyEmployees,attendanceDate);
                    }else{
                        toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.DAILY));
                        toggleGroup.check(employeeTypeMap.get(EmployeeType.MONTHLY));

                        for (Employee employee : monthlyEmployees)
                            employee.setAttendance(attendanceStatus);
                        setPieChart(monthlyEmployees);
                        Collections.sort(monthlyEmployees, new EmployeeFragment.EmployeeListComparator());
                        adapter.setEmployeeList(monthlyEmployees,attendanceDate);
                    }
                } else {
                    showAlert(present);
                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                showAlert(present);
            }
        });
    }

    /**
     * Set by writeResponseBodyToDisk and read by viewPDF, so a report must be written before it is
     * opened.
     */
    private ProgressDialog nDialog;
    private String fileName;

    private void showProgressBar(String message) {
        nDialog.setMessage(message);
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(false);
        nDialog.show();
    }

    private void dismissProgressbar() {
        nDialog.dismiss();
    }

    /**
     * Picks the failure message that matches the bulk action and does nothing once the fragment is
     * detached.
     */
    private void showAlert(boolean present) {
        if (!isAdded()) return;
        if (present) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.failed_to_mark_all_present), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.failed_to_mark_all_absent), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the jump-to-today button on the side where today lies; if the selected day is in the
     * past, today is to the right, so fabRight is shown.
     */
    private void updateTodayButtons(){
        String today = simpleDateFormat.format(Calendar.getInstance().getTime());
        String currentDateOnScroll = simpleDateFormat.format(attendanceDate.getTime());

        // Comparing the formatted strings orders the days in time only for a fixed-width,
        // year-first format, the same layout getAttendanceDate splits.
        if(today.compareTo(currentDateOnScroll)>0){ // Means current date is greater
            fabLeft.setVisibility(View.GONE);
            fabRight.setVisibility(View.VISIBLE);
        }else if(today.compareTo(currentDateOnScroll)<0){ // Means current date is smaller
            fabLeft.setVisibility(View.VISIBLE);
            fabRight.setVisibility(View.GONE);
        }else{
            // Date is today
            fabRight.setVisibility(View.GONE);
            fabLeft.setVisibility(View.GONE);
        }
    }

    private MaterialToolbar toolbar;

    @Override
    public void onResume() {
        // Refreshes the saved chart preference on every return to the fragment.
        hidePieChart = prefs.getBoolean("pie", false);
        super.onResume();
    }

    /**
     * Asks the backend to notify employees of their attendance for attendanceDate; nothing is sent
     * when no employees are loaded.
     */
    private void notifyAttendance() {
        if (allEmployees.size() <= 0 )
            return;
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("notify_attendance", bundle);

        DihareeApi api = RetrofitClient.getClient().create(DihareeApi.class);
        Call<EmptyResponse> call = api.notifyEmployeesAttendance(ApplicationState.getBusinessId(),simpleDateFormat.format(attendanceDate.getTime()));

        call.enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(@NonNull Call<EmptyResponse> call, @NonNull Response<EmptyResponse> response) {
                // The result toast is skipped when the fragment is no longer attached, since
                // getActivity would then be null.
                if (!isAdded()) return;
                if (response.code() == 200) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.notified_all_employees), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.failed_to_notify_employees), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), getActivity().getString(R.string.failed_to_notify_employees), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns the dialog choice into a start and end day around attendanceDate; Joda weeks run
     * Monday to Sunday, so a Wednesday gives that Monday to that Sunday.
     */
    public void downloadEmployeeAttendancePDF(int choice) {
        // LocalDate's string constructor parses ISO-8601 text, so the backend date format must
        // produce text it accepts.
        LocalDate startDate = new LocalDate(simpleDateFormat.format(attendanceDate.getTime()));
        LocalDate endDate;
        switch (choice) {
            case 0:
                endDate = startDate;
                break;
            case 1:
                // Checked week of attendance report
                endDate = startDate.dayOfWeek().withMaximumValue();
                startDate = startDate.dayOfWeek().withMinimumValue();
                break;
            case 2:
                // Checked month of attendance report
                endDate = startDate.dayOfMonth().withMaximumValue();
                startDate = startDate.dayOfMonth().withMinimumValue();
                break;
            default:
                endDate = null;
                startDate = null;
                Log.e(TAG, "Invalid range for attendance PDF");
        }

        // Limiting PDF download to "today" for certain weeks or months
        if (endDate.isAfter(LocalDate.now())) {
            endDate = LocalDate.now();
        }

        downloadEmployeesAttendancePDF(
                startDate.toString(Constants.dateBackendCalendarFormat),
                endDate.toString(Constants.dateBackendCalendarFormat)
        );
    }

    /**
     * Shows a downloading toast, then requests a single-day report when both days are equal and a
     * range report otherwise.
     */
    public void downloadEmployeesAttendancePDF(String startDate, String endDate) {
        Toast.makeText(getActivity(), getActivity().getString(R.string.downloading_report), Toast.LENGTH_SHORT).show();

        DihareeApi api = RetrofitClient.getClient().create(DihareeApi.class);
        Call<ResponseBody> call;
        if (startDate.equals(endDate)) {
            call = api.getEmployeesAttendancePDF(ApplicationState.getBusinessId(), startDate);
        } else {
            call = api.getEmployeesAttendanceRangePDF(ApplicationState.getBusinessId(), startDate, endDate);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Writing the file runs on a background thread; onPostExecute then runs on the
                    // main thread, where opening the viewer is allowed.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            boolean fileDownloadOutcome = writeResponseBodyToDisk(response.body(), "pdf");
                            Log.d(TAG, "File download was a success? " + fileDownloadOutcome);
                            return fileDownloadOutcome;
                        }

                        @Override
                        protected void onPostExecute(Boolean written) {
                            super.onPostExecute(written);
                            // viewPDF opens the path stored in fileName, which
                            // writeResponseBodyToDisk sets before this runs; a file that
                            // could not be written is not opened.
                            if (written) {
                                viewPDF();
                            } else {
                                Toast.makeText(getActivity(), R.string.report_download_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                } else {
                    Log.d(TAG, "server contact failed");
                    if (isAdded()) Toast.makeText(getActivity(), R.string.report_download_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "error");
                if (isAdded()) Toast.makeText(getActivity(), R.string.report_download_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Streams the body in 4096-byte chunks into AttendanceReport_ followed by the selected day and
     * the extension, in the app's external files folder; a later download for the same day
     * overwrites the earlier file.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String type) {
        try {
            fileName = getActivity().getExternalFilesDir(null) + File.separator + "AttendanceReport_" + simpleDateFormat.format(attendanceDate.getTime()) + "." + type;
            Log.d(TAG, "File name " + fileName);

            File file = new File(fileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength is -1 when the server does not send a length, which only affects
                // the progress log line.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "File download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                Log.e(TAG, "IOException " + e.getStackTrace());
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * FileProvider gives the viewer a content URI for the file under the authority made from the
     * package name plus ".provider"; getUriForFile throws IllegalArgumentException when no
     * provider with that authority covers the path.
     */
    public void viewPDF(){
        File file = new File(fileName);
        Log.d(TAG, "File " + fileName + " exists: " + file.exists());
        Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext()
                .getPackageName() + ".provider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        // The read grant lets the app picked in the chooser open the file through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("output", fileUri);
        startActivity(Intent.createChooser(intent, "Open PDF Using :"));
    }

    /**
     * Chooses the confirmation text by tab and action, and calls setBulkAttendance only after the
     * user taps yes.
     */
    public void markAllAttendanceAlert(View view, boolean present) {
        String alertMessage = null;
        if (employeeType==EmployeeType.DAILY) {
            if (present) {
                alertMessage = getActivity().getString(R.string.bulk_daily_alert_message_present);
            } else {
                alertMessage = getActivity().getString(R.string.bulk_daily_alert_message_absent);
            }
        } else {
            if (present) {
                alertMessage = getActivity().getString(R.string.bulk_monthly_alert_message_present);
            } else {
                alertMessage = getActivity().getString(R.string.bulk_monthly_alert_message_absent);
            }
        }

        new AlertDialog.Builder(view.getContext())
                .setTitle(R.string.bulk_attendance_alert_title)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> setBulkAttendance(present))
                .setNegativeButton(R.string.no, null).show();
    }

    public void notifyEmployeesAttendance(View view) {
        // The dialog text gets the selected day as built by getAttendanceDate.
        String alertMessage = String.format(getActivity().getString(R.string.notify_attendance_dialog), getAttendanceDate());

        new AlertDialog.Builder(view.getContext())
                .setTitle(getActivity().getString(R.string.sms_attendance_status))
                .setMessage(alertMessage)
                .setPositiveButton(getActivity().getString(R.string.yes), (dialogInterface, i) -> notifyAttendance())
                .setNegativeButton(getActivity().getString(R.string.no), null).show();
    }



    // populates no employee view
    private void checkAndSetNoEmployeeView(){
        if(noEmployee){
            recyclerView.setVisibility(View.INVISIBLE);
            simpleSearchView.setVisibility(View.INVISIBLE);
            noEmployeeText.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.INVISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            simpleSearchView.setVisibility(View.VISIBLE);
            noEmployeeText.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }

    }

    private String getAttendanceDate() {
        // Reads the first field as the year, the second as the month and the third as the day of
        // the formatted date.
        String[] date = simpleDateFormat.format(attendanceDate.getTime()).split("-");
        String aDate = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the month number becomes its upper-case enum name cut to three
            // letters, so month 3 gives "MAR" and the result reads as "MAR", the day, a comma and
            // the year.
            Month month = YearMonth.of(Integer.parseInt(date[0]), Integer.parseInt(date[1])).getMonth();
            String monthName = month.toString();
            aDate = monthName.substring(0, 3) + " " + date[2] + "," +date[0];
        } else {
            // Older devices fall back to day-month-year digits joined by dashes.
            aDate = indiaDateFormat.format(attendanceDate.getTime());
        }
        return aDate;
    }

}
