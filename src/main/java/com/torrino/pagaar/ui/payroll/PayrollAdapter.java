/*
 * Lists payroll transactions in a RecyclerView, grouped under one header per transaction type.
 * Header items and employee rows are Transaction objects in the same list, told apart by isRow,
 * which also picks the view type and holder. setPayperiodEmployeeList rebuilds that list from a
 * flat list and refreshes the view. Tapping a row that is not cancelled opens a per-employee
 * screen for a result, carrying the pay-period dates set through the setters. Rows are dimmed by
 * status, and their status can be changed locally or on the server depending on isEditable.
 */
package com.torrino.pagaar.ui.payroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.payperiod.PayperiodEmployeeTransactionActivity;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    CreatePayrollActivity payrollActivity;
    Context mContext;
    Toast mToast;
    /**
     * Picks the screen a row opens and whether a status change stays local or goes to the server.
     */
    private boolean isEditable;
    /**
     * Kept by reference from the constructor; holds header items and rows mixed, and
     * setPayperiodEmployeeList clears and refills it in place.
     */
    private ArrayList<Transaction> transactions;
    private String fromDate;
    private String toDate;
    private String payDate;

    /**
     * The three dates are passed to the screen a row opens; if they are not set before a tap,
     * those extras are null.
     */
    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public PayrollAdapter(ArrayList<Transaction> transactions, Context context, boolean editable) {
        this.transactions = transactions;
        this.mContext = context;
        isEditable = editable;
        // One toast is made up front and reused, so repeated status-change failures update the
        // same toast instead of adding new ones.
        this.mToast = Toast.makeText(this.mContext, "", Toast.LENGTH_SHORT);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 is a row and any other type is a header, matching getItemViewType.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.payroll_item, parent, false);
            return new PayrollViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.payment_section_header, parent, false);
            return new SectionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Transaction trn = this.transactions.get(position);

        // The cast is valid because getItemViewType decides the holder type from this same flag.
        if (trn.isRow()) {
            final PayrollViewHolder payrollHolder = (PayrollViewHolder) holder;

            payrollHolder.name.setText(trn.getReceiverFullname());
            payrollHolder.amount.setText(com.torrino.Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(trn.getTotalNetPay()));
            payrollHolder.salaryAmount.setText(com.torrino.Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(trn.getTotalSalary()));

            payrollHolder.bindTransactionWithViewHolder(trn);
            payrollHolder.constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelled rows ignore taps.
                    if (trn.getStatus().equals("cancel")) {
                        return;
                    }
                    // mContext must be an Activity. The result comes back to it under
                    // CreatePayrollActivity.PayrollActivityConstant, and the bound position is
                    // sent as both index and payperiodPosition.
                    Intent intent;
                    if (isEditable) {
                        intent = new Intent(view.getContext(), CreatePayrollEmployeeActivity.class);
                    } else {
                        intent = new Intent(view.getContext(), PayperiodEmployeeTransactionActivity.class);
                    }
                    intent.putExtra("payrollTransactionResponse", trn);
                    intent.putExtra("transaction", trn);
                    intent.putExtra("index", position);
                    intent.putExtra("payperiodFromDate", fromDate);
                    intent.putExtra("payperiodToDate", toDate);
                    intent.putExtra("payperiodPayDate", payDate);
                    intent.putExtra("payperiodPosition", position);
                    ((Activity) mContext).startActivityForResult(intent, CreatePayrollActivity.PayrollActivityConstant);
                }

            });
        } else {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            // The header label is read from the header item's receiver first name.
            sectionViewHolder.sectionHeader.setText(trn.getReceiverFirstname());
        }
    }

    @Override
    public int getItemCount() {
        return this.transactions.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        if (transactions.get(position).isRow()) {
            return 0;
        }
        return 1;
    }

    public void setPayperiodEmployeeList(ArrayList<Transaction> ls) {
        this.transactions.clear();
        // A HashSet, so the order of sections is not defined and may differ from the order types
        // first appear; within a section, transactions keep their order from ls.
        HashSet<String> set = new HashSet<String>();
        for (Transaction trn : ls) {
            trn.setRow(true);
            if (trn.getTransactionType() == null) {
                set.add("cash");
                continue;
            }
            set.add(trn.getTransactionType());
        }
        // Each section is a header item (isRow false) followed by every matching transaction. A
        // null type counts as "cash", so null and "cash" share one CASH section: types bank, null,
        // cash give BANK with one row and CASH with two.
        for (String sectionName : set) {
            Transaction sectionHeader = new Transaction(sectionName.toUpperCase(), false);
            transactions.add(sectionHeader);
            for (Transaction trn : ls) {
                if (trn.getTransactionType() == null && sectionName.equals("cash")) {
                    transactions.add(trn);
                } else if (sectionName.equals(trn.getTransactionType())) {
                    transactions.add(trn);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    class PayrollViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView amount;
        TextView salaryAmount;
        TextView salaryTitle;
        LabeledSwitch paidSwitchButton;
        ConstraintLayout constraintLayout;

        Transaction transaction;

        PayrollViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            amount = view.findViewById(R.id.amount);
            salaryAmount = view.findViewById(R.id.salaryAmount);
            salaryTitle = view.findViewById(R.id.salaryTitle);
            constraintLayout = view.findViewById(R.id.constraintLayout);
        }


        /**
         * In editable mode only the local status changes and no request is sent. Otherwise the
         * server is asked first, and the local status changes only on a 200 reply; any other reply
         * or a failure shows the shared toast and leaves the status as it was.
         */
        public void changeTransactionStatus(final String status) {
            if (isEditable) {
                transaction.setStatus(status);
            } else {
                DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
                Call<Transaction> call = dihareeApi.updateTransactionStatus(transaction.getTransactionId(), status);

                call.enqueue(new Callback<Transaction>() {
                    @Override
                    public void onResponse(Call<Transaction> call, Response<Transaction> response) {
                        if (response.code() == 200) {
                            transaction.setStatus(status);
                        } else {
                            mToast.setText(R.string.toast_transaction_status_change_failure);
                            mToast.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Transaction> call, Throwable t) {
                        mToast.setText(R.string.toast_transaction_status_change_failure);
                        mToast.show();
                    }
                });
            }
        }

        public void bindTransactionWithViewHolder(Transaction transaction) {
            this.transaction = transaction;

            // Paid and pending rows are fully opaque and cancelled rows drop to 0.3; any other
            // status leaves whatever alpha the recycled view already had.
            if (transaction.getStatus().equals("paid") || transaction.getStatus().equals("pending")) {
                changeOpacity(true);
            } else if (transaction.getStatus().equals("cancel")) {
                changeOpacity(false);
            }
        }

        private void changeOpacity(boolean status) {
            float opacity;
            if (status) {
                opacity = 1.0f;
            } else {
                opacity = 0.3f;
            }
            name.setAlpha(opacity);
            amount.setAlpha(opacity);
            salaryAmount.setAlpha(opacity);
            salaryTitle.setAlpha(opacity);
        }
    }

    /**
     * Holder for the section header rows.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView sectionHeader;
        ConstraintLayout relativeLayout;

        SectionViewHolder(View view) {
            super(view);
            sectionHeader = view.findViewById(R.id.sectionHeader);
            relativeLayout = view.findViewById(R.id.relativeLayout);
        }
    }
}
