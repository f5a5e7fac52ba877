/*
 * Shows a business's pay history as either monthly pay periods or daily transactions, chosen with
 * a toggle, and hides the list behind a how-to card when the chosen kind has no data. onCreate
 * starts the pay period request, and its response always chains into the daily transaction
 * request, so both lists reach the shared adapter in that order. Two "no data" flags and the
 * selected employee type decide the visibility, in emptyTextHelper and again inline in the
 * transaction callback. The create button opens the payroll screen for the current type under a
 * request code. A result with that code in onActivityResult reloads both lists.
 */
package com.torrino.pagaar.ui.main;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.EmployeeType;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.payperiod.PayperiodAdapter;
import com.torrino.pagaar.ui.payroll.CreatePayrollActivity;
import com.torrino.pagaar.ui.payroll.CreatePayrollDailyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds its state in fields, not in the saved bundle, so the selected type and loaded lists last
 * only as long as this fragment instance.
 */
public class PayperiodFragment extends Fragment {

    /**
     * Created in onCreate before the first loadData call; both loaders depend on it being set.
     */
    private DihareeApi dihareeApi;
    private ArrayList<Payperiod> payperiods = new ArrayList<>();
    private ArrayList<Transaction> dailyTransactions = new ArrayList<>();
    /**
     * Built at field initialisation from the first two lists, but onCreate then replaces both
     * fields with new lists. Later data therefore reaches the adapter only through
     * setPayperiodList and setDailyTransactionList, not by sharing these fields.
     */
    private PayperiodAdapter adapter = new PayperiodAdapter(payperiods, dailyTransactions, EmployeeType.MONTHLY);
    /**
     * Both flags start true and are cleared only when a non-empty list arrives; only
     * onActivityResult sets noPayperiod back to true, and nothing here resets nodailyTransactions.
     */
    private boolean noPayperiod = true;
    private boolean nodailyTransactions = true;
    /**
     * Drives list visibility, the create button text, the adapter's mode and which payroll screen
     * opens; the toggle buttons change it.
     */
    private EmployeeType employeeType = EmployeeType.MONTHLY;
    /**
     * These three lists are parallel: index i of each describes the same pay period, in the order
     * the server returned them.
     */
    private ArrayList<String> fromDateList = new ArrayList<>();



    private ArrayList<String> payDateList = new ArrayList<>();
    private ArrayList<String> payperiodIdList = new ArrayList<>();

    /**
     * Maps each employee type to its toggle button id; filled in onCreate, before onCreateView
     * reads it.
     */
    private Map<EmployeeType, Integer> employeeTypeMap = new HashMap<>();
    private String TAG = getClass().getSimpleName();


    /**
     * Resets noPayperiod first so that an empty reply can show the how-to card again. Transactions
     * are requested here and also by loadData's response, so they arrive twice.
     * notifyDataSetChanged runs before either reply, redrawing only the current data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.PayperiodActivityCode) {
            noPayperiod = true;
            loadData();
            GetDailyTransactions();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Asynchronous: returns at once, and the callback later rebuilds the parallel lists, updates
     * the adapter and then requests daily transactions.
     */
    private void loadData() {

        String businessId = ApplicationState.getBusinessId();
        Call<ArrayList<Payperiod>> call = dihareeApi.getBusinessPayperiodsList(businessId);
        call.enqueue(new Callback<ArrayList<Payperiod>>() {
            @Override
            public void onResponse(Call<ArrayList<Payperiod>> call, Response<ArrayList<Payperiod>> response) {

                // Cleared on every reply, so a non-200 reply leaves the lists empty while
                // payperiods keeps its previous list.
                fromDateList.clear();
                payDateList.clear();
                payperiodIdList.clear();

                if (response.code() == 200) {
                    payperiods = response.body(); //returning payperiod list

                    // With two periods returned, each parallel list ends with two entries, index 0
                    // being the first period's from date, pay date and id.
                    for (int i = 0; i < payperiods.size(); i++) {
                            fromDateList.add(payperiods.get(i).getFrom_date());
                            payDateList.add(payperiods.get(i).getPay_date());
                            payperiodIdList.add(payperiods.get(i).getId());


                    }

                    if ((payperiods != null) && (payperiods.size() > 0)) {
                        noPayperiod = false;
                    }
                }

                // The view is null if the reply lands before onCreateView or after the view is
                // destroyed; onViewCreated runs the same check later.
                if (getView() != null) {
                    emptyTextHelper();
                }

                // On a non-200 reply the adapter gets the previous list again.
                adapter.setPayperiodList(payperiods);
                // Chaining here means the transaction callback's visibility check sees noPayperiod
                // already updated by this reply.
                GetDailyTransactions();



            }

            // On failure the lists and flags keep their values, daily transactions are not
            // requested, and the user is told that nothing could be loaded.
            @Override
            public void onFailure(Call<ArrayList<Payperiod>> call, Throwable t) {
                if (isAdded()) Toast.makeText(getActivity(), R.string.toast_transaction_failure, Toast.LENGTH_SHORT).show();
            }

        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payperiods = new ArrayList<>();
        dailyTransactions = new ArrayList<>();
        // Must be filled before onCreateView, whose toggle setup looks up these ids.
        employeeTypeMap.put(EmployeeType.DAILY, R.id.btnDailyPp);
        employeeTypeMap.put(EmployeeType.MONTHLY, R.id.btnMonthlyPp);
        // The API must exist before loadData, which uses it immediately.
        dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        loadData();
    }

    /**
     * Same pattern as loadData: stores the body on 200, keeps the old list otherwise, and clears
     * the flag only for a non-empty list.
     */
    private void GetDailyTransactions() {

        String businessId = ApplicationState.getBusinessId();
        Call<ArrayList<Transaction>> call = dihareeApi.getBusinessDailyTransactionList(businessId);
        call.enqueue(new Callback<ArrayList<Transaction>>() {
            @Override
            public void onResponse(Call<ArrayList<Transaction>> call, Response<ArrayList<Transaction>> response) {

                if (response.code() == 200) {
                    dailyTransactions = response.body(); //returning transaction list
                    if ((dailyTransactions != null) && (dailyTransactions.size() > 0)) {
                        nodailyTransactions = false;
                    }
                }

                if (getView() != null) {

                    RecyclerView payperiodList = getView().findViewById(R.id.rvPayperiod);
                    CardView howToUseLayout = getView().findViewById(R.id.howToUsePayrollLayout);
                    // Same rule as emptyTextHelper. Example: monthly selected, no pay periods,
                    // isOtherCountry false, so the card shows and the list is gone. When
                    // isOtherCountry is true the list is always shown.
                    if ((noPayperiod && (employeeType == EmployeeType.MONTHLY) ||
                            nodailyTransactions && (employeeType == EmployeeType.DAILY)) && !Util.isOtherCountry()) {
                        // Employees have not been paid yet
                        // So show How To Use Payroll to Pay Employee
                        payperiodList.setVisibility(View.GONE);
                        howToUseLayout.setVisibility(View.VISIBLE);
                    } else {
                        payperiodList.setVisibility(View.VISIBLE);
                        howToUseLayout.setVisibility(View.GONE);
                    }

                }

                // Runs whether or not the view exists, so the adapter holds the data when a view
                // is created later.
                adapter.setDailyTransactionList(dailyTransactions);


            }

            // A failure changes nothing: flags, lists and visibility keep their values.
            @Override
            public void onFailure(Call<ArrayList<Transaction>> call, Throwable t) {
            }

        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payperiod, container, false);

        RecyclerView payperiodList = rootView.findViewById(R.id.rvPayperiod);
        // The item decoration added further down gives the last row extra space below it.
        payperiodList.setHasFixedSize(true);
        payperiodList.setLayoutManager(new LinearLayoutManager(getActivity()));
        payperiodList.setAdapter(adapter);

        MaterialButton dailyButton =  rootView.findViewById(R.id.btnDailyPp);
        MaterialButton monthlyButton =  rootView.findViewById(R.id.btnMonthlyPp);
        MaterialButtonToggleGroup toggleGroup =  rootView.findViewById(R.id.toggleGroupPp);
        Button createPayrollButton =  rootView.findViewById(R.id.create_payroll);
        TextView howToUseText = rootView.findViewById(R.id.howToUsePayrollTextView);

        // Toggle buttons according to default [employeeType] value.
        // Updates employeeType on toggle group clicks
        if (employeeType == EmployeeType.DAILY){
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.MONTHLY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.DAILY));
            createPayrollButton.setText(R.string.pay_salary);
            howToUseText.setText(R.string.how_to_use_daily_payroll);
        } else {
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.DAILY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.MONTHLY));
            createPayrollButton.setText(R.string.create_payroll);
            howToUseText.setText(R.string.how_to_use_monthly_payroll);
        }

        // Switching type updates the toggle, both texts, the field and the adapter mode, then
        // reruns the visibility check with the new type.
        dailyButton.setOnClickListener(v -> {
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.MONTHLY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.DAILY));
            createPayrollButton.setText(R.string.pay_salary);
            howToUseText.setText(R.string.how_to_use_daily_payroll);
            this.employeeType = EmployeeType.DAILY;
            adapter.setEmployeeType(EmployeeType.DAILY);
            Button createPayrollBtn = rootView.findViewById(R.id.create_payroll);
            createPayrollBtn.setText(getString(R.string.pay_salary));
            emptyTextHelper();
        });

        monthlyButton.setOnClickListener(v -> {
            toggleGroup.uncheck(employeeTypeMap.get(EmployeeType.DAILY));
            toggleGroup.check(employeeTypeMap.get(EmployeeType.MONTHLY));
            createPayrollButton.setText(R.string.create_payroll);
            howToUseText.setText(R.string.how_to_use_monthly_payroll);
            this.employeeType = EmployeeType.MONTHLY;
            adapter.setEmployeeType(EmployeeType.MONTHLY);
            Button createPayrollBtn = rootView.findViewById(R.id.create_payroll);
            createPayrollBtn.setText(getString(R.string.create_payroll));
            emptyTextHelper();
        });


        // The offset is in pixels and goes only under the last row.
        payperiodList.addItemDecoration(new PayperiodFragment.BottomOffsetDecoration(240));
        Toolbar toolbar = rootView.findViewById(R.id.topAppBar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setTitle(R.string.pay_history);

        Button create_payroll_btn = rootView.findViewById(R.id.create_payroll);
        create_payroll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // Only the monthly screen receives the three parallel lists, taken as they stand
                // when the button is pressed.
                if (employeeType == EmployeeType.MONTHLY) {
                    intent = new Intent(getActivity(), CreatePayrollActivity.class);
                    intent.putStringArrayListExtra("fromDateList", fromDateList);
                    intent.putStringArrayListExtra("payDateList", payDateList);
                    intent.putStringArrayListExtra("payperiodIdList", payperiodIdList);
                } else if (employeeType == EmployeeType.DAILY) {
                    intent = new Intent(getActivity(), CreatePayrollDailyActivity.class);
                } else { // Shouldn't happen
                    Log.e(TAG, "Unexpected employee type");
                }
                intent.putExtra("employeeType", employeeType);
                // Started from the host activity with PayperiodActivityCode, the code
                // onActivityResult checks for.
                getActivity().startActivityForResult(intent, Constants.PayperiodActivityCode);

            }
        });


        // Opens a video in a viewer; the address is picked by the current employee type, though
        // both intents are built with the same address.
        CardView howToUseLayout = rootView.findViewById(R.id.howToUsePayrollLayout);
        howToUseLayout.setOnClickListener(v2 -> {
            Intent monthlyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=bSExWr-eZVg"));
            Intent dailyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube" +
                    ".com/watch?v=bSExWr-eZVg"));
            startActivity((employeeType == EmployeeType.DAILY)? dailyIntent : monthlyIntent);
        });


        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the initial flags both true, the card shows until data arrives, unless
        // isOtherCountry is true.
        emptyTextHelper();

    }

    // Helper to show "How To Use Payroll" message when no payroll has been generated
    public void emptyTextHelper() {

        // Needs a live view, because getView is dereferenced directly; onViewCreated, the toggle
        // clicks and loadData's guarded call all satisfy that.
        RecyclerView payperiodList = getView().findViewById(R.id.rvPayperiod);
        CardView howToUseLayout = getView().findViewById(R.id.howToUsePayrollLayout);
        if ((noPayperiod && (employeeType == EmployeeType.MONTHLY) || nodailyTransactions &&
                (employeeType == EmployeeType.DAILY)) && !Util.isOtherCountry()) {
            // Employees have not been paid yet
            // So show How To Use Payroll to Pay Employee
            payperiodList.setVisibility(View.GONE);
            howToUseLayout.setVisibility(View.VISIBLE);
        } else {
            payperiodList.setVisibility(View.VISIBLE);
            howToUseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds bottom margin to Payperiod List
     */
    static class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
        /**
         * Bottom space in pixels added to the last adapter item.
         */
        private int mBottomOffset;

        public BottomOffsetDecoration(int bottomOffset) {
            mBottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Example: with 5 items, only position 4 gets 240 px below it. A view with no adapter
            // position yields -1, and the dataSize > 0 test keeps that from matching when the
            // count is 0.
            int dataSize = state.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            if (dataSize > 0 && position == dataSize - 1) {
                outRect.set(0, 0, 0, mBottomOffset);

            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
