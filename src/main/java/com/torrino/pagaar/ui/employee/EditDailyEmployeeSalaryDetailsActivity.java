/*
 * Edits an employee's pay rate and daily hours, reusing the add-daily-salary layout with the dues
 * inputs hidden and the button relabelled Save. onCreate takes the Employee from the intent and
 * also keeps a JSON round-trip copy as originalEmployee. saveEmployee checks both fields, writes
 * them onto employee and sends them through EditEmployee.updateSalary. Whatever the outcome, it
 * then opens EditEmployeeMenuActivity carrying either the updated employee, when the response is
 * HTTP 200, or the untouched copy. A progress dialog covers the request while it runs.
 */
package com.torrino.pagaar.ui.employee;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Allowance;
import com.torrino.pagaar.data.model.Deduction;
import com.torrino.pagaar.data.model.Employee;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditDailyEmployeeSalaryDetailsActivity extends BaseActivity {

    /**
     * Builds the update request. Its only state is a date formatter that this screen doesn't use.
     */
    EditEmployee editEmployee = new EditEmployee();
    Employee employee = new Employee(ApplicationState.getBusinessId());
    Button empSaveChanges;
    /**
     * Sent back to the menu when saving fails: the employee as it came in.
     */
    Employee originalEmployee = new Employee(ApplicationState.getBusinessId());
    private ProgressDialog nDialog;
    private String TAG = EditEmployeeSalaryDetailsActivity.class.getSimpleName();
    private TextInputEditText salaryEditText, hoursEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_daily_employee_salary);

        // Both currency labels take their symbol from ApplicationState. The second one is hidden
        // further down along with the dues input.
        TextView moneySymbol = findViewById(R.id.textView38);
        moneySymbol.setText(ApplicationState.getCurrency());
        TextView moneySymbol2 = findViewById(R.id.textView39);
        moneySymbol2.setText(ApplicationState.getCurrency());
        Intent intent = getIntent();
        employee = (Employee) intent.getSerializableExtra("Employee");
        // A copy: the extra read again is the very object that employee edits.
        originalEmployee = new Gson().fromJson(new Gson().toJson(intent.getSerializableExtra("Employee")), Employee.class);
        getSupportActionBar().hide();

        // Dues are not edited on this screen. INVISIBLE hides these views but keeps the space they
        // take in the layout, unlike GONE.
        findViewById(R.id.duesTextInputLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.previousDuesExplanation).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.textView39)).setVisibility(View.INVISIBLE);

        salaryEditText = findViewById(R.id.salaryEditText);
        // Both values are shown through toString, so the incoming employee must have a non-null
        // salary and non-null daily hours.
        salaryEditText.setText(employee.getSalary().toString());

        hoursEditText = findViewById(R.id.hoursEditText);
        hoursEditText.setText(employee.getDailyHours().toString());

        Button cancelAddButton = findViewById(R.id.cancelAddEmployeeButton);
        cancelAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel simply goes back, with no confirmation and no request.
                onBackPressed();
            }
        });

        empSaveChanges = findViewById(R.id.buttonAddEmployee);
        empSaveChanges.setText(getString(R.string.save));
        empSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEmployee();

            }
        });

    }

    /**
     * The intent built first is captured by the callback and used for every outcome, so the user
     * always lands on EditEmployeeMenuActivity. Only the Employee extra differs between success
     * and failure.
     */
    private void saveEmployee() {
        Intent intent = new Intent(EditDailyEmployeeSalaryDetailsActivity.this, EditEmployeeMenuActivity.class);
        ArrayList<Allowance> allowances = new ArrayList<>();
        ArrayList<Deduction> deductions = new ArrayList<>();

        double payRate;
        int hours;
        String employeeSalary = salaryEditText.getText().toString();
        String employeeHours = hoursEditText.getText().toString();
        int originalHours = employee.getDailyHours();

        try {
            // "450.5" parses to 450.5. Empty or non-numeric text stops here with a toast, before
            // employee is changed.
            payRate = Double.parseDouble(employeeSalary);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.please_enter_valid_salary), Toast.LENGTH_SHORT).show();
            return;
        }


        try {
            // Hours must be a whole number, so "8.5" is rejected here.
            hours = Integer.parseInt(employeeHours);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.please_enter_valid_hours), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only exactly zero is refused by this check.
        if (hours == 0) {
            Toast.makeText(this, getString(R.string.work_hours_cannot_be_zero), Toast.LENGTH_SHORT).show();
            return;
        }

        // The salary type is set to "simple", with the parsed rate and hours, the current advance,
        // 0 in the fifth argument, and empty allowance and deduction lists.
        employee.setSalaryDetails("simple", payRate, hours, employee.getAdvance(), 0, allowances, deductions);
        // employee has already been changed at this point, so only originalEmployee still holds
        // the values from before the edit.
        Call<Employee> call = editEmployee.updateSalary(employee);
        nDialog = new ProgressDialog(EditDailyEmployeeSalaryDetailsActivity.this);
        nDialog.setMessage(getString(R.string.saving));
        nDialog.setIndeterminate(false);
        nDialog.setCanceledOnTouchOutside(false);
        // Being cancelable lets back close the dialog. The call keeps running, though, and its
        // callback still navigates.
        nDialog.setCancelable(true);
        nDialog.show();

        call.enqueue(new Callback<Employee>() {
            @Override
            public void onResponse(Call<Employee> call, Response<Employee> response) {
                nDialog.dismiss();
                // Only status 200 counts as success. Any other code, such as 201 or 400, sends the
                // original copy with a failure toast.
                if (response.code() == 200) {
                    intent.putExtra("Employee", employee);
                    Toast.makeText(getApplicationContext(), getString(R.string.employee_details_updated), Toast.LENGTH_LONG).show();
                    startActivity(intent);
                } else {
                    intent.putExtra("Employee", originalEmployee);
                    Toast.makeText(getApplicationContext(), getString(R.string.employee_details_failed_update), Toast.LENGTH_LONG).show();
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<Employee> call, Throwable t) {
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
