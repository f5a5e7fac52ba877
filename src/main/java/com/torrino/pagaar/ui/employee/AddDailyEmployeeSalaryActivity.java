/*
 * Final screen of adding a daily-paid employee. It takes the Employee filled by earlier screens
 * from the intent, reads salary, hours and dues from three fields, and checks them. It then writes
 * them onto that Employee, sends every employee field to the createEmployee API as a multipart
 * request, and goes back to MainActivity. The employee field set in onCreate is shared by the save
 * steps. nDialog is created in SaveEmployee and dismissed in callMainActivity, so callMainActivity
 * relies on SaveEmployee having run first.
 */
package com.torrino.pagaar.ui.employee;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Allowance;
import com.torrino.pagaar.data.model.Deduction;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.main.MainActivity;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDailyEmployeeSalaryActivity extends BaseActivity {

    /**
     * Log tag, used when the API answers with an error code.
     */
    private String TAG = AddDailyEmployeeSalaryActivity.class.getSimpleName();
    private TextInputEditText salaryEditText, hoursEditText, duesEditText;
    private DihareeApi dihareeApi;
    private ProgressDialog nDialog;
    /**
     * Set from the "Employee" extra in onCreate, then changed by NextAddEmployeeSalary and read
     * field by field when saving.
     */
    Employee employee;
    /**
     * Stays false unless the starting intent carries "isInvited"; it is sent as is with the create
     * request.
     */
    private boolean isInvited = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_daily_employee_salary);

        TextView salaryCurrency = findViewById(R.id.textView38);
        salaryCurrency.setText(ApplicationState.getCurrency());
        TextView duesCurrency = findViewById(R.id.textView39);
        duesCurrency.setText(ApplicationState.getCurrency());

        Intent intent = getIntent();
        employee = (Employee) intent.getSerializableExtra("Employee");
        if(intent.hasExtra("isInvited")){
            isInvited = intent.getBooleanExtra("isInvited", false);
        }

        getSupportActionBar().hide();
        salaryEditText = (TextInputEditText) findViewById(R.id.salaryEditText);
        hoursEditText = (TextInputEditText) findViewById(R.id.hoursEditText);
        duesEditText = (TextInputEditText) findViewById(R.id.duesEditText);

        // Fields are prefilled with 8 hours and 0.0 dues, so only salary must be typed for the
        // checks in NextAddEmployeeSalary to pass.
        hoursEditText.setText("8");
        duesEditText.setText("0.0");

        Button cancelAddEmployeeButton = (Button)findViewById(R.id.cancelAddEmployeeButton);
        cancelAddEmployeeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelAddEmployee();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cancel button id and the action bar's Up arrow both lead to the same confirm dialog.
        switch (item.getItemId()) {
            case R.id.cancelAddEmployeeButton:
            case android.R.id.home:
                cancelAddEmployee();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void cancelAddEmployee() {
        // "Yes" starts MainActivity with no intent flags, unlike the success path in
        // callMainActivity. "No" has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cancel_adding_employee))
                .setMessage(getString(R.string.cancel_adding_employee_dialog))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AddDailyEmployeeSalaryActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.no), null).show();
    }



    /**
     * Checks run in a fixed order: salary, hours, hours not zero, then dues. The first failure
     * shows a toast and returns, leaving the employee unchanged and sending nothing.
     */
    public void NextAddEmployeeSalary(View view) {

        // Set the employee details
        ArrayList<Allowance> allowanceList = new ArrayList<Allowance>();
        ArrayList<Deduction> deductionList = new ArrayList<Deduction>();

        String salaryString = salaryEditText.getText().toString();
        String hoursString = hoursEditText.getText().toString();
        String duesString = duesEditText.getText().toString();

        int hoursPerDay = employee.getDailyHours();

        double salary = 0;
        int hours = 8;
        double dues = 0;

        try {
            salary = Double.parseDouble(salaryString);
        } catch (NumberFormatException e) {
            Toast.makeText(AddDailyEmployeeSalaryActivity.this, getString(R.string.please_enter_valid_salary), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Hours are parsed as an int, so text such as "8.5" is rejected as invalid hours.
            hours = Integer.parseInt(hoursString);
        } catch (NumberFormatException e) {
            Toast.makeText(AddDailyEmployeeSalaryActivity.this, getString(R.string.please_enter_valid_hours), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only zero is rejected here; any other whole number of hours passes on.
        if(hours==0){
            Toast.makeText(AddDailyEmployeeSalaryActivity.this, getString(R.string.work_hours_cannot_be_zero), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            dues = Double.parseDouble(duesString);
        } catch (NumberFormatException e) {
            Toast.makeText(AddDailyEmployeeSalaryActivity.this, getString(R.string.please_enter_valid_dues), Toast.LENGTH_SHORT).show();
            return;
        }

        // Dues are passed negated, so entering 150 hands -150.0 to the employee. The next value is
        // 0.0, and both lists are empty.
        employee.setSalaryDetails("simple", salary, hours, -dues, 0.0, allowanceList, deductionList);

        // Call the createEmployee API
        SaveEmployee();
    }

    /**
     * Wraps one text field for the multipart call. Null input gives null instead of a body.
     */
    private RequestBody getRequestBody(String requestString) {
        RequestBody requestBody;
        if(requestString==null){
            requestBody = null;
        } else {
            requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), requestString);
        }

        return requestBody;
    }

    /**
     * Builds a file part named by key, using the file's own name as the filename. OkHttp reads the
     * file's bytes when the request is written. A null path gives a null part.
     */
    private MultipartBody.Part getImageRequestBody(String key, String filePath) {
        MultipartBody.Part image=null;
        File file = null;
        if(filePath!=null){
            file = new File(filePath);
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

            image = MultipartBody.Part.createFormData(key, file.getName(), fileBody);
        }
        return image;
    }

    /**
     * Shows a progress dialog, builds the API, and sends the create request asynchronously. The
     * dialog can be dismissed with Back but not by a touch outside it. Dismissing it does not stop
     * the request, and the callback still runs.
     */
    public void SaveEmployee(){
        nDialog = new ProgressDialog(this);
        nDialog.setMessage(getString(R.string.adding_employee));
        nDialog.setIndeterminate(false);
        nDialog.setCanceledOnTouchOutside(false);
        nDialog.setCancelable(true);
        nDialog.show();

        // A Retrofit service for DihareeApi is created on every save, from the shared client
        // RetrofitClient returns.
        dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        Gson gson = new Gson();
        String business_id= ApplicationState.getBusinessId();
        // Arguments are matched to createEmployee by position, so their order must follow that
        // method's parameters. Numbers go as String.valueOf text, so a salary of 500.0 is sent as
        // "500.0". The lists go as Gson JSON, so an empty list is sent as "[]". The two booleans
        // are passed without wrapping.
        dihareeApi.createEmployee(
                getRequestBody(business_id),
                getRequestBody(employee.getFirstname()),
                getRequestBody(employee.getLastname()),
                getRequestBody(employee.getGender()),
                getRequestBody(employee.getPhone()),
                getRequestBody(employee.getEmail()),
                getRequestBody(employee.getAddress()),
                getRequestBody(employee.getTitle()),
                employee.isPayInternal(),
                getRequestBody(employee.getType()),
                getRequestBody(employee.getPayMethod()),
                getRequestBody(employee.getAccNumber()),
                getRequestBody(employee.getIfscCode()),
                getRequestBody(employee.getUpiId()),
                getRequestBody(employee.getSalaryType()),
                getRequestBody(String.valueOf(employee.getSalary())),
                getRequestBody(String.valueOf(employee.getDailyHours())),
                getRequestBody(String.valueOf(employee.getAdvance())),
                getRequestBody(String.valueOf(employee.getBasicSalary())),
                getRequestBody(gson.toJson(employee.getAllowanceList())),
                getRequestBody(gson.toJson(employee.getDeductionList())),
                getRequestBody(employee.getStartDate()),
                getRequestBody(employee.getAadharNumber()),
                getRequestBody(employee.getPANNumber()),
                isInvited,
                getImageRequestBody("profile_pic", employee.getProfilePhotoPath()),
                getImageRequestBody("aadhar_pic", employee.getAadharPhotoPath()),
                getImageRequestBody("pan_pic", employee.getPANPhotoPath()),
                getImageRequestBody("other_pic", employee.getOtherPhotoPath()))
                .enqueue(new Callback<Employee>(){
                    public void onResponse(Call<Employee> call, Response<Employee> response){
                        // Only status 200 counts as success; any other code, including other 2xx
                        // codes, takes the error path.
                        if(response.code()==200){

                            callMainActivity(true);
                        } else {
                            Log.e(TAG, "Employee could not be added. API error: " + response.toString());
                            Toast.makeText(getApplicationContext(), getString(R.string.employee_adding_failed), Toast.LENGTH_LONG).show();
                            callMainActivity(false);
                        }
                    }
                    // Reached when no response arrives, or it cannot be read. The user still gets
                    // a toast and is taken to MainActivity.
                    public void onFailure(Call<Employee> call, Throwable t){
                        Toast.makeText(getApplicationContext(), getString(R.string.employee_adding_failed), Toast.LENGTH_LONG).show();
                        callMainActivity(false);
                    }
                });
    }

    /**
     * Dismisses the progress dialog, then opens MainActivity. Only on success does it pass the
     * employee's first and last name as extras.
     */
    private void callMainActivity(boolean isSuccess){
        Intent intent = new Intent(AddDailyEmployeeSalaryActivity.this, MainActivity.class);
        nDialog.dismiss();
        if(isSuccess){
            intent.putExtra("EmpFirstname", employee.getFirstname());
            intent.putExtra("EmpLastname", employee.getLastname());
            // The add screens below the home close, so Back can't bring the saved form again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
    }


}
