/*
 * Shows one employee's pay for a pay period and lets the user set a bonus and a payment, then
 * hands the result back to the caller. onCreate reads a Transaction and the period dates from the
 * launching intent and copies its sub-fields into a map. It binds the views and lays out either
 * the simple or the detailed salary rows, then calls updateSalary, which scales regular pay and
 * each sub-field by an attendance ratio and writes the totals and netPayable. Text watchers
 * recompute pay when the bonus changes and the balance line when the payment changes. Back, home
 * and Done all go through setIntentAndResult.
 */
package com.torrino.pagaar.ui.payroll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.model.TransactionSubField;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.employee.EmployeeAbsentDaysResponse;
import com.torrino.pagaar.ui.employee.EmployeeAttendanceActivity;

import java.util.HashMap;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields shared by onCreate, the watchers and the network callbacks, so
 * updateSalary can be rerun at any time after onCreate has filled them.
 */
public class CreatePayrollEmployeeActivity extends BaseActivity {

    private String TAG = CreatePayrollEmployeeActivity.class.getSimpleName();
    private TextView basicSalaryValue, allAllowanceValue, absentDaysText, eepfValue, eesiValue, totalSalaryValue, totalNetPayValue;
    private TextView eresiValue, erpfValue, khataText, overtimeValueText;
    private TextInputLayout bonusInput, paymentInput;
    private TextInputEditText bonusInputEditText, paymentInputEditText;
    private String fromDate, toDate, payDate;
    double netPayable;
    /**
     * The earnings, deductions and employer totals are written only by the detailed branch of
     * updateSalary and stay 0.0 for the simple salary type.
     */
    double total_earnings = 0.0, total_deductions = 0.0, total_employer_contributions = 0.0, total_net_pay = 0.0;
    double overtimeSalary = 0.0;
    /**
     * deltaDays comes from getDelayDays and is added to both absent and total days, so it shifts
     * the ratio without changing its 0 to 1 range when absentDays is at most totalDays.
     */
    float absentDays, totalDays, deltaDays, absentRatio;
    /**
     * Maps a sub-field type to its monthly value. It is built once from the transaction, and a
     * missing key means that row is hidden and counts as zero.
     */
    private HashMap<String, Double> transaction_subfield_map;
    private DihareeApi dihareeApi;
    Transaction transaction;
    private String receiverID;
    /**
     * isEditTransaction stays false unless the intent came from the edit flow. When true, the
     * balance line is hidden and Done also sends the payment to the server.
     */
    private boolean isEditTransaction, isSimpleSalaryType;
    private boolean showSalaryDetail = false, showEmployerContribution = false;

    /**
     * Recomputes every pay figure from absentDays, the transaction and the bonus field. Example: 3
     * absent days, deltaDays 0, 30 total days gives a ratio of 1 - 3/30 = 0.9, and a regular pay
     * of 10000 becomes a basic salary of 9000. With deltaDays 2 the ratio is 1 - 5/32 = 0.84375.
     * findViews and readIntentAndTransactionValues must have run first.
     */
    private void updateSalary(boolean setPayment) {
        Log.d(TAG, "Absent Days: " + absentDays + " Total Days: " + totalDays);
        // The ratio is recomputed here because getAbsentDays may have replaced absentDays since it
        // was first computed at startup.
        absentRatio = 1 - ((absentDays + deltaDays) / (totalDays + deltaDays));
        absentDaysText.setText(String.valueOf(absentDays));
        // Overtime is read back from the transaction, which getAbsentDays updates before calling
        // this method, so a refetched value is picked up.
        overtimeSalary = transaction.getOvertimeSalary();
        overtimeValueText.setText(String.valueOf(overtimeSalary));

        double basic_salary = absentRatio * transaction.getRegularPay();
        // Overtime is added unscaled, and the bonus goes only into netPayable, not into the shown
        // total salary.
        double total_salary = (absentRatio * transaction.getRegularPay()) + overtimeSalary;
        double bonus = 0;

        // An empty or unparsable bonus, such as a lone "-" while typing, is logged and counted as
        // zero, so the screen keeps updating instead of failing.
        if (!bonusInputEditText.getText().toString().isEmpty()) {
            try {
                bonus = Double.parseDouble(bonusInputEditText.getText().toString());
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid bonus value");
            }
        }
        // The simple type shows only the total and net pay, with no sub-field breakdown.
        if (isSimpleSalaryType) {
            totalSalaryValue.setText(Util.getPrintableDouble(total_salary));
            netPayable = total_salary + bonus;
        } else {
            basicSalaryValue.setText(Util.getPrintableDouble(basic_salary));

            double allAllowance = 0.0;
            double eepf = 0.0;
            double eesi = 0.0;
            double erpf = 0.0;
            double eresi = 0.0;

            // When a key is absent its amount stays 0.0 and its row, hidden in onCreate, is not
            // written.
            if (transaction_subfield_map.containsKey("all_allowance")) {
                allAllowance = absentRatio * transaction_subfield_map.get("all_allowance");
                allAllowanceValue.setText(Util.getPrintableDouble(allAllowance));
            }

            if (transaction_subfield_map.containsKey("eepf")) {
                eepf = absentRatio * transaction_subfield_map.get("eepf");
                eepfValue.setText(Util.getPrintableDouble(eepf));
            }

            // Either key name is accepted. When both are present, "eeesi" wins over "eesi".
            if (transaction_subfield_map.containsKey("eeesi") || transaction_subfield_map.containsKey("eesi")) {

                double ee_esi = transaction_subfield_map.containsKey("eeesi") ? transaction_subfield_map.get("eeesi")
                        : transaction_subfield_map.get("eesi");
                eesi = absentRatio * ee_esi;
                eesiValue.setText(Util.getPrintableDouble(eesi));
            }

            if (transaction_subfield_map.containsKey("erpf")) {
                erpf = absentRatio * transaction_subfield_map.get("erpf");
                erpfValue.setText(Util.getPrintableDouble(erpf));
            }

            if (transaction_subfield_map.containsKey("eresi")) {
                eresi = absentRatio * transaction_subfield_map.get("eresi");
                eresiValue.setText(Util.getPrintableDouble(eresi));
            }
            // Example: basic 9000 plus allowance 900 makes earnings 9900. An eepf of 1000 scaled
            // by 0.9 makes deductions 900, and overtime of 500 then gives a total salary of 9500.
            total_earnings = basic_salary + allAllowance;
            total_deductions = eepf + eesi;
            total_salary = total_earnings - total_deductions + overtimeSalary;
            // Employer contributions are only displayed and never taken from the total salary or
            // the net pay.
            total_employer_contributions = erpf + eresi;
            netPayable = total_salary + bonus;
            totalSalaryValue.setText(Util.getPrintableDouble(total_salary));
            ((TextView) findViewById(R.id.totalEarningsValue)).setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(total_earnings));
            ((TextView) findViewById(R.id.totalDeductionsValue)).setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(total_deductions));
            ((TextView) findViewById(R.id.totalEmployerContributionValue)).setText(Util.getPrintableDouble(total_employer_contributions));
        }
        totalNetPayValue.setText(Util.getPrintableDouble(netPayable));
        // onCreate passes false so the stored payment is kept, the bonus watcher passes true, and
        // a refetch passes true only when not editing. Writing the payment field fires its
        // watcher, which refreshes the balance line.
        if (setPayment) {
            paymentInputEditText.setText(Util.getPrintableDouble(netPayable));
        }
    }

    /**
     * Asks the server for absent days and overtime for this receiver and date range. Retrofit on
     * Android delivers the callback on the main thread, so it can touch views directly.
     */
    private void getAbsentDays() {

        Call<EmployeeAbsentDaysResponse> call = dihareeApi.getAbsentDays(receiverID, fromDate, toDate);

        call.enqueue(new Callback<EmployeeAbsentDaysResponse>() {
            @Override
            public void onResponse(Call<EmployeeAbsentDaysResponse> call, Response<EmployeeAbsentDaysResponse> response) {
                if (response.code() == 200) {
                    // The new values go into both the fields and the transaction, because
                    // updateSalary rereads overtime from the transaction.
                    absentDays = response.body().getAbsent_days();
                    overtimeSalary = response.body().getOvertime_salary();
                    Log.d(TAG, "Working days " + absentDays);
                    transaction.setAbsentDays(absentDays);
                    transaction.setOvertimeSalary(overtimeSalary);
                    // In edit mode the payment field keeps its current amount instead of being
                    // reset to the new net pay.
                    updateSalary(!isEditTransaction);
                } else {
                    // On a non-200 reply or a network failure nothing is changed, so the screen
                    // keeps the old attendance figures.
                    Log.e(TAG, "Error getting work days.");
                }
            }

            @Override
            public void onFailure(Call<EmployeeAbsentDaysResponse> call, Throwable t) {
                Log.e(TAG, "Error getting work days.");
            }
        });
    }

    /**
     * Shows the running balance after this payment: previous balance + payment - net pay. Example:
     * a previous balance of -200, net 9500 and payment 9000 give -700, shown as pending dues of
     * 700. A previous balance of 100 with payment equal to net stays an advance of 100.
     */
    private void updateKhataText(double paymentValue) {
        // In edit mode the balance line is hidden, so nothing is computed.
        if (isEditTransaction) {
            return;
        }
        double effectiveBalance = transaction.getPreviousBalance() + (paymentValue - netPayable);
        String khataType = getString(R.string.advance);
        // A balance of exactly zero is labelled as pending dues, and a negative balance is negated
        // so a positive amount is shown.
        if (effectiveBalance <= 0) {
            khataType = getString(R.string.pending_dues);
            effectiveBalance = effectiveBalance * -1;
        }
        String khataFormat = getString(R.string.khata_text);
        // The format string receives the label, the currency and the amount, in that order.
        khataText.setText(String.format(khataFormat, khataType, ApplicationState.getCurrency(), Math.abs(effectiveBalance)));
    }

    /**
     * Binds the view fields that updateSalary and the watchers write to. It must run before the
     * first updateSalary call in onCreate.
     */
    private void findViews() {

        basicSalaryValue = findViewById(R.id.regularPayValue);
        totalSalaryValue = findViewById(R.id.totalSalaryValue);
        allAllowanceValue = findViewById(R.id.allAllowanceValue);
        absentDaysText = findViewById(R.id.absentDays);
        eepfValue = findViewById(R.id.eepfValue);
        eesiValue = findViewById(R.id.eesiValue);
        erpfValue = findViewById(R.id.erpfValue);
        eresiValue = findViewById(R.id.eresiValue);
        totalNetPayValue = findViewById(R.id.totalNetPayValue);
        khataText = findViewById(R.id.khataText);
        overtimeValueText = findViewById(R.id.overtimeValue);

        // The TextInputLayout wrappers are kept apart from their edit texts. Only the edit texts
        // are read or written in this screen.
        bonusInput = findViewById(R.id.bonusValue);
        paymentInput = findViewById(R.id.amountInput);
        bonusInputEditText = findViewById(R.id.bonusInputEditText);
        paymentInputEditText = findViewById(R.id.paymentInputEditText);
    }

    /**
     * Loads the transaction and the period dates from the intent extras and derives the receiver,
     * the salary type, the day counts and the sub-field map. Everything later in onCreate depends
     * on these fields.
     */
    private void readIntentAndTransactionValues() {
        // Get the intent and set the data from there.
        Intent intent = getIntent();
        transaction = (Transaction) intent.getSerializableExtra("transaction");
        fromDate = intent.getStringExtra("payperiodFromDate");
        toDate = intent.getStringExtra("payperiodToDate");
        payDate = intent.getStringExtra("payperiodPayDate");
        if (transaction == null || fromDate == null || toDate == null || payDate == null) {
            Log.e(TAG, "Error getting data from intent");
        }
        receiverID = transaction.getReceiverId();
        // The salary type chooses between the simple and detailed layouts and the two branches of
        // updateSalary.
        isSimpleSalaryType = (transaction.getSalaryType().equals(Constants.simpleSalaryType));

        absentDays = transaction.getAbsentDays();
        totalDays = transaction.getTotalDays();
        deltaDays = transaction.getDelayDays();
        // This uses the same formula as updateSalary, so both agree until absentDays is refetched.
        absentRatio = 1 - ((absentDays + deltaDays) / (totalDays + deltaDays));

        transaction_subfield_map = new HashMap<>();

        // A null list leaves the map empty, so the detailed view shows only basic pay. A repeated
        // type keeps the last value.
        if (transaction.getTransactionSubFieldList() != null) {
            for (TransactionSubField transactionSubField : transaction.getTransactionSubFieldList()) {
                transaction_subfield_map.put(transactionSubField.getType(), transactionSubField.getValue());
            }
        }

        // has this intent come from edit transaction flow.
        String triggeredFrom = intent.getStringExtra("triggeredFrom");
        // Only this exact caller name switches on edit mode.
        if (triggeredFrom != null && triggeredFrom.equals("PayperiodEmployeeTransactionActivity")) {
            isEditTransaction = true;
        }

    }

    /**
     * Sets up the layout and the currency labels, then reads the intent and binds views. It fills
     * the header, builds the salary rows, prefills the inputs and only then attaches the watchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_payroll_employee);

        ((TextView) findViewById(R.id.textView16)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView24)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView25)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView28)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView31)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView33)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView81)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView82)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView28)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView79)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.textView86)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.ersiCurrency)).setText(ApplicationState.getCurrency());
        ((TextView) findViewById(R.id.erpfCurrency)).setText(ApplicationState.getCurrency());
        // The up arrow is routed through onOptionsItemSelected to onBackPressed, so it saves the
        // result the same way.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);

        // The intent must be read before the lines below use the transaction, and views must be
        // bound before updateSalary runs.
        readIntentAndTransactionValues();
        findViews();
        String receiverFullname = transaction.getReceiverFullname();
        String paymentMethod = transaction.getTransactionType();

        setTitle(receiverFullname);
        ((TextView) findViewById(R.id.paymentMethod)).setText(paymentMethod.toUpperCase());

        ((TextView) findViewById(R.id.previous_dues)).setText(Constants.getCurrencySymbol() +
                " " + Util.getPrintableDouble(transaction.getPreviousBalance()));
        TextView previousDues = findViewById(R.id.previous_dues);
        // A zero or positive previous balance is shown as an advance in the money colour. A
        // negative one is shown as dues in red. Here zero counts as an advance, unlike in
        // updateKhataText.
        if (transaction.getPreviousBalance() >= 0.0) {
            if (isEditTransaction) {
                ((TextView) findViewById(R.id.previousDuesLabel)).setText(getString(R.string.advance_then));
            } else {
                ((TextView) findViewById(R.id.previousDuesLabel)).setText(getString(R.string.advance));
            }
            previousDues.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(transaction.getPreviousBalance()));
            previousDues.setTextColor(ContextCompat.getColor(this, R.color.moneyColor));
        } else {
            if (isEditTransaction) {
                ((TextView) findViewById(R.id.previousDuesLabel)).setText(getString(R.string.dues_label_then));
            } else {
                ((TextView) findViewById(R.id.previousDuesLabel)).setText(getString(R.string.dues_label));
            }
            previousDues.setTextColor(ContextCompat.getColor(this, R.color.red));
            // The balance is negated so dues appear as a positive figure, for example -250 is
            // shown as 250.
            previousDues.setText(Constants.getCurrencySymbol() + " "
                    + Util.getPrintableDouble(transaction.getPreviousBalance() * -1));
        }
        // The pair holds the formatted period text first and the pay date second.
        Pair<String, String> dateStrings = Payperiod.getFormattedPayperiod(fromDate, toDate, payDate);
        ((TextView) findViewById(R.id.payperiodDate)).setText(dateStrings.first);
        ((TextView) findViewById(R.id.payDate)).setText(dateStrings.second);
        // Initial Setup
        findViewById(R.id.salaryDetailsLayout).setVisibility(View.GONE);
        // The same format is used for every monthly figure, filled with the currency and an
        // amount.
        final String salaryFormat = getString(R.string.monthly_salary_format);
        // Simple salaries have no breakdown, so the detail toggle and the employer section are
        // hidden and only the monthly salary line is shown.
        if (isSimpleSalaryType) {
            findViewById(R.id.showSalaryDetails).setVisibility(View.GONE);
            findViewById(R.id.employerContributionLayout).setVisibility(View.GONE);
            findViewById(R.id.monthlySalaryText).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.monthlySalaryText)).setText(String.format(salaryFormat,
                    ApplicationState.getCurrency(), transaction.getRegularPay()));
        } else {
            findViewById(R.id.monthlySalaryText).setVisibility(View.GONE);
            findViewById(R.id.employerContributionLayout).setVisibility(View.VISIBLE);
            // The employer rows start hidden and appear only through the employer contributions
            // toggle.
            findViewById(R.id.erpfRowLayout).setVisibility(View.GONE);
            findViewById(R.id.eresiRowLayout).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.basicSalaryMonthly)).setText(String.format(salaryFormat,
                    ApplicationState.getCurrency(), transaction.getRegularPay()));
            // Rows for missing sub-fields are hidden here, since updateSalary never writes to
            // them.
            if (!transaction_subfield_map.containsKey("all_allowance")) {
                findViewById(R.id.allAllowanceRowLayout).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.allAllowanceMonthly)).setText(String.format(salaryFormat,
                        ApplicationState.getCurrency(), transaction_subfield_map.get("all_allowance")));
            }
            if (!transaction_subfield_map.containsKey("eepf")) {
                findViewById(R.id.eepfRowLayout).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.eepfMonthly)).setText(String.format(salaryFormat,
                        ApplicationState.getCurrency(), transaction_subfield_map.get("eepf")));
            }
            if (!transaction_subfield_map.containsKey("eeesi") && !transaction_subfield_map.containsKey("eesi")) {
                findViewById(R.id.eesiRowLayout).setVisibility(View.GONE);
            } else {
                double ee_esi = transaction_subfield_map.containsKey("eeesi") ? transaction_subfield_map.get("eeesi")
                        : transaction_subfield_map.get("eesi");
                ((TextView) findViewById(R.id.eesiMonthly)).setText(String.format(salaryFormat,
                        ApplicationState.getCurrency(), ee_esi));
            }

            if (transaction_subfield_map.containsKey("erpf")) {
                ((TextView) findViewById(R.id.erpfMonthly)).setText(String.format(salaryFormat,
                        ApplicationState.getCurrency(), transaction_subfield_map.get("erpf")));
            }
            if (transaction_subfield_map.containsKey("eresi")) {
                ((TextView) findViewById(R.id.eresiMonthly)).setText(String.format(salaryFormat,
                        ApplicationState.getCurrency(), transaction_subfield_map.get("eresi")));
            }
            // Each click flips showSalaryDetail and shows or hides the breakdown, switching the
            // link text to match.
            findViewById(R.id.showSalaryDetails).setOnClickListener(v -> {
                showSalaryDetail = !showSalaryDetail;
                if (showSalaryDetail) {
                    findViewById(R.id.salaryDetailsLayout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.showSalaryDetails)).setText("(Hide Details)");
                } else {
                    findViewById(R.id.salaryDetailsLayout).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.showSalaryDetails)).setText("(Show Details)");
                }
            });
            findViewById(R.id.showEmployerContributions).setOnClickListener(v -> {
                showEmployerContribution = !showEmployerContribution;
                if (showEmployerContribution) {
                    // Opening the section shows only the employer rows whose key exists, while
                    // closing it hides both rows.
                    if (transaction_subfield_map.containsKey("erpf")) {
                        findViewById(R.id.erpfRowLayout).setVisibility(View.VISIBLE);
                    }
                    if (transaction_subfield_map.containsKey("eresi")) {
                        findViewById(R.id.eresiRowLayout).setVisibility(View.VISIBLE);
                    }
                    ((TextView) findViewById(R.id.showEmployerContributions)).setText("(Hide Details)");
                } else {
                    findViewById(R.id.erpfRowLayout).setVisibility(View.GONE);
                    findViewById(R.id.eresiRowLayout).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.showEmployerContributions)).setText("(Show Details)");
                }
            });
        }
        ImageButton absentCalendarButton = findViewById(R.id.absentCalendarButton);
        // Opens the attendance screen for this receiver and pay period. Its result comes back
        // through onActivityResult.
        absentCalendarButton.setOnClickListener(view -> {
            Intent dateIntent = new Intent(getApplicationContext(), EmployeeAttendanceActivity.class);
            dateIntent.putExtra("attendance_date_from_payroll", fromDate);
            dateIntent.putExtra("attendance_date_to_payroll", toDate);
            dateIntent.putExtra("receiver_name", receiverFullname);
            dateIntent.putExtra("receiver_id", receiverID);
            dateIntent.putExtra("employee_joining_date", transaction.getReceiverJoiningDate());
            dateIntent.putExtra("triggeredFrom", "PAYROLL");
            Log.d("DATE_CHECK", "onCreate: from date is " + fromDate);
            Log.d("DATE_CHECK", "onCreate: to date is " + toDate);
            // The request code must match the check in onActivityResult, or the refetch will not
            // run.
            startActivityForResult(dateIntent, Constants.AttendanceCalendarCodeFromEmployeePayroll);
        });

        // The inputs are prefilled before any watcher is attached, so these writes trigger no
        // recomputation. updateSalary(false) then keeps the stored payment.
        bonusInputEditText.setText(Util.getPrintableDouble(transaction.getBonus()));
        paymentInputEditText.setText(Util.getPrintableDouble(transaction.getTotalNetPay()));
        updateSalary(false);
        if (isEditTransaction) {
            findViewById(R.id.khataText).setVisibility(View.GONE);
        } else {
            // The first balance uses netPayable as the payment, so it starts equal to the previous
            // balance.
            updateKhataText(netPayable);
        }

        // Bonus edits go through SalaryWatcher, while payment edits only refresh the balance line.
        TextWatcher salaryWatcher = new SalaryWatcher();
        bonusInputEditText.addTextChangedListener(salaryWatcher);
        paymentInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int j, int k) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int j, int k) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty or invalid payment counts as zero, so clearing the field shows previous
                // balance minus net pay.
                double paymentValue;
                try {
                    paymentValue = Double.parseDouble(editable.toString());
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid amount");
                    paymentValue = 0;
                }
                updateKhataText(paymentValue);
            }
        });
    }

    /**
     * A back press tries to return the result first. If parsing fails, setIntentAndResult only
     * shows a toast and the back press still goes ahead.
     */
    @Override
    public void onBackPressed() {
        setIntentAndResult();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data triggers a refetch. The returned data itself is not
        // read, since the counts come from the server.
        if (requestCode == Constants.AttendanceCalendarCodeFromEmployeePayroll) {
            if (data != null) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getAbsentDays();
                        break;
                }
            }
        }
    }

    /**
     * Done builds and returns the result through the same path as back.
     */
    public void onClickDone(View view) {
        setIntentAndResult();
    }

    /**
     * Returns the receiver, absent days, overtime, bonus and payment as extras with RESULT_OK and
     * closes the screen. An empty or invalid bonus or payment shows a toast and returns early,
     * with no result set and the screen left open.
     */
    private void setIntentAndResult() {
        Intent intent = new Intent();
        intent.putExtra("receiver_id", receiverID);
        intent.putExtra("absent_days", absentDays);
        intent.putExtra("overtime_salary", overtimeSalary);
        double bonusValue, paymentValue;
        try {
            bonusValue = Double.parseDouble(bonusInputEditText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            paymentValue = Double.parseDouble(paymentInputEditText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
            return;
        }
        // In edit mode the payment is also sent to the server. The call is asynchronous, and
        // finish below does not wait for it.
        if (isEditTransaction) {
            updateTransaction(paymentValue);
        }
        intent.putExtra("bonus", bonusValue);
        intent.putExtra("total_net_pay", paymentValue);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Sends the new payment amount for this transaction along with the notify setting. A non-200
     * reply or a failure shows a retry toast through the application context, which outlives this
     * screen.
     */
    private void updateTransaction(Double amount) {
        Call<Transaction> call = dihareeApi.updatePayrollTransactionPayment(transaction.getTransactionId(),
                amount, ApplicationState.getNotifyPayroll());

        call.enqueue(new Callback<Transaction>() {
            @Override
            public void onResponse(Call<Transaction> call, Response<Transaction> response) {
                if (response.code() == 200) {
                    Log.d(TAG, "Updated transaction id " + response.body().getTransactionId());
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.txn_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Transaction> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.txn_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cancel closes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    public void onClickCancel(View view) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow reuses onBackPressed, so it returns the same result as a back press.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Recomputes pay after each bonus change with setPayment true. Writing the payment field in
     * turn fires the payment watcher, which refreshes the balance line.
     */
    private class SalaryWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int j, int k) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int j, int k) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSalary(true);
        }
    }
}
