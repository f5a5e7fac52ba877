/*
 * Lets the user review and approve one daily-wage employee's pay for a period, then records it on
 * the backend as a pay period followed by a payment transaction. Starting figures come from the
 * serialized PayrollTransactionDailyResponse extra; work days and overtime are then refetched
 * whenever the period's end date changes or attendance comes back edited. Bonus edits recompute
 * the net pay, which rewrites the amount field, whose watcher refreshes the balance line. On
 * confirmation, non-UPI methods save at once; UPI first launches an external payment app and saves
 * only when onActivityResult reports success. On a saved transaction the activity returns the list
 * index it was given.
 */
package com.torrino.pagaar.ui.payroll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.employee.EmployeeAdvanceActivity;
import com.torrino.pagaar.ui.employee.EmployeeAttendanceActivity;
import com.torrino.pagaar.ui.employee.EmployeeWorkDaysResponse;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreatePayrollDailyEmployeeActivity extends BaseActivity {

    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * List index read from the launching intent (-1 if absent) and returned unchanged on success
     * so the caller can update that row.
     */
    private Integer adapterPosition;
    private DihareeApi dihareeApi;
    /**
     * Employee, salary, period-start and balance data supplied by the caller; onCreate reads it at
     * once, so the extra must be present.
     */
    private PayrollTransactionDailyResponse payrollTransactionDailyResponse;
    private FirebaseAnalytics mFirebaseAnalytics;

    private double salary;
    private double bonus;
    private double overtime_salary;
    /**
     * Boxed because it is filled from the response objects; it is unboxed in the salary
     * arithmetic.
     */
    private Double workDays;
    /**
     * Last value computed by updateSalary (earnings plus bonus); updateKhataText measures the
     * amount paid against it.
     */
    private double netPayable;
    LocalDate payDateLocal;
    /**
     * Period end, initially today but never before fromDateLocal; changing it triggers
     * getWorkDays.
     */
    private LocalDate toDateLocal;
    private LocalDate fromDateLocal;
    private TextView khataText;
    /**
     * Progress dialog shared by createPayperiodAndTransaction and createTransactionsDone, which
     * both dismiss it.
     */
    private ProgressDialog nDialog;
    private String receiverId;

    EditText bonusInput;
    String[] paymentItems;
    MaterialButton paymentMethod;
    EditText amountInput;

    /**
     * Amount actually sent to both the pay period and transaction requests, parsed from the amount
     * field just before saving.
     */
    private double payAmount;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Attendance results count only when the result is OK and carries data; the refetch then
        // picks up any attendance edits.
        if (requestCode == Constants.AttendanceCalendarCodeFromEmployeePayrollDaily) {
            if (data == null) {
                return;
            }
            if (resultCode != RESULT_OK) {
                return;
            }
            getWorkDays();
        } else if (requestCode == UPI_PAYMENT) {
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                if (data != null) {
                    // The UPI app's reply is read from the "response" extra as an
                    // ampersand-separated key=value string.
                    String trxt = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(trxt);
                    upiPaymentDataOperation(dataList);
                } else {
                    // "nothing" has no '=' in it, so parsing treats it as a cancellation and the
                    // payment_failed message is shown.
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add("nothing");
                upiPaymentDataOperation(dataList);
            }
        }
    }

    /**
     * Reads the UPI reply and saves the payroll only when its Status is success. Example:
     * "Status=SUCCESS&ApprovalRefNo=77" gives status "success" and approvalRef "77", leading to
     * createPayperiodAndTransaction; "Status=FAILURE" gives the generic failure toast.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        // Without connectivity the reply is not parsed at all and nothing is saved.
        if (EmployeeAdvanceActivity.isConnectionAvailable(getApplicationContext())) {
            String str = data.get(0);
            // A missing response extra becomes "discard", which, having no '=', also ends up as a
            // cancellation.
            str = str == null ? "discard" : str;
            String paymentCancel = "";
            String status = "";
            String approvalRef = "";
            // Keys are compared case-insensitively; the Status value is lowercased, but the
            // reference value is kept as sent.
            String[] response = str.split("&");
            for (int i = 0; i < response.length; i++) {
                String[] equalStr = response[i].split("=");
                // A segment without a value, such as "Status=" (split drops the trailing empty
                // part) or a bare word, sets the cancellation marker.
                if (equalStr.length >= 2) {
                    if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                        status = equalStr[1].toLowerCase();
                    } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                        approvalRef = equalStr[1];
                    }
                } else {
                    paymentCancel = "Payment cancelled by user.";
                }
            }

            // Success is checked before the cancellation marker, so a reply with a success status
            // still saves even if some segment lacked a value.
            if (status.equals("success")) {
                Toast.makeText(getApplicationContext(), R.string.transaction_successful, Toast.LENGTH_SHORT).show();
                Log.d("UPI", "responseStr: " + approvalRef);
                createPayperiodAndTransaction();
            } else if ("Payment cancelled by user.".equals(paymentCancel)) {
                Toast.makeText(getApplicationContext(), R.string.payment_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.txn_failed_try_again, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    // Calculates total salary and net payable and updates the UI
    private void updateSalary() {
        // Example: 5 work days at 400 per day plus 150 overtime gives a total of 2150; a bonus of
        // 100 then makes net payable 2250.
        double totalSalary;
        double dailySalary = this.salary;
        totalSalary = this.workDays * dailySalary + this.overtime_salary;

        TextView totalSalaryView = findViewById(R.id.totalSalary);
        // The total shown excludes the bonus; only the net figure below includes it.
        totalSalaryView.setText(Util.getPrintableDouble(totalSalary));

        // An empty or unparsable bonus is skipped, so net payable then equals the total.
        if(!bonusInput.getText().toString().isEmpty()) {
            try {
                totalSalary += Double.parseDouble(bonusInput.getText().toString());
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid bonus amount.");
            }
        }

        netPayable = totalSalary;
        TextView totalNetAmountView = findViewById(R.id.totalNetAmount);
        totalNetAmountView.setText(Util.getPrintableDouble(totalSalary));

        TextView workDaysView = findViewById(R.id.workDays);
        workDaysView.setText(Util.getPrintableDouble(workDays));

        TextView overtimeValueView = findViewById(R.id.overtimeValue);
        overtimeValueView.setText(Util.getPrintableDouble(overtime_salary));

        // Overwrites whatever amount the user typed with the new net payable; once the amount
        // watcher is attached this also refreshes the balance line.
        EditText amountTextView = findViewById(R.id.amountInput);
        amountTextView.setText(Util.getPrintableDouble(totalSalary));
    }

    /**
     * Shows the balance left after paying the given amount, as an advance when positive and
     * pending dues when zero or negative. Example: previous balance 200, net payable 2250, paying
     * 2000 gives -50, shown as pending dues of 50; paying 2500 gives an advance of 450.
     */
    private void updateKhataText(double paying) {
        double leftVal = payrollTransactionDailyResponse.getPrevious_balance() + (paying - netPayable);
        String balanceText = getString(R.string.advance);
        if (leftVal <= 0) {
            leftVal = -1 * leftVal;
            balanceText = getString(R.string.pending_dues);
        }

        final String text = getString(R.string.khata_text);
        khataText.setText(String.format(text, balanceText, ApplicationState.getCurrency(), Math.abs(leftVal)));
    }

    /**
     * Asynchronously fetches work days and overtime salary for the employee between fromDateLocal
     * and toDateLocal in the backend date format.
     */
    private void getWorkDays(){
        dihareeApi.getWorkDays(receiverId,
                fromDateLocal.toString(Constants.dateBackendCalendarFormat),
                toDateLocal.toString(Constants.dateBackendCalendarFormat)).enqueue(new Callback<EmployeeWorkDaysResponse>() {
            @Override
            public void onResponse(Call<EmployeeWorkDaysResponse> call, Response<EmployeeWorkDaysResponse> response) {
                // Only a 200 reply replaces the figures; on any error or failure the earlier
                // values and display stay as they were.
                if (response.code() == 200) {
                    workDays = response.body().getWorking_days();
                    overtime_salary = response.body().getOvertime_salary();
                    Log.d(TAG, "Working days " + String.valueOf(workDays));
                    // Recomputing here also resets the amount field to the new net payable.
                    updateSalary();
                } else {
                    Log.e(TAG, "Error getting work days.");
                }
            }

            @Override
            public void onFailure(Call<EmployeeWorkDaysResponse> call, Throwable t) {
                Log.e(TAG, "Error getting work days.");
            }
        });
    }

    /**
     * Fills the screen from the caller's data, wires the editors, pickers and confirmation dialog,
     * and starts the first work-days fetch; later figures arrive asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_payroll_employee_daily);

        ((TextView) findViewById(R.id.textView69)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView70)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView71)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView72)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView75)).setText(ApplicationState.getCurrency());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // -1 is the value when the caller supplied no index.
        adapterPosition = getIntent().getIntExtra("transactionAdapterIndex", -1);

        //display back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The order of these labels must match the case indexes in showPaymentMethodDialog.
        paymentItems = new String[]{getString(R.string.cash), getString(R.string.check), getString(R.string.upi),getString(R.string.neft_rtgs_imps)};
        dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        payrollTransactionDailyResponse = (PayrollTransactionDailyResponse) getIntent().getSerializableExtra("payrollTransactionDailyResponse");

        bonusInput = findViewById(R.id.bonusValue);
        SalaryWatcher salaryWatcher = new SalaryWatcher();
        // The period start is expected in year-month-day form; a different string would throw when
        // parsed below.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
        setTitle(payrollTransactionDailyResponse.getEmployee_name());

        TextView paymentMethodText = findViewById(R.id.paymentMethod);
        paymentMethodText.setText(payrollTransactionDailyResponse.getPay_method().toUpperCase());
        receiverId = payrollTransactionDailyResponse.getEmployee_id();
        // Initial figures from the caller are shown until the fetch at the end of onCreate
        // replaces them.
        workDays = payrollTransactionDailyResponse.getNum_working_days();
        overtime_salary = payrollTransactionDailyResponse.getOvertime_salary();
        salary = payrollTransactionDailyResponse.getDaily_salary();
        bonus = 0.0;
        payDateLocal = LocalDate.now();
        toDateLocal = LocalDate.now();
        fromDateLocal = fmt.parseLocalDate(payrollTransactionDailyResponse.getFrom_date());
        // Keeps the period non-negative: a start date in the future moves the end date up to that
        // start.
        if (toDateLocal.isBefore(fromDateLocal)) {
            toDateLocal = new LocalDate(fromDateLocal);
        }

        TextView fromDate = findViewById(R.id.fromDate);
        String fromDateDisplay = fromDateLocal.toString(Constants.dateDisplayCalendarFormat) + " -";
        fromDate.setText(fromDateDisplay);
        TextView toDate = findViewById(R.id.toDate);
        TextView payDate = findViewById(R.id.payDate);
        toDate.setText(toDateLocal.toString(Constants.dateDisplayCalendarFormat));
        payDate.setText(payDateLocal.toString(Constants.dateDisplayCalendarFormat));


        TextView workDaysView = findViewById(R.id.workDays);
        workDaysView.setText(Util.getPrintableDouble(workDays));

        TextView previousDues = findViewById(R.id.previousDues);
        // Zero or positive previous balance is shown as an advance in the money colour; a negative
        // one is shown as dues in red with its sign flipped.
        if (payrollTransactionDailyResponse.getPrevious_balance() >= 0) {
            TextView previousDuesLabel = findViewById(R.id.previousDuesLabel);
            previousDuesLabel.setText(getString(R.string.advance));
            previousDues.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(payrollTransactionDailyResponse.getPrevious_balance()));
            previousDues.setTextColor(ContextCompat.getColor(this, R.color.moneyColor));
        } else {
            previousDues.setTextColor(ContextCompat.getColor(this, R.color.red));
            previousDues.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(payrollTransactionDailyResponse.getPrevious_balance() * -1.0));
        }

        paymentMethod = findViewById(R.id.paymentMethod);
        // The method picker is wired only when Util.isOtherCountry() is false; otherwise the
        // method shown is the one the caller supplied.
        if (!Util.isOtherCountry())
            paymentMethod.setOnClickListener(view -> showPaymentMethodDialog());

        TextView dailySalary = findViewById(R.id.dailySalary);
        final String dailySalaryVal = getString(R.string.daily_salary_format);
        dailySalary.setText(String.format(dailySalaryVal, ApplicationState.getCurrency(), salary));

        // Runs before the amount watcher exists, so the balance line is set explicitly a few lines
        // below.
        updateSalary();

        amountInput = findViewById(R.id.amountInput);
        amountInput.setText(Util.getPrintableDouble(netPayable));

        bonusInput.addTextChangedListener(salaryWatcher);

        //Khata text
        khataText = findViewById(R.id.khataText);
        // Initial balance assumes the full net payable is paid.
        updateKhataText(netPayable);

       // Each edit to the amount recalculates the leftover balance; text that does not parse
       // counts as paying 0.
       amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                        double num;
                        try {
                            num = Double.parseDouble(s.toString());
                        } catch (NumberFormatException numberFormatException) {
                            Log.e(TAG, "Invalid amount");
                            num = 0.0;
                        }
                        updateKhataText(num);
            }
        });

        // Opens the attendance calendar for the current period; its result returns through
        // onActivityResult and triggers a refetch.
        ImageButton attendanceCalendarView = findViewById(R.id.imageView12);
        attendanceCalendarView.setOnClickListener(v -> {
            Intent myIntent = new Intent(CreatePayrollDailyEmployeeActivity.this, EmployeeAttendanceActivity.class);
            myIntent.putExtra("attendance_date_from_payroll", fromDateLocal.toString(Constants.dateBackendCalendarFormat));
            myIntent.putExtra("attendance_date_to_payroll", toDateLocal.toString(Constants.dateBackendCalendarFormat));
            myIntent.putExtra("receiver_name", payrollTransactionDailyResponse.getEmployee_name());
            myIntent.putExtra("receiver_id", payrollTransactionDailyResponse.getEmployee_id());
            myIntent.putExtra("employee_joining_date", payrollTransactionDailyResponse.getEmployeeJoiningDate());
            myIntent.putExtra("triggeredFrom", "PAYROLL_DAILY");
            startActivityForResult(myIntent, Constants.AttendanceCalendarCodeFromEmployeePayrollDaily);
        });

        payDate.setOnClickListener(v -> {
            int year = payDateLocal.getYear();
            // DatePickerDialog months run from 0 while Joda months run from 1, hence the -1 here
            // and the +1 when a date is set.
            int month = payDateLocal.getMonthOfYear() - 1;
            int day = payDateLocal.getDayOfMonth();

            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Only the pay date changes; it does not affect work days or amounts.
                    payDateLocal = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                    payDate.setText(payDateLocal.toString(Constants.dateDisplayCalendarFormat));
                }
            };
            DatePickerDialog dialog = new DatePickerDialog(v.getContext(),
                    R.style.DateTheme, dateSetListener, year, month, day);
            dialog.show();
        });

        // Initial fetch for the current period; its reply recomputes salary and overwrites the
        // amount field.
        getWorkDays();

        toDate.setOnClickListener(v -> {
            int year = toDateLocal.getYear();
            int month = toDateLocal.getMonthOfYear() - 1;
            int day = toDateLocal.getDayOfMonth();

            // Picking a new end date refetches work days; no check keeps it on or after the start
            // date here.
            DatePickerDialog.OnDateSetListener dateSetListener = (view, year1, monthOfYear, dayOfMonth) -> {
                toDateLocal = new LocalDate(year1, monthOfYear + 1, dayOfMonth);
                toDate.setText(toDateLocal.toString(Constants.dateDisplayCalendarFormat));
                getWorkDays();
            };
            DatePickerDialog dialog = new DatePickerDialog(v.getContext(),
                    R.style.DateTheme, dateSetListener, year, month, day);
            dialog.show();
        });


        // Checkbox view used as the confirmation dialog's custom title, letting the user choose
        // whether the employee is notified.
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.checkbox, null);
        CheckBox notifyPayroll = view.findViewById(R.id.notifyPayroll);
        // Notification is reset to on for every new screen, so the flag does not carry over from
        // an earlier payroll.
        ApplicationState.setNotifyPayroll(true);
        notifyPayroll.setOnCheckedChangeListener((buttonView, isChecked) -> ApplicationState.setNotifyPayroll(isChecked));
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.approve_payroll_alert_title)
                .setCustomTitle(view)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    String date = LocalDate.now().toString(getString(R.string.calender_backend_format));
                    // The UPI path is taken only when the button's text exactly equals the upi
                    // label, as set by the picker.
                    if (paymentMethod.getText().equals(getString(R.string.upi))) {
                        try {
                            amount = Double.parseDouble(amountInput.getText().toString());
                        } catch (NumberFormatException numberFormatException) {
                            Log.e(TAG, numberFormatException.toString());
                            Toast.makeText(getApplicationContext(), R.string.invalid_amount, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Double.toString normalises the amount, for example "2250" becomes
                        // "2250.0".
                        String trimmedAmount = Double.toString(amount);
                        // With no stored UPI ID the user is asked for one; a stored ID has its
                        // spaces removed before use.
                        if ((payrollTransactionDailyResponse.getEmployeeUpiId() == null) || payrollTransactionDailyResponse.getEmployeeUpiId().isEmpty()) {
                            askForUpiId(trimmedAmount);
                        } else {
                            payUsingUpi(this, trimmedAmount, payrollTransactionDailyResponse.getEmployeeUpiId().replace(" ", ""), payrollTransactionDailyResponse.getEmployee_name(), "Advance payment Date: " + date);
                        }
                    } else {
                        // Cash, cheque, bank transfer and any other label are saved immediately,
                        // with no external payment step.
                        createPayperiodAndTransaction();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();

        // Done only opens the confirmation dialog; the save starts from its positive button.
        Button doneButton = findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show();
            }
        });



    }

    /**
     * Request code shared by payUsingUpi and onActivityResult to recognise the UPI reply.
     */
    public static final int UPI_PAYMENT = 0;
    /**
     * Amount parsed in the UPI confirmation branch before it is passed to the payment app.
     */
    private double amount;

    /** Offers the UPI apps for this payment; the answer comes back to activity with UPI_PAYMENT. */
    public static void payUsingUpi(Activity activity, String amount, String upiId, String name, String note) {
        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", upiId)
                .appendQueryParameter("pn", name)
                .appendQueryParameter("tn", note)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();

        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);

        Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");

        // If no installed app handles the link, only a toast is shown and no result will come
        // back.
        if (null != chooser.resolveActivity(activity.getPackageManager())) {
            activity.startActivityForResult(chooser, UPI_PAYMENT);
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.no_upi_app_found,Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Prompts for a payee UPI ID and starts the UPI payment with it; the ID is passed only to
     * payUsingUpi.
     */
    private void askForUpiId(final String amount) {
        String date = LocalDate.now().toString(getString(R.string.calender_backend_format));

        AlertDialog.Builder alert = new MaterialAlertDialogBuilder(this);
        alert.setTitle(R.string.enter_upi_id);
        final EditText upiId = new EditText(this);
        upiId.setInputType(InputType.TYPE_CLASS_TEXT);
        upiId.requestFocus();
        alert.setView(upiId);
        // Cannot be dismissed by tapping outside; only OK or CANCEL closes it.
        alert.setCancelable(false);
        alert.setPositiveButton("OK", (dialog, whichButton) -> {
            // An empty ID only shows a toast and the dialog still closes, so the user must press
            // Done again.
            if (upiId.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please enter UPI id", Toast.LENGTH_SHORT).show();
            } else {
                payUsingUpi(this, amount, upiId.getText().toString().replace(" ", ""), payrollTransactionDailyResponse.getEmployee_name(), "Advance payment Date: " + date);
            }
        });

        alert.setNeutralButton("CANCEL", (dialog, which) -> dialog.cancel());
        alert.show();
    }


    //opens the dialog when the payment method is clicked to select the payment method
    private void showPaymentMethodDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.payment_method))
                .setItems(paymentItems, (dialog, which) -> {
                    // Indexes follow the order of paymentItems built in onCreate.
                    switch (which) {
                        case 0:
                            paymentMethod.setText(getString(R.string.cash));
                            break;
                        case 1:
                            paymentMethod.setText(getString(R.string.check));
                            break;
                        case 2:
                            paymentMethod.setText(getString(R.string.upi));
                            break;
                        case 3:
                            paymentMethod.setText(getString(R.string.neft_rtgs_imps));
                            break;
                    }
                })
                .show();
    }

    /**
     * Saves the payroll in two chained calls: first the pay period, then, from its reply, the
     * transaction that references its ID.
     */
    public void createPayperiodAndTransaction() {
        // Both values are reset so a failed parse never leaves stale numbers from an earlier
        // attempt.
        bonus = 0.0;
        payAmount = 0.0;
        try {
            // An empty amount is sent as 0; an unparsable amount or bonus aborts before any dialog
            // or request.
            if (!((EditText) findViewById(R.id.amountInput)).getText().toString().isEmpty()) {
                payAmount = Double.parseDouble(((EditText) findViewById(R.id.amountInput)).getText().toString());
            }
            // The bonus is part of what the period earned, so it is sent with the payment.
            if (!bonusInput.getText().toString().isEmpty()) bonus = Double.parseDouble(bonusInput.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
            return;
        }

        nDialog = new ProgressDialog(this);
        nDialog.setMessage(getString(R.string.loading));
        nDialog.setTitle(getString(R.string.creating_payroll));
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();

        Bundle bundle = new Bundle();
        // Logs the event with an empty parameter bundle.
        mFirebaseAnalytics.logEvent("create_daily_payroll", bundle);
        String businessId = ApplicationState.getBusinessId();
        // The pay period carries the period dates, pay date, amount paid and the "daily" type.
        dihareeApi.addPayperiod(
                businessId,
                fromDateLocal.toString(Constants.dateBackendCalendarFormat),
                toDateLocal.toString(Constants.dateBackendCalendarFormat),
                payDateLocal.toString(Constants.dateBackendCalendarFormat),
                payAmount,
                "daily").enqueue(new Callback<Payperiod>() {
            @Override
            public void onResponse(Call<Payperiod> call, Response<Payperiod> response) {
                if (response.code() == 200) {
                    Payperiod payPeriod = response.body();
                    Log.d(TAG, "Created payperiod with id " + payPeriod.getId());
                    // The method's display label, lowercased, is sent as the paid-via value.
                    CreateTransaction(payPeriod.getId(), paymentMethod.getText().toString().toLowerCase());
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.payroll_not_approved), Toast.LENGTH_LONG).show();
                }
                // Dismisses right after queuing the transaction call, which runs in the background
                // and dismisses again when it ends.
                nDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Payperiod> call, Throwable t) {
                nDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.payroll_not_approved), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Records the payment against the new pay period; most amount fields are zero, with daily
     * salary, bonus, amount paid, notify flag and previous balance filled in.
     */
    private void CreateTransaction(String payPeriodId, String paidVia) {
        String businessId = ApplicationState.getBusinessId();

        dihareeApi.addTransaction(
                businessId,
                ApplicationState.getLoggedUserId(),
                receiverId,
                payPeriodId,
                paidVia,
                "paid",
                payrollTransactionDailyResponse.getDaily_salary(),
                0.0,
                bonus,
                0.0,
                0.0,
                0.0,
                0.0,
                0.0,
                Constants.simpleSalaryType,
                payAmount, 0.0, 0.0, 0.0, "[]",
                ApplicationState.getNotifyPayroll(),
                payrollTransactionDailyResponse.getPrevious_balance())
                .enqueue(new Callback<Transaction>() {
                    @Override
                    public void onResponse(Call<Transaction> call, Response<Transaction> response) {
                        if (response.code() == 200) {
                            Log.d(TAG, "Created transaction with id " + response.body().getTransactionId());
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.txn_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                        // Every outcome, including failure, goes through createTransactionsDone,
                        // so the screen closes either way.
                        createTransactionsDone(response.code() == 200);
                    }

                    @Override
                    public void onFailure(Call<Transaction> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), getString(R.string.txn_failed_try_again), Toast.LENGTH_SHORT).show();
                        createTransactionsDone(false);
                    }
                });
    }

    /**
     * Closes the screen; only on success is a result set, with the caller's list index.
     */
    private void createTransactionsDone(boolean success) {
        nDialog.dismiss();
        if (success) {
            Intent mIntent = new Intent();
            mIntent.putExtra("transactionAdapterIndex", adapterPosition);
            // A failed save finishes without this result, so the caller receives no index.
            setResult(Constants.CreateDailyEmployeePayroll, mIntent);
        }
        finish();
    }

    /**
     * Has the public (View) signature that a layout android:onClick handler requires; it closes
     * the screen without setting a result.
     */
    public void OnCancel(View view) {
        finish();
    }

    /**
     * The Up arrow enabled in onCreate closes the screen like Back, without a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes pay after every bonus edit; that rewrites the amount field and, through its
     * watcher, the balance line.
     */
    private class SalaryWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSalary();
        }
    }
}
