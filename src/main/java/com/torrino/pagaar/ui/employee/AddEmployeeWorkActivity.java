/*
 * Collects the work details of an employee being added (job title, start date, pay frequency, and
 * payment method with its account, IFSC or UPI fields) and passes the Employee from the previous
 * screen on to a salary screen. onCreate reads the Employee and an invited flag from the intent,
 * fills the start date with today, and wires up two kinds of control: frequency buttons that keep
 * employeeType and empType in step, and a payment group that shows only the inputs its method
 * needs. NextAddEmployeeWork checks that a payment method is chosen and writes the details onto
 * the same Employee. It opens AddEmployeeSalaryActivity for monthly pay or
 * AddDailyEmployeeSalaryActivity for daily and weekly pay. Cancelling from the button or the menu
 * asks for confirmation before opening MainActivity.
 */
package com.torrino.pagaar.ui.employee;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.model.EmployeeType;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.main.MainActivity;

import org.joda.time.LocalDate;

public class AddEmployeeWorkActivity extends BaseActivity {
    /**
     * Start date field, read as plain text by NextAddEmployeeWork and sent unchanged as startDate.
     */
    EditText empStartDateEditText;
    DatePickerDialog picker;
    /**
     * Text form of the pay frequency handed to setWorkDetails. Its default "monthly" matches
     * employeeType's default, and NextAddEmployeeWork sets it again from employeeType before
     * sending, so the two cannot disagree.
     */
    String empType = "monthly";
    Employee employee;
    private String TAG = AddEmployeeWorkActivity.class.getSimpleName();
    /**
     * Decides which salary screen follows. It starts as MONTHLY, so if no frequency button is
     * pressed the monthly salary screen opens.
     */
    private EmployeeType employeeType = EmployeeType.MONTHLY;
    /**
     * Set only from the incoming intent and forwarded so the next screen receives the same flag.
     */
    private boolean isInvited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee_work);

        Intent intent = getIntent();
        // The Employee is filled in here and sent onward, so it must be present in the intent
        // before next is pressed.
        employee = (Employee) intent.getSerializableExtra("Employee");
        // A missing extra and an explicit false both leave isInvited false.
        if (
                intent.hasExtra("isInvited") && intent.getBooleanExtra("isInvited", false)
        ) {
            isInvited = true;
        }
        getSupportActionBar().hide();

        empStartDateEditText = findViewById(R.id.editTextStartDate);
        // TYPE_NULL stops the soft keyboard from editing the date text.
        empStartDateEditText.setInputType(InputType.TYPE_NULL);
        LocalDate today = LocalDate.now();
        // Today is formatted with the pattern in the calender_backend_format resource, and this
        // text is what startDate carries if the field is left unchanged.
        empStartDateEditText.setText(today.toString(getString(R.string.calender_backend_format)));

        RadioButton dailyButton = findViewById(R.id.radioDaily);
        RadioButton weeklyButton = findViewById(R.id.radioWeekly);
        RadioButton monthlyButton = findViewById(R.id.radioMonthly);

        // When Util.isOtherCountry() is true, NEFT and UPI are hidden. Their account and UPI
        // inputs then never appear, because the listener below reveals them only for those two
        // ids.
        if (Util.isOtherCountry()) {
            RadioButton paymentMethodNeft = findViewById(R.id.radioButtonNEFT);
            RadioButton paymentMethodUPI = findViewById(R.id.radioButtonUPI);
            paymentMethodNeft.setVisibility(View.GONE);
            paymentMethodUPI.setVisibility(View.GONE);
        }

        // Each frequency button sets both the enum and its string, then checks itself and unchecks
        // the other two by hand, so exactly one stays checked.
        dailyButton.setOnClickListener(view -> {
            employeeType = EmployeeType.DAILY;
            empType = "daily";
            dailyButton.setChecked(true);
            weeklyButton.setChecked(false);
            monthlyButton.setChecked(false);
        });

        weeklyButton.setOnClickListener(view -> {
            empType = "weekly";
            employeeType = EmployeeType.WEEKLY;
            dailyButton.setChecked(false);
            weeklyButton.setChecked(true);
            monthlyButton.setChecked(false);
        });

        monthlyButton.setOnClickListener(view -> {
            empType = "monthly";
            employeeType = EmployeeType.MONTHLY;
            dailyButton.setChecked(false);
            weeklyButton.setChecked(false);
            monthlyButton.setChecked(true);
        });

        final ScrollView scv = findViewById(R.id.scrollview);

        RadioGroup radioGroup = findViewById(R.id.radioPaymentMethod);
        // NEFT shows the account number and IFSC inputs, and UPI shows the UPI id input. Any other
        // id, including cheque and cash, hides all three.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starting a 200 ms AutoTransition on the scroll view before the visibility
                // changes animates the inputs appearing and disappearing.
                AutoTransition autoTransition = new AutoTransition();
                autoTransition.setDuration(200);
                TransitionManager.beginDelayedTransition(scv, autoTransition);
                // find which radio button is selected
                switch (checkedId) {
                    case R.id.radioButtonNEFT:
                        findViewById(R.id.editTextAccNumLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.editTextIfscCodeLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.editTextUpiIdLayout).setVisibility(View.GONE);
                        break;
                    case R.id.radioButtonUPI:
                        findViewById(R.id.editTextAccNumLayout).setVisibility(View.GONE);
                        findViewById(R.id.editTextIfscCodeLayout).setVisibility(View.GONE);
                        findViewById(R.id.editTextUpiIdLayout).setVisibility(View.VISIBLE);
                        break;
                    default:
                        findViewById(R.id.editTextAccNumLayout).setVisibility(View.GONE);
                        findViewById(R.id.editTextIfscCodeLayout).setVisibility(View.GONE);
                        findViewById(R.id.editTextUpiIdLayout).setVisibility(View.GONE);
                        break;
                }
            }
        });

        Button cancelAddButton = findViewById(R.id.cancelAddEmployeeButton);
        cancelAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAddEmployee();
            }
        });
    }

    // Function called on click next in Add Employee Work Details Activity
    public void NextAddEmployeeWork(View view) {
        Intent intent = new Intent(AddEmployeeWorkActivity.this, AddEmployeeSalaryActivity.class);
        String title, paymentMethod, startDate, accNum, ifscCode, upiId;
        startDate = empStartDateEditText.getText().toString();

        EditText editTextTitle = findViewById(R.id.editTextJobTitle);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioPaymentMethod);
        int paymentSelectedId = radioGroup.getCheckedRadioButtonId();
        // -1 means no payment method is checked, so the user is told and nothing moves on.
        if (paymentSelectedId == -1) {
            Toast.makeText(AddEmployeeWorkActivity.this, getString(R.string.please_select_payment_method), Toast.LENGTH_LONG).show();
            return;
        } else {
            // Fields that don't belong to the chosen method are set to null, so text left in a
            // hidden input is not sent. For example, a UPI id typed before switching to NEFT is
            // sent as null. Any unknown id falls through to "cash".
            switch (paymentSelectedId) {
                case R.id.radioButtonNEFT:
                    paymentMethod = "neft/imps/rtgs";
                    accNum = ((EditText) findViewById(R.id.editTextAccNum)).getText().toString();
                    ifscCode = ((EditText) findViewById(R.id.editTextIfscCode)).getText().toString();
                    upiId = null;
                    break;
                case R.id.radioButtonCheck:
                    paymentMethod = "cheque";
                    accNum = null;
                    ifscCode = null;
                    upiId = null;
                    break;
                case R.id.radioButtonUPI:
                    paymentMethod = "upi";
                    accNum = null;
                    ifscCode = null;
                    upiId = ((EditText) findViewById(R.id.editTextUpiId)).getText().toString();
                    break;
                default:
                    paymentMethod = "cash";
                    accNum = null;
                    ifscCode = null;
                    upiId = null;
                    break;
            }

            // DAILY and WEEKLY both replace the intent with AddDailyEmployeeSalaryActivity, while
            // MONTHLY keeps the AddEmployeeSalaryActivity intent built at the top. NONE stops with
            // a toast before anything is written onto the employee.
            switch (employeeType) {
                case DAILY:
                    empType = "daily";
                    intent = new Intent(AddEmployeeWorkActivity.this, AddDailyEmployeeSalaryActivity.class);
                    break;

                case WEEKLY:
                    empType = "weekly";
                    intent = new Intent(AddEmployeeWorkActivity.this, AddDailyEmployeeSalaryActivity.class);
                    break;
                case MONTHLY:
                    empType = "monthly";
                    break;

                case NONE:
                    Toast.makeText(this, "Invalid employee type", Toast.LENGTH_LONG).show();
                    return;
            }

            // The title is passed as typed, so an empty field is sent as "".
            title = editTextTitle.getText().toString();
            // The details are written onto the same Employee that arrived, and the whole object
            // then travels in the next intent as a Serializable extra.
            employee.setWorkDetails(title, paymentMethod, startDate, accNum, ifscCode, upiId, empType);

            intent.putExtra("Employee", employee);
            // Only a true flag is forwarded. When it is absent, the next screen reads whatever
            // default it asks for.
            if (isInvited) {
                intent.putExtra("isInvited", true);
            }
            startActivity(intent);
        }
    }


    // Creating a menu option
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_employee, menu);
        return super.onCreateOptionsMenu(menu);

    }

    // Function called on option menu items selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item shares the cancel button's id and opens the same confirmation dialog. Home
        // just finishes this screen and returns to the previous one.
        switch (item.getItemId()) {
            case R.id.cancelAddEmployeeButton:
                cancelAddEmployee();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Function to cancel the add employee process
    public void cancelAddEmployee() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.cancel_adding_employee));
        alertDialog.setMessage(getString(R.string.cancel_adding_employee_dialog));
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AddEmployeeWorkActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), null);
        alertDialog.show();
    }

}
