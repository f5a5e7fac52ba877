/*
 * Lets a user mark each listed employee as present, absent, half day or paid time off for one
 * date, and record overtime hours and an hourly cost for that date. Each tap first runs the
 * join-date check, then sends an asynchronous Retrofit request. Only a 200 response updates the
 * Employee in place, redraws that row's colours through setAttendanceButtonColor and tells the
 * listener. One overtime dialog view, its input fields and its target employee and holder are
 * adapter-wide state, set by binds and by overtime taps. setEmployeeList must supply the
 * attendance date before any tap, since every request and date check formats or compares that
 * Calendar.
 */
package com.torrino.pagaar.ui.employee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Attendance;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.IconColor;
import com.torrino.pagaar.ui.common.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Works on its own copy of the list, so the caller's list does not reach the rows until
 * setEmployeeList is called again.
 */
public class EmployeeAttendanceListAdapter extends RecyclerView.Adapter<EmployeeAttendanceListAdapter.ViewHolder> {

    /**
     * One employee per row, in list order. The list is copied, but the Employee objects are shared
     * with the caller, so attendance and overtime set here show up wherever else those objects are
     * held.
     */
    private ArrayList<Employee> listdata;
    /**
     * Set only by setEmployeeList and kept by reference, so if the caller later changes that
     * Calendar, taps use the new date.
     */
    private Calendar attendanceDate;
    /**
     * The fixed pattern and English locale give zero-padded ASCII dates, such as ...-03-05, both
     * for the server and for parsing start dates, whatever the device locale.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Told after every successful attendance or overtime change, and given the changed employee.
     */
    AttendanceEventListener listener;
    /**
     * Assigned in onCreateViewHolder, which runs before any row exists whose click handlers log
     * through it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Supplies the letter-tile background for employees without a profile photo.
     */
    private IconColor iconColor = new IconColor();

    /**
     * The listener must be non-null, because every successful callback calls it without a check.
     */
    public EmployeeAttendanceListAdapter(ArrayList<Employee> listdata, AttendanceEventListener listener) {
        this.listdata = new ArrayList<>(listdata);
        this.listener = listener;
    }

    /**
     * Receives the Employee object after its attendance or overtime has been changed in place.
     */
    public interface AttendanceEventListener {
        void onAttendanceEvent(Employee employee);
    }

    /**
     * Each call creates one row view and also inflates a fresh overtime dialog view, which
     * replaces the shared dialogView. The next bind sees the new view and gives it text watchers.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Firebase init
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(parent.getContext());
        View v = inflater.inflate(R.layout.employee_attendance_item, parent, false);
        // Inflated with the parent for layout parameters but not attached, so a dialog builder can
        // take it as its content view.
        dialogView = inflater.inflate(R.layout.overtime_layout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Formats the attendance date as "yyyy-MM-dd", parses it back into a Joda LocalDate, and
     * prints it in the display pattern from Constants.
     */
    public void employeeAfterToast(View v, String firstname) {
        LocalDate dateTime = DateTimeFormat.forPattern("yyyy-MM-dd").parseLocalDate(simpleDateFormat.format(attendanceDate.getTime()));
        Toast.makeText(v.getContext(), firstname + " joined after " + dateTime.toString(Constants.dateDisplayCalendarFormat),Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared by every row. A View can have only one parent, so callers detach it from any earlier
     * dialog before showing the builder again.
     */
    View dialogView;
    /**
     * Rebuilt on each bind, so a shown dialog has the button handlers from the latest bind. Those
     * handlers read overtimeEmployee and overtimeHolder, not the row that was bound.
     */
    private MaterialAlertDialogBuilder overtimeDialogBuilder;
    private TextInputEditText overtimeHours;
    private TextInputEditText overtimeHourlyCost;
    private TextView totalOvertime;
    /**
     * Set by a row's overtime tap, before any dialog opens, so Save and Remove target that row.
     */
    private Employee overtimeEmployee;
    private ViewHolder overtimeHolder;

    /**
     * Button labels for the overtime dialog's Save, Cancel and Remove buttons.
     */
    String okButtonText = "SAVE";
    String cancelButtonText = "CANCEL";
    String removeButtonText = "REMOVE";

    /**
     * Handlers set here capture this employee, this holder and the position as it was at bind
     * time. They act on those captured values, not on the holder's current adapter position.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Employee employee = listdata.get(position);

        // The builder and the input fields are adapter-wide, so each bind replaces them. Save and
        // Remove act on the row whose overtime button was tapped last (overtimeEmployee/Holder).
        overtimeDialogBuilder = new MaterialAlertDialogBuilder(holder.overtimeButton.getContext(), R.style.OvertimeAlertDialogTheme);
        overtimeDialogBuilder.setMessage(R.string.overtime_details);
        overtimeDialogBuilder.setView(dialogView);
        overtimeDialogBuilder.setCancelable(true);
        // The watchers below go on once per dialog view, which later binds reuse.
        boolean newDialogView = overtimeHours != dialogView.findViewById(R.id.overtimeHoursEditText);
        overtimeHours = dialogView.findViewById(R.id.overtimeHoursEditText);
        overtimeHourlyCost = dialogView.findViewById(R.id.overtimeHourlyCostEditText);
        totalOvertime = dialogView.findViewById(R.id.tvTotalOvertime);

        // Runs on every bind from the employee's current state, so a recycled holder loses the
        // colours of the row it showed before.
        setAttendanceButtonColor(employee, holder);

        holder.textView.setText(listdata.get(position).getFullName());

        // Recomputes the total on each edit of the hours field and reads the cost field's current
        // text for the other factor.
        if (newDialogView) overtimeHours.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("CHANGE", "onTextChanged: hours text is "+s);
                // Text that is no number yet (empty, or a lone ".") counts as 0. For example, 2.5
                // hours at 100 per hour gives a total of 250.0.
                Double hoursQuantity = Util.isNumber(s.toString()) ? Double.parseDouble(s.toString()) : 0;
                Double hoursCost = Util.isNumber(overtimeHourlyCost.getText().toString()) ? Double.parseDouble(overtimeHourlyCost.getText().toString()) : 0;
                Double totalCost = hoursCost*hoursQuantity;
                // The resource format string takes, in this order, hours, hourly cost, currency
                // symbol and total.
                totalOvertime.setText(String.format(dialogView.getContext().getString(R.string.overtime_cost_calculation),  hoursQuantity, hoursCost, Constants.getCurrencySymbol(), totalCost));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Mirrors the hours watcher: an edit to cost reads hours from the other field. The total
        // follows whichever field changed last; hours "3" and then cost "40" give 120.0.
        if (newDialogView) overtimeHourlyCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("CHANGE", "onTextChanged: cost text is "+s);
                Double hourlyCost = Util.isNumber(s.toString()) ? Double.parseDouble(s.toString()) : 0;
                Double totalHours = Util.isNumber(Objects.requireNonNull(overtimeHours.getText()).toString()) ? Double.parseDouble(overtimeHours.getText().toString()) : 0;
                Double totalCost = hourlyCost*totalHours;
                String totalOvertimeText = dialogView.getContext().getString(R.string.overtime_cost_calculation);
                totalOvertime.setText(String.format(totalOvertimeText, totalHours, hourlyCost, Constants.getCurrencySymbol(), totalCost));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        overtimeDialogBuilder.setPositiveButton(okButtonText, (dialog, which) -> {
            // Both fields are read at the moment Save is tapped, not at bind time.
            String hours = Objects.requireNonNull(overtimeHours.getText()).toString();
            String cost = Objects.requireNonNull(overtimeHourlyCost.getText()).toString();
            // Both fields need a number. Other input gives a toast, and the dialog is not
            // dismissed explicitly.
            if(Util.isNumber(hours) && Util.isNumber(cost)) {
                // Targets the row whose overtime button was tapped, which need not be the row this
                // bind set up.
                setOvertime(hours, cost, overtimeEmployee, overtimeHolder);
                dialog.dismiss();
            } else  {
                Toast.makeText(dialogView.getContext(), "Please enter valid inputs", Toast.LENGTH_LONG).show();
            }
        });

        // Closes the dialog without sending anything. Field text stays as typed until the next
        // prefill.
        overtimeDialogBuilder.setNegativeButton(cancelButtonText, (dialog, which) -> {
            dialog.cancel();
        });

        // Sends zero hours and zero cost, which clears overtime for the target employee. The typed
        // fields are not checked on this path.
        overtimeDialogBuilder.setNeutralButton(removeButtonText, (dialog, which) -> {
            setOvertime("0", "0", overtimeEmployee, overtimeHolder);
            dialog.dismiss();
        });

        // A profile photo path, when present, is shown instead of the letter tile.
        if (listdata.get(position).getProfilePhotoPath() != null) {
            holder.imageViewProfilePhoto.setVisibility(View.VISIBLE);
            // Glide loads the image at 80 by 80 with a circle crop. Both RequestOptions are
            // applied to the same request.
            Glide.with(holder.imageViewProfilePhoto.getContext()).load(listdata.get(position).getProfilePhotoPath()).apply(new RequestOptions().override(80, 80)).apply(new RequestOptions().circleCrop()).into(holder.imageViewProfilePhoto);
            holder.employeeTileImageTextView.setVisibility(View.INVISIBLE);
            holder.imageViewProfilePhoto.setVisibility(View.VISIBLE);
        } else if (listdata.get(position).getFullName() != null) {
            // Expects a non-empty full name, since charAt(0) needs at least one character. The
            // tile shows that first character in upper case.
            char letter = listdata.get(position).getFullName().toUpperCase().charAt(0);
            // The returned int is used as a background resource id for the tile.
            int color = iconColor.getColor(listdata.get(position).getFullName());
            holder.employeeTileImageTextView.setText(String.valueOf(letter));
            holder.employeeTileImageTextView.setBackgroundResource(color);
            holder.employeeTileImageTextView.setVisibility(View.VISIBLE);
            holder.imageViewProfilePhoto.setVisibility(View.INVISIBLE);
        }

        // The expanded flag lives on the Employee, not the holder, so recycling cannot carry it to
        // another row and each bind restores it.
        final boolean expanded = listdata.get(position).getExpanded();
        if(expanded) {
            holder.linearLayoutDropDown.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutDropDown.setVisibility(View.GONE);
        }

        // Drop-down arrow image
        if(holder.linearLayoutDropDown.getVisibility() == View.VISIBLE) {
            holder.imageButtonDropDown.setImageResource(android.R.color.transparent);
            holder.imageButtonDropDown.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
        } else {
            holder.imageButtonDropDown.setImageResource(android.R.color.transparent);
            holder.imageButtonDropDown.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
        }

        // Stores the opposite of the captured flag and rebinds only this position. The new bind
        // redraws the drop-down and the arrow.
        holder.imageButtonDropDown.setOnClickListener(view -> {
            listdata.get(position).setExpanded(!expanded);
            notifyItemChanged(position);
        });

        // The row header does the same as the arrow, so either one toggles the drop-down.
        holder.relativeLayout.setOnClickListener(view -> {
            listdata.get(position).setExpanded(!expanded);
            notifyItemChanged(position);
        });

        // Opens the calendar screen for this employee with the attendance date in "yyyy-MM-dd".
        // The row's context must be an Activity for the cast, and the result returns to it under
        // Constants.AttendanceCalendarActivityCode.
        holder.calendarIcon.setOnClickListener(view1 -> {
            Context context = view1.getContext();
            Intent attendanceIntent = new Intent(view1.getContext(), EmployeeAttendanceActivity.class);
            // Passing the Employee as an extra needs its class to be Parcelable or Serializable
            // for this putExtra to compile.
            attendanceIntent.putExtra("employee", employee);
            attendanceIntent.putExtra("triggeredFrom", "ATTENDANCE");
            attendanceIntent.putExtra("attendance_date", simpleDateFormat.format(attendanceDate.getTime()));
            ((Activity) context).startActivityForResult(attendanceIntent, Constants.AttendanceCalendarActivityCode);
        });

        holder.presentButton.setOnClickListener(view -> markPresent(view, employee, holder));

        holder.halfdayButton.setOnClickListener(view -> markHalfday(view, employee, holder));

        // Absent asks for confirmation first when the employee has more than zero overtime hours,
        // because confirming also clears that overtime. Zero or null overtime marks absent at
        // once.
        holder.absentButton.setOnClickListener(view -> {
            if(employee.getOvertimeHours() != null && employee.getOvertimeHours() > 0.0) {
                showAlertDialogIfOvertimeExists(view, employee, holder, Attendance.ABSENT);
            } else {
                markAbsent(view, employee, holder);
            }
        });

        // PTO follows the same rule as absent, with the same confirmation dialog.
        holder.ptoButton.setOnClickListener(view -> {
            if(employee.getOvertimeHours() != null && employee.getOvertimeHours() > 0.0) {
                showAlertDialogIfOvertimeExists(view, employee, holder, Attendance.PTO);
            } else {
                markPto(view, employee, holder);
            }
        });

        // Stores this row as the dialog target before anything else. Employees already absent or
        // on PTO get a confirmation first; any other status, including none, opens the dialog
        // directly.
        holder.overtimeButton.setOnClickListener(view -> {
            overtimeEmployee = employee;
            overtimeHolder = holder;
            if(employee.getAttendance() == Attendance.PTO || employee.getAttendance() == Attendance.ABSENT) {
                showAlertDialogIfOverTimeClicked(view, employee, holder);
            } else {
                markOverTime(view, employee);
            }
        });
    }

    /**
     * Sends PRESENT for the attendance date. The employee is not changed until a 200 response; any
     * other response code or a network failure shows the failure toast.
     */
    private void markPresent(View view, Employee employee, ViewHolder holder) {
        // An employee whose start date is later than the attendance date gets a toast and no
        // request.
        if (employee_joined_after_attendance_date(employee)) {
            employeeAfterToast(view, employee.getFirstname());
            return;
        }
        Bundle params = new Bundle();
        // Logs an event with no parameters before the request, so it is counted even when the
        // request then fails.
        mFirebaseAnalytics.logEvent("mark_attendance", params);
        // Creates the API from RetrofitClient's client and sends the employee id, the date as
        // "yyyy-MM-dd" and the status's toString text.
        RetrofitClient.getClient().create(DihareeApi.class).markAttendance(employee.getEmployeeId(), simpleDateFormat.format(attendanceDate.getTime()), Attendance.PRESENT.toString()).enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                // Only exactly 200 counts as success; another 2xx code such as 204 shows the
                // failure toast.
                if (response.code() == 200) {
                    employee.setAttendance(Attendance.PRESENT);
                    // Redraws from the updated employee, so the new status is highlighted without
                    // a full rebind.
                    setAttendanceButtonColor(employee, holder);
                    listener.onAttendanceEvent(employee);
                } else {
                    Toast.makeText(view.getContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                Toast.makeText(view.getContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same steps as markPresent with ABSENT. Overtime is not touched here; the confirmation path
     * clears it with a separate request.
     */
    private void markAbsent(View view, Employee employee, ViewHolder holder) {
        if (employee_joined_after_attendance_date(employee)) {
            employeeAfterToast(view, employee.getFirstname());
            return;
        }
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("mark_attendance", params);
        RetrofitClient.getClient().create(DihareeApi.class).markAttendance(employee.getEmployeeId(), simpleDateFormat.format(attendanceDate.getTime()), Attendance.ABSENT.toString()).enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                if (response.code() == 200) {
                    employee.setAttendance(Attendance.ABSENT);
                    setAttendanceButtonColor(employee, holder);
                    listener.onAttendanceEvent(employee);
                } else {
                    Toast.makeText(view.getContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                Toast.makeText(view.getContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same steps as markPresent with HALFDAY. No overtime check comes before it, so any overtime
     * stays recorded.
     */
    private void markHalfday(View view, Employee employee, ViewHolder holder) {
        if (employee_joined_after_attendance_date(employee)) {
            employeeAfterToast(view, employee.getFirstname());
            return;
        }
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("mark_attendance", params);
        RetrofitClient.getClient().create(DihareeApi.class).markAttendance(employee.getEmployeeId(), simpleDateFormat.format(attendanceDate.getTime()), Attendance.HALFDAY.toString()).enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                if (response.code() == 200) {
                    employee.setAttendance(Attendance.HALFDAY);
                    setAttendanceButtonColor(employee, holder);
                    listener.onAttendanceEvent(employee);
                } else {
                    Toast.makeText(view.getContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                Toast.makeText(view.getContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends nothing itself: it fills the shared dialog fields and shows the dialog. A request goes
     * out only from Save or Remove.
     */
    private void markOverTime(View view, Employee employee) {

        if (employee_joined_after_attendance_date(employee)) {
            employeeAfterToast(view, employee.getFirstname());
            return;
        }

        // Prefills when overtime is above zero. Setting each field fires its watcher, which
        // rewrites the total.
        if(employee.getOvertimeHours() != null && employee.getOvertimeHours() > 0.0) {
            overtimeHours.setText(String.valueOf(employee.getOvertimeHours()));
            overtimeHourlyCost.setText(String.valueOf(employee.getOvertimeHourlyCost()));
            // Set last, so it replaces what the watchers wrote while the fields were filled. It
            // shows cost first: cost 100.0 and hours 2.0 give "Total Overtime: 100.0 x 2.0 =
            // <symbol> 200.0".
            totalOvertime.setText("Total Overtime: " + employee.getOvertimeHourlyCost() + " x " + employee.getOvertimeHours() + " = " + Constants.getCurrencySymbol() + " " + employee.getOvertimeHours()*employee.getOvertimeHourlyCost());
        } else {
            // Empty text counts as 0 in the watchers, so the total shows zero hours at zero cost.
            overtimeHours.setText("");
            overtimeHourlyCost.setText("");
        }

        // If an earlier dialog still holds dialogView as a child, it is detached first; adding a
        // view that already has a parent would throw.
        if(dialogView.getParent() != null) {
            ((ViewGroup)dialogView.getParent()).removeView(dialogView);
        }

        // Builds and shows a new dialog from the builder set up by the most recent bind.
        overtimeDialogBuilder.show();
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("mark_attendance", params);
    }

    /**
     * Same request steps as markPresent with PTO. It first loads the employee's overtime into the
     * shared dialog fields, which fires the watchers, but it does not show the dialog.
     */
    private void markPto(View view, Employee employee, ViewHolder holder) {
        if (employee_joined_after_attendance_date(employee)) {
            employeeAfterToast(view, employee.getFirstname());
            return;
        }
        if(employee.getOvertimeHours() != null && employee.getOvertimeHours() > 0.0) {
            overtimeHours.setText(String.valueOf(employee.getOvertimeHours()));
            overtimeHourlyCost.setText(String.valueOf(employee.getOvertimeHourlyCost()));
        } else {
            overtimeHours.setText("");
            overtimeHourlyCost.setText("");
        }
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("mark_attendance", params);
        RetrofitClient.getClient().create(DihareeApi.class).markAttendance(employee.getEmployeeId(), simpleDateFormat.format(attendanceDate.getTime()), Attendance.PTO.toString()).enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(@NonNull Call<EmptyResponse> call, @NonNull Response<EmptyResponse> response) {
                if (response.code() == 200) {
                    employee.setAttendance(Attendance.PTO);
                    setAttendanceButtonColor(employee, holder);
                    listener.onAttendanceEvent(employee);
                } else {
                    Toast.makeText(view.getContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<EmptyResponse> call, @NonNull Throwable t) {
                Toast.makeText(view.getContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The message puts the attendance's toString into a resource string. "Yes" sends the status
     * and then clears overtime. "No" only closes the dialog.
     */
    private void showAlertDialogIfOvertimeExists(View view, Employee employee, ViewHolder holder, Attendance attendance) {
        String message = String.format(view.getContext().getString(R.string.employee_has_overtime_message), attendance.toString());
        new MaterialAlertDialogBuilder(view.getContext())
                .setTitle(R.string.employee_has_overtime)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    // Only ABSENT and PTO reach this dialog, so any value other than ABSENT means
                    // PTO.
                    if(attendance.equals(Attendance.ABSENT)) {
                        markAbsent(view, employee, holder);
                    } else {
                        markPto(view, employee, holder);
                    }
                    // The status request and this clearing request go out without waiting for each
                    // other. They can finish in either order, and each one redraws the row from
                    // the employee as it is then.
                    setOvertime("0", "0", employee, holder);
                    Bundle params = new Bundle();
                    mFirebaseAnalytics.logEvent("mark_attendance", params);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * Only reached for an absent or PTO employee; the title picks the absent text for ABSENT and
     * the PTO text otherwise. "Yes" marks the employee present and opens the overtime dialog.
     */
    private void showAlertDialogIfOverTimeClicked(View view, Employee employee, ViewHolder holder) {
        String title = employee.getAttendance() == Attendance.ABSENT ? view.getContext().getString(R.string.employee_absent_today) : view.getContext().getString(R.string.emplyee_is_on_pto);
        new MaterialAlertDialogBuilder(view.getContext())
                .setTitle(title)
                .setMessage(R.string.confirm_overtime_anyway)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    // The overtime dialog opens right after this request is sent, without waiting
                    // for its response.
                    markPresent(view, employee, holder);
                    if(dialogView.getParent() != null) {
                        ((ViewGroup)dialogView.getParent()).removeView(dialogView);
                    }
                    // Same detach-and-show as markOverTime, but without the prefill, so the fields
                    // keep whatever text they last held.
                    overtimeDialogBuilder.show();
                    Bundle params = new Bundle();
                    mFirebaseAnalytics.logEvent("mark_attendance", params);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * hours and cost must parse as doubles, and "0","0" clears overtime. A non-200 response or a
     * network failure leaves the employee unchanged; a network failure is told.
     */
    private void setOvertime(String hours, String cost, Employee employee, ViewHolder holder) {
        // Each string is parsed for the request and parsed again for the employee on success. For
        // example, "2.5" and "100" send 2.5 and 100.0.
        RetrofitClient.getClient().create(DihareeApi.class).setOvertime(employee.getEmployeeId(), simpleDateFormat.format(attendanceDate.getTime()), Double.parseDouble(hours), Double.parseDouble(cost))
            .enqueue(new Callback<EmptyResponse>() {
                @Override
                public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                    // On 200 the parsed values are stored, so "0","0" leaves 0.0 hours, which
                    // setAttendanceButtonColor treats as no overtime.
                    if (response.code() == 200) {
                        employee.setOvertimeHours(Double.parseDouble(hours));
                        employee.setOvertimeHourlyCost(Double.parseDouble(cost));
                        setAttendanceButtonColor(employee, holder);
                        listener.onAttendanceEvent(employee);
                    }
                }

                @Override
                public void onFailure(Call<EmptyResponse> call, Throwable t) {
                    Toast.makeText(holder.itemView.getContext(), R.string.failed_to_mark_attendance, Toast.LENGTH_SHORT).show();
                }
            });
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Replaces the rows and the attendance date, then redraws every row. The clear acts on the
     * adapter's own copy, and the new list is copied, so the caller's list is never changed.
     */
    public void setEmployeeList(ArrayList<Employee> employeeArrayList, Calendar attendanceDate) {
        this.listdata.clear();
        this.listdata = new ArrayList<Employee>(employeeArrayList);
        this.attendanceDate = attendanceDate;
        notifyDataSetChanged();
    }

    /**
     * The first pass highlights exactly one of the four status buttons. Any value other than
     * PRESENT, ABSENT or HALFDAY, null included, gets the PTO styling and the PTO label. The
     * second pass then sets the label and the overtime button.
     */
    private void setAttendanceButtonColor(Employee employee, ViewHolder holder) {
        Resources res = holder.itemView.getContext().getResources();
        if (employee.getAttendance() == Attendance.PRESENT) {
            holder.overtimeOrPaidLeaveTextView.setVisibility(View.GONE);
            holder.presentButton.setBackgroundColor(res.getColor(R.color.attendance_present));
            holder.presentButton.setTextColor(res.getColor(R.color.white));

            holder.absentButton.setBackgroundColor(res.getColor(R.color.white));
            holder.absentButton.setTextColor(res.getColor(R.color.defaulTextColor));

            holder.halfdayButton.setBackgroundColor(res.getColor(R.color.white));
            holder.halfdayButton.setTextColor(res.getColor(R.color.defaulTextColor));

            holder.ptoButton.setTextColor(res.getColor(R.color.defaulTextColor));
            holder.ptoButton.setBackgroundColor(res.getColor(R.color.white));

            holder.overtimeButton.setTextColor(res.getColor(R.color.defaulTextColor));
            holder.overtimeButton.setBackgroundColor(res.getColor(R.color.white));
        } else if (employee.getAttendance() == Attendance.ABSENT) {
            holder.overtimeOrPaidLeaveTextView.setVisibility(View.GONE);
            holder.presentButton.setBackgroundColor(res.getColor(R.color.white));
            holder.presentButton.setTextColor(res.getColor(R.color.defaulTextColor));

            holder.absentButton.setBackgroundColor(res.getColor(R.color.attendance_absent));
            holder.absentButton.setTextColor(res.getColor(R.color.white));

            holder.halfdayButton.setBackgroundColor(res.getColor(R.color.white));
            holder.halfdayButton.setTextColor(res.getColor(R.color.defaulTextColor));

            holder.ptoButton.setTextColor(res.getColor(R.color.defaulTextColor));
            holder.ptoButton.setBackgroundColor(res.getColor(R.color.white));

            holder.overtimeButton.setTextColor(res.getColor(R.color.defaulTextColor));
            holder.overtimeButton.setBackgroundColor(res.getColor(R.color.white));
        } else if (employee.getAttendance() == Attendance.HALFDAY) {
            holder.overtimeOrPaidLeaveTextView.setVisibility(View.GONE);
            holder.presentButton.setBackgroundColor(res.getColor(R.color.white));
            holder.presentButton.setTextColor(res.getColor(R.color.defaulTextColor));

            holder.absentButton.setBackgroundColor(res.getColor(R.color.white));
            holder.absentButton.setTextColor(res.getColor(R.color.defaulTextColor));

            holder.halfdayButton.setBackgroundColor(res.getColor(R.color.attendance_halfday));
            holder.halfdayButton.setTextColor(res.getColor(R.color.white));

            holder.ptoButton.setTextColor(res.getColor(R.color.defaulTextColor));
            holder.ptoButton.setBackgroundColor(res.getColor(R.color.white));

            holder.overtimeButton.setTextColor(res.getColor(R.color.defaulTextColor));
            holder.overtimeButton.setBackgroundColor(res.getColor(R.color.white));
        } else {
            // This label text may be replaced below when overtime is above zero.
            holder.overtimeOrPaidLeaveTextView.setVisibility(View.VISIBLE);
            holder.overtimeOrPaidLeaveTextView.setText(R.string.pto);

            holder.presentButton.setBackgroundColor(res.getColor(R.color.white));
            holder.presentButton.setTextColor(res.getColor(R.color.defaulTextColor));

            holder.absentButton.setBackgroundColor(res.getColor(R.color.white));
            holder.absentButton.setTextColor(res.getColor(R.color.defaulTextColor));

            holder.halfdayButton.setBackgroundColor(res.getColor(R.color.white));
            holder.halfdayButton.setTextColor(res.getColor(R.color.defaulTextColor));

            holder.ptoButton.setTextColor(res.getColor(R.color.white));
            holder.ptoButton.setBackgroundColor(res.getColor(R.color.attendance_pto));

            holder.overtimeButton.setTextColor(res.getColor(R.color.defaulTextColor));
            holder.overtimeButton.setBackgroundColor(res.getColor(R.color.white));
        }

        // pto or overtime
        Double overtimeHours = employee.getOvertimeHours();
        if(overtimeHours != null && overtimeHours > 0.0) {
            Log.d("ACT_RESULT", "setAttendanceButtonColor: coming here for " + employee.getFullName());
            holder.overtimeOrPaidLeaveTextView.setVisibility(View.VISIBLE);
            holder.overtimeOrPaidLeaveTextView.setText(String.format(res.getString(R.string.overtime_x_hours), overtimeHours));
            holder.overtimeButton.setTextColor(res.getColor(R.color.white));
            holder.overtimeButton.setBackgroundColor(res.getColor(R.color.attendance_overtime));
        } else if (employee.getAttendance() == Attendance.PTO) {
            holder.overtimeOrPaidLeaveTextView.setVisibility(View.VISIBLE);
            holder.overtimeButton.setTextColor(res.getColor(R.color.defaulTextColor));
            holder.overtimeButton.setBackgroundColor(res.getColor(R.color.white));
        } else {
            holder.overtimeOrPaidLeaveTextView.setVisibility(View.GONE);
            holder.overtimeButton.setTextColor(res.getColor(R.color.defaulTextColor));
            holder.overtimeButton.setBackgroundColor(res.getColor(R.color.white));
        }
    }

    /**
     * Picks the toast from the employee's current status; HALFDAY or any other value shows
     * nothing.
     */
    private void showAttendanceToast(Employee employee, View view) {
        Attendance attendance = employee.getAttendance();
        if (attendance == Attendance.PRESENT) {
            Toast.makeText(view.getContext(), R.string.marked_present, Toast.LENGTH_SHORT).show();
        } else if (attendance == Attendance.ABSENT) {
            Toast.makeText(view.getContext(), R.string.marked_absent, Toast.LENGTH_SHORT).show();
        } else if (attendance == Attendance.PTO) {
            Toast.makeText(view.getContext(), R.string.marked_paid_time_off, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row views are looked up once, when the holder is created, and every bind reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView employeeTileImageTextView;
        TextView textView;
        ImageView imageViewProfilePhoto;
        /**
         * Row header; tapping it toggles the drop-down just as the arrow does.
         */
        ConstraintLayout relativeLayout;
        Button presentButton;
        Button absentButton;
        Button halfdayButton;
        Button ptoButton;
        Button overtimeButton;
        ImageView calendarIcon;
        ImageView employeeAttendanceButton;
        LinearLayout linearLayoutDropDown;
        ImageButton imageButtonDropDown;
        TextView overtimeOrPaidLeaveTextView;

        ViewHolder(View itemView) {
            super(itemView);
            employeeTileImageTextView = itemView.findViewById(R.id.employeeTileImageTextView);
            textView = itemView.findViewById(R.id.textView);
            // The label under the name that shows either the PTO text or the overtime hours.
            overtimeOrPaidLeaveTextView = itemView.findViewById(R.id.paid_leave_and_overtime);
            imageViewProfilePhoto = itemView.findViewById(R.id.imageViewProfilePhoto);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            presentButton = itemView.findViewById(R.id.mark_present);
            absentButton = itemView.findViewById(R.id.mark_absent);
            halfdayButton = itemView.findViewById(R.id.mark_halfday);
            ptoButton = itemView.findViewById(R.id.btn_pto);
            overtimeButton = itemView.findViewById(R.id.btn_overtime);
            calendarIcon = itemView.findViewById(R.id.calendarButton);
            linearLayoutDropDown = itemView.findViewById(R.id.drop_down_layout);
            imageButtonDropDown = itemView.findViewById(R.id.iv_drop_down);
        }
    }

    /**
     * Returns true only when the start date parses and falls strictly after the attendance date.
     * An empty start date or a ParseException gives false, which lets the action go ahead. The
     * start date string must be non-null.
     */
    private boolean employee_joined_after_attendance_date(Employee employee) {
        if (employee.getStartDate().isEmpty())
            return false;
        try {
            // Parsing gives midnight, local time, of the start day.
            Date startDate = this.simpleDateFormat.parse(employee.getStartDate());
            if(startDate != null) {
                Calendar ecal = Calendar.getInstance();
                ecal.setTime(startDate);
                // Compares instants. A start date on the attendance day itself is never after it,
                // because no time of that day is earlier than its own midnight. A start date the
                // day after the attendance date returns true.
                return ecal.after(this.attendanceDate);
            }
        } catch (ParseException ex) {
            return false;
        }
        return false;
    }
}
