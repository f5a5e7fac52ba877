/*
 * Shows one daily-wage employee's payroll transaction, passed in by the caller, and lets the user
 * confirm or change the amount paid. onCreate reads the transaction and its pay-period dates and
 * fills the screen. It then asks the server for the employee's work days and overtime over the
 * period, and updateSalary recomputes the totals from those figures and the daily rate. Changing
 * the to-date, or returning from the attendance screen with RESULT_OK, runs that query again.
 * Confirming with Done, going back, or pressing up sends the amount in the input field to the
 * server. Done and the server reply then close the screen.
 */
package com.torrino.pagaar.ui.payroll;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.employee.EmployeeAttendanceActivity;
import com.torrino.pagaar.ui.employee.EmployeeWorkDaysResponse;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPayrollDailyEmployeeActivity extends AppCompatActivity {
    /**
     * Daily rate, taken from the transaction's regular pay; updateSalary multiplies it by
     * workDays.
     */
    private double salary;
    private String TAG = this.getClass().getSimpleName();
    private DihareeApi dihareeApi;
    private Transaction trn;
    /**
     * Pay-period bounds, parsed in onCreate. The from and to dates set the range for the work-days
     * query and the attendance screen; the to-date can be changed with a picker.
     */
    private LocalDate toDateLocal;
    private LocalDate fromDateLocal;
    LocalDate payDateLocal;
    /**
     * Both are set only by a successful work-days response; until the first one arrives they hold
     * no value.
     */
    private Double workDays;
    private Double overtimeSalary;

    private class SalaryWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSalary();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the attendance screen with this request code, non-null data and
        // RESULT_OK triggers a new query, because attendance edits there can change days and
        // overtime; a cancelled or empty result leaves the figures as they were.
        if(requestCode == Constants.AttendanceCalendarCodeFromEmployeePayrollDaily) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    getWorkDays();
                }
            }
        }
    }

    /**
     * Total is workDays × daily rate + overtime: 22.5 days at 500 plus 300 overtime gives 11550.
     * The same figure goes to both the total-salary and total-net labels. The amount input field
     * is left alone, so the amount that gets submitted stays whatever was typed there or the
     * transaction's stored net pay.
     */
    private void updateSalary() {

        double updatedTotalSalary = (workDays * salary) + overtimeSalary;

        TextView workDaysTextView = findViewById(R.id.workDays);
        workDaysTextView.setText(Util.getPrintableDouble(workDays));

        TextView overtimeValueTextView = findViewById(R.id.overtimeValue);
        overtimeValueTextView.setText(Util.getPrintableDouble(overtimeSalary));

        TextView totalSalaryTextView = findViewById(R.id.totalSalary);
        totalSalaryTextView.setText(Util.getPrintableDouble(updatedTotalSalary));

        TextView totalNetAmountTextView = findViewById(R.id.totalNetAmount);
        totalNetAmountTextView.setText(Util.getPrintableDouble(updatedTotalSalary));
    }

    /**
     * Asynchronous query for the receiver over the current from..to range, in backend date format.
     * A 200 reply replaces both figures and redraws; any other reply or a failure only logs,
     * leaving the shown figures unchanged. Each to-date change sends a new call, and whichever
     * reply arrives last sets the figures.
     */
    private void getWorkDays() {
        Call<EmployeeWorkDaysResponse> call = dihareeApi.getWorkDays(trn.getReceiverId(), fromDateLocal.toString(Constants.dateBackendCalendarFormat), toDateLocal.toString(Constants.dateBackendCalendarFormat));
        call.enqueue(new Callback<EmployeeWorkDaysResponse>() {
            @Override
            public void onResponse(Call<EmployeeWorkDaysResponse> call, Response<EmployeeWorkDaysResponse> response) {
                if (response.code() == 200) {
                    workDays = response.body().getWorking_days();
                    overtimeSalary = response.body().getOvertime_salary();
                    Log.d(TAG, "Working days " + String.valueOf(workDays));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_payroll_employee_daily);
        // All five currency labels show the app-wide currency.
        TextView tempCurr1 = findViewById(R.id.textView69);
        tempCurr1.setText(com.torrino.ApplicationState.getCurrency());

        TextView tempCurr2 = findViewById(R.id.textView70);
        tempCurr2.setText(com.torrino.ApplicationState.getCurrency());


        TextView tempCurr3 = findViewById(R.id.textView71);
        tempCurr3.setText(com.torrino.ApplicationState.getCurrency());

        TextView tempCurr4 = findViewById(R.id.textView72);
        tempCurr4.setText(com.torrino.ApplicationState.getCurrency());

        TextView tempCurr5 = findViewById(R.id.textView75);
        tempCurr5.setText(com.torrino.ApplicationState.getCurrency());

        SalaryWatcher salaryWatcher = new SalaryWatcher();

        final String dailySalaryLabel = getString(R.string.daily_salary_format);

        final TextView fromDateTextView = findViewById(R.id.fromDate);
        final TextView toDateTextView = findViewById(R.id.toDate);
        final TextView payDateTextView = findViewById(R.id.payDate);

        final TextView name = findViewById(R.id.name);

        final TextView paymentHeader = findViewById(R.id.paymentMethod);

        final TextView previousDuesValue = findViewById(R.id.previousDues);


        final TextView dailySalary = findViewById(R.id.dailySalary);
        final TextView workDaysTextView = findViewById(R.id.workDays);
        final TextView overtimeValue = findViewById(R.id.overtimeValue);

        final EditText totalNetAmount = findViewById(R.id.amountInput);


        final TextView totalSalary = findViewById(R.id.totalSalary);

        // A caller can pass "removeButtons" to hide Done and Cancel; back and up, which also
        // submit, then remain as the ways out.
        Intent toDeleteIntent = getIntent();
        if (toDeleteIntent.getStringExtra("removeButtons").equals("removeButtons")) {
            findViewById(R.id.doneButton).setVisibility(View.GONE);
            findViewById(R.id.cancelButton).setVisibility(View.GONE);
        }

        TextView khataTextView = findViewById(R.id.khataText);
        khataTextView.setVisibility(View.GONE);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        // Every figure and date shown comes from this transaction; its three pay-period dates must
        // be "yyyy-MM-dd" strings for the parser below.
        trn = (Transaction) getIntent().getSerializableExtra("transaction");
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
        this.setTitle(trn.getReceiverFullname());
        paymentHeader.setText(trn.getTransactionType().toUpperCase());
        salary = trn.getRegularPay();
        toDateLocal = dtf.parseLocalDate(trn.getPayperiodToDate());
        fromDateLocal = dtf.parseLocalDate(trn.getPayperiodFromDate());
        payDateLocal = dtf.parseLocalDate(trn.getPayperiodPayDate());


        fromDateTextView.setText(fromDateLocal.toString(Constants.dateDisplayCalendarFormat) + " -");
        toDateTextView.setText(toDateLocal.toString(Constants.dateDisplayCalendarFormat));
        payDateTextView.setText(payDateLocal.toString(Constants.dateDisplayCalendarFormat));

        workDaysTextView.setText(Util.getPrintableDouble(workDays));
        overtimeValue.setText(Util.getPrintableDouble(overtimeSalary));

        // A balance of zero or more is shown as an advance in the money colour. A negative one is
        // shown as dues in red with the sign flipped, so -250 appears as 250.
        if (trn.getPreviousBalance() >= 0) {
            TextView previousDuesLabel = findViewById(R.id.previousDuesLabel);
            previousDuesLabel.setText(getString(R.string.advance_then));

            previousDuesValue.setText(com.torrino.Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(trn.getPreviousBalance()));
            previousDuesValue.setTextColor(ContextCompat.getColor(this, R.color.moneyColor));
        } else {
            TextView previousDuesLabel = findViewById(R.id.previousDuesLabel);
            previousDuesLabel.setText(getString(R.string.dues_label_then));

            previousDuesValue.setTextColor(ContextCompat.getColor(this, R.color.red));
            previousDuesValue.setText(com.torrino.Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(trn.getPreviousBalance() * -1));
        }


        // The total salary label starts at one day's rate until the work-days reply replaces it
        // through updateSalary. The amount input starts at the stored net pay.
        dailySalary.setText(String.format(dailySalaryLabel, com.torrino.ApplicationState.getCurrency(), salary));
        totalSalary.setText(Util.getPrintableDouble(trn.getRegularPay()));
        totalNetAmount.setText(Util.getPrintableDouble(trn.getTotalNetPay()));
        LayoutInflater inflater = getLayoutInflater();
        // The checkbox is inflated once here and reused as the title of every confirm dialog. Its
        // listener writes straight to the app-wide notify flag, which is reset to true each time
        // this screen is created and read when the update is sent.
        View checkbox = inflater.inflate(R.layout.checkbox, null);
        CheckBox checkBox = checkbox.findViewById(R.id.notifyPayroll);
        com.torrino.ApplicationState.setNotifyPayroll(true);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                com.torrino.ApplicationState.setNotifyPayroll(isChecked);
            }
        });

        // First query, over the period stored in the transaction.
        getWorkDays();
        // DatePickerDialog months count from zero and Joda months from one, hence the -1 going in
        // and the +1 coming out: March is 3 in Joda and 2 in the dialog. A new to-date changes the
        // queried range, so the work days are fetched again.
        toDateTextView.setOnClickListener(view -> {
            int year = toDateLocal.getYear();
            int month = toDateLocal.getMonthOfYear() - 1;
            int day = toDateLocal.getDayOfMonth();

            DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), R.style.DateTheme, (datePicker, year1, monthOfYear, dayOfMonth) -> {
                toDateLocal = new LocalDate(year1, monthOfYear + 1, dayOfMonth);
                toDateTextView.setText(toDateLocal.toString( Constants.dateDisplayCalendarFormat));
                getWorkDays();
            }, year, month, day);

            datePickerDialog.show();

        });

        // The pay date changes only what is shown here; choosing one runs no query, and
        // updateTransaction does not send it.
        payDateTextView.setOnClickListener(view -> {
            int year1 = payDateLocal.getYear();
            int month1 = payDateLocal.getMonthOfYear() - 1;
            int day1 = payDateLocal.getDayOfMonth();

            DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), R.style.DateTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    payDateLocal = new LocalDate(year, month + 1, day);
                    payDateTextView.setText(payDateLocal.toString(com.torrino.Constants.dateDisplayCalendarFormat));
                }
            }, year1, month1, day1);

            datePickerDialog.show();

        });

        ImageButton imageButton = findViewById(R.id.imageView12);
        // The attendance screen gets the range in backend format plus the employee's details; the
        // request code lets onActivityResult recognise its result and query again.
        imageButton.setOnClickListener(view -> {
            Intent intent1 = new Intent(EditPayrollDailyEmployeeActivity.this, EmployeeAttendanceActivity.class);
            intent1.putExtra("attendance_date_from_payroll", fromDateLocal.toString(Constants.dateBackendCalendarFormat));
            intent1.putExtra("attendance_date_to_payroll", toDateLocal.toString(Constants.dateBackendCalendarFormat));
            intent1.putExtra("employee_joining_date", trn.getReceiverJoiningDate());
            intent1.putExtra("receiver_name", trn.getReceiverFullname());
            intent1.putExtra("receiver_id", trn.getReceiverId());
            intent1.putExtra("triggeredFrom", "PAYROLL_DAILY");
            startActivityForResult(intent1, Constants.AttendanceCalendarCodeFromEmployeePayrollDaily);
        });


        final Button doneButton = findViewById(R.id.doneButton);
        doneButton.setOnClickListener(view -> {
            // Yes submits the input amount; No only closes the dialog.
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(view.getContext());
            mAlertDialog.setTitle(R.string.approve_payroll_alert_title);
            // The title view is reused, so it leaves the dialog that showed it before.
            if (checkbox.getParent() != null) ((ViewGroup) checkbox.getParent()).removeView(checkbox);
            mAlertDialog.setCustomTitle(checkbox);
            mAlertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
                // The amount sent is whatever the input field holds when confirmed, not the
                // computed total; a field holding no number sends nothing.
                try {
                    updateTransaction(Double.parseDouble(totalNetAmount.getText().toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(this, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
                }
            });
            mAlertDialog.setNegativeButton(R.string.no, null);
            mAlertDialog.show();

        });
    }

    /**
     * Sends the amount with the notify flag as it stands at call time. Any reply, 200 or not,
     * closes the screen; a non-200 reply or a failure shows a retry toast first, and on 200 the
     * returned id is only logged.
     */
    private void updateTransaction(final Double amount) {
        Call<Transaction> call = dihareeApi.updatePayrollTransactionPayment(trn.getTransactionId(), amount, com.torrino.ApplicationState.getNotifyPayroll());
        call.enqueue(new Callback<Transaction>() {
            @Override
            public void onResponse(Call<Transaction> call, Response<Transaction> response) {
                if (response.code() == 200) {
                    Log.d(TAG, "Updated transaction id " + response.body().getTransactionId());
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.txn_failed_try_again), Toast.LENGTH_SHORT).show();
                }
                updateTransactionsDone(true);
            }

            @Override
            public void onFailure(Call<Transaction> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.txn_failed_try_again), Toast.LENGTH_SHORT).show();
                updateTransactionsDone(false);
            }
        });
    }

    /**
     * The flag is ignored; both outcomes close the screen.
     */
    private void updateTransactionsDone(boolean success) {
        finish();
    }

    //FINISH ACTIVITY
    public void OnCancel(View v) {
        // Closes without submitting anything and without setting a result.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result extras carry the texts on screen: total_salary, work_days and overtime_salary
        // as CharSequence, and amount_input as a String.
        TextView workDaysTextView = findViewById(R.id.workDays);

        TextView overtimeValueTextView = findViewById(R.id.overtimeValue);

        final EditText totalAmountTextView = findViewById(R.id.amountInput);

        TextView totalSalaryTextView = findViewById(R.id.totalSalary);

        Intent intent1 = new Intent();
        intent1.putExtra("total_salary", totalSalaryTextView.getText());
        intent1.putExtra("amount_input", totalAmountTextView.getText().toString());
        intent1.putExtra("work_days", workDaysTextView.getText());
        intent1.putExtra("overtime_salary", overtimeValueTextView.getText());
        // Going back also submits the input amount, the same as confirming with Done. A field
        // holding no number submits nothing, and the caller keeps the payment it had.
        try {
            updateTransaction(Double.parseDouble(totalAmountTextView.getText().toString()));
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
        }
        // The result has to be set before super.onBackPressed finishes the activity; a result set
        // after finishing would not reach the caller.
        setResult(RESULT_OK, intent1);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled in onCreate, goes through onBackPressed, so it submits and returns
        // the same result as back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
