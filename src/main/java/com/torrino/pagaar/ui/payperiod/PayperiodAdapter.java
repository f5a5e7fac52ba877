/*
 * Binds the pay history page's rows from one of two lists, chosen by the employee type the adapter
 * holds. Both modes use the same row layout: each bind hides the salary and dues fields and fills
 * the period, pay date and amount from either a Payperiod or a Transaction. getItemCount and
 * onBindViewHolder read the same type, so the list for the current type must be set before or
 * together with it. Tapping a row starts a detail screen for result from the row's activity, and
 * MainActivity hands that result to the pay-history page.
 */
package com.torrino.pagaar.ui.payperiod;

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
import com.torrino.pagaar.data.model.EmployeeType;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.ui.common.Util;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Rows of the pay history page. In MONTHLY mode each row is a pay period and opens
 * PayperiodHistoryActivity; otherwise each row is a daily or weekly transaction and opens
 * PayperiodDailyEmployeeTransactionActivity. Both are started by the row's activity with
 * Constants.PayperiodActivityCode, so the page reloads when they return.
 */
public class PayperiodAdapter extends RecyclerView.Adapter<PayperiodAdapter.ViewHolder> {
    /**
     * Read only in MONTHLY mode; may stay null while another mode is active.
     */
    private ArrayList<Payperiod> payperiods;
    /**
     * Read in every mode other than MONTHLY.
     */
    private ArrayList<Transaction> dailyTransactions;
    /**
     * Decides which list is counted and bound; any value other than MONTHLY, including null,
     * selects the transaction list.
     */
    private EmployeeType employeeType;

    /**
     * The lists are kept by reference; a null daily list counts as empty.
     */
    public PayperiodAdapter(ArrayList<Payperiod> payperiods, ArrayList<Transaction> dailyTransactions, EmployeeType employeeType) {
        this.payperiods = payperiods;
        this.dailyTransactions = dailyTransactions;
        this.employeeType = employeeType;
    }

    /**
     * Each setter redraws every row, since a new list or mode can change both the row count and
     * the row contents.
     */
    public void setPayperiodList(ArrayList<Payperiod> payperiods) {
        this.payperiods = payperiods;
        notifyDataSetChanged();
    }

    public void setDailyTransactionList(ArrayList<Transaction> dailyTransactions) {
        this.dailyTransactions = dailyTransactions;
        notifyDataSetChanged();
    }

    /**
     * Switching mode without first setting that mode's list shows whatever that list held before,
     * or no rows when it is null.
     */
    public void setEmployeeType(EmployeeType employeeType) {
        this.employeeType = employeeType;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.payperiod_item, parent, false);
        TextView textView = listItem.findViewById(R.id.textView14);
        // The currency label is filled once, when the row is created, not on each bind.
        textView.setText(ApplicationState.getCurrency());
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the period, pay date and amount are shown on this page.
        holder.salaryLabel.setVisibility(View.GONE);
        holder.salaryValue.setVisibility(View.GONE);
        holder.previousDuesLabel.setVisibility(View.GONE);
        holder.previousDuesValue.setVisibility(View.GONE);
        // Rows are recycled, so the shown and hidden fields are set again on every bind instead of
        // being left over from an earlier row.
        holder.payDateLabel.setVisibility(View.VISIBLE);

        if (employeeType == EmployeeType.MONTHLY) {
            final Payperiod payperiod = payperiods.get(position);
            // The pair's first string is the period text and its second is the pay date text.
            Pair<String, String> dates = Payperiod.getFormattedPayperiod(payperiod.getFrom_date(), payperiod.getTo_date(), payperiod.getPay_date());
            holder.payPeriod.setText(dates.first);
            holder.payDate.setText(dates.second);
            holder.totalNetAmount.setText(Util.getPrintableDouble(payperiod.getTotal_net_amount()));

            // The row's context is cast to Activity so the result returns to it; MainActivity
            // forwards PayperiodActivityCode to the pay-history page.
            holder.constraintLayout.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, PayperiodHistoryActivity.class);
                intent.putExtra("payperiodId", payperiod.getId());
                intent.putExtra("payperiodFromDate", payperiod.getFrom_date());
                intent.putExtra("payperiodToDate", payperiod.getTo_date());
                intent.putExtra("payperiodPayDate", payperiod.getPay_date());
                intent.putExtra("payperiodTotalNetAmount", payperiod.getTotal_net_amount());
                ((Activity) context).startActivityForResult(intent, Constants.PayperiodActivityCode);
            });
        } else {
            final Transaction transaction = dailyTransactions.get(position);
            // The row is titled with the employee and, when known, the period paid for.
            String title = transaction.getReceiverFullname();
            // The period is added only when all three dates are present; otherwise the title is
            // the name alone, as "Name" rather than "Name: period".
            if (transaction.getPayperiodFromDate() != null && transaction.getPayperiodToDate() != null
                    && transaction.getPayperiodPayDate() != null) {
                Pair<String, String> dates = Payperiod.getFormattedPayperiod(transaction.getPayperiodFromDate(),
                        transaction.getPayperiodToDate(), transaction.getPayperiodPayDate());
                title = title + ": " + dates.first;
            }
            holder.payPeriod.setText(title);
            // The backend date is parsed and printed again in the display format; a date that does
            // not match the backend pattern makes Joda throw IllegalArgumentException during
            // binding.
            LocalDate payDate = DateTimeFormat.forPattern(Constants.dateBackendCalendarFormat).parseLocalDate(transaction.getTransactionDate());
            holder.payDate.setText(payDate.toString(Constants.dateDisplayCalendarFormat));
            holder.totalNetAmount.setText(Util.getPrintableDouble(transaction.getTotalNetPay()));

            holder.constraintLayout.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, PayperiodDailyEmployeeTransactionActivity.class);
                // The whole transaction goes as a Serializable extra, and its period dates are
                // also passed separately.
                intent.putExtra("transaction", transaction);
                intent.putExtra("payperiodFromDate", transaction.getPayperiodFromDate());
                intent.putExtra("payperiodToDate", transaction.getPayperiodToDate());
                intent.putExtra("payperiodPayDate", transaction.getPayperiodPayDate());
                ((Activity) context).startActivityForResult(intent, Constants.PayperiodActivityCode);
            });
        }
    }

    @Override
    public int getItemCount() {
        if (employeeType == EmployeeType.MONTHLY) {
            // A null list counts as zero rows, so onBindViewHolder is never asked for a row from
            // it.
            return payperiods != null ? payperiods.size() : 0;
        }
        return dailyTransactions != null ? dailyTransactions.size() : 0;
    }

    /**
     * Holds the row's views, looked up once when the row is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView payPeriod;
        TextView payDate;
        TextView payDateLabel;
        TextView totalNetAmount;
        TextView salaryLabel;
        TextView salaryValue;
        TextView previousDuesLabel;
        TextView previousDuesValue;
        ConstraintLayout constraintLayout;

        ViewHolder(View itemView) {
            super(itemView);
            this.payPeriod = itemView.findViewById(R.id.payperiodDate);
            this.payDate = itemView.findViewById(R.id.payDate);
            this.payDateLabel = itemView.findViewById(R.id.payDateLabel);
            this.totalNetAmount = itemView.findViewById(R.id.totalNetAmount);
            this.salaryLabel = itemView.findViewById(R.id.salaryLabel);
            this.salaryValue = itemView.findViewById(R.id.salaryValue);
            this.previousDuesLabel = itemView.findViewById(R.id.previousDuesLabel);
            this.previousDuesValue = itemView.findViewById(R.id.previousDuesValue);
            this.constraintLayout = itemView.findViewById(R.id.constraintLayout);
        }
    }
}
