/*
 * RecyclerView adapter that lists daily payroll entries, one inflated payroll_daily_item row per
 * entry, showing the employee name, the daily salary with the currency symbol, and the from-date.
 * Tapping a row starts CreatePayrollDailyEmployeeActivity for a result, passing the whole entry
 * and its list position as extras. The backing list is set at construction and can be swapped
 * later with setTransactionList, which redraws every row.
 */
package com.torrino.pagaar.ui.payroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.ui.common.Util;

import java.util.ArrayList;

public class PayrollDailyAdapter extends RecyclerView.Adapter<PayrollDailyAdapter.PayrollDailyViewHolder> {
    private Context mContext;
    private ArrayList<PayrollTransactionDailyResponse> listdata;

    public PayrollDailyAdapter(ArrayList<PayrollTransactionDailyResponse> listdata, Context context) {
        this.mContext = context;
        // A null list becomes an empty one, so getItemCount reports 0 instead of dereferencing
        // null when the adapter is built before data arrives.
        if(listdata != null)
            this.listdata = listdata;
        else
            this.listdata = new ArrayList<>();
    }
    @Override
    public PayrollDailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.payroll_daily_item, parent, false);
        PayrollDailyViewHolder viewHolder = new PayrollDailyViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PayrollDailyViewHolder holder, int position) {
        final PayrollTransactionDailyResponse myListData = listdata.get(position);
        holder.name.setText(myListData.getEmployee_name());
        // The amount reads as the currency symbol, a space, then Util.getPrintableDouble of the
        // salary; getDaily_salary holds the JSON "basic_salary" value.
        holder.amount.setText(Constants.getCurrencySymbol() + " "
                + Util.getPrintableDouble(myListData.getDaily_salary()));
        holder.fromDate.setText(myListData.getFrom_date());

        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(v.getContext(), CreatePayrollDailyEmployeeActivity.class);
                // The entry travels as a Serializable extra, which works because
                // PayrollTransactionDailyResponse implements Serializable.
                intent.putExtra("payrollTransactionDailyResponse", myListData);
                // The row position goes with the entry; the cast below requires the row's context
                // to be an Activity, otherwise it throws ClassCastException.
                intent.putExtra("transactionAdapterIndex", position);
                ((Activity)context).startActivityForResult(intent, Constants.CreateDailyEmployeePayroll);
            }
        });
    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public void setTransactionList(ArrayList<PayrollTransactionDailyResponse> list) {
        // The new list reference replaces the old one outright, and notifyDataSetChanged rebinds
        // all rows rather than animating individual changes.
        this.listdata = list;
        notifyDataSetChanged();
    }

    /**
     * Holds the four views looked up once when a row is inflated, so binding only sets text and
     * the click listener.
     */
    static class PayrollDailyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView fromDate;
        TextView amount;
        ConstraintLayout constraintLayout;

        PayrollDailyViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.fromDate = itemView.findViewById(R.id.fromDate);
            this.amount = itemView.findViewById(R.id.amount);
            this.constraintLayout = itemView.findViewById(R.id.constraintLayout);
        }
    }

}
