/*
 * Lets the user change an existing employee's job title, start date, payment method and pay
 * details on the shared work-details layout, then sends them through EditEmployee.updateWork.
 * onCreate fills the form from the Employee passed in the intent, keeps a separate Gson copy of
 * it, and wires the payment radio group, the start-date picker and the save button. saveEmployee
 * reads the form back into that same employee object and enqueues the call. Whatever the outcome,
 * it then opens EditEmployeeMenuActivity with either the edited employee (HTTP 200) or the
 * unchanged copy.
 */
package com.torrino.pagaar.ui.employee;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.ui.common.Util;

import java.util.Calendar;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// This activity reuses the add-employee work details layout
public class EditEmployeeWorkDetailsActivity extends BaseActivity {
    EditText empJobTitleEditText;
    EditText empStartDateEditText;
    RadioGroup empPaymentMethodRadioGroup;
    RadioGroup employeeTypeRadioGroup;
    Button empSaveChanges;
    /**
     * Builds the update call that saveEmployee enqueues.
     */
    EditEmployee editEmployee = new EditEmployee();
    private ProgressDialog nDialog;
    /**
     * Replaced by the intent's Employee when one is passed; otherwise this blank employee for the
     * current business is what saveEmployee fills and sends.
     */
    Employee employee = new Employee(ApplicationState.getBusinessId());
    /**
     * Snapshot of the employee as received, sent back to the menu screen when the update fails so
     * it does not show edits that were not saved.
     */
    Employee originalEmployee = new Employee(ApplicationState.getBusinessId());
    /**
     * Holds the most recently opened start-date dialog.
     */
    DatePickerDialog picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee_work);
        getSupportActionBar().hide();

        Button canceladdEmployeeButton = findViewById(R.id.cancelAddEmployeeButton);
        canceladdEmployeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The start-date row is forced visible so the date can be edited on this screen.
        findViewById(R.id.editTextStartDateLayout).setVisibility(View.VISIBLE);

        empJobTitleEditText = findViewById(R.id.editTextJobTitle);
        empPaymentMethodRadioGroup = findViewById(R.id.radioPaymentMethod);
        employeeTypeRadioGroup = findViewById(R.id.radioEmployeeType);
        empStartDateEditText = findViewById(R.id.editTextStartDate);

        // When Util.isOtherCountry() is true, only cash and cheque remain selectable because the
        // NEFT and UPI buttons are hidden.
        if (Util.isOtherCountry()) {
            RadioButton neftRadioButton = findViewById(R.id.radioButtonNEFT);
            RadioButton upiRadioButton = findViewById(R.id.radioButtonUPI);
            neftRadioButton.setVisibility(View.GONE);
            upiRadioButton.setVisibility(View.GONE);
        }

        Intent previousIntent = getIntent();
        // Without an Employee extra the form stays empty and the default employee is kept.
        if (previousIntent.getSerializableExtra("Employee") != null) {
            //If employee is not null then show all work details:
            employee = (Employee) previousIntent.getSerializableExtra("Employee");
            // A copy: the extra read again is the very object that employee edits.
            originalEmployee = new Gson().fromJson(new Gson().toJson(previousIntent.getSerializableExtra("Employee")), Employee.class);
            empJobTitleEditText.setText(employee.getTitle());
            empStartDateEditText.setText(employee.getStartDate());
            // Pay method strings must match the values saveEmployee writes; an unrecognised or
            // null value leaves no button checked, so saving then stops at the select-payment
            // toast.
            if (employee.getPayMethod() != null) {
                switch (employee.getPayMethod()) {
                    case "cash": {
                        empPaymentMethodRadioGroup.check(R.id.radioButtonCash);
                        break;
                    }
                    case "cheque": {
                        empPaymentMethodRadioGroup.check(R.id.radioButtonCheck);
                        break;
                    }
                    case "neft/imps/rtgs": {
                        empPaymentMethodRadioGroup.check(R.id.radioButtonNEFT);
                        // The change listener is attached only later, so checking the button here
                        // does not reveal the bank fields; they are shown by hand.
                        findViewById(R.id.editTextAccNumLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.editTextIfscCodeLayout).setVisibility(View.VISIBLE);
                        if (employee.getAccNumber() != null && !employee.getAccNumber().isEmpty()) {
                            EditText accNumberEditText = findViewById(R.id.editTextAccNum);
                            accNumberEditText.setText(employee.getAccNumber());
                        }
                        if (employee.getIfscCode() != null && !employee.getIfscCode().isEmpty()) {
                            EditText ifscCodeText = findViewById(R.id.editTextIfscCode);
                            ifscCodeText.setText(employee.getIfscCode());
                        }
                        break;
                    }
                    case "upi": {
                        empPaymentMethodRadioGroup.check(R.id.radioButtonUPI);
                        findViewById(R.id.editTextUpiIdLayout).setVisibility(View.VISIBLE);
                        if (employee.getUpiId() != null && !employee.getUpiId().isEmpty()) {
                            EditText upiIdEditText = findViewById(R.id.editTextUpiId);
                            upiIdEditText.setText(employee.getUpiId());
                        }
                    }
                }
            }
            // A null type leaves the type buttons enabled and unchecked, so the user must pick one
            // before saving.
            if (employee.getType() != null) {
                switch (employee.getType()) {
                    case "daily": {
                        employeeTypeRadioGroup.check(R.id.radioDaily);
                        break;
                    }
                    case "monthly": {
                        employeeTypeRadioGroup.check(R.id.radioMonthly);
                        break;
                    }
                    case "weekly": {
                        employeeTypeRadioGroup.check(R.id.radioWeekly);
                        break;
                    }
                }
                // Disable employee type when editing:
                for (int i = 0; i < employeeTypeRadioGroup.getChildCount(); i++) {
                    employeeTypeRadioGroup.getChildAt(i).setEnabled(false);
                }
            }

        }

        ScrollView scv = findViewById(R.id.scrollview);
        empPaymentMethodRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Animates the detail fields appearing or disappearing over 200 ms.
                TransitionManager.beginDelayedTransition(scv, new AutoTransition().setDuration(200));
                switch (checkedId) {
                    // Cash, cheque or a cleared selection (checkedId -1) hide every detail field.
                    default: {
                        findViewById(R.id.editTextAccNumLayout).setVisibility(View.GONE);
                        findViewById(R.id.editTextIfscCodeLayout).setVisibility(View.GONE);
                        findViewById(R.id.editTextUpiIdLayout).setVisibility(View.GONE);
                        break;
                    }
                    case R.id.radioButtonNEFT: {
                        findViewById(R.id.editTextAccNumLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.editTextIfscCodeLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.editTextUpiIdLayout).setVisibility(View.GONE);
                        break;
                    }
                    case R.id.radioButtonUPI: {
                        findViewById(R.id.editTextAccNumLayout).setVisibility(View.GONE);
                        findViewById(R.id.editTextIfscCodeLayout).setVisibility(View.GONE);
                        findViewById(R.id.editTextUpiIdLayout).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
        // picker.
        empStartDateEditText.setInputType(InputType.TYPE_NULL);
        empStartDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calender class's instance and get current date , month and year from calender
                final Calendar c = Calendar.getInstance();
                // The picker always opens at today's date, not at the stored start date.
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                int mMonth = c.get(Calendar.MONTH); // current month
                int mYear = c.get(Calendar.YEAR); // current year
                final DatePickerDialog datePickerDialog = new DatePickerDialog(EditEmployeeWorkDetailsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months run 0 to 11 while Joda months run 1 to 12, so
                                // picking 5 March gives monthOfYear 2 and LocalDate month 3.
                                LocalDate localDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                                DateTimeFormatter formatter = DateTimeFormat.forPattern(getString(R.string.calender_format));
                                // The date is printed with calender_format, parsed back with the
                                // same pattern and printed again with calender_backend_format, so
                                // the field holds the backend form rather than the display form.
                                empStartDateEditText.setText(formatter.parseDateTime(localDate.toString(getString(R.string.calender_format))).toString(getString(R.string.calender_backend_format)));
                            }
                        }, mYear, mMonth, mDay);
                picker = datePickerDialog;
                datePickerDialog.show();
            }
        });
        empSaveChanges = findViewById(R.id.buttonNextWork);
        // The shared layout's next button becomes the save button.
        empSaveChanges.setText(getString(R.string.save));
        empSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEmployee();
            }
        });
    }

    private void saveEmployee() {
        // Created up front so both response callbacks can add the employee extra and open the menu
        // screen.
        final Intent intent = new Intent(EditEmployeeWorkDetailsActivity.this, EditEmployeeMenuActivity.class);

        // Get payment method from radio button
        RadioGroup radioPaymentGroup = findViewById(R.id.radioPaymentMethod);
        int paymentButtonId = radioPaymentGroup.getCheckedRadioButtonId();
        String paymentMethod = "";
        // Account, IFSC and UPI stay null unless their method is chosen, so picking cash or cheque
        // passes null for all three.
        String accountNumber = null;
        String ifscCode = null;
        String upiId = null;

        // -1 means nothing is checked; the method returns before the employee is touched.
        if (paymentButtonId != -1) {
            switch (paymentButtonId) {
                case R.id.radioButtonNEFT: {
                    paymentMethod = "neft/imps/rtgs";
                    EditText accountNumberEditText = findViewById(R.id.editTextAccNum);
                    // Text is taken as typed, with no check that it is non-empty.
                    accountNumber = accountNumberEditText.getText().toString();
                    EditText ifscCodeEditText = findViewById(R.id.editTextIfscCode);
                    ifscCode = ifscCodeEditText.getText().toString();
                    break;
                }
                case R.id.radioButtonCheck: {
                    paymentMethod = "cheque";
                    break;
                }
                case R.id.radioButtonUPI: {
                    paymentMethod = "upi";
                    EditText upiIdEditText = findViewById(R.id.editTextUpiId);
                    upiId = upiIdEditText.getText().toString();
                    break;
                }
                // radioButtonCash and any other checked id map to cash.
                default: {
                    paymentMethod = "cash";
                    break;
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.please_select_payment_method), Toast.LENGTH_LONG).show();
            return;
        }


        // Get employee type from radiobutton
        RadioGroup radioEmployeeGroup = findViewById(R.id.radioEmployeeType);
        int employeeTypeButtonId = radioEmployeeGroup.getCheckedRadioButtonId();
        String employeeType = "";
        if (employeeTypeButtonId != -1) {
            if (employeeTypeButtonId == R.id.radioDaily) {
                employeeType = "daily";
            } else if (employeeTypeButtonId == R.id.radioMonthly) {
                employeeType = "monthly";
            } else if (employeeTypeButtonId == R.id.radioWeekly) {
                employeeType = "weekly";
            } else {
                employeeType = "daily";
            }
        } else {
            Toast.makeText(this, R.string.invalid_employee_type, Toast.LENGTH_LONG).show();
            return;
        }
        // Get job title from text box
        String jobTitle = empJobTitleEditText.getText().toString();

        // May be empty if no date was picked and none was stored.
        String startDate = empStartDateEditText.getText().toString();

        // Update these fields in employee:
        employee.setWorkDetails(jobTitle, paymentMethod, startDate, accountNumber, ifscCode, upiId, employeeType);
        // Call API endpoint
        Call<Employee> editWorkDetailsCall = editEmployee.updateWork(employee);

        // The employee object has already been changed before the request is sent, which is why
        // failures return originalEmployee instead.
        nDialog = new ProgressDialog(EditEmployeeWorkDetailsActivity.this);
        nDialog.setMessage(getString(R.string.saving));
        nDialog.setIndeterminate(false);
        nDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog but touching outside cannot; dismissing it does not cancel
        // the request.
        nDialog.setCancelable(true);
        nDialog.show();


        // Retrofit delivers these callbacks on the Android main thread, so they can show toasts
        // and start the activity directly.
        editWorkDetailsCall.enqueue(new Callback<Employee>() {
            @Override
            public void onResponse(Call<Employee> call, Response<Employee> response) {
                nDialog.dismiss();
                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // takes the failure path.
                if (response.code() == 200) {
                    // Once employee details is updated successfully then show alert

                    intent.putExtra("Employee", employee);
                    Toast.makeText(getApplicationContext(), getString(R.string.employee_details_updated), Toast.LENGTH_LONG).show();
                    // Every outcome opens EditEmployeeMenuActivity; this activity is not finished
                    // here.
                    startActivity(intent);
                } else {
                    // If error in updating original employee details:
                    intent.putExtra("Employee", originalEmployee);
                    Toast.makeText(getApplicationContext(), getString(R.string.employee_details_failed_update), Toast.LENGTH_LONG).show();
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<Employee> call, Throwable t) {
                // Network or conversion errors end the same way as a non-200 reply.
                nDialog.dismiss();
                intent.putExtra("Employee", originalEmployee);
                Toast.makeText(getApplicationContext(), getString(R.string.employee_details_failed_update), Toast.LENGTH_LONG).show();
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Home finishes the activity without saving.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
