package com.torrino.pagaar.ui.employee;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.payroll.CreatePayrollDailyEmployeeActivity;

import java.util.ArrayList;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays an advance, or dues when the employee is owed money, to the employee named by the extras
 * empId, empName, empPhone and empUpiId. The payment goes out in cash or through a UPI app, is
 * logged as an advance transaction, and the amount is returned as "advance_amount" for the
 * profile to add to the balance.
 */
public class EmployeeAdvanceActivity extends BaseActivity {

    private String TAG = EmployeeAdvanceActivity.class.getSimpleName();

    private String empName;
    private String empId;
    private String empPhone;
    private String empUpiId;
    // The advance date, kept in the backend format; the screen shows it as "MMM dd, yyyy".
    private LocalDate advanceDate = LocalDate.now();
    private double amount = 0.0;
    boolean notifyEmployee = true;

    /**
     * True when the device has an active, connected network.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_advance);

        TextView labelAmount = findViewById(R.id.textView42);
        labelAmount.setText(ApplicationState.getCurrency());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // allow the user to click on app-icon to return

        // Add mode: the cash and UPI buttons are shown and the update button of the edit screen is
        // hidden.
        Button updateButton = findViewById(R.id.updateAdvanceButton);
        updateButton.setVisibility(View.GONE);
        LinearLayout layout = findViewById(R.id.advance_buttons);
        layout.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        empId = intent.getStringExtra("empId");
        empName = intent.getStringExtra("empName");
        // A missing phone or UPI id reads as empty.
        empPhone = intent.getStringExtra("empPhone") != null ? intent.getStringExtra("empPhone") : "";
        empUpiId = intent.getStringExtra("empUpiId") != null ? intent.getStringExtra("empUpiId") : "";

        TextView nameTextView = findViewById(R.id.name);
        nameTextView.setText(empName);

        // The date starts at today and can be changed with the picker.
        TextView advanceDateInput = findViewById(R.id.advanceDateInput);
        advanceDateInput.setText(advanceDate.toString(Constants.dateDisplayCalendarFormat));
        advanceDateInput.setOnClickListener(view -> {
            // Joda months run 1-12 and the picker's run 0-11.
            DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), R.style.DateTheme, (datePicker, year, monthOfYear, dayOfMonth) -> {
                advanceDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                advanceDateInput.setText(advanceDate.toString(Constants.dateDisplayCalendarFormat));
            }, advanceDate.getYear(), advanceDate.getMonthOfYear() - 1, advanceDate.getDayOfMonth());
            datePickerDialog.show();
        });

        // get the notify checkbox view
        final CheckBox notifyCheckbox = findViewById(R.id.notifyAdvance);

        // if the employee doesn't have a contact number, unmark the 'Send SMS' checkox
        if (empPhone.equals(""))
            notifyCheckbox.setChecked(false);

        // Don't allow notifying employees with no phone number
        notifyCheckbox.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked && empPhone.equals("")) {
                notifyCheckbox.setChecked(false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_employee_phone), Toast.LENGTH_LONG).show();
            }
        });

        // UPI is offered only in the home country.
        if (Util.isOtherCountry()) {
            findViewById(R.id.advanceUpiButton).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the amount field. Returns false, after a toast, when it does not parse.
     */
    private boolean readAmount() {
        try {
            amount = Double.parseDouble(((EditText) findViewById(R.id.advanceInput)).getText().toString());
        } catch (NumberFormatException ex) {
            Log.e(TAG, ex.toString());
            Toast.makeText(this, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // Called from the layout's cash button
    public void onCashButton(View view) {
        if (readAmount()) {
            addAdvance("cash");
        }
    }

    /**
     * Opens a UPI app for the amount. Without a stored UPI id the owner is asked for one first.
     */
    // Called from the layout's UPI button
    public void onUpiButton(View view) {
        if (!readAmount()) {
            return;
        }
        String note = "Advance payment Date: " + advanceDate.toString(Constants.dateBackendCalendarFormat);
        if (empUpiId.isEmpty()) {
            askForUpiId(Double.toString(amount), note);
        } else {
            CreatePayrollDailyEmployeeActivity.payUsingUpi(this, Double.toString(amount), empUpiId.replace(" ", ""), empName, note);
        }
    }

    private void askForUpiId(final String amount, final String note) {
        AlertDialog.Builder alert = new MaterialAlertDialogBuilder(this);
        alert.setTitle(R.string.enter_upi_id);
        final EditText upiId = new EditText(this);
        upiId.setInputType(InputType.TYPE_CLASS_TEXT);
        upiId.requestFocus();
        alert.setView(upiId);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", (dialog, whichButton) -> {
            if (upiId.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please enter UPI id", Toast.LENGTH_SHORT).show();
            } else {
                CreatePayrollDailyEmployeeActivity.payUsingUpi(this, amount, upiId.getText().toString().replace(" ", ""), empName, note);
            }
        });

        alert.setNeutralButton("CANCEL", (dialog, which) -> dialog.cancel());
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CreatePayrollDailyEmployeeActivity.UPI_PAYMENT) {
            // The UPI app answers with "key=value&..." text under "response"; some apps use the
            // result code 11 for a completed payment.
            ArrayList<String> dataList = new ArrayList<>();
            if (((RESULT_OK == resultCode) || (resultCode == 11)) && data != null) {
                dataList.add(data.getStringExtra("response"));
            } else {
                dataList.add("nothing");
            }
            upiPaymentDataOperation(dataList);
        }
    }

    /**
     * The advance is logged only when the UPI app reports Status=success.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        if (isConnectionAvailable(getApplicationContext())) {
            String str = data.get(0);
            str = str == null ? "discard" : str;
            String status = "";
            String approvalRef = "";
            String[] response = str.split("&");
            for (int i = 0; i < response.length; i++) {
                String[] equalStr = response[i].split("=");
                if (equalStr.length >= 2) {
                    if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                        status = equalStr[1].toLowerCase();
                    } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                        approvalRef = equalStr[1];
                    }
                }
            }

            if (status.equals("success")) {
                Toast.makeText(getApplicationContext(), R.string.transaction_successful, Toast.LENGTH_SHORT).show();
                Log.d("UPI", "responseStr: " + approvalRef);
                addAdvance("upi");
            } else {
                Toast.makeText(getApplicationContext(), R.string.payment_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs the advance with the amount read last, the date, the notify flag and the note.
     */
    private void addAdvance(String payMethod) {
        final CheckBox checkBoxNotifyAdvance = findViewById(R.id.notifyAdvance);
        notifyEmployee = checkBoxNotifyAdvance.isChecked();
        EditText etnote = findViewById(R.id.advance_add_note);

        Call<Transaction> call = RetrofitClient
                .getClient()
                .create(DihareeApi.class)
                .addAdvanceTransaction(ApplicationState.getBusinessId(), ApplicationState.getLoggedUserId(),
                        empId, payMethod, "paid", amount, advanceDate.toString(Constants.dateBackendCalendarFormat),
                        notifyEmployee, etnote.getText().toString());

        // Pins the amount sent with this request.
        final double finalAmount = amount;
        call.enqueue(new Callback<Transaction>() {
            @Override
            public void onResponse(Call<Transaction> call, Response<Transaction> response) {
                if (response.body() != null && response.code() == 200) {
                    Log.d(TAG, "Paid " + finalAmount + " as advance to employee with id: " + empId
                            + " transaction id: " + response.body().getTransactionId());
                    Toast.makeText(EmployeeAdvanceActivity.this, R.string.payment_logged, Toast.LENGTH_SHORT).show();

                    Intent output = new Intent();
                    output.putExtra("advance_amount", finalAmount);
                    setResult(RESULT_OK, output);
                    finish();
                } else {
                    Toast.makeText(EmployeeAdvanceActivity.this, R.string.payment_failed, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Failed to pay advance to employee with id " + empId +
                            ". Error code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Transaction> call, Throwable t) {
                Toast.makeText(EmployeeAdvanceActivity.this, R.string.payment_failed, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Failed to pay advance to employee with id " + empId);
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
}
