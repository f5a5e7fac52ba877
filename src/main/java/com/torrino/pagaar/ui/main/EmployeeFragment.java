/*
 * Lists the current business's employees on the owner's home pager and opens the add-employee
 * choice screen. onCreateView wires the list to an adapter built on an empty list, then starts one
 * asynchronous fetch. When the server answers, the callback sorts the received list, hands it to
 * the adapter and shows or hides the empty-list text. Nothing is fetched again while the view
 * lives, so the list reflects the moment the page's view was created.
 */
package com.torrino.pagaar.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrino.ApplicationState;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.employee.AddEmployeeChoiceActivity;
import com.torrino.pagaar.ui.employee.EmployeeListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Employees page of the owner's home: every employee of the business with their advance or dues,
 * and the button that starts adding an employee.
 */
public class EmployeeFragment extends Fragment {
    /**
     * Set in onCreateView; the network callback reads these views only after checking getView().
     */
    private RecyclerView recyclerView;
    private TextView noEmployeeText;
    /**
     * Starts empty so the adapter has a list before any answer, and is replaced, not filled, by
     * each successful response.
     */
    private ArrayList<Employee> employees = new ArrayList<>();

    /**
     * The adapter copies the list it is given. Later lists reach it through setEmployeeList.
     */
    private EmployeeListAdapter adapter = new EmployeeListAdapter(employees);

    /**
     * Active employees come before inactive ones, and each group is in name order, ignoring case.
     */
    public static class EmployeeListComparator implements Comparator<Employee> {
        @Override
        public int compare(Employee employee1, Employee employee2) {
            // Only the exact lowercase status "inactive" counts; a null or any other status sorts
            // with the active group.
            boolean inactive1 = "inactive".equals(employee1.getStatus());
            boolean inactive2 = "inactive".equals(employee2.getStatus());
            if (inactive1 != inactive2) {
                // Example: for an active "zoe" and an inactive "adam", compare(zoe, adam) returns
                // -1, so zoe comes first despite name order.
                return inactive1 ? 1 : -1;
            }
            return employee1.getFullName().compareToIgnoreCase(employee2.getFullName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_employee, container, false);
        recyclerView = view.findViewById(R.id.rvEmployees);
        noEmployeeText = view.findViewById(R.id.noEmployeesText);
        Button addEmployeeButton = view.findViewById(R.id.addEmployeeButton);
        addEmployeeButton.setOnClickListener(v -> startActivity(new Intent(getActivity(), AddEmployeeChoiceActivity.class)));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Retrofit delivers the answer on the main thread after this view is returned.
        getEmployees();
        return view;
    }

    private void getEmployees() {
        DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        // The business id comes from the shared ApplicationState; MainActivity builds this page
        // only once that id is non-empty.
        Call<ArrayList<Employee>> call = dihareeApi.getEmployeeList(ApplicationState.getBusinessId());
        call.enqueue(new Callback<ArrayList<Employee>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Employee>> call, @NonNull Response<ArrayList<Employee>> response) {
                // The page may have been left before the answer came.
                if (getView() == null) {
                    return;
                }
                // Only status 200 with a body counts as success; any other code, including other
                // 2xx codes, shows the failure toast.
                if (response.code() == 200 && response.body() != null) {
                    employees = response.body();
                    // Sorted in place with the comparator above before the adapter sees it.
                    Collections.sort(employees, new EmployeeListComparator());
                    adapter.setEmployeeList(employees);
                    // An empty list from the server is still a success: the rows stay empty and
                    // the no-employees text appears.
                    noEmployeeText.setVisibility(employees.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.failed_to_get_employees), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Employee>> call, @NonNull Throwable t) {
                // No toast is shown for a page whose view is already gone.
                if (getView() != null) {
                    Toast.makeText(getActivity(), getString(R.string.failed_to_get_employees), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
