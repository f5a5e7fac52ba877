/*
 * Fetches the latest payroll transactions for daily and weekly employees as of today and shows
 * them in one list under Daily and Weekly headers. On success, the list is sorted so weekly
 * entries come last and handed to PayrollDailyAdapter. That adapter is then wrapped in a
 * SimpleSectionedRecyclerViewAdapter, whose header positions setSections derives from the first
 * weekly index. A result carrying an index removes that entry and recomputes the headers. An empty
 * or failed response, or an emptied list, shows the no-employees message instead.
 */
package com.torrino.pagaar.ui.payroll;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.SimpleSectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreatePayrollDailyActivity extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    private PayrollDailyAdapter adapter;
    /**
     * Starts empty so the adapter can be built before the request returns; it is replaced by the
     * response body on success.
     */
    private ArrayList<PayrollTransactionDailyResponse>payrollTransactionDailyResponses = new ArrayList<>();
    private String TAG= this.getClass().getSimpleName();
    TextView noDailyEmployees;
    SimpleSectionedRecyclerViewAdapter mSectionedAdapter;
    /**
     * Header positions for the sectioned adapter; setSections replaces this list each time.
     */
    private List<SimpleSectionedRecyclerViewAdapter.Section> sections =  new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_create_payroll_daily);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("open_daily_payroll", bundle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noDailyEmployees = findViewById(R.id.tvNoDailyEmployees);
        adapter = new PayrollDailyAdapter(payrollTransactionDailyResponses, this );

        final RecyclerView recyclerView = findViewById( R.id.rvPayrollDaily );
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
        // Sends today's date, in the backend format, together with the business id.
        dihareeApi.getLatestPayperiodDaily( ApplicationState.getBusinessId(), LocalDate.now().toString( Constants.dateBackendCalendarFormat )
        ).enqueue(new Callback<ArrayList<PayrollTransactionDailyResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<PayrollTransactionDailyResponse>> call, Response<ArrayList<PayrollTransactionDailyResponse>> response) {
                // A non-200 code or an empty list shows the no-employees message instead of a
                // list.
                if ( response.code() == 200 && response.body().size()>0 ) {
                    payrollTransactionDailyResponses = response.body();
                    // Collections.sort is stable, so the server order is kept within the daily and
                    // the weekly group.
                    Collections.sort( payrollTransactionDailyResponses, new PayrollListComparator() );
                    adapter.setTransactionList( payrollTransactionDailyResponses );
                    setSections( payrollTransactionDailyResponses ) ;
                    // Sized to the section count so toArray fills this array rather than
                    // allocating a new one.
                    SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
                    // getContext() returns the activity, because inside the callback "this" is the
                    // callback itself.
                    mSectionedAdapter = new
                            SimpleSectionedRecyclerViewAdapter(getContext(),R.layout.section,R.id.section_text, adapter );
                    mSectionedAdapter.setSections(sections.toArray(dummy));
                    recyclerView.setAdapter(mSectionedAdapter);


                } else {
                    TextView noTransactions = findViewById( R.id.tvNoDailyEmployees);
                    noTransactions.setVisibility( View.VISIBLE );
                    Log.e( TAG, "Error getting latest payroll transactions for daily employees." );
                }

            }
            @Override
            public void onFailure(Call<ArrayList<PayrollTransactionDailyResponse>> call, Throwable t) {
                // Only logged; the list stays empty and no message is shown.
                Log.e( TAG, "Error getting latest payroll transactions for daily employees. " + t.getMessage() );
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation returns RESULT_OK with an empty intent before finishing.
            Intent returnIntent = new Intent();
            setResult( Activity.RESULT_OK,returnIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when both the request code and the result code equal
        // CreateDailyEmployeePayroll.
        if (resultCode == Constants.CreateDailyEmployeePayroll &&
                requestCode == Constants.CreateDailyEmployeePayroll ) {
            if (data != null) {
                // -1 when the extra is missing, which skips the removal.
                int index = data.getIntExtra( "transactionAdapterIndex", -1 );
                if ( index >= 0 ) {
                    payrollTransactionDailyResponses.remove( index );
                    adapter.notifyDataSetChanged();
                    // Headers must be recomputed because the first weekly position may shift or
                    // disappear. For example, removing the only daily entry moves weekly to index
                    // 0 and leaves just the Weekly header.
                    setSections( payrollTransactionDailyResponses );
                    SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
                    mSectionedAdapter.setSections(sections.toArray(dummy));

                }
                if ( payrollTransactionDailyResponses.size() == 0 ) {
                    noDailyEmployees.setVisibility( View.VISIBLE );
                }

            }
        }


    }

    /**
     * Returns the position of the first weekly entry, or -1 if there is none; for example, daily,
     * daily, weekly gives 2.
     */
    private int getWeeklySectionHeaderindex(ArrayList<PayrollTransactionDailyResponse> payrollTransactionDailyResponses ) {
        int index = -1;
        for ( PayrollTransactionDailyResponse item : payrollTransactionDailyResponses ) {
            index += 1;
            if ( item.getEmployeeType().equals( "weekly" ) ) {
                return index;
            }
        }
        return -1;
    }

    private void setSections( ArrayList<PayrollTransactionDailyResponse> payrollTransactionDailyResponses ) {

        int index = getWeeklySectionHeaderindex( payrollTransactionDailyResponses );

        sections = new ArrayList<>();
        // Because weekly entries are sorted last, index 2 means two daily entries, giving Daily at
        // 0 and Weekly at 2. An index of -1 means every entry is daily, and 0 means every entry is
        // weekly, so only a Weekly header at 0.
        if ( index > 0) {
            sections.add( new SimpleSectionedRecyclerViewAdapter.Section(0,  getResources().getString( R.string.Daily ) ));
            sections.add( new SimpleSectionedRecyclerViewAdapter.Section( index,  getResources().getString( R.string.weekly ) ));
        } else if ( index == -1 ) {
            sections.add( new SimpleSectionedRecyclerViewAdapter.Section(0,  getResources().getString( R.string.Daily ) ));
        } else {
            sections.add( new SimpleSectionedRecyclerViewAdapter.Section(0,  getResources().getString( R.string.weekly )));
        }
    }

    public Context getContext() {
        return this;
    }
    // Puts weekly employees after the daily ones
    public static class PayrollListComparator implements Comparator<PayrollTransactionDailyResponse> {

        @Override
        public int compare(PayrollTransactionDailyResponse o1, PayrollTransactionDailyResponse o2) {
            // Boolean.compare puts false before true, so non-weekly types sort first; for example,
            // daily against weekly gives -1.
            boolean firstWeekly = o1.getEmployeeType().equals( "weekly" );
            boolean secondWeekly = "weekly".equals( o2.getEmployeeType() );
            return Boolean.compare( firstWeekly, secondWeekly );
        }
    }
}
