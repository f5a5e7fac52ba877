/*
 * Collects an employee's pay, either as a single net amount or as basic pay plus allowance with
 * optional employee and employer contribution fields, and then submits the whole employee record
 * to the backend as a multipart request. The employee being built arrives through the intent. Four
 * flags mirror four checkboxes and decide which contribution fields count, and updateValues
 * recomputes the summary totals whenever a box or any of six input fields changes. On submit,
 * NextAddEmployeeSalary validates the fields, writes the salary details into the employee and
 * calls SaveEmployee. SaveEmployee shows a progress dialog and sends the request; its callback may
 * send an invite and always ends in callMainActivity, which dismisses that dialog.
 */
package com.torrino.pagaar.ui.employee;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Allowance;
import com.torrino.pagaar.data.model.Deduction;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.DynamicLinkGenerator;
import com.torrino.pagaar.ui.common.Util;
import com.torrino.pagaar.ui.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Final salary step of adding an employee; it reads the Employee passed in, adds salary data to it
 * and uploads it.
 */
public class AddEmployeeSalaryActivity extends BaseActivity {

    /**
     * Taken from the intent in onCreate and filled in by NextAddEmployeeSalary before SaveEmployee
     * reads its getters; onCreate expects the caller to have put it under the key "Employee".
     */
    Employee employee;
    private String TAG = AddEmployeeSalaryActivity.class.getSimpleName();
    /**
     * Created and shown in SaveEmployee and dismissed in callMainActivity, so callMainActivity
     * must not run before SaveEmployee has assigned it.
     */
    private ProgressDialog nDialog;
    private DihareeApi dihareeApi;
    /**
     * The four flags hold the current checked state of the epf, esi, erpf and eresi checkboxes;
     * their listeners set them, and both updateValues and NextAddEmployeeSalary skip a field whose
     * flag is false, even if the field holds text.
     */
    private boolean isEepf = false;
    private boolean isEesi = false;
    private boolean isErpf = false;
    private boolean isEresi = false;

    /**
     * Set only when the intent carries "isInvited" as true; after a successful save it makes the
     * response handler also call sendInvite.
     */
    private boolean isInvited = false;
    /**
     * Used by sendInvite to request the invitation for the newly created employee id.
     */
    private DynamicLinkGenerator dynamicLinkGenerator = new DynamicLinkGenerator();

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Cached in onCreate before the first updateValues call, which dereferences them without null
     * checks.
     */
    private TextInputEditText basicEditText, allowanceEditText, eepfEditText, eesiEditText, erpfEditText, eresiEditText;

    /**
     * Its checked button picks between the simple and detailed salary layouts, and
     * NextAddEmployeeSalary checks it again to choose how to validate.
     */
    MaterialButtonToggleGroup epfToggleGroup;
    private TextView epfToggleGroupHeading;

    /**
     * Recomputes the four summary values from the current field text, treating an empty or
     * unparseable field as 0. Example: basic 20000 and allowance 5000 give earnings 25000; with
     * the epf box (1800) and esi box (750) checked, deductions are 2550 and net is 22450; with
     * only the erpf box (1800) checked on the employer side, employer contribution is 1800.
     */
    public void updateValues() {

        double basic, allowance;
        TextView totalEarnings = findViewById(R.id.totalEarningsValue);
        TextView totalDeductions = findViewById(R.id.totalDeductionsValue);
        TextView netSalary = findViewById(R.id.netSalaryValue);
        TextView totalEmployerContribution = findViewById(R.id.totalEmployerContributionValue);

        // Defaults to 0 so an empty basic field still lets the other totals show.
        basic = 0;
        allowance = 0;
        if (basicEditText.getText() != null && !basicEditText.getText().toString().isEmpty()) {
            try {
                basic = Double.parseDouble(basicEditText.getText().toString());
            } catch (NumberFormatException e) {
                Log.i(TAG, "Invalid value");
            }
        }

        if (allowanceEditText.getText() != null && !allowanceEditText.getText().toString().isEmpty()) {
            try {
                allowance = Double.parseDouble(allowanceEditText.getText().toString());
                // The allowance is added only when it parses, and basic then holds total earnings
                // rather than basic pay.
                basic += allowance;
            } catch (NumberFormatException e) {
                Log.i(TAG, "Invalid value");
            }
        }
        totalEarnings.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(basic));

        // Only the two employee-side amounts are deducted; employer amounts are summed separately
        // below and never change net salary.
        double deductions = 0;
        if (isEepf && eepfEditText.getText() != null && !eepfEditText.getText().toString().isEmpty()) {
            try {
                deductions += Double.parseDouble(eepfEditText.getText().toString());
            } catch (NumberFormatException e) {
                Log.i(TAG, "Invalid value");
            }
        }
        if (isEesi &&eesiEditText.getText() != null && !eesiEditText.getText().toString().isEmpty()) {
            try {
                deductions += Double.parseDouble(eesiEditText.getText().toString());
            } catch (NumberFormatException e) {
                Log.i(TAG, "Invalid value");
            }
        }
        totalDeductions.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(deductions));

        // Net salary is total earnings minus employee deductions, reusing the same variable.
        basic -=deductions;
        netSalary.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(basic));

        // The employer total is shown on its own and does not affect earnings, deductions or net.
        double employerContribution=0;
        if (isErpf && erpfEditText.getText() != null && !erpfEditText.getText().toString().isEmpty()) {
            try {
                employerContribution += Double.parseDouble(erpfEditText.getText().toString());
            } catch (NumberFormatException e) {
                Log.i(TAG, "Invalid value");
            }
        }
        if (isEresi && eresiEditText.getText() != null &&!eresiEditText.getText().toString().isEmpty()) {
            try {
                employerContribution += Double.parseDouble(eresiEditText.getText().toString());
            } catch (NumberFormatException e) {
                Log.i(TAG, "Invalid value");
            }
        }

        totalEmployerContribution.setText(Constants.getCurrencySymbol() + " " + Util.getPrintableDouble(employerContribution));

    }

    /**
     * Maps the toggle button id to layout visibility; Yes shows the detailed scroll view and its
     * border, No shows the single-amount layout, and any other id changes nothing.
     */
    public void salaryLayoutToggle(int checkedId) {
        switch (checkedId) {
            case R.id.epfToggleYes:
                (findViewById(R.id.simpleSalaryLayout)).setVisibility(View.GONE);
                (findViewById(R.id.epfScrollView)).setVisibility(View.VISIBLE);
                findViewById(R.id.scrollViewBorder).setVisibility(View.VISIBLE);
                break;
            case R.id.epfToggleNo:
                (findViewById(R.id.simpleSalaryLayout)).setVisibility(View.VISIBLE);
                (findViewById(R.id.epfScrollView)).setVisibility(View.GONE);
                findViewById(R.id.scrollViewBorder).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Wires the four contribution checkboxes; each one stores its state in the matching flag,
     * shows or hides its input group with an animation, and recomputes the totals.
     */
    public void setCheckBoxListeners() {

        // Used as the root of every delayed transition below, so visibility changes inside the
        // detailed layout animate.
        final ScrollView scv = findViewById(R.id.epfScrollView);

        CheckBox epfCheckBox = findViewById(R.id.epfCheckBox);
        epfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is set before updateValues runs, so the recomputed totals already
                // include or exclude this field.
                isEepf = isChecked;
                Group epfGroup = findViewById(R.id.epfGroup);

                // The transition must begin before the visibility change so the framework can
                // animate from the old layout to the new one.
                TransitionManager.beginDelayedTransition(scv, new AutoTransition());
                if (isChecked) {
                    epfGroup.setVisibility(View.VISIBLE);
                    updateValues();
                } else {
                    epfGroup.setVisibility(View.GONE);
                    updateValues();
                }
            }
        });

        CheckBox esiCheckBox = findViewById(R.id.esiCheckBox);
        esiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isEesi = isChecked;
                TransitionManager.beginDelayedTransition(scv, new AutoTransition());
                if (isChecked) {
                    findViewById(R.id.esiGroup).setVisibility(View.VISIBLE);
                    updateValues();
                } else {
                    findViewById(R.id.esiGroup).setVisibility(View.GONE);
                    updateValues();
                }
            }
        });

        CheckBox erpfCheckBox = findViewById(R.id.erpfCheckBox);
        erpfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isErpf = isChecked;
                TransitionManager.beginDelayedTransition(scv, new AutoTransition());
                if (isChecked) {
                    findViewById(R.id.erpfGroup).setVisibility(View.VISIBLE);
                    updateValues();
                } else {
                    findViewById(R.id.erpfGroup).setVisibility(View.GONE);
                    updateValues();
                }
            }
        });

        CheckBox eresiCheckBox = findViewById(R.id.eresiCheckBox);
        eresiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isEresi = isChecked;
                TransitionManager.beginDelayedTransition(scv, new AutoTransition());
                if (isChecked) {
                    findViewById(R.id.eresiGroup).setVisibility(View.VISIBLE);
                    updateValues();
                } else {
                    findViewById(R.id.eresiGroup).setVisibility(View.GONE);
                    updateValues();
                }
            }
        });

    }

    /**
     * Order matters here: the edit text fields are cached before the first updateValues call, and
     * the text watchers are attached only after that call and the checkbox wiring.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_add_employee_salary);

        ((TextView)findViewById(R.id.textView37)).setText(ApplicationState.getCurrency());
        ((TextView)findViewById(R.id.textView38)).setText(ApplicationState.getCurrency());
        ((TextView)findViewById(R.id.textView39)).setText(ApplicationState.getCurrency());
        ((TextView)findViewById(R.id.epfInputCurrency)).setText(ApplicationState.getCurrency());
        ((TextView)findViewById(R.id.esiCurrency)).setText(ApplicationState.getCurrency());
        ((TextView)findViewById(R.id.erpfCurrency)).setText(ApplicationState.getCurrency());
        ((TextView)findViewById(R.id.eresiCurrency)).setText(ApplicationState.getCurrency());

        // Reads the employee passed in, plus whether an invitation should follow a successful
        // save.
        Intent i = getIntent();
        employee = (Employee) i.getSerializableExtra("Employee");

        if (i.hasExtra("isInvited")) {
            if (i.getBooleanExtra("isInvited", false)) {
                isInvited = true;
            }
        }
        getSupportActionBar().hide();

        basicEditText = findViewById(R.id.basicEditText);
        allowanceEditText = findViewById(R.id.allowanceEditText);
        eepfEditText = findViewById(R.id.eepfEditText);
        eesiEditText = findViewById(R.id.eesiEditText);
        erpfEditText = findViewById(R.id.erpfEditText);
        eresiEditText = findViewById(R.id.eresiEditText);

        // Starts on the single-amount layout, matching what NextAddEmployeeSalary treats as the
        // simple path unless the Yes button is checked.
        findViewById(R.id.simpleSalaryLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.epfScrollView).setVisibility(View.GONE);

        epfToggleGroup = findViewById(R.id.epfToggleGroup);

        // A selection change fires this listener for both the button being unchecked and the one
        // being checked; only the checked event switches the layout.
        epfToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (!isChecked)
                    // Listen when button is checked event only because this event is
                    // triggered twice when selection changes from one button to other.
                    // One triggered for unchecking one button and another is for checking another button.
                    return;
                salaryLayoutToggle(checkedId);
            }
        });

        // When this branch runs, the toggle and its heading are hidden, so the layout set up above
        // cannot be switched with the toggle.
        if (Util.isOtherCountry()) {
            epfToggleGroupHeading = findViewById(R.id.textView22);
            epfToggleGroup.setVisibility(View.GONE);
            epfToggleGroupHeading.setVisibility(View.GONE);
        }

        // Fills the summary with zeros or any prefilled values before user input; at this point
        // all four flags are false, so only earnings and net reflect the fields.
        updateValues();
        setCheckBoxListeners();

        // A single watcher instance serves all six fields, since each change simply triggers a
        // full recompute.
        TextInputWatcher textInputWatcher = new TextInputWatcher();
        ((TextInputEditText) findViewById(R.id.basicEditText)).addTextChangedListener(textInputWatcher);
        ((TextInputEditText) findViewById(R.id.allowanceEditText)).addTextChangedListener(textInputWatcher);
        ((TextInputEditText) findViewById(R.id.eepfEditText)).addTextChangedListener(textInputWatcher);
        ((TextInputEditText) findViewById(R.id.eesiEditText)).addTextChangedListener(textInputWatcher);
        ((TextInputEditText) findViewById(R.id.erpfEditText)).addTextChangedListener(textInputWatcher);
        ((TextInputEditText) findViewById(R.id.eresiEditText)).addTextChangedListener(textInputWatcher);

        // Both this button and the options item route to the same confirmation dialog.
        Button cancelAddEmployeeButton = findViewById(R.id.cancelAddEmployeeButton);
        cancelAddEmployeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAddEmployee();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home button and the cancel id share one case, so both ask for confirmation instead
        // of leaving directly.
        switch (id) {
            case android.R.id.home:
            case R.id.cancelAddEmployeeButton:
                cancelAddEmployee();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation; Yes opens MainActivity with no extras or flags, and No passes a null
     * listener, so the dialog just closes.
     */
    public void cancelAddEmployee(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.cancel_adding_employee));
        alertDialogBuilder.setMessage(getString(R.string.cancel_adding_employee_dialog))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AddEmployeeSalaryActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Returns null for null text or any text that Double.parseDouble rejects, including an empty
     * string, so callers treat a blank field as invalid here, whereas updateValues treats it as 0.
     */
    private Double getDoubleFromEditText(TextInputEditText e) {

       if (e.getText() != null) {
           try {
               return Double.parseDouble(e.getText().toString());
           } catch (NumberFormatException exception) {
               return null;
           }
       }
       return null;
    }

    /**
     * Validates the chosen salary form, stores it on the employee and saves; any invalid field
     * shows a toast and returns before anything is saved. The View argument is not read.
     */
    public void NextAddEmployeeSalary(View view) {

        List<Allowance> allowances = new ArrayList<>();
        List<Deduction> deductions = new ArrayList<>();

        // The detailed path is taken only when the Yes button is currently checked; otherwise the
        // single amount is used.
        if (epfToggleGroup.getCheckedButtonIds().contains(R.id.epfToggleYes)) {
            // The contribution values default to 0.0 so an unchecked box contributes nothing to
            // netSalary below.
            Double basicSalary, allowance, eepf = 0.0, esi = 0.0, erpf = 0.0, ersi = 0.0, netSalary = 0.0;

            basicSalary = getDoubleFromEditText(basicEditText);
            if (basicSalary == null) {
                Toast.makeText(this, getString(R.string.invalid_basic_salary), Toast.LENGTH_SHORT).show();
                return;
            }

            // Unlike the live summary, a blank allowance stops the submit here, so the user must
            // enter 0 explicitly.
            allowance = getDoubleFromEditText(allowanceEditText);
            if (allowance == null) {
                Toast.makeText(this, getString(R.string.invalid_allowance), Toast.LENGTH_SHORT).show();
                return;
            }
            // The allowance always goes into the list under one fixed name, even when it is 0.
            allowances.add(new Allowance("all_allowance", allowance));

            // Each checked box must hold a valid number, which is then added to the deductions
            // list under its own key ("eepf", "eeesi", "erpf" or "eresi").
            if (isEepf) {
                eepf = getDoubleFromEditText(eepfEditText);
                if (eepf == null) {
                    Toast.makeText(this, getString(R.string.invalid_epf_deduction), Toast.LENGTH_SHORT).show();
                    return;
                }
                deductions.add(new Deduction("eepf", eepf));
            }

            if (isEesi) {
                esi = getDoubleFromEditText(eesiEditText);
                if (esi == null) {
                    Toast.makeText(this, getString(R.string.invalid_esi_deduction), Toast.LENGTH_SHORT).show();
                    return;
                }
                deductions.add(new Deduction("eeesi", esi));
            }

            // Uses the same rule as updateValues: basic plus allowance minus the employee amounts
            // only. Example: 20000 + 5000 - 1800 - 750 = 22450.
            netSalary = basicSalary + allowance -eepf - esi;

            // Employer amounts are validated and listed with the deductions after netSalary has
            // been computed, so they do not lower it.
            if (isErpf) {
                erpf = getDoubleFromEditText(erpfEditText);
                if (erpf == null) {
                    Toast.makeText(this, getString(R.string.invalid_erpf_deduction), Toast.LENGTH_SHORT).show();
                    return;
                }
                deductions.add(new Deduction("erpf", erpf));
            }

            if (isEresi) {
                ersi = getDoubleFromEditText(eresiEditText);
                if (ersi == null) {
                    Toast.makeText(this, getString(R.string.invalid_ersi_deduction), Toast.LENGTH_SHORT).show();
                    return;
                }
                deductions.add(new Deduction("eresi", ersi));
            }

            Log.d(TAG, "EPF Setting: Net payable" + netSalary + " Basic: " + basicSalary + " allowance: " + allowance + " eepf: " + eepf + " eesi: " + esi + " erpf: " + erpf + "eresi: " + ersi);

            // Stores type "complex" with the net, the employee's existing daily hours, 0.0, the
            // basic pay and both lists.
            employee.setSalaryDetails("complex", netSalary, employee.getDailyHours(), 0.0, basicSalary, allowances, deductions);
        } else {
            // Simple path: the single field is the net salary, basic is 0.0, and the allowance and
            // deduction lists are sent empty.
            TextInputEditText ed = findViewById(R.id.simpleSalaryEditText);
            double netSalary = 0.0;
            try {
                // An empty or non-numeric entry throws here and aborts the submit with a toast;
                // for example, "15000" becomes 15000.0.
                netSalary = Double.parseDouble(ed.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, getString(R.string.please_enter_valid_salary), Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d(TAG, "Simple net salary selected. Value: Rs " + netSalary);
            employee.setSalaryDetails("simple", netSalary, employee.getDailyHours(), 0.0, 0.0, allowances, deductions);
        }

        // Reached only after every validation above has passed and the employee holds its salary
        // details.
        SaveEmployee();
    }

    // creates RequestBody for each text field
    private RequestBody getRequestBody(String text) {
        // A null value gives a null part rather than a body.
        if (text == null) {
            return null;
        }

        return RequestBody.create(MediaType.parse("multipart/form-data"), text);
    }

    // creates a multipart part from the file path
    private MultipartBody.Part getImageRequestBody(String fieldName, String path) {
        MultipartBody.Part multipartBody = null;
        // No path gives a null part; otherwise the file is attached under fieldName, using the
        // file's own name.
        if (path != null) {
            File file = new File(path);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            multipartBody = MultipartBody.Part.createFormData(fieldName, file.getName(), requestFile);
        }
        return  multipartBody;
    }

    //calls backend api to save employee
    public void SaveEmployee() {
        // Back can close the dialog but touching outside cannot; it stays up until
        // callMainActivity dismisses it.
        nDialog = new ProgressDialog(this);
        nDialog.setMessage(getString(R.string.adding_employee));
        nDialog.setIndeterminate(false);
        nDialog.setCanceledOnTouchOutside(false);
        nDialog.setCancelable(true);
        nDialog.show();

        // The add_employee event is logged with no parameters, before the request and whatever its
        // outcome.
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("add_employee", params);

        dihareeApi = RetrofitClient.getClient().create(DihareeApi.class);

        // Used to send the allowance and deduction lists as JSON text parts.
        Gson gson = new Gson();

        String businessIdString = ApplicationState.getBusinessId();

        // Argument order must match createEmployee's parameters; numbers go as their
        // String.valueOf text, the lists as JSON, and the two booleans are passed as they are.
        Call<Employee> call = dihareeApi.createEmployee(
                getRequestBody(businessIdString),
                getRequestBody(employee.getFirstname()),
                getRequestBody(employee.getLastname()),
                getRequestBody(employee.getGender()),
                getRequestBody(employee.getPhone()),
                getRequestBody(employee.getEmail()),
                getRequestBody(employee.getAddress()),
                getRequestBody(employee.getTitle()),
                employee.isPayInternal(),
                getRequestBody(employee.getType()),
                getRequestBody(employee.getPayMethod()),
                getRequestBody(employee.getAccNumber()),
                getRequestBody(employee.getIfscCode()),
                getRequestBody(employee.getUpiId()),
                getRequestBody(employee.getSalaryType()),
                getRequestBody(String.valueOf(employee.getSalary())),
                getRequestBody(String.valueOf(employee.getDailyHours())),
                getRequestBody(String.valueOf(employee.getAdvance())),
                getRequestBody(String.valueOf(employee.getBasicSalary())),
                getRequestBody(gson.toJson(employee.getAllowanceList())),
                getRequestBody(gson.toJson(employee.getDeductionList())),
                getRequestBody(employee.getStartDate()),
                getRequestBody(employee.getAadharNumber()),
                getRequestBody(employee.getPANNumber()),
                false,
                getImageRequestBody("profile_pic", employee.getProfilePhotoPath()),
                getImageRequestBody("aadhar_pic", employee.getAadharPhotoPath()),
                getImageRequestBody("pan_pic", employee.getPANPhotoPath()),
                getImageRequestBody("other_pic", employee.getOtherPhotoPath()));

        // Retrofit on Android delivers these callbacks on the main thread, which the toasts and
        // the activity start rely on.
        call.enqueue(new Callback<Employee>() {

            @Override
            public void onResponse(Call<Employee> call, Response<Employee> response) {
                // Only status 200 counts as success, and its body is expected to carry the new
                // employee id; any other code takes the failure branch.
                if (response.code() == 200) {
                    int employeeId = response.body().getEmployeeId();
                    // The invite runs in the background, and navigation does not wait for it; its
                    // result is only logged.
                    if (isInvited) {
                        sendInvite(employeeId);
                    }
                    callMainActivity(true);
                } else {
                    // On an error status or a network failure, the user sees a toast and still
                    // returns to MainActivity, without the new employee's name.
                    Log.e(TAG,"Employee could not be added. API error: " + response.toString());
                    Toast.makeText(getApplicationContext(),getString(R.string.employee_adding_failed), Toast.LENGTH_LONG).show();
                    callMainActivity(false);
                }
            }

            @Override
            public void onFailure(Call<Employee> call, Throwable t) {
                Toast.makeText(getApplicationContext(),getString(R.string.employee_adding_failed), Toast.LENGTH_LONG).show();
                callMainActivity(false);
            }
        });
    }

    /**
     * Requests the invitation for the saved employee id and only logs the outcome, so a failed
     * invite never reaches the user.
     */
    private void sendInvite(int employeeId) {
        dynamicLinkGenerator.sendEmployeeInvitationLink(employeeId).enqueue(new Callback<EmployeeInviteResponse>() {
            @Override
            public void onResponse(Call<EmployeeInviteResponse> call, Response<EmployeeInviteResponse> response) {
                if (response.code() == 200) {
                    Log.i(TAG, "Sent Invite to employee");
                } else {
                    Log.e(TAG, "Error sending Invite to employee: "+ response.toString());
                }
            }

            @Override
            public void onFailure(Call<EmployeeInviteResponse> call, Throwable t) {
                Log.e(TAG, "Error sending Invite to employee: " + t.toString());
            }
        });
    }

    /**
     * Ends every save attempt: dismisses the progress dialog and opens MainActivity, passing the
     * employee's name and clearing the stack above it only when creation succeeded.
     */
    private void callMainActivity(boolean employeeCreated) {
        Intent i = new Intent(this, MainActivity.class);
        nDialog.dismiss();

        if (employeeCreated) {
            i.putExtra("EmpFirstname", employee.getFirstname());
            i.putExtra("EmpLastname", employee.getLastname());
            // The add screens below the home close, so Back can't bring the saved form again.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(i);
    }

    /**
     * Recomputes the summary after each edit in any of the six fields it is attached to; the other
     * two callbacks do nothing.
     */
    private class TextInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateValues();
        }
    }
}
