/*
 * Lists payroll employees grouped by transaction type and lets the user drop or restore each one.
 * setPayperiodEmployeeList builds the list of headers and rows. The view types are the two layout
 * ids: rows bind to PayrollViewHolder, and headers use PayrollAdapter's section holder. Each row
 * keeps a reference to its bound Transaction. Tapping the row's icon flips that transaction's
 * status between "cancel" and "paid", restyles the row and calls the listener's setTotalNetPay so
 * the host can refresh the total.
 */
package com.torrino.pagaar.ui.payroll;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.ui.common.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AddRemovePayrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    Toast mToast;

    /**
     * Header and employee entries in display order; the grouping method rebuilds this list in
     * place.
     */
    private ArrayList<Transaction> transactions;
    private String fromDate;
    private String toDate;
    private String payDate;
    CreatePayrollActivity payrollActivity;
    /**
     * Told after every status toggle so the host can recompute the net pay total.
     */
    private PayrollInterface listener;
    private boolean isEditable;

    public void setFromDate( String date ) {
        this.fromDate = date;
    }

    public void setToDate( String date ) {
        this.toDate = date;
    }

    public void setPayDate( String date ) {
        this.payDate = date;
    }

    public AddRemovePayrollAdapter( ArrayList<Transaction> transactions, Context context, PayrollInterface listener, boolean isEditable ) {
        this.transactions = transactions;
        this.mContext = context;
        this.listener = listener;
        this.isEditable = isEditable;
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Matches the layout ids returned by getItemViewType; any other type is a header.
        if (viewType == R.layout.add_remove_payroll_item) {
            View listItem = layoutInflater.inflate(R.layout.add_remove_payroll_item, parent, false);
            PayrollViewHolder payrollViewHolder  = new PayrollViewHolder( listItem );
            return payrollViewHolder;
        } else {
            View sectionHeager = layoutInflater.inflate(R.layout.payment_section_header, parent, false);
            // Headers use PayrollAdapter's section holder, so onBindViewHolder must cast to that
            // same type.
            return new PayrollAdapter.SectionViewHolder(sectionHeager);

        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final Transaction myListData = transactions.get(position);
        if ( myListData.isRow() ) {
            PayrollViewHolder payrollViewHolder = (PayrollViewHolder) holder;
            payrollViewHolder.name.setText(myListData.getReceiverFullname());
            payrollViewHolder.amount.setText( Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(myListData.getTotalNetPay()));
            payrollViewHolder.salaryAmount.setText( Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(myListData.getTotalSalary()));

        // Sets the holder's current transaction, plus the icon and opacity for its status.
        payrollViewHolder.bindTransactionWithViewHolder( myListData );
        } else {
            PayrollAdapter.SectionViewHolder sectionViewHolder = (PayrollAdapter.SectionViewHolder) holder;
            sectionViewHolder.sectionHeader.setText( myListData.getReceiverFirstname() );

        }

    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }


    // The layout ids double as view types
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        if ( transactions.get(position).isRow() ) {
            return R.layout.add_remove_payroll_item;
        } else {
            return R.layout.payment_section_header;
        }
    }



    /**
     * Non-static so its listeners can reach the adapter's mContext and listener.
     */
    class PayrollViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView amount;
        TextView salaryAmount;
        TextView salaryTitle;
        ImageView removeIcon;
        ConstraintLayout constraintLayout ;
        Transaction transaction;

        /**
         * Paid or pending rows are fully opaque, while cancelled rows fade to 30%. Only the four
         * text views change; the icon stays at full strength.
         */
        private void changeOpacity( boolean paidStatus ) {
            float opacity = 1.0F;
            if ( !paidStatus ) {
                opacity = 0.3F;
            }

            name.setAlpha( opacity );
            amount.setAlpha( opacity );
            salaryAmount.setAlpha( opacity );
            salaryTitle.setAlpha( opacity );
        }



        PayrollViewHolder( View itemView ) {
            super( itemView );
            name = itemView.findViewById( R.id.name );
            amount = itemView.findViewById( R.id.amount );
            salaryAmount = itemView.findViewById( R.id.salaryAmount );
            salaryTitle = itemView.findViewById( R.id.salaryTitle );
            removeIcon = itemView.findViewById( R.id.removeIcon );
            constraintLayout = itemView.findViewById( R.id.constraintLayout  );
            // Toggles the transaction between cancelled and paid
            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is registered once per holder and acts on whichever transaction
                    // was bound last, so a recycled holder toggles its new entry. "cancel" becomes
                    // "paid", and any other status, including "pending", becomes "cancel". A
                    // pending entry toggled twice therefore ends as paid, not pending.
                    if ( transaction.getStatus().equals( "cancel" )) {
                        transaction.setStatus( "paid" );
                        removeIcon.setImageResource( R.drawable.remove_payroll_icon );
                        // SRC_IN tints the icon's opaque pixels with the remove colour.
                        removeIcon.setColorFilter(ContextCompat.getColor( mContext, R.color.remove_payroll_icon_color ), android.graphics.PorterDuff.Mode.SRC_IN );
                        changeOpacity( true );
                    } else {
                        transaction.setStatus( "cancel" );
                        removeIcon.setImageResource( R.drawable.add_payroll_icon );
                        removeIcon.setColorFilter(ContextCompat.getColor( mContext, R.color.add_payroll_icon_color ), android.graphics.PorterDuff.Mode.SRC_IN );
                        changeOpacity( false );
                    }
                    // Called after the status change, so the recomputed total already sees it.
                    listener.setTotalNetPay() ;

                }
            });
        }

        public void bindTransactionWithViewHolder( Transaction transaction ) {
            this.transaction = transaction;
            // Paid and pending both count as included and show the remove icon.
            if ( transaction.getStatus().equals( "paid" ) || transaction.getStatus().equals( "pending" )) {
                removeIcon.setImageResource( R.drawable.remove_payroll_icon );
                removeIcon.setColorFilter(ContextCompat.getColor( mContext, R.color.remove_payroll_icon_color ), android.graphics.PorterDuff.Mode.SRC_IN );
                changeOpacity( true );
            } else if ( transaction.getStatus().equals( "cancel" )) {
                removeIcon.setImageResource( R.drawable.add_payroll_icon );
                removeIcon.setColorFilter(ContextCompat.getColor( mContext, R.color.add_payroll_icon_color), android.graphics.PorterDuff.Mode.SRC_IN );
                changeOpacity( false );
            }
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes whenever the list is regrouped.
        return position;
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView sectionHeader;
        ConstraintLayout relativeLayout;
        SectionViewHolder( View itemView ) {
            super( itemView );
            sectionHeader = itemView.findViewById( R.id.sectionHeader );
            relativeLayout = itemView.findViewById( R.id.relativeLayout );

        }

    }


    // Groups the transactions by type, each group under a section header row
    public void setPayperiodEmployeeList( ArrayList<Transaction> payperiodEmployeeList ) {
        // Entries are marked as rows, and null types count as "cash". Each distinct type gets an
        // upper-cased, non-row header followed by its entries in input order. Example: types bank,
        // null, bank give BANK over entries one and three and CASH over entry two. Group order
        // follows HashSet iteration and is not fixed, and empty input yields an empty list.
        transactions.clear();
        Set<String> s = new HashSet<>();
        for( Transaction transaction: payperiodEmployeeList ) {
            transaction.setRow( true );
            if ( transaction.getTransactionType() == null ) {
                s.add( "cash" );
            } else {
                s.add( transaction.getTransactionType() );
            }
        }
        for (String t : s) {
            Transaction transaction = new Transaction( t.toUpperCase(), false );
            transactions.add( transaction );
            for ( Transaction item: payperiodEmployeeList ) {
                if ( item.getTransactionType() == null && t.equals( "cash" )) {
                    transactions.add( item );
                } else if ( item.getTransactionType() != null && item.getTransactionType().equals( t ) ) {
                    transactions.add( item );
                }
            }

        }


        // Full refresh, since positions and view types may all change.
        notifyDataSetChanged();
    }

}
