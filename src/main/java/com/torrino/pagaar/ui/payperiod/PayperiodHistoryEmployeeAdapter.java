/*
 * Shows a pay period's employees grouped by transaction type, with an upper-cased header entry
 * before each group and one row per employee showing net pay and salary. setPayperiodEmployeeList
 * rebuilds the shared list with the headers placed among the employees. getItemViewType and
 * onBindViewHolder both branch on the same isRow flag, so a header never meets an employee holder.
 * Tapping an employee opens its transaction screen and passes along the dates and preview flag set
 * through the setters.
 */
package com.torrino.pagaar.ui.payperiod;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.payroll.CreatePayrollActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PayperiodHistoryEmployeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mixed list of header and employee entries; the grouping method clears and refills this same
     * list object.
     */
    private ArrayList<Transaction> listdata;
    private String fromDate;
    private String toDate;
    private String payDate;
    CreatePayrollActivity payrollActivity;

    /**
     * Forwarded to the transaction screen; it is read when a row is tapped, not when it is bound.
     */
    private boolean isPreview;

    public void setFromDate( String date ) {
        this.fromDate = date;
    }

    public void setToDate( String date ) {
        this.toDate = date;
    }

    public void setPayDate( String date ) {
        this.payDate = date;
    }

    public void setIsPreview( boolean isPreview ) {
        this.isPreview = isPreview;
    }

    public PayperiodHistoryEmployeeAdapter(ArrayList<Transaction> listdata) {
        this.listdata = listdata;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Type 0 is an employee row; every other type gets a section header, matching the 0 or 1
        // that getItemViewType returns.
        if (viewType == 0) {
            View listItem = layoutInflater.inflate(R.layout.payperiod_history_item, parent, false);
            PayperiodEmployeeViewHolder payperiodEmployeeViewHolder  = new PayperiodEmployeeViewHolder(listItem);
            // The toggle in the row layout is hidden, so history rows are display-only.
            payperiodEmployeeViewHolder.switch1.setVisibility(View.GONE);
            return payperiodEmployeeViewHolder;
        } else {
            View sectionHeader = layoutInflater.inflate(R.layout.payment_section_header, parent, false);
            return new SectionViewHolder(sectionHeader);

        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Transaction myListData = listdata.get(position);
        if ( myListData.isRow() ) {
            PayperiodEmployeeViewHolder payperiodEmployeeViewHolder = (PayperiodEmployeeViewHolder) holder;
            payperiodEmployeeViewHolder.name.setText(myListData.getReceiverFullname());
            payperiodEmployeeViewHolder.amount.setText( Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(listdata.get(position).getTotalNetPay()));
            payperiodEmployeeViewHolder.salaryAmount.setText( Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(listdata.get(position).getTotalSalary()));
            // The listener reads fromDate, toDate, payDate and isPreview when tapped, so setter
            // calls made after binding still reach the started screen.
            payperiodEmployeeViewHolder.constraintLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context is later cast to Activity to start the screen, so the
                    // list must be shown with an Activity context.
                    Intent i = new Intent( v.getContext(), PayperiodEmployeeTransactionActivity.class);
                    i.putExtra("payperiodFromDate", fromDate);
                    i.putExtra("payperiodToDate", toDate);
                    i.putExtra("payperiodPayDate", payDate);
                    i.putExtra("transaction", myListData );
                    i.putExtra("isPreview", isPreview);
                    ((Activity) v.getContext()).startActivity( i );
                }
            });


        } else {

            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            // Header entries show their receiver first name as the section title.
            sectionViewHolder.sectionHeader.setText( myListData.getReceiverFirstname() );

        }



    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }





    @Override
    public int getItemViewType(int position) {
        // The super result is ignored; the type depends only on isRow.
        super.getItemViewType(position);
        if ( listdata.get(position).isRow() ) {
            return 0;
        } else {
            return 1;
        }
    }



    static class PayperiodEmployeeViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView amount;
        TextView salaryAmount;
        Switch switch1;
        ConstraintLayout constraintLayout ;
        PayperiodEmployeeViewHolder(  View itemView ) {
            super( itemView );
            name = itemView.findViewById(R.id.name);
            amount = itemView.findViewById(R.id.amount);
            salaryAmount = itemView.findViewById(R.id.salaryAmount);
            switch1 = itemView.findViewById(R.id.switch1);
            constraintLayout = itemView.findViewById( R.id.constraintLayout  );
        }
    }

    // Groups the employees by transaction type, each group under a section header row
    public void setPayperiodEmployeeList( ArrayList<Transaction> payperiodEmployeeList ) {
        // Every input entry is marked as a row, and each distinct transaction type is collected,
        // with null counted as "cash". For each type, a non-row header named with the upper-cased
        // type is added, followed by every matching entry in input order. Example: types bank,
        // null, bank give a BANK header over the first and third entries and a CASH header over
        // the second. An entry typed "cash" joins the null ones. HashSet iteration gives no fixed
        // group order, and empty input leaves the list empty.
        listdata.clear();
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
            listdata.add( transaction );
            for ( Transaction item: payperiodEmployeeList ) {
                if ( item.getTransactionType() == null && t.equals( "cash" )) {
                    listdata.add( item );
                } else if ( item.getTransactionType() != null && item.getTransactionType().equals( t ) ) {
                    listdata.add( item );
                }
            }

        }


        // The whole list is rebuilt, so a full refresh is needed.
        notifyDataSetChanged();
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
}
