/*
 * Shows one pay period's payments and acts on that period through the remote API. onCreate reads
 * the extras into fields, fills the header, hands the dates to the adapter and builds the API
 * service. onResume then fetches the transaction list, and its callback refills the adapter and
 * recomputes the total. Each download button builds a fresh report call and passes it through
 * downloadFile to the static downloadAndOpen, which copies the body to disk on a background thread
 * and hands the file to a viewer. The delete button sends its request only after a confirmation
 * dialog, and only a 200 closes the screen.
 */
package com.torrino.pagaar.ui.payperiod;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Payperiod;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.employee.EmptyResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One monthly pay period, given by the extras payperiodId, payperiodFromDate, payperiodToDate,
 * payperiodPayDate and payperiodTotalNetAmount (shown until the transactions load; then their
 * sum). It lists the period's transactions grouped by payment method, downloads the period's PDF
 * and Excel reports, and deletes the payroll, which returns RESULT_OK so the pay history reloads.
 */
public class PayperiodHistoryActivity extends BaseActivity {

    /**
     * Used by the log lines here, including those in the static helpers, which have no instance to
     * ask.
     */
    private static final String TAG = PayperiodHistoryActivity.class.getSimpleName();
    private static final String PDF_TYPE = "application/pdf";
    /**
     * Passed as the viewer intent's type, paired with the "xlsx" extension, so the chooser offers
     * apps that open spreadsheets.
     */
    private static final String EXCEL_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /**
     * Set once in onCreate from the extras. payperiodId keys every request, and fromDate and
     * toDate also name the downloaded report files.
     */
    private String payperiodId, fromDate, toDate, payDate;
    /**
     * Created with an empty list so the RecyclerView can be attached in onCreate before any data
     * arrives. Each successful load replaces its list.
     */
    private PayperiodHistoryEmployeeAdapter adapter = new PayperiodHistoryEmployeeAdapter(new ArrayList<>());
    /**
     * Built in onCreate. onResume uses it straight away, which is safe only because the lifecycle
     * always runs onCreate first.
     */
    private DihareeApi dihareeApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payperiod_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        payperiodId = intent.getStringExtra("payperiodId");
        fromDate = intent.getStringExtra("payperiodFromDate");
        toDate = intent.getStringExtra("payperiodToDate");
        payDate = intent.getStringExtra("payperiodPayDate");
        // Falls back to 0.0 when the extra is missing. The value is shown only until the first
        // successful load replaces it with the recomputed sum.
        double totalNetAmount = intent.getDoubleExtra("payperiodTotalNetAmount", 0.0);

        // The pair's first string serves as both the window title and the period label. The second
        // string fills the pay-date label.
        Pair<String, String> dates = Payperiod.getFormattedPayperiod(fromDate, toDate, payDate);
        setTitle(dates.first);
        ((TextView) findViewById(R.id.payperiodDate)).setText(dates.first);
        ((TextView) findViewById(R.id.payDate)).setText(dates.second);
        ((TextView) findViewById(R.id.totalNetAmount)).setText(Util.getPrintableDoubleWithCurrency(totalNetAmount));

        // The payslips opened from the list read these dates when tapped.
        adapter.setFromDate(fromDate);
        adapter.setToDate(toDate);
        adapter.setPayDate(payDate);

        RecyclerView recyclerView = findViewById(R.id.rvPayperiodHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Must come before the listeners below and before onResume, since both of them call
        // through this service.
        dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);

        // Each click builds a new Call, because a Retrofit Call can be enqueued only once. The
        // business id is read from ApplicationState at click time, not at screen creation.
        findViewById(R.id.downloadPayperiodPdfButton).setOnClickListener(v ->
                downloadFile(dihareeApi.getPayperiodTransactionsPDF(ApplicationState.getBusinessId(), payperiodId), "pdf", PDF_TYPE));
        findViewById(R.id.downloadPayperiodExcelButton).setOnClickListener(v ->
                downloadFile(dihareeApi.getPayperiodTransactionsExcel(ApplicationState.getBusinessId(), payperiodId), "xlsx", EXCEL_TYPE));
        findViewById(R.id.deletePayperiodButton).setOnClickListener(v -> deletePayperiodConfirmation());
    }

    /**
     * The list is loaded on every resume, so a payment edited from an opened payslip shows when
     * coming back.
     */
    @Override
    protected void onResume() {
        // Every resume enqueues a new request, and an earlier one is not cancelled.
        super.onResume();
        getPayperiodTransactions();
    }

    private void getPayperiodTransactions() {
        Call<ArrayList<Transaction>> call = dihareeApi.getPayperiodTransactionList(ApplicationState.getBusinessId(), payperiodId);
        call.enqueue(new Callback<ArrayList<Transaction>>() {
            @Override
            public void onResponse(Call<ArrayList<Transaction>> call, Response<ArrayList<Transaction>> response) {
                // Only a 200 with a body updates the screen. Any other status is logged, and the
                // previous list and total stay on screen. Retrofit runs this callback on the main
                // thread, which is why it can touch views here.
                if (response.code() == 200 && response.body() != null) {
                    adapter.setPayperiodEmployeeList(response.body());
                    // The total follows the reloaded payments; cancelled ones are left out.
                    double totalNetAmount = 0.0;
                    for (Transaction transaction : response.body()) {
                        // The constant is the receiver, so a transaction whose status is null
                        // counts as not cancelled and is added. For example, net pays of 1200, 800
                        // and a cancelled 500 give a total of 2000.
                        if (!Constants.transactionStatusCancel.equals(transaction.getStatus())) {
                            totalNetAmount += transaction.getTotalNetPay();
                        }
                    }
                    ((TextView) findViewById(R.id.totalNetAmount)).setText(Util.getPrintableDoubleWithCurrency(totalNetAmount));
                } else {
                    Log.e(TAG, "Error getting pay period transactions: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Transaction>> call, Throwable t) {
                // A network failure only logs, leaving the header total from the extras or from
                // the last successful load.
                Log.e(TAG, "Error getting pay period transactions: " + t.getMessage());
            }
        });
    }

    /**
     * Saves the report as Payroll_<from>_<to>.<extension> in the app's files and opens it.
     */
    private void downloadFile(Call<ResponseBody> call, String extension, String mimeType) {
        // Files go to the app-specific external directory. For example, dates a and b with
        // extension pdf give Payroll_a_b.pdf. Downloading the same period and format again
        // overwrites that file, because FileOutputStream truncates it.
        File file = new File(getExternalFilesDir(null), "Payroll_" + fromDate + "_" + toDate + "." + extension);
        downloadAndOpen(this, call, file, mimeType);
    }

    /**
     * Requests a report, copies it to file off the main thread and then opens it. Only a
     * successful response is saved; anything else shows a toast.
     */
    static void downloadAndOpen(final Activity activity, Call<ResponseBody> call, final File file, final String mimeType) {
        // Shown before the request is queued, so the user gets feedback at once, whatever the
        // outcome turns out to be.
        Toast.makeText(activity, activity.getString(R.string.downloading_report), Toast.LENGTH_SHORT).show();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // isSuccessful accepts any 2xx status, whereas the list and delete calls here
                // accept only 200.
                if (response.isSuccessful() && response.body() != null) {
                    // Reading the body and writing the file both block on I/O, so the copy runs
                    // off the main thread that delivers this callback.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            // The result is handed to onPostExecute, which runs on the main thread
                            // and so may show toasts and start activities.
                            return writeResponseBodyToDisk(response.body(), file);
                        }

                        @Override
                        protected void onPostExecute(Boolean saved) {
                            super.onPostExecute(saved);
                            if (saved) {
                                openFile(activity, file, mimeType);
                            } else {
                                Toast.makeText(activity, R.string.report_download_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                } else {
                    // A non-2xx status, or a 2xx with no body, logs only the code before telling
                    // the user.
                    Log.e(TAG, "Report download failed: " + response.code());
                    Toast.makeText(activity, R.string.report_download_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Report download failed: " + t.getMessage());
                Toast.makeText(activity, R.string.report_download_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Streams the body to file in 4 KB chunks. Returns false on any I/O error.
     */
    private static boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        // The loop writes only the count each read returns, because the last chunk is usually
        // partial. A 10000-byte body is read as 4096, 4096 and then 1808 bytes, and read returns
        // -1 at the end.
        byte[] buffer = new byte[4096];
        // Try-with-resources closes both streams on success and on an exception. The output stream
        // is closed first, in reverse order of declaration.
        try (InputStream inputStream = body.byteStream(); OutputStream outputStream = new FileOutputStream(file)) {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // Flushed before reporting success, so a true result means all bytes were handed to
            // the file.
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + file + ": " + e);
            return false;
        }
    }

    /**
     * Opens the saved file through a chooser, with read access granted on the FileProvider URI.
     */
    private static void openFile(Activity activity, File file, String mimeType) {
        // The authority is the package name plus ".provider", and it must match a FileProvider
        // declared for the app. getUriForFile throws IllegalArgumentException for a file outside
        // that provider's configured paths.
        Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext()
                .getPackageName() + ".provider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, mimeType);
        // The viewer gets read access to this one content URI only, so it needs no storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Open Using :"));
    }

    /**
     * Deletes only after the user confirms. A 200 returns RESULT_OK and closes the screen; anything
     * else shows a toast and stays.
     */
    private void deletePayperiodConfirmation() {
        // The No button has a null listener, so it only dismisses the dialog and sends no request.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_payroll))
                .setMessage(getString(R.string.delete_payroll_message))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dihareeApi.deletePayperiod(payperiodId).enqueue(new Callback<EmptyResponse>() {
                            @Override
                            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                                if (response.code() == 200) {
                                    // The result carries no extras. The caller learns only that a
                                    // deletion succeeded.
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                } else {
                                    // Any status other than 200 is treated as a failure here,
                                    // including other 2xx codes, and the screen stays open.
                                    Toast.makeText(PayperiodHistoryActivity.this, R.string.payroll_deletion_failed, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                                Toast.makeText(PayperiodHistoryActivity.this, R.string.payroll_deletion_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.no), null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate just finishes the screen. With no setResult call, the
        // caller receives the default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
