/*
 * Shows the current employee's transactions and advance balance. It first requests the employee's
 * details. Only after a successful reply does it install the toolbar's profile action, give the
 * employee to the adapter, fill in the balance and request the transactions. The balance is shown
 * as an absolute amount, with its color and label chosen by sign. The transactions reply replaces
 * the list field, and the new list is pushed to the adapter. Reassigning the field alone would not
 * reach the adapter.
 */
package com.torrino.pagaar.staff.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.employee.EmployeeProfileActivity;
import com.torrino.pagaar.ui.employee.EmployeeTransactionAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeAppTransactions extends Fragment {
	MaterialToolbar toolbar;
	RecyclerView recyclerView;
	TextView noTransactions;
	TextView profileAdvanceText;
	TextView advancePrefixText;

	/**
	 * The adapter below is built with this first list, so later reassignments of this field must
	 * be passed on through setEmployeeTransactionList.
	 */
	private ArrayList<Transaction> transactions = new ArrayList<>();
	private Employee employee;
	/**
	 * The balance with its sign removed; the sign is shown by color and label instead.
	 */
	private double updatedAdvanceModValue;

	private EmployeeTransactionAdapter adapter =
			new EmployeeTransactionAdapter(transactions);


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_employee_app_transactions, container, false);
		recyclerView = view.findViewById(R.id.rvEmployeeTransactions);
		toolbar = view.findViewById(R.id.rl_toolbar);
		profileAdvanceText = view.findViewById(R.id.employee_advnace);
		advancePrefixText = view.findViewById(R.id.tv_advance_prefix);
		noTransactions = view.findViewById(R.id.no_transactions);
		// The request is only queued here; the RecyclerView setup below finishes before its
		// callback runs.
		getEmployeeDetails();
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
		return view;
	}

	private void getEmployeeDetails() {
		DihareeApi dihareeApi =
				RetrofitClient.getClient().create(DihareeApi.class);
		Call<Employee> employeeCall =
				dihareeApi.getEmployeeDetails(ApplicationState.getEmployeeId());
		employeeCall.enqueue(new Callback<Employee>() {
			@Override
			public void onResponse(final Call<Employee> call,
								   final Response<Employee> response) {
				// Requires both a 200 code and a body, so the employee is never null in the code
				// below.
				if (response.code() == 200 && response.body() != null) {
					employee = response.body();
					Log.d("EMP_TRN", "onResponse: name is " + response.body().getFirstname());
					// Installed only after the employee loads, so menu taps before then are not
					// handled here and the profile always gets a loaded employee.
					toolbar.setOnMenuItemClickListener(menuItem -> {
						if (menuItem.getItemId() == R.id.employee_app_profile) {
							Intent empProfileIntent = new Intent(getContext(),
									EmployeeProfileActivity.class);
							empProfileIntent.putExtra("Employee", employee);
							empProfileIntent.putExtra("status", employee.getStatus());
							startActivity(empProfileIntent);
							return true;
						}
						else {
							return false;
						}
					});
					// Transactions are fetched only after the employee loads; if that request
					// fails, the list stays empty.
					getTransactions();
					adapter.setEmployee(employee);
					// Example: an advance of -250 is shown as 250 in moneyColor with the "employer
					// owes you" label. 250 is shown in red with "you owe employer", and 0 also
					// takes that second branch.
					updatedAdvanceModValue = employee.getAdvance() < 0 ?
							-employee.getAdvance() : employee.getAdvance();
					profileAdvanceText.setText(Constants.getCurrencySymbol() + " " +
							Util.getPrintableDouble(updatedAdvanceModValue));
					if (employee.getAdvance() < 0) {
						profileAdvanceText.setTextColor(ContextCompat.getColor
								(profileAdvanceText.getContext(),
								R.color.moneyColor));
						advancePrefixText.setText(getString(R.string.employer_owes_you));
					}
					else {
						profileAdvanceText.setTextColor(ContextCompat.getColor
								(profileAdvanceText.getContext(), R.color.red));
						advancePrefixText.setText(getString(R.string.you_owe_employer));
					}
				}
				else {
					Toast.makeText(getContext(), getString(R.string.user_details_not_fetched),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(final Call<Employee> call, final Throwable t) {
				Toast.makeText(getContext(), getString(R.string.user_details_not_fetched),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getTransactions() {
		// Reset first so that an empty or null reply gives the adapter an empty list rather than
		// older data.
		transactions = new ArrayList<>();
		final DihareeApi dihareeApi =
				RetrofitClient.getClient().create(DihareeApi.class);
		final Call<ArrayList<Transaction>> transactionsCall =
				dihareeApi.getEmployeeAppTransactions(ApplicationState.getEmployeeId());
		transactionsCall.enqueue(new Callback<ArrayList<Transaction>>() {
			@Override
			public void onResponse(final Call<ArrayList<Transaction>> call,
								   final Response<ArrayList<Transaction>> response) {
				if (response.code() == 200) {
					ArrayList<Transaction> employeeTransactions = response.body();
					// A null or empty reply shows the no-transactions text and hides the list.
					if (employeeTransactions != null && employeeTransactions.size() > 0) {
						transactions = employeeTransactions;
					}
					else {
						noTransactions.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.GONE);
					}
					// Gets either the reply's list or the empty list made at the start of this
					// method.
					adapter.setEmployeeTransactionList(transactions);
					Log.d("TRANSACTION", "onResponse: transaction response is " +
							transactions);
				}
				else {
					// A non-200 reply leaves the list empty and shows a toast.
					Toast.makeText(getContext(),
							getString(R.string.toast_transaction_failure), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(final Call<ArrayList<Transaction>> call, final Throwable t) {
				// Network or parsing failure; the list stays empty and no no-transactions text is
				// shown.
				Toast.makeText(getContext(),
						getString(R.string.toast_transaction_failure), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
