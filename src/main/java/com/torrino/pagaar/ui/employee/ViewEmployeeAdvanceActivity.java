/*
 * Shows one advance transaction read-only, from extras set by the caller: amount, date, note,
 * payment method and the employee's name. The layout's entry controls are hidden or disabled. The
 * options menu offers edit, which opens EditEmployeeAdvanceActivity with the same values. It also
 * offers delete, which after confirmation calls the delete-advance API and, on a 200 response,
 * returns RESULT_OK with the amount. Both menu items are hidden for upi transactions and for
 * employee users.
 */
package com.torrino.pagaar.ui.employee;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewEmployeeAdvanceActivity extends BaseActivity{
    private String empName;
    private String trnId;
    private String trnType;
    private String empId;
    private String trnAdvance;
    private String trnDate;
    /**
     * Transaction date reformatted for display, with yyyy-MM-dd input shown in MMM dd, yyyy form.
     */
    private String date;
    private String note;
    private String empPhone;
    private Employee employee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_advance);
        TextView textView = findViewById(R.id.textView42);
        textView.setText(ApplicationState.getCurrency());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the advance action buttons and the notify checkbox, shows the payment method, and
        // locks the note, since nothing on this screen is editable.
        LinearLayout linearLayout = findViewById(R.id.advance_buttons);
        linearLayout.setVisibility(View.INVISIBLE);
        CheckBox checkBox = findViewById(R.id.notifyAdvance);
        checkBox.setVisibility(View.INVISIBLE);
        TextView payMethod = findViewById(R.id.tvPaymentMethod);
        payMethod.setVisibility(View.VISIBLE);
        EditText addAdvanceNote = findViewById(R.id.advance_add_note);
        addAdvanceNote.setEnabled(false);
        Intent intent = getIntent();
        trnId = intent.getStringExtra("trnId");
        trnAdvance = intent.getStringExtra("trnAdvance");
        trnDate = intent.getStringExtra("trnDate");
        note = intent.getStringExtra("note");
        employee = (Employee) intent.getSerializableExtra("Employee");
        // Business owners see the employee passed in, which must then be non-null. Any other admin
        // type sees the logged-in user's own name, id and phone.
        if(ApplicationState.getAdminType() == AdminType.BUSINESS_OWNER) {
            empName = employee.getFirstname();
            empId = String.valueOf(employee.getEmployeeId());
            empPhone = employee.getPhone();
        } else{
            empName = ApplicationState.getUserFirstName();
            empId = String.valueOf(ApplicationState.getLoggedUserId());
            empPhone = ApplicationState.getPhoneNumber();
        }
        // trnType must be non-null. It is upper-cased for display here and compared again when the
        // menu is built.
        trnType = intent.getStringExtra("trnType");
        Log.d("TYPE","onCreate: type is " + trnType);
        ((TextView) findViewById(R.id.tvPaymentMethod)).setText(getString(R.string.payment_method)+" "+trnType.toUpperCase());
        ((TextView) findViewById(R.id.name)).setText(empName);
        // The note extra must be non-null. An empty note hides the note field instead of showing a
        // blank one.
        if (note.isEmpty()){
            addAdvanceNote.setVisibility(View.GONE);
        } else {
            addAdvanceNote.setText(note);
        }
        ((TextView) findViewById(R.id.advanceInput)).setText(trnAdvance);
        findViewById(R.id.advanceInput).setEnabled(false);
        ((TextView) findViewById(R.id.advanceInput)).setTextColor(getResources().getColor(R.color.defaulTextColor));
        // Expects trnDate in yyyy-MM-dd form, and Joda throws IllegalArgumentException on anything
        // else.
        LocalDate localDate = DateTimeFormat.forPattern("yyyy-MM-dd").parseLocalDate(
                trnDate);
        date = localDate.toString("MMM dd, yyyy");
        ((TextView) findViewById(R.id.advanceDateInput)).setText(date);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;

            case R.id.menuDeleteAdvanceTransaction:{
                deleteAdvanceConfirmation();
                return true;
            }
            // Edit forwards the raw extras, with the amount still a string, and starts the edit
            // screen without expecting a result.
            case R.id.menuEditTransaction:{
                Intent intent = new Intent(this, EditEmployeeAdvanceActivity.class);
                intent.putExtra("Employee", employee);
                intent.putExtra("trnId", trnId);
                intent.putExtra("trnAdvance", trnAdvance); //strings
                intent.putExtra("trnDate", trnDate);
                intent.putExtra("note", note);
                startActivity(intent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void deleteAdvanceConfirmation(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_advance))
                .setMessage(getString(R.string.delete_advance_message))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the transaction id is sent. enqueue runs the call off the main
                        // thread, and Retrofit delivers the callbacks back on it.
                        DihareeApi dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
                        Call<EmptyResponse> call = dihareeApi.deleteAdvance(trnId);

                        call.enqueue(new Callback<EmptyResponse>() {
                            @Override
                            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                                // Only status 200 counts as success. The deleted amount goes back
                                // to the caller as the string extra employee_advance_diff with
                                // RESULT_OK, and the screen closes.
                                if(response.code() == 200){
                                    Intent output = new Intent();
                                    output.putExtra("employee_advance_diff", trnAdvance);
                                    setResult(RESULT_OK, output);
                                    finish();
                                } else {
                                    // Any other status shows a failure toast and leaves the screen
                                    // open.
                                    Toast.makeText(ViewEmployeeAdvanceActivity.this, R.string.advance_deletion_failed, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                                // Network or conversion failures get the same toast and also leave
                                // the screen open.
                                Toast.makeText(ViewEmployeeAdvanceActivity.this, R.string.advance_deletion_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.no),null).show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit_advance, menu);
        // Upi advances and employee users get a view-only screen, with both edit and delete
        // hidden. This relies on onCreate having set trnType first.
        if(trnType.equals("upi") || ApplicationState.getAdminType() == AdminType.EMPLOYEE) {
            menu.findItem(R.id.menuEditTransaction).setVisible(false);
            menu.findItem(R.id.menuDeleteAdvanceTransaction).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
