/*
 * Lists a business's inactive employees by fetching the full employee list and filtering it on the
 * client. onCreate attaches the shared adapter to the RecyclerView first and then starts the
 * fetch, whose callback swaps in the filtered list and toggles the empty-state text. Both Back and
 * the action bar's up arrow go through onBackPressed, which replaces this screen with
 * MainActivity.
 */
package com.torrino.pagaar.ui.employee;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.main.MainActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the business's inactive employees. A tap opens the profile, where they can be activated
 * again; Back returns to the owner home.
 */
public class EmployeeDeactivatedActivity extends BaseActivity {

    private String TAG = EmployeeDeactivatedActivity.class.getSimpleName();
    /**
     * Starts empty so the RecyclerView can be attached before the network answer arrives; the
     * callback later replaces its list.
     */
    private EmployeeListAdapter adapter = new EmployeeListAdapter(new ArrayList<>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_deactivated);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.deactivated_employees));

        RecyclerView recyclerView = findViewById(R.id.rvDeactivatedEmployees);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        getDeactivatedEmployees();
    }

    /**
     * Fetches all employees and keeps those whose status is "inactive". Only a 200 fills the list;
     * the empty-state text shows when none are left.
     */
    private void getDeactivatedEmployees() {
        DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        Call<ArrayList<Employee>> call = dihareeApi.getEmployeeList(ApplicationState.getBusinessId());
        call.enqueue(new Callback<ArrayList<Employee>>() {
            @Override
            public void onResponse(Call<ArrayList<Employee>> call, Response<ArrayList<Employee>> response) {
                ArrayList<Employee> deactivatedEmployees = new ArrayList<>();
                if (response.code() == 200 && response.body() != null) {
                    for (Employee employee : response.body()) {
                        // Calling equals on the literal means an employee with a null status is
                        // skipped instead of throwing.
                        if ("inactive".equals(employee.getStatus())) {
                            deactivatedEmployees.add(employee);
                        }
                    }
                } else {
                    Log.e(TAG, "Error getting employees: " + response.code());
                }
                // A non-200 code or a null body still reaches this line with an empty list, so an
                // error shows the empty-state text just like a business with no inactive
                // employees.
                adapter.setEmployeeList(deactivatedEmployees);
                findViewById(R.id.tvNoDeactivatedEmployees).setVisibility(deactivatedEmployees.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Employee>> call, Throwable t) {
                // A network failure changes nothing on screen: the adapter keeps its initial empty
                // list and the empty-state text keeps its layout visibility.
                Log.e(TAG, "Error getting employees: " + t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The list's tap finishes the screen it came from, so the owner home is started again.
        Intent intent = new Intent(this, MainActivity.class);
        // finish only marks this activity to close, so starting MainActivity right after still
        // works from this context.
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
