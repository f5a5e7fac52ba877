/*
 * Shows one employee's profile screen, built from the Employee passed in the launching Intent
 * under "Employee". onCreate fills the detail panel and the salary breakdown, and wires a toggle
 * group that switches between that panel and a RecyclerView of transactions. The transaction list
 * comes from a Retrofit call in getTransactions. The employee object is state shared by the menu,
 * the click listeners, onActivityResult and onBackPressed: results from the edit and advance
 * screens adjust its advance locally before the advance label and button are redrawn, and a status
 * change set on it decides which screen back navigation opens. Most sections check
 * ApplicationState.getAdminType(), so an employee viewing their own profile sees fewer controls
 * than a business owner.
 */
package com.torrino.pagaar.ui.employee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.model.Allowance;
import com.torrino.pagaar.data.model.Deduction;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.DynamicLinkGenerator;
import com.torrino.pagaar.ui.common.IconColor;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeProfileActivity extends BaseActivity {
    /**
     * Declared with a fixed English locale so that "yyyy-MM-dd" would give ASCII digits on any
     * device locale; none of the methods here reads it.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private MaterialToolbar toolbar;
    /**
     * Copies of a few Employee fields read in onCreate; onActivityResult overwrites empId and
     * empName after an edit, and the advance button's listener and the delete call read them from
     * here, not from employee.
     */
    private String empName, empUpiId, empAdvance, empProfilePhotoPath, empSalaryType;
    private int empId;
    private Double empSalary;
    private Employee employee;
    private ArrayList<Transaction> transactions = new ArrayList<>();
    /**
     * The adapter is built around the initial empty list; getTransactions later replaces the list
     * field and hands the new list to the adapter explicitly, so reassigning the field alone never
     * changes what the adapter shows.
     */
    private EmployeeTransactionAdapter adapter = new EmployeeTransactionAdapter(transactions);
    private IconColor iconColor = new IconColor();
    private EditEmployee editEmployee = new EditEmployee();
    private String TAG = EmployeeProfileActivity.class.getSimpleName();
    /**
     * Request codes handed to startActivityForResult; onActivityResult compares the returned code
     * against them (auto-unboxed) to tell an edit result from an advance payment result.
     */
    private Integer editEmployeeRequestCode = 1, advancePaymentRequestCode = 2;
    private DynamicLinkGenerator dynamicLinkGenerator = new DynamicLinkGenerator();

    /**
     * Routes a child screen's result to one of three branches: edit, new advance or pay-period
     * payment, and advance deletion. It then redraws the advance amount, its colour, prefix label
     * and button text from employee.getAdvance(). The advance changes only locally; the
     * transaction list is re-fetched asynchronously, so the list may update after the label does.
     * The redraw at the end runs for every result, including cancelled ones, and repeats the
     * display rules used in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If employee edit is success and returned OK
        if (resultCode == Activity.RESULT_OK && requestCode == editEmployeeRequestCode) {
            // The edit branch stores the returned id, name and advance string in the fields. The
            // employee object itself is untouched, so the advance shown below still comes from
            // employee.getAdvance().
            empId = data.getIntExtra("EmpId", -1);
            empName = data.getStringExtra("EmpName");
            empAdvance = data.getStringExtra("EmpAdvance");
            empSalaryType = "monthly";
        } else if (resultCode == Activity.RESULT_OK
                && (requestCode == advancePaymentRequestCode || requestCode == Constants.PayPeriodEmployeeTransactionActivityConstant)) {
            // refresh transaction list
            getTransactions();

            // The list refresh above runs even without result data; only the local advance update
            // needs the extras.
            if (data != null) {
                // An advance payment adds "advance_amount" to the held advance. For example, 1000
                // plus a 250 advance gives 1250. A missing extra defaults to 0.0 and leaves it
                // unchanged.
                if (requestCode == advancePaymentRequestCode) {
                    // Get transaction results
                    double txAdvanceAmt = data.getDoubleExtra("advance_amount", 0.0);

                    // Update employee advance
                    employee.setAdvance(employee.getAdvance() + txAdvanceAmt);
                } else {
                    // Get transaction results
                    String newAdvanceStatus = data.getStringExtra("status");

                    // Only a pay-period result with status "paid" shifts the advance, by
                    // "employee_advance_diff" read as a double. A diff of -400 on an advance of
                    // 1000 leaves 600.
                    if (newAdvanceStatus.equals("paid")) {
                        double txAdvanceAmt = data.getDoubleExtra("employee_advance_diff", 0.0);

                        // Update employee advance
                        double newAdvance = employee.getAdvance() + txAdvanceAmt;
                        employee.setAdvance(newAdvance);
                    }
                }
            }
        } else if (requestCode == Constants.deleteAdvancePaymentRequestCode) {
            // This branch does not check resultCode, so it also runs when the delete screen
            // returns without RESULT_OK.
            if (data != null) {
                // Get transaction results
                String advanceDiffStr = data.getStringExtra("employee_advance_diff");
                // Stays 0.0 when the diff string is absent, empty or unparsable; the advance is
                // changed only inside the try after a successful parse.
                Double txAdvanceAmt = 0.0; // valid advance diff

                // Here the diff arrives as a String and is subtracted rather than added. For
                // example, "300" on an advance of 1000 gives 700, and "abc" is swallowed by the
                // catch with the advance unchanged.
                if (advanceDiffStr != null && !advanceDiffStr.isEmpty()) {
                    try {
                        Double advanceDiffDbl = Double.parseDouble(advanceDiffStr);
                        txAdvanceAmt = advanceDiffDbl;
                        // Advance is reduced by the deleted payment's diff
                        employee.setAdvance(employee.getAdvance() - txAdvanceAmt);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            // refresh transaction list
            getTransactions();
        }

        // A negative advance means money is owed to the employee. Only the magnitude is displayed:
        // an advance of -500 prints the currency symbol, a space and 500. The sign chooses the
        // colour, the prefix text and the button label.
        TextView employeeAdvanceView = findViewById(R.id.profileAdvanceText);
        double empAdv = employee.getAdvance();
        double emDuesAdv = employee.getAdvance();
        if (empAdv < 0) {
            emDuesAdv = -emDuesAdv;
        }
        // Unlike onCreate, which uses Util.getPrintableDoubleWithCurrency, this line joins the
        // currency symbol and the number with a single space.
        employeeAdvanceView.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(emDuesAdv));
        // Set the button CTA based on the employee advance
        ExtendedFloatingActionButton advanceButton = findViewById(R.id.buttonAdvance);
        // The colour and prefix depend on who is viewing: for the owner a negative balance is red
        // "previous dues", for the employee it is money-coloured "employer owes you". A zero or
        // positive balance flips both. The button label depends only on the sign.
        if (employee.getAdvance() < 0) {
            if (ApplicationState.getAdminType() == AdminType.BUSINESS_OWNER) {
                employeeAdvanceView.setTextColor(ContextCompat.getColor(employeeAdvanceView.getContext(), R.color.red));
                ((TextView) findViewById(R.id.advancePrefix)).setText(getString(R.string.previous_dues));
            } else {
                employeeAdvanceView.setTextColor(ContextCompat.getColor(employeeAdvanceView.getContext(), R.color.moneyColor));
                ((TextView) findViewById(R.id.advancePrefix)).setText(getString(R.string.employer_owes_you));
            }

            advanceButton.setText(getString(R.string.pay_dues));
        } else {
            if (ApplicationState.getAdminType() == AdminType.BUSINESS_OWNER) {
                employeeAdvanceView.setTextColor(ContextCompat.getColor(employeeAdvanceView.getContext(), R.color.moneyColor));
                ((TextView) findViewById(R.id.advancePrefix)).setText(getString(R.string.advance));
            } else {
                employeeAdvanceView.setTextColor(ContextCompat.getColor(employeeAdvanceView.getContext(), R.color.red));
                ((TextView) findViewById(R.id.advancePrefix)).setText(getString(R.string.you_owe_employer));
            }

            advanceButton.setText(getString(R.string.pay_advance));
        }
    }

    /**
     * Inflates the edit menu and hides whichever of activate or deactivate does not apply. A
     * status of exactly "active" hides activate; any other value, including "inactive", hides
     * deactivate. So exactly one of the two is visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_employee, menu);

        // Show the active or deactive options
        if (employee.getStatus().equals("active")) {
            MenuItem item = menu.findItem(R.id.activateEmployeeButton);
            item.setVisible(false);
        } else {
            MenuItem item = menu.findItem(R.id.deactivateEmployeeButton);
            item.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returning false stops Android from displaying the options menu, so an employee viewing their
     * own profile never gets edit, activate, deactivate or delete.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (ApplicationState.getAdminType() == AdminType.EMPLOYEE) {
            return false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items that open another screen break out of the switch and fall through to super's return
     * value. Home and the status and delete items return true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home goes through onBackPressed rather than finish, so the overridden navigation to
            // the main or deactivated screen also applies to the toolbar's up arrow.
            case android.R.id.home:
                onBackPressed();
                return true;
            // The whole Employee is passed as a Serializable extra. The edit screen's result is
            // read back in onActivityResult under editEmployeeRequestCode.
            case R.id.editEmployeeButton:
                Intent intent = new Intent(this, EditEmployeeMenuActivity.class);
                intent.putExtra("Employee", employee);
                startActivityForResult(intent, editEmployeeRequestCode);
                break;
            case R.id.callEmployeeButton:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + employee.getPhone())));
                break;
            case R.id.whatsappEmployeeButton:
                // Opens a chat via the messaging service's public web send link with the raw
                // stored phone string, not the 10-digit form shown in the profile.
                String url = "https://api.whatsapp.com/send?phone=" + employee.getPhone();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
                break;
            // Show date picker for activating or deactivating employees.
            case R.id.activateEmployeeButton:
                showDatePickerDialog(getString(R.string.add_to_payroll), getString(R.string.add_to_payroll_dialog), "active");
                return true;
            case R.id.deactivateEmployeeButton:
                showDatePickerDialog(getString(R.string.remove_from_payroll), getString(R.string.remove_from_payroll_dialog), "inactive");
                return true;
            case R.id.deleteEmployeeButton:
                deleteEmployeeConfirmation();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then sends the delete request for empId. Only HTTP 200 counts as
     * success and leads to onBackPressed, which routes an owner to the main or deactivated list.
     * Any other status code or a network failure shows the same failure toast and keeps the screen
     * open. "No" just dismisses the dialog.
     */
    private void deleteEmployeeConfirmation() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_employee))
                .setMessage(getString(R.string.delete_employee_message))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
                        Call<EmptyResponse> call = dihareeApi.deleteEmployee(empId);
                        call.enqueue(new Callback<EmptyResponse>() {
                            @Override
                            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                                if (response.code() == 200) {
                                    onBackPressed();
                                } else {
                                    Toast.makeText(EmployeeProfileActivity.this, R.string.employee_deletion_failed, Toast.LENGTH_SHORT).show();

                                }
                            }

                            @Override
                            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                                Toast.makeText(EmployeeProfileActivity.this, R.string.employee_deletion_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.no), null).show();
    }

    /**
     * Opens a date picker starting on today. When a date is chosen it forwards the status string
     * captured from the caller, "active" or "inactive", with that date to
     * changeActiveEmployeeStatus. Dismissing the picker sends nothing.
     */
    private void showDatePickerDialog(String title, String message, String status) {
        // Get Current Date
        final Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog datePickerDialog;
        // Calendar and DatePickerDialog both count months from zero, so month passes straight
        // through. In the callback, set() changes only year, month and day, so the time of day
        // stays that of the moment of picking.
        datePickerDialog = new DatePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT,
                (view, year1, monthOfYear, dayOfMonth) -> {
                    Calendar date = Calendar.getInstance();
                    date.set(year1, monthOfYear, dayOfMonth);
                    changeActiveEmployeeStatus(status, date);
                }, year, month, day);
        datePickerDialog.setTitle(title);
        datePickerDialog.setMessage(message);
        datePickerDialog.show();
    }

    // Send invite to employee to join the payroll
    public void inviteEmployee(View view) {
        // Check if phone is empty and show alert
        if (employee.getPhone().isEmpty()) {
            Toast.makeText(this, R.string.invite_button_provide_phone, Toast.LENGTH_SHORT).show();
            return;
        }

        dynamicLinkGenerator.sendEmployeeInvitationLink(empId).enqueue(new Callback<EmployeeInviteResponse>() {
            @Override
            public void onResponse(Call<EmployeeInviteResponse> call, Response<EmployeeInviteResponse> response) {
                if (response.code() == 200) {
                    Toast.makeText(EmployeeProfileActivity.this, R.string.employee_invite_sucess, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(EmployeeProfileActivity.this, R.string.employee_invite_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<EmployeeInviteResponse> call, Throwable t) {
                Toast.makeText(EmployeeProfileActivity.this, R.string.employee_invite_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sets the new status on the shared employee before the request is sent, so the local object
     * already carries it whatever the outcome. A progress dialog blocks outside touches but can be
     * cancelled with back. Success, an error code and a network failure all dismiss the dialog,
     * show a toast and call onBackPressed. Because the status was set first, back navigation opens
     * the deactivated screen whenever the chosen status is "inactive", even if the update failed.
     */
    private void changeActiveEmployeeStatus(String status, Calendar date) {
        // Set the new status to employee object
        employee.setStatus(status);
        // Call repo to update changes
        Call<Employee> call = editEmployee.updateStatus(employee, date);
        // Create progress dialog
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.updating));
        progress.setIndeterminate(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(true);
        progress.show();

        // Call retrofit
        call.enqueue(new Callback<Employee>() {
            @Override
            public void onResponse(Call<Employee> call, Response<Employee> response) {
                progress.dismiss();
                if (response.code() == 200) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.employee_details_updated), Toast.LENGTH_LONG).show();
                    onBackPressed();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.employee_details_failed_update), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<Employee> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.employee_details_failed_update), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
    }

    /**
     * Replaces the default back behaviour. An employee viewer just finishes. An owner's screen
     * finishes and starts a fresh list screen, chosen by the employee's status: "inactive" opens
     * the deactivated employees screen, anything else (including a null employee) opens
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (ApplicationState.getAdminType() == AdminType.EMPLOYEE) {
            finish();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Objects.equals tolerates a null status, which falls through to MainActivity.
            if (employee != null && Objects.equals(employee.getStatus(), "inactive")) {
                Intent intent = new Intent(this, EmployeeDeactivatedActivity.class);
                finish();
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the whole screen from the Intent's Employee extra, which must be present because its
     * getters are called at once. Steps in order: header and photo, ID document thumbnails,
     * contact and advance fields, payment-method rows, salary and its breakdown, start date and
     * inactive marking, then the transactions list and panel toggle. Role-dependent and
     * country-dependent hiding follows, then the action listeners. Transactions are fetched only
     * for a business owner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_profile);
        // Initialize the employee object from intent
        employee = (Employee) getIntent().getSerializableExtra("Employee");
        empId = employee.getEmployeeId();
        empName = employee.getFullName();
        empUpiId = employee.getUpiId();
        empProfilePhotoPath = employee.getProfilePhotoPath();

        // Set the label of advance pay button
        if (employee.getAdvance() < 0) {
            // Sets only the dues label here; the advance amount, colour and prefix are filled
            // further down with the other profile fields.
            ExtendedFloatingActionButton advanceButton = findViewById(R.id.buttonAdvance);
            advanceButton.setText(getString(R.string.pay_dues));
        }

        toolbar = findViewById(R.id.toolbarEmployeeProfile);
        setSupportActionBar(toolbar);
        // Set name and profile photo
        TextView nameTextView = findViewById(R.id.empNameProfile2);
        ImageButton back = findViewById(R.id.ivBackEmpProfile);
        back.setOnClickListener(view -> onBackPressed());

        nameTextView.setText(empName);
        TextView profilePhotoText = findViewById(R.id.photoProfile2);
        ImageView profilePhotoView = findViewById(R.id.imageViewProfilePhoto2);
        final ImagePopup imagePopup = new ImagePopup(this);

        // A non-null photo path is loaded by Glide, downsized to 100x100 and circle-cropped, and
        // tapping it opens a full-size popup. Without a path, the first letter of the name is
        // drawn on a colour chosen by iconColor from the name. With neither, both views keep their
        // layout state.
        if (empProfilePhotoPath != null) {
            Glide.with(profilePhotoView.getContext())
                    .load(empProfilePhotoPath)
                    .apply(new RequestOptions().override(100, 100))
                    .apply(new RequestOptions().circleCrop())
                    .into(profilePhotoView);

            profilePhotoText.setVisibility(View.INVISIBLE);
            profilePhotoView.setVisibility(View.VISIBLE);
            profilePhotoView.setOnClickListener(view -> {
                imagePopup.initiatePopupWithGlide(empProfilePhotoPath);
                imagePopup.viewPopup();
            });
        } else if (empName != null) {
            // Upper-cases the whole name and takes its first character, so "asha" shows "A". An
            // empty name has no first character here.
            char initialLetter = empName.toUpperCase().charAt(0);
            int color = iconColor.getColor(empName);

            profilePhotoText.setText(String.valueOf(initialLetter));
            profilePhotoText.setBackgroundResource(color);

            profilePhotoText.setVisibility(View.VISIBLE);
            profilePhotoView.setVisibility(View.INVISIBLE);
        }

        // Aadhaar and PAN photos open in a popup when present
        ImageView aadharPhotoView = findViewById(R.id.aadharPhoto);
        // The Aadhaar and PAN thumbnails appear only when their paths are non-null and non-empty.
        // They share the profile photo's ImagePopup, so tapping one loads that document's image
        // into the same popup.
        if (employee.getAadharPhotoPath() != null && !employee.getAadharPhotoPath().isEmpty()) {
            aadharPhotoView.setVisibility(View.VISIBLE);
            aadharPhotoView.setOnClickListener(view -> {
                imagePopup.initiatePopupWithGlide(employee.getAadharPhotoPath());
                imagePopup.viewPopup();
            });
        } else {
            aadharPhotoView.setVisibility(View.GONE);
        }

        ImageView panPhotoView = findViewById(R.id.panPhoto);
        if (employee.getPANPhotoPath() != null && !employee.getPANPhotoPath().isEmpty()) {
            panPhotoView.setVisibility(View.VISIBLE);
            panPhotoView.setOnClickListener(view -> {
                imagePopup.initiatePopupWithGlide(employee.getPANPhotoPath());
                imagePopup.viewPopup();
            });
        } else {
            panPhotoView.setVisibility(View.GONE);
        }

        // Set the job title and contact details
        String phone = employee.getPhone();
        TextView employeeJobTitleText = findViewById(R.id.profileJobTitleText);
        TextView employeePhoneText = findViewById(R.id.profilePhoneText);
        TextView employeeEmailText = findViewById(R.id.profileEmailText);
        TextView employeeAddressText = findViewById(R.id.profileAddressText);
        TextView employeeAdvanceText = findViewById(R.id.profileAdvanceText);
        TextView employeeModeOfPayText = findViewById(R.id.profilePaymentMethodText);

        employeeJobTitleText.setText(getValidString(employee.getTitle()));
        // Keeps only the last 10 characters of longer phone strings, so a 12-character value with
        // a country prefix shows its final 10. Shorter strings are shown as they are. Only the
        // displayed text is trimmed; calls and messages use the stored value.
        if (phone.length() > 10) {
            phone = phone.substring(phone.length() - 10);
        }
        employeePhoneText.setText(getValidString(phone));
        employeeEmailText.setText(getValidString(employee.getEmail()));
        employeeAddressText.setText(getValidString(employee.getAddress()));
        // Same sign rules as the redraw in onActivityResult: the magnitude is shown and the sign
        // picks the colour and prefix for each viewer type.
        employeeAdvanceText.setText(Util.getPrintableDoubleWithCurrency(employee.getAdvance() < 0 ? -employee.getAdvance() : employee.getAdvance()));
        if (employee.getAdvance() < 0) {
            if (ApplicationState.getAdminType() == AdminType.BUSINESS_OWNER) {
                employeeAdvanceText.setTextColor(ContextCompat.getColor(employeeAdvanceText.getContext(), R.color.red));
                ((TextView) findViewById(R.id.advancePrefix)).setText(getString(R.string.previous_dues));
            } else {
                employeeAdvanceText.setTextColor(ContextCompat.getColor(employeeAdvanceText.getContext(), R.color.moneyColor));
                ((TextView) findViewById(R.id.advancePrefix)).setText(getString(R.string.employer_owes_you));
            }
        } else {
            if (ApplicationState.getAdminType() == AdminType.BUSINESS_OWNER) {
                employeeAdvanceText.setTextColor(ContextCompat.getColor(employeeAdvanceText.getContext(), R.color.moneyColor));
                ((TextView) findViewById(R.id.advancePrefix)).setText(getString(R.string.advance));
            } else {
                employeeAdvanceText.setTextColor(ContextCompat.getColor(employeeAdvanceText.getContext(), R.color.red));
                ((TextView) findViewById(R.id.advancePrefix)).setText(getString(R.string.you_owe_employer));
            }
        }
        employeeModeOfPayText.setText(employee.getPayMethod());
        // The account number and IFSC rows are shown only for the pay method string
        // "neft/imps/rtgs", and the UPI rows only for "upi". Any other method leaves both sets in
        // their layout visibility.
        if (employee.getPayMethod().equals("neft/imps/rtgs")) {
            findViewById(R.id.accNumberPrefix).setVisibility(View.VISIBLE);
            findViewById(R.id.accNumberValue).setVisibility(View.VISIBLE);
            findViewById(R.id.ifscCodePrefix).setVisibility(View.VISIBLE);
            findViewById(R.id.ifscCodeValue).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.accNumberValue)).setText(getValidString(employee.getAccNumber()));
            ((TextView) findViewById(R.id.ifscCodeValue)).setText(getValidString(employee.getIfscCode()));
        } else if (employee.getPayMethod().equals("upi")) {
            // Show UPI id
            findViewById(R.id.upiIdPrefix).setVisibility(View.VISIBLE);
            findViewById(R.id.upiIdValue).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.upiIdValue)).setText(getValidString(employee.getUpiId()));
        }

        TextView employeeStartDateText = findViewById(R.id.profileStartDateText);
        TextView netSalaryText = findViewById(R.id.netSalaryValue);
        Double employeeNetSalary = employee.getSalary();
        String label = getString(R.string.profile_monthly_salary_format);

        // Set label and daily hours for daily employees
        if (employee.getType().equals("daily")) {
            // Daily employees get the daily salary label and a visible daily-hours row. The label
            // is assigned here, but the salary value below is set without it.
            label = getString(R.string.profile_daily_salary_format);
            TextView dailyHoursLabel = findViewById(R.id.dailyHoursLabel);
            TextView dailyHoursValue = findViewById(R.id.dailyHoursValue);

            // Integer.toString unboxes the value, so the Employee must supply daily hours for
            // every "daily" employee.
            Integer hours = employee.getDailyHours();
            dailyHoursValue.setText(Integer.toString(hours));

            dailyHoursLabel.setVisibility(View.VISIBLE);
            dailyHoursValue.setVisibility(View.VISIBLE);
        }

        // The net salary is printed without a currency symbol, unlike the advance and breakdown
        // amounts.
        netSalaryText.setText(Util.getPrintableDouble(employeeNetSalary));

        String salaryType = employee.getSalaryType();
        TextView regularPayLabel = findViewById(R.id.basicSalaryLabel);
        TextView regularPayValue = findViewById(R.id.regularPayValue);
        TextView allowancesLabel = findViewById(R.id.allowancesLabel);
        TextView allValue = findViewById(R.id.allAllowanceValue);
        TextView eepfLabel = findViewById(R.id.eepfLabel);
        TextView eepfValue = findViewById(R.id.eepfValue);
        TextView erpfLabel = findViewById(R.id.erpfLabel);
        TextView erpfValue = findViewById(R.id.erpfValue);
        TextView eesiLabel = findViewById(R.id.eesiLabel);
        TextView eesiValue = findViewById(R.id.eesiValue);
        TextView eresiLabel = findViewById(R.id.eresiLabel);
        TextView eresiValue = findViewById(R.id.eresiValue);

        // If simple salary hide these values
        if (salaryType.equals(Constants.simpleSalaryType)) {
            // A simple salary hides the whole breakdown: basic pay, allowances and the four
            // deduction rows. An unrecognised salary type changes no visibility and is only
            // logged.
            regularPayLabel.setVisibility(View.GONE);
            regularPayValue.setVisibility(View.GONE);
            allowancesLabel.setVisibility(View.GONE);
            allValue.setVisibility(View.GONE);
            eepfLabel.setVisibility(View.GONE);
            eepfValue.setVisibility(View.GONE);
            erpfLabel.setVisibility(View.GONE);
            erpfValue.setVisibility(View.GONE);
            eesiLabel.setVisibility(View.GONE);
            eesiValue.setVisibility(View.GONE);
            eresiLabel.setVisibility(View.GONE);
            eresiValue.setVisibility(View.GONE);
        } else if (salaryType.equals(Constants.complexSalaryType)) {
            // If complex salary update these values
            regularPayValue.setText(Util.getPrintableDoubleWithCurrency(employee.getBasicSalary()));
            // Only the first allowance's value is displayed; an empty list hides the allowance row
            // instead.
            List<Allowance> allowanceList = employee.getAllowanceList();
            // only the first allowance is shown
            if (allowanceList.size() > 0) {
                allValue.setText(Util.getPrintableDoubleWithCurrency(allowanceList.get(0).getValue()));
            } else {
                allowancesLabel.setVisibility(View.GONE);
                allValue.setVisibility(View.GONE);
            }

            // Indexes deductions by their type string so each row can be looked up directly. If
            // two deductions share a type, the later one in the list replaces the earlier.
            HashMap<String, Deduction> deductions = new HashMap<>();

            // Each of the four rows below is filled from its key when present and hidden
            // otherwise, so the breakdown lists only the deductions the employee actually has.
            for (Deduction deduction : employee.getDeductionList()) {
                deductions.put(deduction.getDeduction_type(), deduction);
            }

            // eepf
            if (deductions.containsKey("eepf")) {
                eepfValue.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(deductions.get("eepf").getValue()));
            } else {
                eepfLabel.setVisibility(View.GONE);
                eepfValue.setVisibility(View.GONE);
            }

            // erpf
            if (deductions.containsKey("erpf")) {
                erpfValue.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(deductions.get("erpf").getValue()));

            } else {
                erpfLabel.setVisibility(View.GONE);
                erpfValue.setVisibility(View.GONE);
            }

            // eesi
            if (deductions.containsKey("eeesi")) {
                eesiValue.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(deductions.get("eeesi").getValue()));

            } else {
                eesiLabel.setVisibility(View.GONE);
                eesiValue.setVisibility(View.GONE);
            }

            // eresi
            if (deductions.containsKey("eresi")) {
                eresiValue.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(deductions.get("eresi").getValue()));

            } else {
                eresiLabel.setVisibility(View.GONE);
                eresiValue.setVisibility(View.GONE);
            }

        } else {
            Log.e(TAG, "Invalid salary type");
        }

        // Format the employee start date
        DateTimeFormatter startDateFormatter = DateTimeFormat.forPattern(Constants.dateBackendCalendarFormat);

        // An empty start date shows "--". Otherwise the backend-format string is parsed with
        // Joda-Time and reformatted for display. A non-empty string that does not match the
        // backend pattern makes parseLocalDate throw.
        if (employee.getStartDate().isEmpty()) {
            employeeStartDateText.setText("--");
        } else {
            LocalDate startDate = startDateFormatter.parseLocalDate(employee.getStartDate());
            employeeStartDateText.setText(startDate.toString(Constants.dateDisplayCalendarFormat));
        }

        // An inactive employee's job title is replaced by a red "deactivated" label, overriding
        // the title set earlier.
        if (employee.getStatus().equals("inactive")) {
            employeeJobTitleText.setTextColor(ContextCompat.getColor(this, R.color.red));
            String jobTitle = getString(R.string.deactivated);
            employeeJobTitleText.setText(jobTitle);
        }

        ((TextView) findViewById(R.id.panNumberValue)).setText(getValidString(employee.getPANNumber()));
        ((TextView) findViewById(R.id.aadhaarCardValue)).setText(getValidString(employee.getAadharNumber()));

        // set info scroll view
        final ScrollView scrollView = findViewById(R.id.empProfileInformationScrollView);

        // recycler view that holds employees' transactions
        RecyclerView employeeTransactionsRV = findViewById(R.id.rvEmpProfilePayments);
        // Fixed size tells RecyclerView that content changes do not alter its own dimensions, so
        // it can skip re-measuring itself when the adapter's data changes.
        employeeTransactionsRV.setHasFixedSize(true);
        employeeTransactionsRV.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts on the empty list; rows appear only after getTransactions' response
        // calls setEmployeeTransactionList.
        employeeTransactionsRV.setAdapter(adapter);

        // add bottom offset
        employeeTransactionsRV.addItemDecoration(new BottomOffsetDecoration(240));

        // as a means to switch between information & transactions
        final MaterialButtonToggleGroup empProfileToggleButton = findViewById(R.id.empProfileToggleButton);
        // The toggle group, the scroll view and the RecyclerView must stay in step: the checked
        // button decides which of the two panels is visible. Both the click listeners and the
        // checked listener below maintain that.
        final MaterialButton empInformationButton = findViewById(R.id.empInformationButton);
        final MaterialButton empTransactionButton = findViewById(R.id.empTransactionsButton);

        // An employee viewer gets a read-only profile: no panel toggle, no advance button and no
        // invite button, plus the business name. The information panel is forced visible and never
        // fetched transactions.
        if (ApplicationState.getAdminType() == AdminType.EMPLOYEE) {
            TextView employerNameTextView = findViewById(R.id.tvBusinessName);

            // hide the toggle and the advance button
            empProfileToggleButton.setVisibility(View.GONE);
            findViewById(R.id.buttonAdvance).setVisibility(View.GONE);

            // show the employer name
            employerNameTextView.setVisibility(View.VISIBLE);
            employerNameTextView.setText(ApplicationState.getBusinessName());
            findViewById(R.id.profileBusinessName).setVisibility(View.VISIBLE);

            // should show information by default
            scrollView.setVisibility(View.VISIBLE);
            employeeTransactionsRV.setVisibility(View.INVISIBLE);

            // an employee can't invite, so hide the invite button
            findViewById(R.id.inviteEmployeebutton).setVisibility(View.GONE);

            empProfileToggleButton.check(R.id.empInformationButton);
        } else {
            // should show transactions by default
            scrollView.setVisibility(View.INVISIBLE);
            employeeTransactionsRV.setVisibility(View.VISIBLE);

            // Owners start on the transactions panel, which getTransactions fills at the end of
            // onCreate.
            empProfileToggleButton.check(R.id.empTransactionsButton);
        }

        // For other countries, hide the pan, aadhaar and upi id
        if (Util.isOtherCountry()) {
            // Outside the default country, the Aadhaar, PAN and UPI rows and both document
            // thumbnails are hidden. This runs after the pay-method and photo logic so it
            // overrides their visibility choices.
            TextView aadhaarCardValue = findViewById(R.id.aadhaarCardValue);
            TextView panNumberValue = findViewById(R.id.panNumberValue);
            TextView upiIdValue = findViewById(R.id.upiIdValue);
            TextView aadhaarCardFix =  findViewById(R.id.aadhaarCardFix);
            TextView panCardPrefix =  findViewById(R.id.panCardPrefix);
            TextView upiIdPrefix =  findViewById(R.id.upiIdPrefix);

            aadhaarCardValue.setVisibility(View.GONE);
            panNumberValue.setVisibility(View.GONE);
            upiIdValue.setVisibility(View.INVISIBLE);
            aadhaarCardFix.setVisibility(View.GONE);
            panCardPrefix.setVisibility(View.GONE);
            upiIdPrefix.setVisibility(View.GONE);
            aadharPhotoView.setVisibility(View.GONE);
            panPhotoView.setVisibility(View.GONE);
        }

        // highlight the button of the panel shown first (information for an employee,
        // transactions for an owner) and dim the other
        boolean informationFirst = ApplicationState.getAdminType() == AdminType.EMPLOYEE;
        // Highlights the button of the panel shown first (information for an employee,
        // transactions for an owner) with the selected colour and dims the other. The click
        // listeners then swap these colours.
        empTransactionButton.setTextColor(getResources().getColor(informationFirst ? R.color.defaulTextColor : R.color.selected_chip_color));
        empInformationButton.setTextColor(getResources().getColor(informationFirst ? R.color.selected_chip_color : R.color.defaulTextColor));

        // on click the information button
        empInformationButton.setOnClickListener(view -> {
            // Checking one button and unchecking the other keeps exactly one checked. The checked
            // listener then swaps the panel visibility.
            empProfileToggleButton.check(R.id.empInformationButton);
            empProfileToggleButton.uncheck(R.id.empTransactionsButton);
            // Transactions and information
            empTransactionButton.setTextColor(getResources().getColor(R.color.defaulTextColor));
            empInformationButton.setTextColor(getResources().getColor(R.color.selected_chip_color));
        });

        // on click the transaction button
        empTransactionButton.setOnClickListener(view -> {
            empProfileToggleButton.check(R.id.empTransactionsButton);
            empProfileToggleButton.uncheck(R.id.empInformationButton);
            // Info and transaction
            empInformationButton.setTextColor(getResources().getColor(R.color.defaulTextColor));
            empTransactionButton.setTextColor(getResources().getColor(R.color.selected_chip_color));

            // Re-sends the employee to the adapter whenever the transactions panel is opened, so
            // rows see the current employee object.
            adapter.setEmployee(employee);
        });

        // Runs on every check change, whether from a click or from check() in code. Only the check
        // event switches panels, and uncheck events are ignored. Re-checking an already checked
        // button causes no further change.
        empProfileToggleButton.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int i, boolean checked) {
                MaterialButton button = empProfileToggleButton.findViewById(i);

                if (checked && i == R.id.empTransactionsButton) {
                    scrollView.setVisibility(View.INVISIBLE);
                    employeeTransactionsRV.setVisibility(View.VISIBLE);
                    empProfileToggleButton.check(i);
                } else if (checked && i == R.id.empInformationButton) {
                    scrollView.setVisibility(View.VISIBLE);
                    employeeTransactionsRV.setVisibility(View.INVISIBLE);
                    empProfileToggleButton.check(i);
                }
            }
        });

        // Starts the advance payment screen with the id as a String and the name, phone and UPI
        // id. Its result comes back to onActivityResult under advancePaymentRequestCode with
        // "advance_amount".
        ExtendedFloatingActionButton payAdvanceMenuBtn = findViewById(R.id.buttonAdvance);
        payAdvanceMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), EmployeeAdvanceActivity.class);
                intent.putExtra("empId", String.valueOf(empId));
                intent.putExtra("empName", empName);
                intent.putExtra("empPhone", employee.getPhone());
                intent.putExtra("empUpiId", employee.getUpiId());
                startActivityForResult(intent, advancePaymentRequestCode);
            }
        });

        // on click listener for call icon
        ImageView callBtn = findViewById(R.id.callButton);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + employee.getPhone()));
                startActivity(intent);
            }
        });

        // on click listener for whatsapp icon
        ImageView whatsappBtn = findViewById(R.id.whatsappIcon);
        whatsappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://api.whatsapp.com/send?phone=" + employee.getPhone();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        // on click listener for email icon
        ImageView emailBtn = findViewById(R.id.emailIcon);
        // ACTION_SENDTO with a bare "mailto:" URI restricts the chooser to email apps, and
        // EXTRA_EMAIL pre-fills the recipient. If no app can handle it, a toast is shown instead
        // of starting the Intent.
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String empEmail = employee.getEmail();
                String[] emailId = new String[]{empEmail};
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, emailId);

                // Checking resolveActivity first avoids the ActivityNotFoundException that
                // startActivity would throw when no email app is installed.
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                } else {

                    Toast toast = Toast.makeText(v.getContext(), getString(R.string.could_not_send_email), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // get transactions data only if admin is viewing employees profile
        if (ApplicationState.getAdminType() == AdminType.BUSINESS_OWNER) {
            // Only owners load transactions; employees never see the transactions panel.
            getTransactions();
        }
    }

    /**
     * Maps null or empty text to "--" so blank profile fields show a placeholder.
     */
    private String getValidString(String data) {
        if (data == null || data.equals("")) {
            return "--";
        }

        return data;
    }

    /**
     * Requests this business's transactions for empId and passes the result to the adapter
     * together with the employee. A null body resets the adapter to an empty list. On failure
     * nothing reaches the adapter, so it keeps whatever list it last received.
     */
    private void getTransactions() {
        // The fresh list replaces the field at once, but the adapter still holds its earlier list
        // until the response arrives.
        transactions = new ArrayList<>();
        DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        Call<ArrayList<Transaction>> call = dihareeApi.getEmployeeTransactionList(
                ApplicationState.getBusinessId(), empId
        );

        // Make the network request
        call.enqueue(new Callback<ArrayList<Transaction>>() {
            @Override
            public void onResponse(Call<ArrayList<Transaction>> call, Response<ArrayList<Transaction>> response) {
                ArrayList<Transaction> data = response.body();
                if (data != null) transactions = data;

                adapter.setEmployeeTransactionList(transactions);
                // The adapter gets the employee on every refresh, so rows that depend on it see
                // the current object even if the panel button was never clicked.
                adapter.setEmployee(employee);
            }

            @Override
            public void onFailure(Call<ArrayList<Transaction>> call, Throwable t) {
            }
        });
    }

    /**
     * Adds blank space only under the last row so the final transaction can scroll clear of the
     * bottom of the screen. All other rows get zero offsets.
     */
    static class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
        /**
         * Bottom inset in pixels, passed in once through the constructor; onCreate uses 240.
         */
        private int mBottomOffset;

        public BottomOffsetDecoration(int bottomOffset) {
            mBottomOffset = bottomOffset;
        }

        /**
         * Compares the view's adapter position with the state's item count. With 5 items, only
         * position 4 gets the 240-pixel bottom inset. A view with no adapter position returns -1,
         * which never matches because dataSize - 1 is at least 0 whenever dataSize > 0.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int dataSize = state.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // The offset is set explicitly in both branches because RecyclerView reuses views: a
            // row that was last and later moved up must have its inset cleared.
            if (dataSize > 0 && position == dataSize - 1) {
                outRect.set(0, 0, 0, mBottomOffset);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
