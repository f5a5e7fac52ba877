/*
 * Edits an existing advance transaction for one employee. onCreate reads the transaction id, old
 * amount, date, note and the Employee from the intent extras and fills the shared advance layout,
 * showing the update button instead of the usual button row. onUpdateButton parses the new amount,
 * reads the notify checkbox and the note, and sends an asynchronous update request through
 * Retrofit. On a 200 response with a body, setResultAndFinish shifts the employee's local advance
 * balance by the difference between the new and old amounts and opens the profile screen with that
 * employee. The request sends the original trnDate string, not the reformatted display date.
 */
package com.torrino.pagaar.ui.employee;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.model.Transaction;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditEmployeeAdvanceActivity extends BaseActivity {

    /**
     * The log tag is taken from EmployeeAdvanceActivity, so this screen's log lines appear under
     * that class name.
     */
    private String TAG = EmployeeAdvanceActivity.class.getSimpleName();
    private Employee employee;
    /**
     * trnId, trnAdvance and trnDate are read once from the intent extras; date holds only the
     * formatted text shown to the user.
     */
    private String date, trnId, trnAdvance, trnDate;
    private EditText etnote;

    /**
     * Overwritten on each update tap by a successful parse; a failed parse leaves the previous
     * value in place.
     */
    private double amount = 0.0;
    private String empName;
    private String empId;
    private String empPhone;
    private String note;
    /**
     * Replaced by the checkbox state just before each request, so this default is never sent.
     */
    boolean notifyEmployee = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_advance);

        TextView labelAmount = findViewById(R.id.textView42);
        labelAmount.setText(ApplicationState.getCurrency());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // allow the user to click on app-icon to return

        Button advanceButton = findViewById(R.id.updateAdvanceButton);
        // The advance layout is shared with the add-advance screen, so this screen shows the
        // update button and hides the regular button row.
        advanceButton.setVisibility(View.VISIBLE);

        LinearLayout layout = findViewById(R.id.advance_buttons);
        // INVISIBLE, unlike GONE, keeps the row's space in the layout.
        layout.setVisibility(View.INVISIBLE);

        // fetch all employee information from the intent
        Intent intent = getIntent();
        trnId = intent.getStringExtra("trnId");
        trnAdvance = intent.getStringExtra("trnAdvance");
        trnDate = intent.getStringExtra("trnDate");
        note = intent.getStringExtra("note");
        // The Employee extra is required, because its getters are called below without a null
        // check.
        employee = (Employee) intent.getSerializableExtra("Employee");
        empName = employee.getFirstname();
        empId = String.valueOf(employee.getEmployeeId());
        // empPhone must not be null, since it is compared with an empty string both here and in
        // the checkbox listener.
        empPhone = employee.getPhone();

        TextView nameTextView = findViewById(R.id.name);
        nameTextView.setText(empName);

        TextView amountTextView = findViewById(R.id.advanceInput);
        amountTextView.setText(trnAdvance);

        EditText advanceAddNote = findViewById(R.id.advance_add_note);
        advanceAddNote.setText(note);

        TextView advanceDateInput = findViewById(R.id.advanceDateInput);

        // set the date text view with a nice date format
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd"); // 2019-07-18
        // trnDate must be in yyyy-MM-dd form, or parseLocalDate throws and onCreate fails.
        LocalDate dt = formatter.parseLocalDate(trnDate);
        DateTimeFormatter desiredFormat = DateTimeFormat.forPattern("MMM dd, yyyy"); // Jul 18, 2019
        date = dt.toString(desiredFormat);
        advanceDateInput.setText(date);

        // get the notify checkbox view
        final CheckBox notifyCheckbox = findViewById(R.id.notifyAdvance);

        // if the employee doesn't have a contact number, unmark the 'Send SMS' checkox
        if (empPhone.equals(""))
            notifyCheckbox.setChecked(false);

        // Don't allow notifying employees with no phone number
        notifyCheckbox.setOnCheckedChangeListener((compoundButton, checked) -> {
            // Calling setChecked(false) fires this listener again with checked false, so the check
            // does not loop.
            if (checked && empPhone.equals("")) {
                notifyCheckbox.setChecked(false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_employee_phone), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onUpdateButton(View view) {

        try {
            // Empty or non-numeric input throws here, so a toast is shown and no request is sent.
            amount = Double.parseDouble(((EditText) findViewById(R.id.advanceInput)).getText().toString());
        } catch (NumberFormatException ex) {
            Log.e(TAG, ex.toString());
            Toast.makeText(this, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
            return;
        }
        final CheckBox checkBoxNotifyAdvance = findViewById(R.id.notifyAdvance);
        // The checkbox is read at tap time, so the state when the user presses update is the one
        // sent.
        notifyEmployee = checkBoxNotifyAdvance.isChecked();

        // Get the notes
        etnote = findViewById(R.id.advance_add_note);

        // Send the updated advance to the server
        Call<Transaction> call = RetrofitClient
                .getClient()
                .create(DihareeApi.class)
                .updateAdvanceTransaction(ApplicationState.getBusinessId(), ApplicationState.getLoggedUserId(), trnId,
                        empId, "cash", "paid", amount, trnDate, notifyEmployee, etnote.getText().toString());

        String msg = empId + " " + amount;
        Log.d(TAG, msg);

        // Records the amount at send time, so the callback uses the value that was sent even if a
        // later tap changes the amount field.
        final double finalAmount = amount;
        call.enqueue(new Callback<Transaction>() {
            @Override
            public void onResponse(Call<Transaction> call, Response<Transaction> response) {
                // Success needs both a 200 code and a non-null body; any other 2xx code takes the
                // failure branch.
                if (response.body() != null && response.code() == 200) {
                    // successfully added advance
                    String msg = "Successfully paid Rs. " + finalAmount + " as advance to employee with id: "
                            + empId + " transaction id: " + response.body().getTransactionId();
                    Log.d(TAG, msg);

                    Toast.makeText(EditEmployeeAdvanceActivity.this, R.string.payment_logged, Toast.LENGTH_SHORT).show();

                    setResultAndFinish(finalAmount);
                } else {
                    // show error msg to user
                    Toast.makeText(EditEmployeeAdvanceActivity.this, R.string.payment_failed, Toast.LENGTH_SHORT).show();

                    Log.e(TAG, "Failed to pay advance to employee with id " + empId +
                            ". Error code: " + response.code());

                    // On an error response the screen closes, unlike onFailure, which leaves it
                    // open.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Transaction> call, Throwable t) {
                // The screen stays open with the entered values, and the user is told.
                Log.e(TAG, "Failed to pay advance to employee with id " + empId);
                Toast.makeText(EditEmployeeAdvanceActivity.this, R.string.payment_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish the activity
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Update the advance balance and redirect to Profile Page
    private void setResultAndFinish(double finalAmount) {
        try {
            // Only the difference is applied, for example a balance of 500 with an old advance of
            // 200 edited to 300 gives 500 + 300 - 200 = 600.
            employee.setAdvance(employee.getAdvance() + finalAmount - Double.parseDouble(trnAdvance) );
        }
        catch (NumberFormatException ex) {
            // If the old amount text cannot be parsed, the local balance is left unchanged, a
            // failure toast is shown and the screen closes.
            Log.e(TAG, ex.toString());
            Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // pass the employee to profile page
        Intent intent = new Intent(this, EmployeeProfileActivity.class);
        // The profile screen receives the employee with the adjusted balance, and finish removes
        // this screen from the back stack.
        intent.putExtra("Employee", employee);
        startActivity(intent);
        finish();
    }
}
