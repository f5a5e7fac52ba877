/*
 * Renders the payslip of a monthly payroll transaction and relays payment edits back to the
 * caller. It also supplies static helpers that PayperiodDailyEmployeeTransactionActivity reuses
 * for amounts, balances, the employee-only restrictions and the result. onCreate reads the
 * transaction and its period dates from the intent, indexes the transaction's sub-fields by type,
 * wires the two buttons and renders once. showTransaction is the one place that fills the
 * breakdown, so it runs again whenever the payment changes. The activity result is set before any
 * user action and rewritten after each saved edit, so backing out at any point returns the latest
 * status and balance change.
 */
package com.torrino.pagaar.ui.payperiod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.model.TransactionSubField;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.payroll.CreatePayrollEmployeeActivity;

import java.io.File;
import java.util.HashMap;

/**
 * Payslip of one monthly transaction, passed as the "transaction" extra with the period's dates.
 * It shows the salary prorated by attendance, the payment and the balance before and after. The
 * payment can be edited through CreatePayrollEmployeeActivity and the payslip PDF downloaded,
 * except with "isPreview", which makes the screen read-only; an employee sees neither the edit nor
 * the balances. The result always carries the transaction's "status" and "employee_advance_diff",
 * the change of the employee's balance made here.
 */
public class PayperiodEmployeeTransactionActivity extends BaseActivity {

    private Transaction transaction;
    /**
     * Kept from the intent so the edit screen receives this same period, not one read from the
     * transaction.
     */
    private String fromDate, toDate, payDate;
    /**
     * Sub-field values by type; when a type appears twice, the one later in the list wins.
     */
    private HashMap<String, Double> transactionSubfieldMap = new HashMap<>();
    // Sum of payment changes saved from this screen; a raised payment raises the advance.
    private double advanceDiff = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payperiod_employee_transaction);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        transaction = (Transaction) intent.getSerializableExtra("transaction");
        // The period dates come from the extras here, unlike the daily screen, which reads them
        // from the transaction.
        fromDate = intent.getStringExtra("payperiodFromDate");
        toDate = intent.getStringExtra("payperiodToDate");
        payDate = intent.getStringExtra("payperiodPayDate");
        // Defaults to false, so callers that omit the extra get the editable screen.
        boolean isPreview = intent.getBooleanExtra("isPreview", false);

        if (transaction.getTransactionSubFieldList() != null) {
            for (TransactionSubField subField : transaction.getTransactionSubFieldList()) {
                transactionSubfieldMap.put(subField.getType(), subField.getValue());
            }
        }

        setTitle(transaction.getReceiverFullname());
        Pair<String, String> dates = Payperiod.getFormattedPayperiod(fromDate, toDate, payDate);
        ((TextView) findViewById(R.id.payperiodDate)).setText(dates.first);
        ((TextView) findViewById(R.id.payDate)).setText(dates.second);

        // Only the monthly rows are used here.
        findViewById(R.id.workDaysRow).setVisibility(View.GONE);
        findViewById(R.id.dailySalaryRow).setVisibility(View.GONE);

        findViewById(R.id.editPaymentButton).setOnClickListener(v -> {
            Intent editIntent = new Intent(this, CreatePayrollEmployeeActivity.class);
            editIntent.putExtra("transaction", transaction);
            editIntent.putExtra("payperiodFromDate", fromDate);
            editIntent.putExtra("payperiodToDate", toDate);
            editIntent.putExtra("payperiodPayDate", payDate);
            // Tells the edit screen which screen opened it.
            editIntent.putExtra("triggeredFrom", "PayperiodEmployeeTransactionActivity");
            startActivityForResult(editIntent, Constants.EditPayrollEmployeeConstant);
        });
        findViewById(R.id.downloadPayslipButton).setOnClickListener(v -> {
            File file = new File(getExternalFilesDir(null), "Payslip_" + transaction.getTransactionId() + ".pdf");
            PayperiodHistoryActivity.downloadAndOpen(this,
                    RetrofitClient.getClient().create(DihareeApi.class).getTransactionPDF(transaction.getTransactionId()),
                    file, "application/pdf");
        });
        // Preview hides both buttons; for an employee, hideOwnerParts hides the edit button in
        // either case.
        if (isPreview) {
            findViewById(R.id.editPaymentButton).setVisibility(View.GONE);
            findViewById(R.id.downloadPayslipButton).setVisibility(View.GONE);
        }
        hideOwnerParts(this);

        showTransaction();
        // Set before any action, so leaving at once still returns RESULT_OK with a zero balance
        // change.
        setResultIntent(this, transaction, advanceDiff);
    }

    /**
     * A sub-field missing from the transaction counts as zero.
     */
    private double subField(String type) {
        Double value = transactionSubfieldMap.get(type);
        return value != null ? value : 0.0;
    }

    /**
     * Fills the breakdown. Every salary part is scaled by the share of the period worked: with 2
     * absent days in 30 and no days before joining, a basic of 30000 shows 28000.
     */
    private void showTransaction() {
        float absentDays = transaction.getAbsentDays();
        float totalDays = transaction.getTotalDays();
        float deltaDays = transaction.getDelayDays();
        // Holds the fraction of the period counted as worked. Delay days count as missed and also
        // lengthen the period, so 2 absent days, 28 total days and 2 delay days give 1 - 4/30,
        // about 0.867.
        double absentRatio = 1 - ((absentDays + deltaDays) / (totalDays + deltaDays));

        ((TextView) findViewById(R.id.paymentMethod)).setText(transaction.getTransactionType() != null
                ? transaction.getTransactionType().toUpperCase() : "");
        ((TextView) findViewById(R.id.transactionStatus)).setText(transaction.getStatus() != null
                ? transaction.getStatus().toUpperCase() : "");
        // A pending transaction shows the unpaid text in place of the pay date set in onCreate;
        // this check runs on every render.
        if (Constants.transactionStatusPending.equals(transaction.getStatus())) {
            ((TextView) findViewById(R.id.payDate)).setText(getString(R.string.unpaid));
        }

        ((TextView) findViewById(R.id.absentDaysValue)).setText(Util.getPrintableDouble((double) absentDays));
        setAmount(this, R.id.regularPayValue, absentRatio * transaction.getRegularPay());
        setAmount(this, R.id.overtimeValue, transaction.getOvertimeSalary());

        // Only the complex salary type has allowance and deduction rows; any other type hides all
        // of them along with both totals.
        if (Constants.complexSalaryType.equals(transaction.getSalaryType())) {
            double allAllowance = absentRatio * subField(Constants.allAllowanceType);
            double eepf = absentRatio * subField(Constants.eepfDeductionType);
            // "eeesi" is the current key and "eesi" the old one.
            double eesi = absentRatio * (transactionSubfieldMap.containsKey(Constants.eesiDeductionType)
                    ? subField(Constants.eesiDeductionType) : subField(Constants.eesiDeductionTypeOld));
            double erpf = absentRatio * subField(Constants.erpfDeductionType);
            double eresi = absentRatio * subField(Constants.eresiDeductionType);
            setAmount(this, R.id.allAllowanceValue, allAllowance);
            setAmount(this, R.id.eepfValue, eepf);
            setAmount(this, R.id.eesiValue, eesi);
            setAmount(this, R.id.erpfValue, erpf);
            setAmount(this, R.id.eresiValue, eresi);
            // Total earnings add the scaled allowance to the scaled basic; overtime is not
            // included.
            setAmount(this, R.id.totalEarningsValue, absentRatio * transaction.getRegularPay() + allAllowance);
            // Total deductions add only eepf and eesi; erpf and eresi are shown but not summed.
            setAmount(this, R.id.totalDeductionsValue, eepf + eesi);
            // Each row is shown only when its key is present, so a present key with a value of
            // zero still shows a zero row.
            showRow(R.id.allAllowanceRow, transactionSubfieldMap.containsKey(Constants.allAllowanceType));
            showRow(R.id.eepfRow, transactionSubfieldMap.containsKey(Constants.eepfDeductionType));
            showRow(R.id.eesiRow, transactionSubfieldMap.containsKey(Constants.eesiDeductionType)
                    || transactionSubfieldMap.containsKey(Constants.eesiDeductionTypeOld));
            showRow(R.id.erpfRow, transactionSubfieldMap.containsKey(Constants.erpfDeductionType));
            showRow(R.id.eresiRow, transactionSubfieldMap.containsKey(Constants.eresiDeductionType));
        } else {
            showRow(R.id.allAllowanceRow, false);
            showRow(R.id.eepfRow, false);
            showRow(R.id.eesiRow, false);
            showRow(R.id.erpfRow, false);
            showRow(R.id.eresiRow, false);
            showRow(R.id.totalEarningsRow, false);
            showRow(R.id.totalDeductionsRow, false);
        }

        // Net payable is the salary plus the bonus, as on the payroll screen.
        double totalSalary = transaction.getTotalSalary();
        // Both totals use the total salary stored on the transaction, not the scaled figures
        // above.
        double netPayable = totalSalary + transaction.getBonus();
        setAmount(this, R.id.totalSalaryValue, totalSalary);
        setAmount(this, R.id.bonusValue, transaction.getBonus());
        setAmount(this, R.id.paymentValue, transaction.getTotalNetPay());

        showBalance(this, R.id.previousBalanceLabel, R.id.previousBalanceValue, transaction.getPreviousBalance(),
                R.string.advance_then, R.string.dues_label_then);
        // For example, a previous balance of 0, a payment of 29000 and a salary of 28000 with a
        // bonus of 500 leave an advance of 500; a payment of 28000 would leave dues of 500.
        showBalance(this, R.id.balanceAfterLabel, R.id.balanceAfterValue,
                transaction.getPreviousBalance() + transaction.getTotalNetPay() - netPayable,
                R.string.advance, R.string.dues_label);
    }

    /**
     * Shared by both payslip screens: the currency symbol, a space, then the amount as Util
     * formats it.
     */
    static void setAmount(Activity activity, int viewId, double value) {
        ((TextView) activity.findViewById(viewId)).setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(value));
    }

    private void showRow(int rowId, boolean visible) {
        findViewById(rowId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Zero or more is an advance in the money colour; less is dues in red, shown without the
     * sign.
     */
    static void showBalance(Activity activity, int labelId, int valueId, double balance, int advanceLabel, int duesLabel) {
        TextView label = activity.findViewById(labelId);
        TextView value = activity.findViewById(valueId);
        // A balance of exactly zero is shown as an advance; -250 shows the dues label with 250 in
        // red.
        if (balance >= 0) {
            label.setText(activity.getString(advanceLabel));
            value.setTextColor(ContextCompat.getColor(activity, R.color.moneyColor));
        } else {
            label.setText(activity.getString(duesLabel));
            value.setTextColor(ContextCompat.getColor(activity, R.color.red));
            balance = -balance;
        }
        value.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(balance));
    }

    /**
     * An employee reading their own payslip may not edit the payment, and sees no balance, as in
     * their transaction list.
     */
    static void hideOwnerParts(Activity activity) {
        // Only the EMPLOYEE admin type is restricted; every other type sees all parts.
        if (ApplicationState.getAdminType() == AdminType.EMPLOYEE) {
            activity.findViewById(R.id.editPaymentButton).setVisibility(View.GONE);
            activity.findViewById(R.id.previousBalanceRow).setVisibility(View.GONE);
            activity.findViewById(R.id.balanceAfterRow).setVisibility(View.GONE);
        }
    }

    /** The result both payslip screens return: the status (never null) and the balance change. */
    static void setResultIntent(Activity activity, Transaction transaction, double advanceDiff) {
        Intent output = new Intent();
        // A null status is sent as an empty string.
        output.putExtra("status", transaction.getStatus() != null ? transaction.getStatus() : "");
        output.putExtra("employee_advance_diff", advanceDiff);
        activity.setResult(RESULT_OK, output);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen has already sent the new payment; the difference moves the balance.
        if (requestCode == Constants.EditPayrollEmployeeConstant && resultCode == RESULT_OK && data != null) {
            // A result without "total_net_pay" keeps the current payment, so the balance change is
            // zero. Edits accumulate: 3000 raised to 3500 adds 500, then lowered to 3200 subtracts
            // 300, so the net change is 200.
            double newPayment = data.getDoubleExtra("total_net_pay", transaction.getTotalNetPay());
            advanceDiff += newPayment - transaction.getTotalNetPay();
            transaction.setTotalNetPay(newPayment);
            showTransaction();
            // The result is replaced, so the caller receives the accumulated change and not only
            // the last edit's.
            setResultIntent(this, transaction, advanceDiff);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only finishes, so the caller receives the result that is already set.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
