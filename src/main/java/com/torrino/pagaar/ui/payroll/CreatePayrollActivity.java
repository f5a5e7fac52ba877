/*
 * Prepares one monthly payroll. It picks a pay period, loads that period's employee transactions,
 * and lets the user set a pay date within computed bounds. On approval it posts a pay period and
 * then one transaction per employee. The intent's lists of earlier from-dates and pay dates decide
 * whether payroll has run before. getLatestPayperiod fetches or builds `payperiod` and then calls
 * GetPayrollTransactions, whose result passes through GetPayrollTransactionsDone into both
 * adapters, the totals, the pickers and setPayDateConstraints. Callbacks share newFromDate,
 * originalFromDate and payperiod, and the first no-date fetch must set originalFromDate before the
 * OK button or the pay-date bounds read it.
 */
package com.torrino.pagaar.ui.payroll;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.PayrollTransactionResponse;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.payperiod.PayperiodHistoryActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both adapters are built over finalTransactions, but each successful fetch assigns a new list to
 * that field, so the adapters are handed the current list through setPayperiodEmployeeList rather
 * than keeping the first reference.
 */
public class CreatePayrollActivity extends BaseActivity implements PayrollInterface {
    private String TAG = CreatePayrollActivity.class.getSimpleName();
    private DihareeApi dihareeApi;
    private RecyclerView recyclerView;
    private TextView payDate;
    private AddRemovePayrollAdapter addRemovePayrollAdapter;
    private PayrollAdapter adapter;
    private String businessId;
    private ProgressDialog nDialog;
    private double totalNetAmount;
    private double totalSalary;
    private boolean allSelected;
    private Button saveButton;
    /**
     * payrollTransactions holds the raw response rows; finalTransactions wraps each one as a
     * Transaction and is what the totals, adapters, edits and final upload read.
     */
    private ArrayList<PayrollTransactionResponse> payrollTransactions = new ArrayList<>();
    ArrayList<Transaction> finalTransactions = new ArrayList<>();
    /**
     * An empty newFromDate means the default period is shown. Otherwise it is the chosen period's
     * first day, read elsewhere as year, month and day by splitting on "-".
     */
    String newFromDate = "", newToDate = "", newPaydate = "";
    Pair<String, String> ppformatted;
    private LocalDate fromDateLocal;
    NumberPicker yearPicker;
    NumberPicker monthPicker;
    TextView payperiodButton;
    DateTimeFormatter formatter;
    SimpleDateFormat formatterDisplay;
    SimpleDateFormat formatterBackend;
    private ArrayAdapter<String> spinnerAdapter;
    private ArrayList<String> payperiodSpinnerList = new ArrayList<>();
    private Payperiod payperiod;
    private Date minimumPayDate;
    private Date originalDate;
    private Date maximumPayDate;
    private HashSet<String> uncheckedEmployees = new HashSet<>();
    MaterialButton buttonOk;
    MaterialButton buttonCancel;
    MaterialButton buttonReset;
    MaterialButton buttonViewPayroll;
    AlertDialog dialog;
    View dialogView;
    /**
     * Indexed by zero-based month, the same values the month picker uses, so months[2] is "Mar".
     */
    String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };
    /**
     * The upper limits for the pickers, taken from the default period's to-date;
     * monthPickerMaxMonth is zero-based.
     */
    int yearPickerMaxYear;
    int monthPickerMaxMonth;
    /**
     * The default period's dates as set by a no-date fetch; chosen months are measured against
     * originalFromDate.
     */
    String originalFromDate;
    String originalToDate;
    String originalPayDate;
    long minDateLong;
    long maxDateLong;
    /**
     * Set when the chosen from-date matches a stored period, either in the server list or in
     * fromDateList; reset at the start of each fetch and on OK.
     */
    boolean isDateFound;
    LinearLayout layoutPayrollAlreadyCreated;
    /**
     * sortedFromDateList is assigned this same list object in onCreate, so sorting one sorts the
     * other.
     */
    private ArrayList<String> fromDateList = new ArrayList<>();
    DatePickerDialog mDatePicker;
    private ArrayList<String> sortedFromDateList = new ArrayList<>();
    private ArrayList<String> payDateList = new ArrayList<>();
    private boolean isThisFirstPayroll = true;
    /**
     * Request code checked in onActivityResult before employee edits are applied.
     */
    public static int PayrollActivityConstant = 2;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Sums only transactions whose status is not "cancel". For example, net pays of 100 and 200
     * plus a cancelled 50 show 300. Both totals are prefixed with the currency symbol.
     */
    @Override
    public void setTotalNetPay() {
        double totalNetAmount = 0;
        double totalSalary = 0;
        for (Transaction eachTxn : finalTransactions) {
            if (!eachTxn.getStatus().equals("cancel")) {
                totalNetAmount += eachTxn.getTotalNetPay();
                totalSalary += eachTxn.getTotalSalary();
            }
        }
        TextView tvTotalNetPay = findViewById(R.id.totalNetPayValue);
        tvTotalNetPay.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(totalNetAmount));
        TextView tvTotalSalary = findViewById(R.id.totalSalary);
        tvTotalSalary.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(totalSalary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_payroll);

        // The event is logged with an empty parameter bundle each time the screen opens.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        payDate = findViewById(R.id.payDate);
        mFirebaseAnalytics.logEvent("open_monthly_payroll", params);
        // The month/year dialog and its buttons are built once here and reused on every open of
        // the period selector.
        dialog = new AlertDialog.Builder(CreatePayrollActivity.this).create();
        dialogView = getLayoutInflater().inflate(R.layout.month_picker_dialog, null);
        buttonCancel = dialogView.findViewById(R.id.btn_cancel);
        buttonOk = dialogView.findViewById(R.id.btn_ok);
        buttonReset = dialogView.findViewById(R.id.btn_reset);
        monthPicker = dialogView.findViewById(R.id.month_picker);
        yearPicker = dialogView.findViewById(R.id.year_picker);
        buttonViewPayroll = findViewById(R.id.view_payroll);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // getStringArrayListExtra returns null when an extra is absent, so callers must supply
        // both lists. A non-empty fromDateList marks that payroll has run before.
        fromDateList = getIntent().getStringArrayListExtra("fromDateList");
        payDateList = getIntent().getStringArrayListExtra("payDateList");
        if (!fromDateList.isEmpty()) {
            isThisFirstPayroll = false;
        }
        // isThisFirstPayroll must be settled before these calls, because sortByDate does nothing
        // on a first payroll. After this both lists are in ascending date order, so their last
        // entries are the latest.
        sortedFromDateList = fromDateList;
        sortByDate(payDateList);
        sortByDate(sortedFromDateList);

        getSupportActionBar().setTitle(getResources().getString(R.string.create_payroll));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Locale.ENGLISH keeps parsing and formatting of digits and month names independent of the
        // device language.
        formatter = DateTimeFormat.forPattern(Constants.dateBackendCalendarFormat);
        formatterDisplay = new SimpleDateFormat(Constants.dateDisplayCalendarFormat, Locale.ENGLISH);
        formatterBackend = new SimpleDateFormat(Constants.dateBackendCalendarFormat, Locale.ENGLISH);

        layoutPayrollAlreadyCreated = findViewById(R.id.layout_payroll_already_created);

        // This dialog stays up until the first transaction fetch finishes or either request fails.
        nDialog = new ProgressDialog(this);
        nDialog.setMessage("Loading...");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();
        payrollTransactions = new ArrayList();
        adapter = new PayrollAdapter(this.finalTransactions, this, true);
        addRemovePayrollAdapter = new AddRemovePayrollAdapter(this.finalTransactions, this, this, false);
        businessId = ApplicationState.getBusinessId();
        // These wide ranges are only initial; a no-date fetch later narrows the year picker to the
        // default year and the one before it, and caps the month.
        monthPicker.setMaxValue(11);
        monthPicker.setMinValue(0);
        monthPicker.setDisplayedValues(months);
        monthPicker.setWrapSelectorWheel(false);
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(2100);
        yearPicker.setWrapSelectorWheel(false);
        dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);

        // Empty dates ask for the latest stored period, or build a current-month placeholder when
        // none exists.
        getLatestPayperiod("", "");

        // In a year before the default period's year, all twelve months can be chosen. In that
        // year the month is capped: if the default period ends in March, monthPickerMaxMonth is 2
        // and only Jan–Mar are offered.
        yearPicker.setOnValueChangedListener((numberPicker, i, i1) -> {
            if (numberPicker.getValue() < yearPickerMaxYear) {
                monthPicker.setMaxValue(11);
            } else {
                monthPicker.setMinValue(0);
                monthPicker.setMaxValue(monthPickerMaxMonth);
            }
        });

        payperiodButton = findViewById(R.id.payperiodSpinner);

        spinnerAdapter = new ArrayAdapter<>(this, R.layout.payperiod_spinner_item,
                payperiodSpinnerList);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        recyclerView = findViewById(R.id.rvPayrollDues);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The checkbox serves as the confirmation dialog's title. Its value is read as the notify
        // flag for every transaction sent in createTransactions, and it defaults to true each time
        // the screen opens.
        final View checkboxView = getLayoutInflater().inflate(R.layout.checkbox, null);
        CheckBox checkBox = checkboxView.findViewById(R.id.notifyPayroll);
        ApplicationState.setNotifyPayroll(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationState.setNotifyPayroll(isChecked);
            }
        });

        saveButton = findViewById(R.id.saveButton);
        // Approval goes through this Yes/No dialog; only Yes starts the upload.
        AlertDialog alertDialog = new AlertDialog.Builder(CreatePayrollActivity.this)
                .setTitle(R.string.approve_payroll_alert_title)
                .setCustomTitle(checkboxView)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        createPayperiodAndTransactions();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();

        saveButton.setOnClickListener(view -> {
            alertDialog.show();
        });

        // Preselects the pickers from the chosen from-date. A from-date in March selects month
        // index 2 and that year.
        payperiodButton.setOnClickListener(view -> {
            if (!newFromDate.isEmpty()) {
                monthPicker.setValue(Integer.parseInt(newFromDate.split("-")[1]) - 1);
                yearPicker.setValue(Integer.parseInt(newFromDate.split("-")[0]));
            }
            dialog.setView(dialogView);
            dialog.setCancelable(true);
            dialog.show();
        });

        buttonCancel.setOnClickListener(view -> dialog.dismiss());

        // Reset drops the chosen month and re-enables the pay date, which a matched stored period
        // had locked. It then reloads the default period.
        buttonReset.setOnClickListener(view -> {
            newFromDate = "";
            payDate.setTextColor(getResources().getColor(R.color.payrollDateColor));
            payDate.setEnabled(true);
            payDate.setFocusable(true);
            getLatestPayperiod("", "");
            dialog.dismiss();
        });

        // Choosing the default period's own month and year behaves like Reset; any other month
        // rebuilds the period dates, which also starts a fetch.
        buttonOk.setOnClickListener(view -> {
            isDateFound = false;
            payDate.setTextColor(getResources().getColor(R.color.payrollDateColor));
            payDate.setEnabled(true);
            payDate.setFocusable(true);
            if (monthPicker.getValue() == Integer.parseInt(originalFromDate.split("-")[1]) - 1 && yearPicker.getValue() == Integer.parseInt(originalFromDate.split("-")[0]))  {
                newFromDate = "";
                getLatestPayperiod("", "");
            } else {
                setPayPeriodDates(monthPicker.getValue(), yearPicker.getValue());
            }
            // Runs right away against the local fromDateList, while the fetch started above
            // answers later and may also set isDateFound.
            ifPayrollAlreadyExists(newFromDate);
            dialog.dismiss();
        });

        // Reads whatever payperiod the last fetch response left, so it relies on a response having
        // arrived.
        buttonViewPayroll.setOnClickListener(view -> {
            Intent intent1 = new Intent(this, PayperiodHistoryActivity.class);
            intent1.putExtra("payperiodId", payperiod.getId());
            intent1.putExtra("payperiodFromDate", payperiod.getFrom_date());
            intent1.putExtra("payperiodToDate", payperiod.getTo_date());
            intent1.putExtra("payperiodPayDate", payperiod.getPay_date());
            intent1.putExtra("payperiodTotalNetAmount", payperiod.getTotal_net_amount());
            startActivity(intent1);
        });

    }

    /**
     * month is zero-based. Months 0, 2, 4, 6, 7, 9 and 11 have 31 days, months 3, 5, 8 and 10 have
     * 30, and February takes the Gregorian leap rule. For example, 2100 is divisible by 100 but
     * not by 400, so it gets 28. Month 8 gives a from-date ending "-09-01" and a to-date ending
     * "-09-30".
     */
    private void setPayPeriodDates(int month, int year) {
        if (month == 0 || month == 2 || month == 4 || month == 6 || month == 7 || month == 9 || month == 11) {
            newFromDate = String.format(Locale.ENGLISH,"%d-%02d-01", year, month + 1);
            newToDate = String.format(Locale.ENGLISH,"%d-%02d-31", year, month + 1);
            setPayDateText(month, year, "31");
        } else if (month == 3 || month == 5 || month == 8 || month == 10) {
            newFromDate = String.format(Locale.ENGLISH,"%d-%02d-01", year, month + 1);
            newToDate = String.format(Locale.ENGLISH,"%d-%02d-30", year, month + 1);
            setPayDateText(month, year, "30");
        } else {
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                newFromDate = String.format(Locale.ENGLISH,"%d-%02d-01", year, month + 1);
                newToDate = String.format(Locale.ENGLISH,"%d-%02d-29", year, month + 1);
                setPayDateText(month, year, "29");
            } else {
                newFromDate = String.format(Locale.ENGLISH, "%d-%02d-01", year, month + 1);
                newToDate = String.format(Locale.ENGLISH, "%d-%02d-28", year, month + 1);
                setPayDateText(month, year, "28");
            }
        }
    }

    private void setPayDateText(int month, int year, String endDate) {
        // A month two or more before the default period is paid on its last day; the month just
        // before it, the default month or a later one shows today.
        if (chosenMonthIsBeforeOriginalFromDate()) {
            payDate.setText(months[month] + " " + endDate + ", " + year);
        } else {
            payDate.setText(LocalDate.now().toString(Constants.dateDisplayCalendarFormat));
        }
        // month came from the month picker, so both ends of this label name the same month, for
        // example "Sept 01 - Sept 30, year".
        payperiodButton.setText(months[month] + " " +
                "01" + " - " + months[monthPicker.getValue()] + " " + endDate + ", " + year);
        // Passing non-empty dates makes the fetch search the full period list for this from-date.
        getLatestPayperiod(newFromDate, newToDate);
    }

    /**
     * Only applies once payroll has run before, and matches the string exactly. When matched, the
     * save button, list and menu item are hidden in favour of the already-created panel.
     * addRemovePayrollMenuItem comes from onPrepareOptionsMenu, so the menu must have been
     * prepared first.
     */
    private void ifPayrollAlreadyExists(String newDate) {
        if (!isThisFirstPayroll) {
            for (int i = 0; i < fromDateList.size(); i++) {
                if (fromDateList.get(i).equals(newDate)) {
                    isDateFound = true;
                    break;
                }
            }
            if (isDateFound) {
                saveButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                addRemovePayrollMenuItem.setVisible(false);
                layoutPayrollAlreadyCreated.setVisibility(View.VISIBLE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                addRemovePayrollMenuItem.setVisible(true);
                layoutPayrollAlreadyCreated.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only when the chosen month is at least two months before the default period's
     * month. For a March default: March or February gives false, and January gives true. In the
     * year before, the month preceding the default gives false, so December before a January
     * default (1 + 12 - 1 = 12) is false, while December before a March default gives true. Later
     * months give false.
     */
    private boolean chosenMonthIsBeforeOriginalFromDate() {
        int chosenMonth = monthPicker.getValue() + 1;
        int chosenYear = yearPicker.getValue();
        int originalMonth = Integer.parseInt(originalFromDate.split("-")[1]);
        int originalYear = Integer.parseInt(originalFromDate.split("-")[0]);

        if (chosenYear == originalYear && chosenMonth == originalMonth)
            return false;
        else if (chosenYear == originalYear && chosenMonth == originalMonth - 1)
            return false;
        else if (chosenYear == originalYear && chosenMonth < originalMonth - 1)
            return true;
        else if (chosenYear < originalYear && chosenMonth == originalMonth + 12 - 1)
            return false;
        else if (chosenYear < originalYear)
            return true;
        else
            return false;
    }

    /**
     * Sorts in place by parsed date, ascending, and skips the sort on a first payroll. An entry
     * that does not parse with the backend format throws IllegalArgumentException wrapping the
     * ParseException.
     */
    private void sortByDate(ArrayList<String> dateList) {
        if (!isThisFirstPayroll) {
            Collections.sort(dateList, new Comparator<String>() {
                DateFormat f = new SimpleDateFormat(Constants.dateBackendCalendarFormat, Locale.ENGLISH);

                @Override
                public int compare(String o1, String o2) {
                    try {
                        Date date1 = f.parse(o1);
                        return date1.compareTo(f.parse(o2));
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });
        }
    }

    private void getLatestPayperiod(String fromDate, String toDate) {
        isDateFound = false;
        Call<ArrayList<Payperiod>> call;
        // With no from-date only the latest period is requested. With one, the business's whole
        // period list is fetched and searched by from-date.
        if (fromDate.isEmpty()) {
            call = dihareeApi.getLatestPayperiod(businessId);
        } else {
            call = dihareeApi.getBusinessPayperiodsList(businessId);
        }
        call.enqueue(new Callback<ArrayList<Payperiod>>() {
            @Override
            public void onResponse(Call<ArrayList<Payperiod>> call, Response<ArrayList<Payperiod>> response) {
                // The code is tested first, so the body is read only on a 200. A non-200 answer
                // and an empty list are handled the same way.
                if (response.code() != 200 || response.body().size() <= 0) {
                    if (fromDate.isEmpty()) {
                        Log.e(TAG, "Error getting latest payroll.");
                        LocalDate now = LocalDate.now();
                        // The placeholder has id "0" and covers the current calendar month: from
                        // the 1st to the day before the 1st of next month, so the 30th in a 30-day
                        // month.
                        payperiod = new Payperiod("0", businessId, now.withDayOfMonth(1).toString(Constants.dateBackendCalendarFormat),
                                now.plusMonths(1).withDayOfMonth(1).minusDays(1).toString(Constants.dateBackendCalendarFormat),
                                now.withDayOfMonth(1).toString(Constants.dateBackendCalendarFormat), 0.0);
                        originalFromDate = payperiod.getFrom_date();
                        originalToDate = payperiod.getTo_date();
                        // The picker limits come from this placeholder's to-date, so the current
                        // month is the latest that can be chosen.
                        yearPickerMaxYear = Integer.parseInt(payperiod.getTo_date().split("-")[0]);
                        monthPickerMaxMonth = Integer.parseInt(payperiod.getTo_date().split("-")[1]) - 1;
                        yearPicker.setMaxValue(yearPickerMaxYear);
                        yearPicker.setMinValue(yearPickerMaxYear - 1);
                        monthPicker.setMaxValue(monthPickerMaxMonth);
                        payperiod.setPay_date(LocalDate.now().toString(Constants.dateBackendCalendarFormat));
                        payDate.setText(LocalDate.now().toString(Constants.dateDisplayCalendarFormat));
                    } else {
                        LocalDate now = LocalDate.now();
                        // No stored periods, but a month was chosen: a placeholder covers that
                        // month, with month-end pay when it is two or more months back and today
                        // otherwise.
                        payperiod = new Payperiod("0", businessId, fromDate,
                                toDate, now.withDayOfMonth(1).toString(Constants.dateBackendCalendarFormat), 0.0);
                        if (chosenMonthIsBeforeOriginalFromDate()) {
                            payperiod.setPay_date(toDate);
                        } else {
                            payperiod.setPay_date(LocalDate.now().toString(Constants.dateBackendCalendarFormat));
                        }
                    }
                } else {
                    if (!fromDate.isEmpty()) {
                        // Adopts the first stored period with this exact from-date, shows its
                        // stored pay date in display format, and locks the pay date field.
                        for (int i = 0; i < response.body().size(); i++) {
                            if (response.body().get(i).getFrom_date().equals(fromDate)) {
                                isDateFound = true;
                                payperiod = response.body().get(i);
                                try {
                                    payDate.setText(formatterDisplay.format(formatterBackend.parse(payperiod.getPay_date())));
                                } catch (ParseException parseException) {
                                    parseException.printStackTrace();
                                }
                                payDate.setTextColor(getResources().getColor(R.color.colorAccent));
                                payDate.setEnabled(false);
                                payDate.setFocusable(false);
                                break;
                            }
                        }
                        // Nothing stored for that month, so only the dates of the current
                        // payperiod object are overwritten; its id and amount stay as they were.
                        if (!isDateFound) {
                            payperiod.setFrom_date(fromDate);
                            payperiod.setTo_date(toDate);
                            if (chosenMonthIsBeforeOriginalFromDate()) {
                                payperiod.setPay_date(toDate);
                            } else {
                                payperiod.setPay_date(LocalDate.now().toString(Constants.dateBackendCalendarFormat));
                            }
                        }
                    } else {
                        LocalDate now = LocalDate.now();
                        // The first element is taken as the latest period.
                        payperiod = response.body().get(0);
                        try {
                            // A latest period that starts before this month's 1st is moved to the
                            // current calendar month, so the default never lies in a past month.
                            // One starting later is kept as is.
                            if (formatterBackend.parse(payperiod.getFrom_date()).before(formatterBackend.parse(now.withDayOfMonth(1).toString(Constants.dateBackendCalendarFormat)))) {
                                payperiod.setFrom_date(now.withDayOfMonth(1).toString(Constants.dateBackendCalendarFormat));
                                payperiod.setTo_date(now.plusMonths(1).withDayOfMonth(1).minusDays(1).toString(Constants.dateBackendCalendarFormat));
                            }
                        } catch (ParseException parseException) {
                            parseException.printStackTrace();
                        }
                        // These become the reference dates for later month comparisons and
                        // pay-date bounds; the pay date is then reset to today.
                        originalFromDate = payperiod.getFrom_date();
                        originalToDate = payperiod.getTo_date();
                        originalPayDate = payperiod.getPay_date();
                        yearPickerMaxYear = Integer.parseInt(payperiod.getTo_date().split("-")[0]);
                        monthPickerMaxMonth = Integer.parseInt(payperiod.getTo_date().split("-")[1]) - 1;
                        yearPicker.setMaxValue(yearPickerMaxYear);
                        yearPicker.setMinValue(yearPickerMaxYear - 1);
                        monthPicker.setMaxValue(monthPickerMaxMonth);
                        payperiod.setPay_date(LocalDate.now().toString(Constants.dateBackendCalendarFormat));
                        payDate.setText(LocalDate.now().toString(Constants.dateDisplayCalendarFormat));
                    }
                }
                // Runs after any response, including the placeholder branches. A request failure
                // skips it and only closes the dialog.
                GetPayrollTransactions();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ArrayList<Payperiod>> call, Throwable t) {
                nDialog.dismiss();
                Log.e(TAG, "Error getting latest payroll. " + t.getMessage());
            }
        });
    }

/* Options Menu */

    private MenuItem addRemovePayrollMenuItem;
    private boolean addRemoveMode = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_create_payroll, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Captured here because ifPayrollAlreadyExists and addRemovePayroll change this item's
        // visibility.
        addRemovePayrollMenuItem = menu.findItem(R.id.addRemovePayroll);
        addRemovePayrollMenuItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toggles the mode, then still returns the superclass result.
            case R.id.addRemovePayroll:
                addRemovePayroll();
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both adapters get the current finalTransactions first, since a fetch may have replaced the
     * list. Edit mode pins a done icon to the bar and hides Save; leaving it restores the title,
     * tucks the item back into the overflow and shows Save.
     */
    private void addRemovePayroll() {
        addRemoveMode = !addRemoveMode;
        adapter.setPayperiodEmployeeList(finalTransactions);
        addRemovePayrollAdapter.setPayperiodEmployeeList(finalTransactions);
        if (addRemoveMode) {
            recyclerView.setAdapter(addRemovePayrollAdapter);
            addRemovePayrollMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            addRemovePayrollMenuItem.setIcon(R.drawable.ic_baseline_done_all_24);
            saveButton.setVisibility(View.GONE);
        } else {
            recyclerView.setAdapter(adapter);
            addRemovePayrollMenuItem.setTitle(getString(R.string.add_remove_from_payroll));
            addRemovePayrollMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    private void GetPayrollTransactions() {
        // Transactions are requested for the current payperiod's from- and to-dates, so payperiod
        // must already be set by getLatestPayperiod.
        Call<ArrayList<PayrollTransactionResponse>> call = dihareeApi.getPayrollTransactionList(businessId, payperiod.getFrom_date(),
                payperiod.getTo_date());
        call.enqueue(new Callback<ArrayList<PayrollTransactionResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<PayrollTransactionResponse>> call, Response<ArrayList<PayrollTransactionResponse>> response) {
                // Replaces both lists with new ones, so the adapters only see the new data once
                // GetPayrollTransactionsDone hands it to them. A failed answer keeps the lists
                // the adapters show, and says so.
                if (response.code() != 200) {
                    Log.e(TAG, "Error getting payroll transactions.");
                    nDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.toast_transaction_failure, Toast.LENGTH_SHORT).show();
                } else {
                    payrollTransactions = new ArrayList<>();
                    finalTransactions = new ArrayList<>();
                    payrollTransactions = response.body();
                    Log.d(TAG, "Got " + response.body().size() + " transactions for latest payroll");
                    // Each response row becomes one Transaction, keeping the response order.
                    for (PayrollTransactionResponse p : payrollTransactions) {
                        finalTransactions.add(new Transaction(p));
                    }
                    try {
                        GetPayrollTransactionsDone();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PayrollTransactionResponse>> call, Throwable t) {
                nDialog.dismiss();
                Log.e(TAG, "Error getting transactions for latest payroll. " + t.getMessage());
            }
        });
    }

    /**
     * Order matters: totals and adapters come first, then the label and pickers, then newFromDate
     * is settled, and only then are the pay-date bounds computed and the pay-date listener
     * installed.
     */
    private void GetPayrollTransactionsDone() throws ParseException {
        setTotalNetPay();
        adapter.setPayperiodEmployeeList(finalTransactions);
        adapter.setPayDate(payperiod.getPay_date());
        adapter.setFromDate(payperiod.getFrom_date());
        adapter.setToDate(payperiod.getTo_date());
        addRemovePayrollAdapter.setPayperiodEmployeeList(finalTransactions);
        addRemovePayrollAdapter.setPayDate(payperiod.getPay_date());
        addRemovePayrollAdapter.setFromDate(payperiod.getFrom_date());
        addRemovePayrollAdapter.setToDate(payperiod.getTo_date());
        // With no chosen month the label uses the default dates and today; otherwise it uses the
        // current period's own dates and pay date.
        if (newFromDate.isEmpty()) {
            ppformatted = Payperiod.getFormattedPayperiod(originalFromDate, originalToDate,
                    LocalDate.now().toString(Constants.dateBackendCalendarFormat));
        } else {
            ppformatted = Payperiod.getFormattedPayperiod(payperiod.getFrom_date(), payperiod.getTo_date(),
                    payperiod.getPay_date());
        }
        // The pickers are moved to the loaded period's month and year, with the month made
        // zero-based.
        fromDateLocal = formatter.parseLocalDate(payperiod.getFrom_date());
        monthPicker.setValue(fromDateLocal.getMonthOfYear() - 1);
        yearPicker.setValue(fromDateLocal.getYear());

        Calendar c = Calendar.getInstance();
        originalDate = formatterBackend.parse(originalFromDate);
        // Only in the default view: the label is set and added to the spinner list. newFromDate
        // becomes the default from-date unless that period starts after now, in which case it
        // stays empty and setPayDateConstraints takes its future-period branch.
        if (newFromDate.isEmpty()) {
            payperiodButton.setText(ppformatted.first);
            payperiodSpinnerList.add(ppformatted.first);
            if (c.getTime().before(originalDate)) {
                newFromDate = "";
            } else {
                newFromDate = originalFromDate;
            }
        }
        spinnerAdapter.notifyDataSetChanged();
        nDialog.dismiss();

        setPayDateConstraints();

        // The pay-date picker opens on the chosen period's first day, or on today when no month is
        // chosen.
        payDate.setOnClickListener(view -> {
            Calendar c1 = Calendar.getInstance();
            int year = c1.get(Calendar.YEAR);
            int month = c1.get(Calendar.MONTH);
            int day = c1.get(Calendar.DAY_OF_MONTH);
            if (!newFromDate.isEmpty()) {
                year = Integer.parseInt(newFromDate.split("-")[0]);
                // the picker takes a zero-based month
                month = Integer.parseInt(newFromDate.split("-")[1]) - 1;
                day = Integer.parseInt(newFromDate.split("-")[2]);
            }
            setPayDatePickerDialog(day, month, year);
        });
    }

    /**
     * The picker's month is zero-based, hence the +1 for LocalDate. A picked date updates
     * payperiod's pay date, the list adapter and the label. The allowed range comes from
     * minimumPayDate and maximumPayDate, so setPayDateConstraints must have set them first.
     */
    private void setPayDatePickerDialog(int day, int month, int year) {
        mDatePicker = new DatePickerDialog(CreatePayrollActivity.this, R.style.DateTheme,
            (view, year1, monthOfYear, dayOfMonth) -> {
                LocalDate date1 = new LocalDate(year1, monthOfYear + 1, dayOfMonth);
                payperiod.setPay_date(date1.toString(Constants.dateBackendCalendarFormat));
                adapter.setPayDate(payperiod.getPay_date());
                payDate.setText(date1.toString(Constants.dateDisplayCalendarFormat));
            }, year, month, day);

        minDateLong = minimumPayDate.getTime();
        maxDateLong = maximumPayDate.getTime();

        mDatePicker.getDatePicker().setMinDate(minDateLong);
        mDatePicker.getDatePicker().setMaxDate(maxDateLong);
        mDatePicker.show();
    }

    private void setPayDateConstraints() {
        LocalDate lastDate;

        int originalMonth = Integer.parseInt(originalFromDate.split("-")[1]);
        int originalYear = Integer.parseInt(originalFromDate.split("-")[0]);

        // Today's month and year are used only when no month is chosen; otherwise the chosen
        // period's month and year replace them.
        int curMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        if (!newFromDate.isEmpty()) {
            curMonth = Integer.parseInt(newFromDate.split("-")[1]);
            curYear = Integer.parseInt(newFromDate.split("-")[0]);
        }

        // First payroll: the default period is bounded by its own from- and to-dates. The month
        // just before the default, in the same year or December before January, runs from its
        // first day to today; any other month uses its full range. With a March default and
        // February chosen, 3 - 2 = 1, so the range is February 1 to today.
        if (isThisFirstPayroll) {
            try {
                originalDate = formatterBackend.parse(originalFromDate);
                if (newFromDate.equals(originalFromDate)) {
                    minimumPayDate = formatterBackend.parse(payperiod.getFrom_date());
                    maximumPayDate = formatterBackend.parse(payperiod.getTo_date());
                } else if (originalYear == curYear && originalMonth - curMonth == 1) {
                    minimumPayDate = formatterBackend.parse(payperiod.getFrom_date());
                    maximumPayDate = formatterBackend.parse(LocalDate.now().toString(Constants.dateBackendCalendarFormat));
                } else if (curYear < originalYear && curMonth - originalMonth == 11) {
                    minimumPayDate = formatterBackend.parse(payperiod.getFrom_date());
                    maximumPayDate = formatterBackend.parse(LocalDate.now().toString(Constants.dateBackendCalendarFormat));
                } else {
                    minimumPayDate = formatterBackend.parse(payperiod.getFrom_date());
                    maximumPayDate = formatterBackend.parse(payperiod.getTo_date());
                }
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
        } else {
            try {
                originalDate = formatterBackend.parse(originalFromDate);
                lastDate = LocalDate.now();
                // The default view of a period that starts after today: the earliest allowed date
                // is the later of the latest stored pay date and this month's 1st, and the latest
                // is this month's last day. payDateList is sorted ascending, so its last entry is
                // the latest; this assumes it is non-empty whenever fromDateList is.
                if (newFromDate.isEmpty() && formatterBackend.parse(LocalDate.now().toString(Constants.dateBackendCalendarFormat)).before(originalDate)) {
                    if (formatterBackend.parse(payDateList.get(payDateList.size() - 1)).after(formatterBackend.parse(lastDate.withDayOfMonth(1).toString(Constants.dateBackendCalendarFormat)))) {
                        minimumPayDate = formatterBackend.parse(payDateList.get(payDateList.size() - 1));
                    } else {
                        minimumPayDate = formatterBackend.parse(lastDate.withDayOfMonth(1).toString(Constants.dateBackendCalendarFormat));
                    }
                    maximumPayDate = formatterBackend.parse(lastDate.withDayOfMonth(1).plusMonths(1).minusDays(1).toString(Constants.dateBackendCalendarFormat));
                    // Date.getYear() counts from 1900
                    payDate.setText(months[minimumPayDate.getMonth()] + " " + minimumPayDate.getDate() + ", " + (minimumPayDate.getYear() + 1900));
                    // If the last pay date falls in a later month than the current one, the
                    // maximum moves to the end of that month. Example: a last pay date on the 5th
                    // of next month is after the 30th, so the maximum becomes next month's last
                    // day.
                    if (minimumPayDate.after(maximumPayDate)) {
                        setNewMaximumPayDate(minimumPayDate.getMonth(), minimumPayDate.getYear() + 1900);
                    }
                } else if (newFromDate.equals(originalFromDate)) {
                    // For the default period, pay may not precede the latest stored pay date when
                    // that is after the period's start; otherwise the period start is the minimum.
                    if (formatterBackend.parse(payDateList.get(payDateList.size() - 1)).after(originalDate)) {
                        minimumPayDate = formatterBackend.parse(payDateList.get(payDateList.size() - 1));
                    } else {
                        minimumPayDate = formatterBackend.parse(payperiod.getFrom_date());
                    }
                    maximumPayDate = formatterBackend.parse(payperiod.getTo_date());
                    // Only the day-of-month numbers are compared here, not full dates.
                    if (formatterBackend.parse(LocalDate.now().toString(Constants.dateBackendCalendarFormat)).getDate() < minimumPayDate.getDate()) {
                        payDate.setText(months[minimumPayDate.getMonth()] + " " + minimumPayDate.getDate() + ", " + (minimumPayDate.getYear() + 1900));
                    }
                } else if (originalYear == curYear && originalMonth - curMonth == 1) {
                    minimumPayDate = formatterBackend.parse(payperiod.getFrom_date());
                    maximumPayDate = formatterBackend.parse(LocalDate.now().toString(Constants.dateBackendCalendarFormat));
                } else if (curYear < originalYear && curMonth - originalMonth == 11) {
                    minimumPayDate = formatterBackend.parse(payperiod.getFrom_date());
                    maximumPayDate = formatterBackend.parse(LocalDate.now().toString(Constants.dateBackendCalendarFormat));
                } else {
                    minimumPayDate = formatterBackend.parse(payperiod.getFrom_date());
                    maximumPayDate = formatterBackend.parse(payperiod.getTo_date());
                }
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
        }
    }

    /**
     * month is zero-based, as Date.getMonth returns, and year is a full year. The maximum keeps
     * the minimum's month and moves to that month's last day, using the same day counts and leap
     * rule as setPayPeriodDates.
     */
    private void setNewMaximumPayDate(int month, int year) {
        maximumPayDate = new Date(minimumPayDate.getTime());
        if (month == 0 || month == 2 || month == 4 || month == 6 || month == 7 || month == 9 || month == 11) {
            maximumPayDate.setDate(31);
        } else if (month == 3 || month == 5 || month == 8 || month == 10) {
            maximumPayDate.setDate(30);
        } else {
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                maximumPayDate.setDate(29);
            } else {
                maximumPayDate.setDate(28);
            }
        }
        // The label shows the minimum date, written with the month name and full year passed in.
        payDate.setText(months[month] + " " + minimumPayDate.getDate() + ", " + year);
    }

    /**
     * A new progress dialog replaces the field's dialog, and the transaction upload dismisses it
     * later. The amount posted sums net pay over non-cancelled transactions only, so 100, 200 and
     * a cancelled 50 post 300. The period goes up with type "monthly", and only a 200 answer moves
     * on to createTransactions with the returned id. A non-200 answer or a failure shows a toast
     * and leaves the screen open.
     */
    public void createPayperiodAndTransactions() {
        nDialog = new ProgressDialog(this);
        nDialog.setMessage(getString(R.string.loading));
        nDialog.setTitle(getString(R.string.creating_payroll));
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();

        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("create_monthly_payroll", params);

        double totalAmount = 0;
        for (Transaction transaction : finalTransactions) {
            if (!transaction.getStatus().equals("cancel")) {
                totalAmount += transaction.getTotalNetPay();
            }
        }

        final String businessId = ApplicationState.getBusinessId();
        Call<Payperiod> call = dihareeApi.addPayperiod(businessId, payperiod.getFrom_date(), payperiod.getTo_date(),
                payperiod.getPay_date(), totalAmount, "monthly");
        call.enqueue(new Callback<Payperiod>() {
            @Override
            public void onResponse(Call<Payperiod> call, Response<Payperiod> response) {
                if (response.code() != 200) {
                    nDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.payroll_not_approved), Toast.LENGTH_LONG).show();
                } else {
                    Payperiod created = response.body();
                    Log.d(TAG, "Created payperiod with id " + created.getId());
                    createTransactions(created.getId());
                }
            }
            @Override
            public void onFailure(Call<Payperiod> call, Throwable t) {
                nDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.payroll_not_approved), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * "cancel" is kept; any other status is sent as "paid".
     */
    private String getUpdatedStatus(String status) {
        if (status.equals("cancel")) {
            return "cancel";
        } else
            return "paid";
    }

    /**
     * Applies an employee edit returned under PayrollActivityConstant. Every transaction with the
     * returned receiver id is updated, and extras that are absent become 0. The list and the
     * totals are then refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PayrollActivityConstant) {
            String receiverId = data.getStringExtra("receiver_id");
            if (receiverId == null) {
                Log.e(TAG, "Error getting intent from CreatePayrollEmployeeActivity");
                return;
            }
            for (Transaction t : finalTransactions) {
                if (t.getReceiverId().equals(receiverId)) {
                    t.setAbsentDays(data.getFloatExtra("absent_days", 0));
                    t.setBonus(data.getDoubleExtra("bonus", 0));
                    t.setOvertimeSalary(data.getDoubleExtra("overtime_salary", 0));
                    t.setTotalNetPay(data.getDoubleExtra("total_net_pay", 0));
                    Log.d(TAG, "Updated transaction for " + t.getReceiverFullname() + " with id " + receiverId);
                }
            }
            adapter.notifyDataSetChanged();
            setTotalNetPay();
        }
    }

    /**
     * Sends one add call per transaction, all sharing a single countdown callback, so completion
     * is detected after the last response in any order. With an empty list no call is made, and
     * the screen closes at once.
     */
    public void createTransactions(String payperiodId) {
        String businessId = ApplicationState.getBusinessId();
        // Works on a copy, so a later replacement of finalTransactions does not change what this
        // loop sends.
        final ArrayList<Transaction> transactions = new ArrayList();
        transactions.addAll(finalTransactions);
        int total = transactions.size();
        TransactionCallback callback = new TransactionCallback(total);
        Log.d(TAG, "Creating " + total + " transactions");
        if (total == 0) createTransactionsDone();
        Gson gson = new Gson();
        for (int i = 0; i < total; i++) {
            Transaction transaction = transactions.get(i);
            // The arguments are positional and must follow addTransaction's parameter order.
            // Status is mapped through getUpdatedStatus, sub-fields are sent as a Gson JSON
            // string, and the notify flag comes from the checkbox.
            Call<Transaction> call = dihareeApi.addTransaction(
                businessId,
                ApplicationState.getLoggedUserId(),
                transaction.getReceiverId(),
                payperiodId,
                transaction.getTransactionType(),
                getUpdatedStatus(transaction.getStatus()),
                transaction.getRegularPay(),
                0.0,
                transaction.getBonus(),
                0.0,
                0.0,
                0.0,
                0.0,
                0.0,
                transaction.getSalaryType(),
                transaction.getTotalNetPay(),
                0.0,
                0.0,
                0.0,
                gson.toJson(transaction.getTransactionSubFieldList()),
                ApplicationState.getNotifyPayroll(),
                transaction.getPreviousBalance()
            );
            call.enqueue(callback);
        }
    }

    /**
     * Called from TransactionCallback, or directly when there are no transactions. It closes the
     * progress dialog and leaves the screen as a back press would.
     */
    public void createTransactionsDone() {
        nDialog.dismiss();
        super.onBackPressed();
    }

    /**
     * A single instance is shared by all transaction calls of one upload.
     */
    private class TransactionCallback implements Callback<Transaction> {
        private int totalTransactions;

        public TransactionCallback(int total) {
            totalTransactions = total;
        }

        /**
         * Each answer counts down once. The last of total answers triggers completion, so three
         * calls finish on the third answer, whatever the order.
         */
        public void update() {
            totalTransactions--;
            if (totalTransactions == 0) {
                Log.d(TAG, "Done creating transactions");
                createTransactionsDone();
            }
        }

        @Override
        public void onResponse(Call<Transaction> call, Response<Transaction> response) {
            // Only a 200 logs the created transaction; any other code logs the error. Either way
            // the answer counts toward completion.
            if (response.code() == 200) {
                Log.d(TAG, "Created transaction with id " + response.body().getTransactionId() + "for " + response.body().getReceiverFullname());
            } else {
                Log.e(TAG, "Create transaction failed with error code: " + response.code() + " message: " + response.message());
            }
            update();
        }

        @Override
        public void onFailure(Call<Transaction> call, Throwable t) {
            Log.e(TAG, "Create transaction failed.");
            update();
        }
    }
}
