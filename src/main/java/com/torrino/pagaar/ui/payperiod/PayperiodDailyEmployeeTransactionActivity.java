package com.torrino.pagaar.ui.payperiod;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;


import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.employee.EmployeeWorkDaysResponse;
import com.torrino.pagaar.ui.payroll.EditPayrollDailyEmployeeActivity;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One daily or weekly payroll transaction, passed as the "transaction" extra. The work days and
 * overtime of its period are fetched, and the salary is work days times the daily rate plus
 * overtime; the bonus is paid on top of it. The payment can be edited through
 * EditPayrollDailyEmployeeActivity (not by an employee, who sees no balance either) and the payslip
 * PDF downloaded. The result always carries the transaction's "status" and
 * "employee_advance_diff", the change of the employee's balance made here.
 */
public class PayperiodDailyEmployeeTransactionActivity extends BaseActivity {

    private String TAG = PayperiodDailyEmployeeTransactionActivity.class.getSimpleName();
    private Transaction transaction;
    private double workDays = 0.0;
    private double overtimeSalary = 0.0;
    // Sum of payment changes saved from this screen; a raised payment raises the advance.
    private double advanceDiff = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payperiod_employee_transaction);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transaction = (Transaction) getIntent().getSerializableExtra("transaction");
        setTitle(transaction.getReceiverFullname());

        // The period is read from the transaction itself, as the edit screen does.
        Pair<String, String> dates = Payperiod.getFormattedPayperiod(transaction.getPayperiodFromDate(),
                transaction.getPayperiodToDate(), transaction.getPayperiodPayDate());
        ((TextView) findViewById(R.id.payperiodDate)).setText(dates.first);
        ((TextView) findViewById(R.id.payDate)).setText(dates.second);

        // Only the daily rows are used here.
        int[] monthlyRows = {R.id.absentDaysRow, R.id.regularPayRow, R.id.allAllowanceRow, R.id.eepfRow, R.id.eesiRow,
                R.id.erpfRow, R.id.eresiRow, R.id.totalEarningsRow, R.id.totalDeductionsRow};
        for (int row : monthlyRows) {
            findViewById(row).setVisibility(View.GONE);
        }

        findViewById(R.id.editPaymentButton).setOnClickListener(v -> {
            Intent editIntent = new Intent(this, EditPayrollDailyEmployeeActivity.class);
            editIntent.putExtra("transaction", transaction);
            // Without Done and Cancel the edit screen saves on Back and returns the amount.
            editIntent.putExtra("removeButtons", "removeButtons");
            startActivityForResult(editIntent, Constants.EditPayrollEmployeeDailyConstant);
        });
        findViewById(R.id.downloadPayslipButton).setOnClickListener(v -> {
            File file = new File(getExternalFilesDir(null), "Payslip_" + transaction.getTransactionId() + ".pdf");
            PayperiodHistoryActivity.downloadAndOpen(this,
                    RetrofitClient.getClient().create(DihareeApi.class).getTransactionPDF(transaction.getTransactionId()),
                    file, "application/pdf");
        });

        PayperiodEmployeeTransactionActivity.hideOwnerParts(this);

        showTransaction();
        PayperiodEmployeeTransactionActivity.setResultIntent(this, transaction, advanceDiff);
        getWorkDays();
    }

    private void getWorkDays() {
        Call<EmployeeWorkDaysResponse> call = RetrofitClient.getClient().create(DihareeApi.class)
                .getWorkDays(transaction.getReceiverId(), transaction.getPayperiodFromDate(), transaction.getPayperiodToDate());
        call.enqueue(new Callback<EmployeeWorkDaysResponse>() {
            @Override
            public void onResponse(Call<EmployeeWorkDaysResponse> call, Response<EmployeeWorkDaysResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    workDays = response.body().getWorking_days();
                    overtimeSalary = response.body().getOvertime_salary();
                    showTransaction();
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
     * For example, 6 work days at 500 a day plus 200 overtime make a salary of 3200; with a bonus
     * of 100, a payment of 3000 after a previous advance of 0 leaves dues of 300.
     */
    private void showTransaction() {
        ((TextView) findViewById(R.id.paymentMethod)).setText(transaction.getTransactionType() != null
                ? transaction.getTransactionType().toUpperCase() : "");
        ((TextView) findViewById(R.id.transactionStatus)).setText(transaction.getStatus() != null
                ? transaction.getStatus().toUpperCase() : "");

        double totalSalary = workDays * transaction.getRegularPay() + overtimeSalary;
        ((TextView) findViewById(R.id.workDaysValue)).setText(Util.getPrintableDouble(workDays));
        PayperiodEmployeeTransactionActivity.setAmount(this, R.id.dailySalaryValue, transaction.getRegularPay());
        PayperiodEmployeeTransactionActivity.setAmount(this, R.id.overtimeValue, overtimeSalary);
        PayperiodEmployeeTransactionActivity.setAmount(this, R.id.totalSalaryValue, totalSalary);
        PayperiodEmployeeTransactionActivity.setAmount(this, R.id.bonusValue, transaction.getBonus());
        PayperiodEmployeeTransactionActivity.setAmount(this, R.id.paymentValue, transaction.getTotalNetPay());

        PayperiodEmployeeTransactionActivity.showBalance(this, R.id.previousBalanceLabel, R.id.previousBalanceValue, transaction.getPreviousBalance(),
                R.string.advance_then, R.string.dues_label_then);
        PayperiodEmployeeTransactionActivity.showBalance(this, R.id.balanceAfterLabel, R.id.balanceAfterValue,
                transaction.getPreviousBalance() + transaction.getTotalNetPay() - totalSalary - transaction.getBonus(),
                R.string.advance, R.string.dues_label);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen sends the amount it saved as text under "amount_input".
        if (requestCode == Constants.EditPayrollEmployeeDailyConstant && resultCode == RESULT_OK && data != null) {
            try {
                double newPayment = Double.parseDouble(data.getStringExtra("amount_input"));
                advanceDiff += newPayment - transaction.getTotalNetPay();
                transaction.setTotalNetPay(newPayment);
                showTransaction();
                PayperiodEmployeeTransactionActivity.setResultIntent(this, transaction, advanceDiff);
            } catch (NumberFormatException | NullPointerException e) {
                Log.e(TAG, "Invalid amount from the edit screen");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
