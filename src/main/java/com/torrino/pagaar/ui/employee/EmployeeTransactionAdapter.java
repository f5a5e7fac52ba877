/*
 * Lists one employee's transactions in a RecyclerView. A Transaction with a pay-period start date
 * becomes a salary row, and any other becomes an advance/dues row. setEmployee must be called
 * before rows are bound, since both binding and the row click read that employee. Each ViewHolder
 * stores the transaction and employee from its latest bind, and one click listener, set when the
 * holder is created, reads those fields to open the matching detail screen for a result. The
 * adapter keeps the list objects it is given rather than copies.
 */
package com.torrino.pagaar.ui.employee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.payperiod.PayperiodDailyEmployeeTransactionActivity;
import com.torrino.pagaar.ui.payperiod.PayperiodEmployeeTransactionActivity;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class EmployeeTransactionAdapter extends RecyclerView.Adapter<EmployeeTransactionAdapter.ViewHolder> {
    private ArrayList<Transaction> listdata;
    /**
     * Shared by all rows. It is handed to each holder on bind and used for the monthly check and
     * the Employee extra on click.
     */
    private Employee employee;

    public EmployeeTransactionAdapter(ArrayList<Transaction> listdata) {
        this.listdata = listdata;
    }

    public void setEmployee(Employee employee){
        this.employee = employee;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.payperiod_item, parent, false);
        // The currency label comes from global state, so it is set once per inflated row rather
        // than on every bind.
        TextView textView =  listItem.findViewById(R.id.textView14);
        textView.setText(ApplicationState.getCurrency());
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindTransactionAndEmployee(listdata.get(position), employee);
    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Empties the list currently held, which is the same object the caller passed in earlier, then
     * adopts data without copying and redraws every row. If data is the list already held, clear()
     * empties it before it is adopted.
     */
    public void setEmployeeTransactionList(ArrayList<Transaction> data) {
        listdata.clear();
        listdata = data;
        this.notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView payPeriod;
        TextView payDate;
        TextView payDateLabel;
        ConstraintLayout constraintLayout;
        TextView totalNetAmount;
        TextView salaryValue;
        TextView previousDuesValue;
        TextView salaryLabel;
        TextView paymentStatus;
        TextView previousDuesLabel;
        /**
         * Transaction and employee from the latest bind. The click listener reads these fields, so
         * one listener follows the holder through recycling.
         */
        Transaction transaction;
        Employee employee;

        ViewHolder(View itemView) {
            super(itemView);
            this.payPeriod = itemView.findViewById(R.id.payperiodDate);
            this.payDate = itemView.findViewById(R.id.payDate);
            this.payDateLabel = itemView.findViewById(R.id.payDateLabel);
            this.totalNetAmount = itemView.findViewById(R.id.totalNetAmount);
            this.previousDuesLabel = itemView.findViewById(R.id.previousDuesLabel);
            this.previousDuesValue = itemView.findViewById(R.id.previousDuesValue);
            this.salaryValue = itemView.findViewById(R.id.salaryValue);
            this.salaryLabel = itemView.findViewById(R.id.salaryLabel);
            this.constraintLayout = itemView.findViewById(R.id.constraintLayout);
            // The listener is attached only if the admin type is not NONE at the moment the holder
            // is created. Holders created under NONE stay unclickable.
            if(ApplicationState.getAdminType() != AdminType.NONE) {
                this.constraintLayout.setOnClickListener(v -> {

                    Context context = v.getContext();
                    // Ignores taps that arrive before the first bind.
                    if (transaction == null) return;
                    if (transaction.getPayperiodFromDate() != null && !transaction.getPayperiodFromDate().equals("")) {
                        Intent intent = null;
                        // Salary rows open the monthly detail screen when the employee type is
                        // exactly "monthly", and the daily detail screen for any other type.
                        if (employee.getType().equals("monthly")) {
                            intent = new Intent(v.getContext(), PayperiodEmployeeTransactionActivity.class);
                        } else {
                            intent = new Intent(v.getContext(), PayperiodDailyEmployeeTransactionActivity.class);
                        }

                        intent.putExtra("transaction", transaction);
                        intent.putExtra("payperiodFromDate", transaction.getPayperiodFromDate());
                        intent.putExtra("payperiodToDate", transaction.getPayperiodToDate());
                        intent.putExtra("payperiodPayDate", transaction.getPayperiodPayDate());
                        intent.putExtra("Employee", employee);
                        ((Activity) context).startActivityForResult(intent, Constants.PayPeriodEmployeeTransactionActivityConstant.intValue());

                    } else {
                        // Rows without a pay period open the advance viewer. Its deletion result
                        // comes back under the delete-advance request code.
                        Intent intent = new Intent(v.getContext(), ViewEmployeeAdvanceActivity.class);
                        intent.putExtra("empName", transaction.getReceiverFirstname());
                        intent.putExtra("trnType",transaction.getTransactionType());
                        intent.putExtra("empId", transaction.getReceiverId());
                        intent.putExtra("trnId", transaction.getTransactionId());
                        intent.putExtra("trnAdvance", String.valueOf(transaction.getTotalNetPay()));
                        intent.putExtra("trnDate", transaction.getTransactionDate());
                        intent.putExtra("note", transaction.getnote());
                        intent.putExtra("Employee", employee);
                        ((Activity) context).startActivityForResult(intent, Constants.deleteAdvancePaymentRequestCode.intValue());
                    }
                });
            }

        }

        public void bindTransactionAndEmployee(Transaction txn, Employee employee){
            this.transaction = txn;
            this.employee = employee;
            // Converts the transaction date from the backend pattern to the display pattern. A
            // pending salary row overwrites this text just below.
            LocalDate localPayDate = DateTimeFormat.forPattern(Constants.dateBackendCalendarFormat).parseLocalDate(txn.getTransactionDate());
            String payDate = localPayDate.toString(Constants.dateDisplayCalendarFormat);
            this.payDate.setText(payDate);
            if (txn.getPayperiodFromDate() != null && !txn.getPayperiodFromDate().equals("")) {
                Pair<String, String> pair;
                pair = Payperiod.getFormattedPayperiod(txn.getPayperiodFromDate(), txn.getPayperiodToDate(), txn.getPayperiodPayDate());
                this.payPeriod.setText("Salary: " + pair.first);
                // Pending salary rows read as unpaid in red, with the pay-date label hidden. The
                // paid branch restores the default colour and shows the label again.
                if (txn.getStatus().equals("pending")) {
                    this.payDate.setText(itemView.getContext().getString(R.string.unpaid));
                    this.payDate.setTextColor(itemView.getContext().getResources().getColor(R.color.red));
                    payDateLabel.setVisibility(View.GONE);
                } else {
                    this.payDate.setTextColor(itemView.getContext().getResources().getColor(R.color.defaulTextColor));
                    payDateLabel.setVisibility(View.VISIBLE);
                }
            } else {
                this.payPeriod.setText(itemView.getContext().getString(R.string.advance_dues));
                // A recycled row may have shown an unpaid salary.
                this.payDate.setTextColor(itemView.getContext().getResources().getColor(R.color.defaulTextColor));
                payDateLabel.setVisibility(View.VISIBLE);
            }

            // Advance rows have no salary, so totalSalary stays 0 and the salary views are hidden.
            double totalSalary = 0.0;
            if (txn.getPayperiodFromDate() != null && !txn.getPayperiodFromDate().equals("")) {
                totalSalary = txn.getTotalSalary();
                this.salaryValue.setVisibility(View.VISIBLE);
                this.salaryLabel.setVisibility(View.VISIBLE);
            } else {
                salaryLabel.setVisibility(View.GONE);
                salaryValue.setVisibility(View.GONE);
            }

            double previousAdvance = 0.0;
            // The balance carried after this transaction is the previous balance plus whatever net
            // pay exceeded salary. For example, previous 500, net pay 8000 and salary 10000 give
            // 500 + (8000 - 10000) = -1500, shown as dues of 1500. An advance row with previous 0
            // and net pay 2000 gives an advance of 2000.
            previousAdvance = txn.getPreviousBalance() + (txn.getTotalNetPay() - totalSalary);
            // Hidden when the balance is exactly zero or when the logged-in user is an employee.
            if (previousAdvance != 0.0 && ApplicationState.getAdminType() != AdminType.EMPLOYEE) {
                previousDuesValue.setVisibility(View.VISIBLE);
                previousDuesLabel.setVisibility(View.VISIBLE);
            } else {
                previousDuesValue.setVisibility(View.GONE);
                previousDuesLabel.setVisibility(View.GONE);
            }
            double totalNetAmount = txn.getTotalNetPay();

            this.totalNetAmount.setText(Util.getPrintableDouble(totalNetAmount));
            // Clamped only for display, after previousAdvance is computed. Amounts under 0.01,
            // negatives included, print as zero without changing the balance.
            if (totalSalary < 0.01) totalSalary = 0.0D;

            this.salaryValue.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(totalSalary));

            // Zero or positive balances are labelled as an advance. Negative ones are labelled as
            // dues, with the sign removed.
            if (previousAdvance >= 0.0) {
                previousDuesLabel.setText(itemView.getContext().getString(R.string.advance));
                previousDuesValue.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(previousAdvance));
            } else {
                previousDuesLabel.setText(itemView.getContext().getString(R.string.dues_label));
                previousDuesValue.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(previousAdvance * (-1D)));
            }

        }
    }
}
