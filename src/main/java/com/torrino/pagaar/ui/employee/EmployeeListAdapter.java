/*
 * Binds a list of Employee objects to RecyclerView rows, one row per employee. Each row shows the
 * name, the job title, an advance or dues amount, and either a circular profile photo or a
 * coloured initial tile. The adapter keeps its own copy of the list, which setEmployeeList
 * replaces as a whole. onBindViewHolder sets every view it touches, so a recycled row carries
 * nothing over from an earlier employee. Tapping a row finishes the hosting activity and opens
 * EmployeeProfileActivity with that employee and its status as extras.
 */
package com.torrino.pagaar.ui.employee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.ui.common.IconColor;
import com.torrino.pagaar.ui.common.Util;

import java.util.ArrayList;

public class EmployeeListAdapter extends RecyclerView.Adapter<EmployeeListAdapter.ViewHolder> {
    /**
     * Adapter-owned copy. The constructor and setEmployeeList both copy, so later edits to the
     * caller's list show only after another setEmployeeList call.
     */
    private ArrayList<Employee> listdata;
    /**
     * Gives the background resource for the initial tile, chosen from the employee's full name.
     */
    private IconColor iconColor = new IconColor();

    public EmployeeListAdapter(ArrayList<Employee> listdata) {
        this.listdata = new ArrayList<>(listdata);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.employee_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Employee employee = listdata.get(position);
        holder.textView.setText(employee.getFullName());
        holder.employeeJobTitle.setText(employee.getTitle());
        double advance = employee.getAdvance();
        // Balances smaller than one hundredth in size count as zero and hide both advance views.
        // For example, -0.004 is hidden while -250 is shown.
        if (Math.abs(advance) >= 0.01) {
            holder.employeeAdvance.setVisibility(View.VISIBLE);
            holder.employeeAdvanceTextView.setVisibility(View.VISIBLE);
            double advanceAmount = employee.getAdvance();
            // The amount is printed without its sign, and the label and colour chosen below carry
            // the direction. So -250 prints as 250 under the previous-dues label in red.
            if (advanceAmount < 0) advanceAmount = advanceAmount * (-1);
            holder.employeeAdvance.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(advanceAmount));
            // Negative balances land here and read as dues owed in red, while positive ones above
            // 0.01 read as an advance.
            if (advance <= 0.01) {
                holder.employeeAdvanceTextView.setText(holder.itemView.getContext().getString(R.string.previous_dues));
                holder.employeeAdvance.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
            } else if (advance >= 0.01) {
                holder.employeeAdvanceTextView.setText(holder.itemView.getContext().getString(R.string.advance));
                holder.employeeAdvance.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.moneyColor));
            }
        } else {
            holder.employeeAdvance.setVisibility(View.INVISIBLE);
            holder.employeeAdvanceTextView.setVisibility(View.INVISIBLE);
        }

        // With a photo path, Glide loads the photo scaled to 80 by 80 and circle-cropped, and the
        // initial tile is hidden. Each branch sets the visibility of both views, so a recycled row
        // never shows both.
        if (employee.getProfilePhotoPath() != null) {
            holder.imageViewProfilePhoto.setVisibility(View.VISIBLE);
            Glide.with(holder.imageViewProfilePhoto.getContext())
                    .load(listdata.get(position).getProfilePhotoPath()).apply(new RequestOptions().override(80,80)).apply(new RequestOptions().circleCrop()).into(holder.imageViewProfilePhoto);
            holder.employeeTileImageTextView.setVisibility(View.INVISIBLE);
        } else {
            // Expects a non-empty full name, since the tile shows its first character upper-cased.
            char profileTextFirstChar = employee.getFullName().toUpperCase().charAt(0);
            int colorID = iconColor.getColor(listdata.get(position).getFullName());
            holder.employeeTileImageTextView.setText(String.valueOf(profileTextFirstChar));
            holder.employeeTileImageTextView.setBackgroundResource(colorID);
            holder.employeeTileImageTextView.setVisibility(View.VISIBLE);
            holder.imageViewProfilePhoto.setVisibility(View.INVISIBLE);
        }
        // Status must be non-null. Inactive rows swap the job title for the deactivated text in
        // red. Active rows get the border and the default title colour back, undoing any inactive
        // styling left on a recycled holder.
        if (employee.getStatus().equals("inactive")) {
            // No border, whatever row the recycled holder showed before.
            holder.relativeLayout.setBackgroundResource(0);
            holder.employeeJobTitle.setText(holder.itemView.getContext().getString(R.string.deactivated));
            holder.employeeJobTitle.setTextColor(ContextCompat.getColor(holder.relativeLayout.getContext(), R.color.red));
        } else {
            holder.relativeLayout.setBackgroundResource(R.drawable.employee_border);
            holder.employeeJobTitle.setTextColor(ContextCompat.getColor(holder.relativeLayout.getContext(), R.color.defaulTextColor));
        }
        // The lambda captures this row's employee, so the listener is replaced on every bind. The
        // view's context is cast to Activity, so the list must live inside an activity, and that
        // activity is finished before the profile screen starts.
        holder.relativeLayout.setOnClickListener(v -> {
            Context context = v.getContext();
            Intent intent = new Intent(v.getContext(), EmployeeProfileActivity.class);
            intent.putExtra("Employee", employee);
            Log.d("EMP_ID", "onBindViewHolder: employee id is " + employee.getEmployeeId());
            intent.putExtra("status", employee.getStatus());
            ((Activity) context).finish();
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Clears the current copy, swaps in a fresh copy of data and redraws every row. The caller's
     * list object itself is never kept.
     */
    public void setEmployeeList(ArrayList<Employee> data) {
        listdata.clear();
        listdata = new ArrayList<>(data);
        this.notifyDataSetChanged();
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so binding does not search
     * the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView employeeJobTitle;
        TextView employeeAdvance;
        ConstraintLayout relativeLayout;
        ImageView imageViewProfilePhoto;
        TextView employeeTileImageTextView;
        TextView employeeAdvanceTextView;

        ViewHolder(View itemView) {
            super(itemView);
            this.employeeTileImageTextView = itemView.findViewById(R.id.employeeTileImageTextView);
            this.textView = itemView.findViewById(R.id.textView);
            this.employeeJobTitle = itemView.findViewById(R.id.employeeJobTitle);
            this.employeeAdvance = itemView.findViewById(R.id.advanceMoney);
            this.imageViewProfilePhoto = itemView.findViewById(R.id.imageViewProfilePhoto);
            this.employeeAdvanceTextView = itemView.findViewById(R.id.advanceTextView);
            this.relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }
}
