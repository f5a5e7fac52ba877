/*
 * Entry screen for adding an employee. It creates one Employee for the current business id and
 * logs an "open_add_employee" analytics event when shown. Its two handlers pass that same Employee
 * under the "Employee" extra, either to the Aadhaar QR scan screen or to the manual
 * personal-details screen.
 */
package com.torrino.pagaar.ui.employee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;

public class AddEmployeeChoiceActivity extends BaseActivity {

    Button buttonAddManual;
    Button buttonAddUsingAdhaarQr;
    /**
     * Initialised when the activity object is built, before onCreate, so the business id is read
     * at that moment.
     */
    Employee employee = new Employee(ApplicationState.getBusinessId());
    private FirebaseAnalytics mFirebaseAnalytics;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee_choice);

        getSupportActionBar().hide();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // The empty bundle logs the event with no parameters.
        mFirebaseAnalytics.logEvent("open_add_employee", bundle);

    }

    public void AddEmployeeScanAadhaar(View view) {
        // ScanCodeActivity receives the Employee under the same "Employee" key that
        // AddDailyEmployeeSalaryActivity reads later.
        Intent intent = new Intent(this, ScanCodeActivity.class);
        intent.putExtra("Employee", employee);
        startActivity(intent);
    }

    public void AddEmployeeManually(View view) {
        Intent intent = new Intent(this, AddEmployeePersonalActivity.class);
        intent.putExtra("Employee", employee);
        startActivity(intent);
    }

}
