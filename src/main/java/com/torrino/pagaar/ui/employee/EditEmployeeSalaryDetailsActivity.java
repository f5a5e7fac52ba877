/*
 * Edits an employee's salary in one of two modes. Simple mode takes a single salary figure.
 * Detailed mode takes basic pay, an allowance and up to four optional amounts: two deductions from
 * the employee and two employer contributions. onCreate binds the views and listeners, then loads
 * the employee passed in the "Employee" intent extra and keeps an untouched copy of it. The
 * checkbox listeners set flags that both the live totals (updateValues) and saveEmployee read.
 * saveEmployee checks the input, sends the update through Retrofit and opens the employee menu
 * screen, passing either the edited employee or the original copy depending on the result.
 */
package com.torrino.pagaar.ui.employee;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.torrino.ApplicationState;
import com.torrino.Constants;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.Allowance;
import com.torrino.pagaar.data.model.Deduction;
import com.torrino.pagaar.data.model.Employee;
import com.torrino.pagaar.ui.common.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditEmployeeSalaryDetailsActivity extends BaseActivity {

    /**
     * Builds the Retrofit call used in saveEmployee.
     */
    EditEmployee editEmployee = new EditEmployee();
    /**
     * Replaced in onCreate by the object from the intent extra, so this initial instance is only a
     * placeholder until then.
     */
    Employee employee = new Employee(ApplicationState.getBusinessId());
    private String TAG = EditEmployeeSalaryDetailsActivity.class.getSimpleName();
    Button empSaveChanges;
    EditText empSalaryEditText;
    EditText empJobTitleEditText;
    EditText empStartDateEditText;
    RadioGroup empPaymentMethodRadioGroup;

    private ProgressDialog nDialog;
    DatePickerDialog picker;
    /**
     * Replaced in onCreate by a copy of the extra. It is what the menu screen receives when saving
     * fails, so that screen shows the salary as it was before editing.
     */
    Employee originalEmployee = new Employee(ApplicationState.getBusinessId());


    /**
     * These flags track the four checkboxes. The checkbox listeners and the load code in onCreate
     * set them, and only amounts whose flag is true are added to the totals or saved.
     */
    private boolean isEepf = false;
    private boolean isEesi = false;
    private boolean isErpf = false;
    private boolean isEresi = false;

    private TextInputEditText basicEditText;
    private TextInputEditText allowanceEditText;
    private TextInputEditText eepfEditText;
    private TextInputEditText eesiEditText;
    CheckBox epfCheckBox;
    CheckBox esiCheckBox;
    private TextInputEditText erpfEditText;
    private TextInputEditText eresiEditText;
    CheckBox erpfCheckBox;
    CheckBox eresiCheckBox;
    MaterialButtonToggleGroup epfToggleGroup;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee_salary);

        // Each amount field has a label that shows the business currency from ApplicationState.
        TextView simpleSalaryCurrency = this.findViewById(R.id.textView37);
        simpleSalaryCurrency.setText(ApplicationState.getCurrency());

        TextView basicCurrency = this.findViewById(R.id.textView38);
        basicCurrency.setText(ApplicationState.getCurrency());

        TextView allowanceCurrency = this.findViewById(R.id.textView39);
        allowanceCurrency.setText(ApplicationState.getCurrency());

        TextView epfCurrency = this.findViewById(R.id.epfInputCurrency);
        epfCurrency.setText(ApplicationState.getCurrency());

        TextView esiCurrency = this.findViewById(R.id.esiCurrency);
        esiCurrency.setText(ApplicationState.getCurrency());

        TextView erpfCurrency = this.findViewById(R.id.erpfCurrency);
        erpfCurrency.setText(ApplicationState.getCurrency());

        TextView eresiCurrency = this.findViewById(R.id.eresiCurrency);
        eresiCurrency.setText(ApplicationState.getCurrency());

        getSupportActionBar().hide();

        // The layout's cancel button behaves like the system back button.
        Button cancelEditEmployeeButton = (Button)findViewById(R.id.cancelAddEmployeeButton);
        cancelEditEmployeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        epfToggleGroup = (MaterialButtonToggleGroup) findViewById(R.id.epfToggleGroup);
        epfToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The toggle group calls this listener both for the button that becomes checked
                // and for the one that loses its check, so unchecked events are dropped and only
                // the new choice switches the layout.
                if(!isChecked){
                    return;
                }
                salaryLayoutToggle(checkedId);
            }
        });

        basicEditText = findViewById(R.id.basicEditText);
        allowanceEditText = findViewById(R.id.allowanceEditText);

        eepfEditText = findViewById(R.id.eepfEditText);
        eesiEditText = findViewById(R.id.eesiEditText);
        erpfEditText = findViewById(R.id.erpfEditText);
        eresiEditText = findViewById(R.id.eresiEditText);
        epfCheckBox = findViewById(R.id.epfCheckBox);
        esiCheckBox = findViewById(R.id.esiCheckBox);
        erpfCheckBox = findViewById(R.id.erpfCheckBox);
        eresiCheckBox = findViewById(R.id.eresiCheckBox);

        // Runs before any data is loaded so that the total views are filled at once. After this,
        // the text watcher and the checkbox listeners recompute the totals.
        updateValues();


        // Listeners are attached before the saved data is loaded below. As a result,
        // setChecked(true) and setText there fire them, which sets the flags, shows each checked
        // group and refreshes the totals with the loaded values.
        setCheckBoxListeners();
        TextWatcher textWatcher = new TextInputWatcher();
        ((TextInputEditText) findViewById(R.id.basicEditText)).addTextChangedListener(textWatcher);
        ((TextInputEditText) findViewById(R.id.allowanceEditText)).addTextChangedListener(textWatcher);
        ((TextInputEditText) findViewById(R.id.eepfEditText)).addTextChangedListener(textWatcher);
        ((TextInputEditText) findViewById(R.id.eesiEditText)).addTextChangedListener(textWatcher);
        ((TextInputEditText) findViewById(R.id.erpfEditText)).addTextChangedListener(textWatcher);
        ((TextInputEditText) findViewById(R.id.eresiEditText)).addTextChangedListener(textWatcher);

        // In other-country mode the user cannot switch modes. The layout shown still follows the
        // saved salary type below.
        if(Util.isOtherCountry()){
            TextView textView = (TextView)findViewById(R.id.textView22);
            epfToggleGroup.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }


        empSaveChanges = (Button) findViewById(R.id.buttonAddEmployee);
        empSaveChanges.setText(getString(R.string.save));
        empSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEmployee();
            }
        });

//------------------------Setting saved salary data-----------------

        employee = (Employee) getIntent().getSerializableExtra("Employee");
        // A copy: the extra read again is the very object that employee edits.
        originalEmployee = new Gson().fromJson(new Gson().toJson(getIntent().getSerializableExtra("Employee")), Employee.class);

        // Loads the detailed mode. The deduction keys read here ("eepf", "eeesi", "erpf", "eresi")
        // and the "all_allowance" key are the same ones saveEmployee writes, so a saved employee
        // loads back into the same fields. Calling check() also fires the toggle listener, which
        // repeats the layout switch.
        if(employee.getSalaryType().equals(Constants.complexSalaryType)){
            salaryLayoutToggle(R.id.epfToggleYes);
            epfToggleGroup.check(R.id.epfToggleYes);
            ((TextInputEditText) findViewById(R.id.basicEditText)).setText(employee.getBasicSalary().toString());
            ((TextInputEditText) findViewById(R.id.allowanceEditText)).setText(String.valueOf(employee.getAllowance("all_allowance").getValue()));
            // check deductions
            if(employee.getDeduction("eepf") != null){
                isEepf = true;
                ((TextInputEditText) findViewById(R.id.eepfEditText)).setText(String.valueOf(employee.getDeduction("eepf").getValue()));
                ((CheckBox) findViewById(R.id.epfCheckBox)).setChecked(true);
                TextInputLayout epfCeilingTextInputLayout = (TextInputLayout)findViewById(R.id.epfTextInputLayout);
                CheckBox epfCeilingCheckBox = (CheckBox) findViewById(R.id.epfCeilingCheckBox);
                TextView epfCeilingLabel = (TextView)findViewById(R.id.epfCeilingLabel);
                ScrollView scrollView = (ScrollView)findViewById(R.id.epfScrollView);
                // The transition has to begin before the visibility change so that the field
                // appears with an animation.
                TransitionManager.beginDelayedTransition(scrollView, new AutoTransition());
                epfCeilingTextInputLayout.setVisibility(View.VISIBLE);
            }
            if(employee.getDeduction("eeesi") != null){
                isEesi = true;
                ((TextInputEditText) findViewById(R.id.eesiEditText)).setText(String.valueOf(employee.getDeduction("eeesi").getValue()));
                ((CheckBox) findViewById(R.id.esiCheckBox)).setChecked(true);
                findViewById(R.id.esiTextInputLayout).setVisibility(View.VISIBLE);
            }
            if(employee.getDeduction("erpf") != null){
                isErpf = true;
                ((TextInputEditText) findViewById(R.id.erpfEditText)).setText(String.valueOf(employee.getDeduction("erpf").getValue()));
                ((CheckBox) findViewById(R.id.erpfCheckBox)).setChecked(true);
                findViewById(R.id.erpfTextInputLayout).setVisibility(View.VISIBLE);
            }
            if(employee.getDeduction("eresi") != null){
                isEresi = true;
                ((TextInputEditText) findViewById(R.id.eresiEditText)).setText(String.valueOf(employee.getDeduction("eresi").getValue()));
                ((CheckBox) findViewById(R.id.eresiCheckBox)).setChecked(true);
                findViewById(R.id.eresiTextInputLayout).setVisibility(View.VISIBLE);
            }
        }else{
            // The simple mode fills only the simple salary field. The detailed fields stay empty
            // and their checkboxes stay unchecked.
            salaryLayoutToggle(R.id.epfToggleNo);
            ((TextInputEditText) findViewById(R.id.simpleSalaryEditText)).setText(employee.getSalary().toString());
        }

    }


    /**
     * Returns null when the field has no text or the text does not parse as a number. For example,
     * "12.5" gives 12.5, while "" and "abc" both throw NumberFormatException and give null.
     * Callers treat null as invalid input.
     */
    private Double getDoubleFromEditText(TextInputEditText editText){
        if(editText.getText() != null){
                try {
                    return Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        return null;
    }




    private void saveEmployee(){
        Intent intent = new Intent(EditEmployeeSalaryDetailsActivity.this, EditEmployeeMenuActivity.class);
        List<Allowance> allowanceList = new ArrayList<>();
        List<Deduction> deductionList = new ArrayList<>();
        // The mode comes from the checked toggle button, not from which layout is visible. Any
        // state in which "No" is not checked takes the detailed branch.
        if(epfToggleGroup.getCheckedButtonIds().contains(R.id.epfToggleNo)){
            String salary = ((TextInputEditText) findViewById(R.id.simpleSalaryEditText)).getText().toString();
            double simpleSalary;
            try {
                simpleSalary = Double.parseDouble(salary);
            } catch (NumberFormatException e) {
                Toast.makeText(EditEmployeeSalaryDetailsActivity.this,getString(R.string.please_enter_valid_salary),Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d(TAG,"Simple net salary selected. Value: Rs "+ simpleSalary);

            // The simple mode saves empty allowance and deduction lists and zero basic pay, so
            // values left from an earlier detailed salary are not kept.
            employee.setSalaryDetails(Constants.simpleSalaryType, simpleSalary, employee.getDailyHours(),0d, 0d, allowanceList, deductionList);
        }else{
            // The amounts start at zero so that unchecked deductions subtract nothing from the net
            // salary.
            Double totalEarnings = 0d;
            Double eepf = 0d;
            Double eesi = 0d;
            Double erpf = 0d;
            Double eresi = 0d;
            Double netSalary = 0d;
            Double basic = getDoubleFromEditText((TextInputEditText) findViewById(R.id.basicEditText));
            if(basic == null){
                Toast.makeText(EditEmployeeSalaryDetailsActivity.this,getString(R.string.invalid_basic_salary),Toast.LENGTH_SHORT).show();
                return;
            }
            Double allowance = getDoubleFromEditText((TextInputEditText) findViewById(R.id.allowanceEditText));
            if(allowance == null){
                Toast.makeText(EditEmployeeSalaryDetailsActivity.this,getString(R.string.invalid_allowance),Toast.LENGTH_SHORT).show();
                return;
            }
            // The allowance is always stored under "all_allowance", the key onCreate reads back.
            allowanceList.add(new Allowance("all_allowance",allowance));
            if(isEepf){
                eepf = getDoubleFromEditText((TextInputEditText) findViewById(R.id.eepfEditText));
                if(eepf == null){
                    Toast.makeText(EditEmployeeSalaryDetailsActivity.this, getString(R.string.invalid_epf_deduction),Toast.LENGTH_SHORT).show();
                    return;
                }
                deductionList.add(new Deduction("eepf",eepf));
            }
            if(isEesi){
                eesi = getDoubleFromEditText((TextInputEditText) findViewById(R.id.eesiEditText));
                if(eesi == null){
                    Toast.makeText(EditEmployeeSalaryDetailsActivity.this,getString(R.string.invalid_esi_deduction),Toast.LENGTH_SHORT).show();
                    return;
                }
                deductionList.add(new Deduction("eeesi",eesi));
            }
            // The net salary subtracts only the employee deductions. It is computed before the
            // employer contributions are read, so those are saved but never lower the net. For
            // example, basic 20000 + allowance 5000 − eepf 1800 − eesi 200 gives 23000 whether or
            // not erpf is set.
            netSalary = basic + allowance - eepf - eesi;
            if(isErpf){
                erpf = getDoubleFromEditText((TextInputEditText) findViewById(R.id.erpfEditText));
                if(erpf == null){
                    Toast.makeText(EditEmployeeSalaryDetailsActivity.this,getString(R.string.invalid_erpf_deduction),Toast.LENGTH_SHORT).show();
                    return;
                }
                deductionList.add(new Deduction("erpf",erpf));
            }
            if(isEresi){
                eresi = getDoubleFromEditText((TextInputEditText) findViewById(R.id.eresiEditText));
                if(eresi == null){
                    Toast.makeText(EditEmployeeSalaryDetailsActivity.this,getString(R.string.invalid_ersi_deduction),Toast.LENGTH_SHORT).show();
                    return;
                }
                deductionList.add(new Deduction("eresi",eresi));
            }

            Log.d(TAG,"EPF Setting: Net payable" + netSalary + " Basic: " + basic + " allowance: " + allowance + " eepf: " + eepf + " eesi: " + eesi + " erpf: "
                    + erpf + "eresi: " + eresi);

            // The net salary goes in as the salary value, and the basic amount is stored
            // separately.
            employee.setSalaryDetails(Constants.complexSalaryType,netSalary, employee.getDailyHours(), 0d, basic, allowanceList, deductionList);
        }
        // The call carries the employee object that was just changed, so that same object is what
        // is passed on when the save succeeds.
        Call<Employee> call = editEmployee.updateSalary(employee);
        nDialog = new ProgressDialog(EditEmployeeSalaryDetailsActivity.this);
        nDialog.setMessage(getString(R.string.saving));
        nDialog.setIndeterminate(false);
        nDialog.setCanceledOnTouchOutside(false);
        // The back button can dismiss the dialog, but nothing cancels the call, so the callback
        // below still runs.
        nDialog.setCancelable(true);
        nDialog.show();
        // The request runs asynchronously. Each path closes the dialog and then starts the menu
        // activity; this activity is not finished here.
        call.enqueue(new Callback<Employee>() {
            @Override
            public void onResponse(Call<Employee> call, Response<Employee> response) {
                nDialog.dismiss();
                // Only status 200 counts as success. Any other code, including other 2xx codes,
                // passes the original copy instead of the edited employee.
                if(response.code() == 200) {
                    intent.putExtra("Employee", employee);
                    Toast.makeText(getApplicationContext(),getString(R.string.employee_details_updated),Toast.LENGTH_LONG).show();
                    startActivity(intent);
                } else {
                    intent.putExtra("Employee", originalEmployee);
                    Toast.makeText(getApplicationContext(),getString(R.string.employee_details_failed_update),Toast.LENGTH_LONG).show();
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<Employee> call, Throwable t) {
                // Network or conversion errors end the same way as a rejected response: the
                // unedited employee is passed back.
                nDialog.dismiss();
                intent.putExtra("Employee", originalEmployee);
                Toast.makeText(getApplicationContext(),getString(R.string.employee_details_failed_update),Toast.LENGTH_LONG).show();
                startActivity(intent);
            }
        });
    }

    /**
     * Recomputes the four summary values from the current text on every edit or checkbox change.
     * Fields that are empty or cannot be parsed count as zero and are only logged, so the totals
     * never fail. Amounts whose checkbox is unchecked are ignored even when their field still has
     * text.
     */
    public void updateValues(){
        double totalEarnings = 0d;
        double totalDeductions = 0d;
        double employerContributions = 0d;
        TextView totalEarningsTextView = (TextView) findViewById(R.id.totalEarningsValue);
        TextView totalDeductionsTextView = (TextView) findViewById(R.id.totalDeductionsValue);
        TextView netSalaryTextView = (TextView) findViewById(R.id.netSalaryValue);
        TextView totalEmployerContributionTextView = (TextView) findViewById(R.id.totalEmployerContributionValue);

        String basicText = basicEditText.getText().toString();
        if (basicText != null && !basicEditText.getText().toString().isEmpty()) {
            try {
                totalEarnings += Double.parseDouble(basicEditText.getText().toString());
            } catch (NumberFormatException e) {
                Log.i(TAG,"Invalid value");
            }
        }

        if ((allowanceEditText.getText().toString() != null) && !allowanceEditText.getText().toString().isEmpty()) {
            try {
                totalEarnings += Double.parseDouble(allowanceEditText.getText().toString());
            } catch (NumberFormatException e) {
                Log.i(TAG,"Invalid value");
            }
        }
        // Formats the value with the currency symbol from Constants, not the ApplicationState
        // currency used for the field labels.
        totalEarningsTextView.setText(Constants.getCurrencySymbol() +" "+Util.getPrintableDouble(totalEarnings));

        if (isEepf) {
            if ((eepfEditText.getText().toString() != null) && !eepfEditText.getText().toString().isEmpty()) {
                try {
                    totalDeductions += Double.parseDouble(eepfEditText.getText().toString());
                } catch (NumberFormatException e) {
                    Log.i(TAG,"Invalid value");
                }
            }
        }

        if (isEesi) {
            if ((eesiEditText.getText().toString() != null) && !eesiEditText.getText().toString().isEmpty()) {
                try {
                    totalDeductions += Double.parseDouble(eesiEditText.getText().toString());
                } catch (NumberFormatException e) {
                    Log.i(TAG,"Invalid value");
                }
            }
        }
        totalDeductionsTextView.setText(Constants.getCurrencySymbol()+" "+Util.getPrintableDouble(totalDeductions));
        // Net equals total earnings minus employee deductions, the same formula saveEmployee uses.
        // For example, earnings 25000 and deductions 2000 show 23000.
        netSalaryTextView.setText(Constants.getCurrencySymbol()+" "+Util.getPrintableDouble(totalEarnings - totalDeductions));


        // Employer contributions are added up separately and do not affect the net shown above.
        if (isErpf) {
            if ((erpfEditText.getText().toString() != null) && !erpfEditText.getText().toString().isEmpty()) {
                try {
                    employerContributions += Double.parseDouble(erpfEditText.getText().toString());
                } catch (NumberFormatException e) {
                    Log.i(TAG,"Invalid value");
                }
            }
        }

        if (isEresi) {
            if ((eresiEditText.getText().toString() != null) && !eresiEditText.getText().toString().isEmpty()) {
                try {
                    employerContributions += Double.parseDouble(eresiEditText.getText().toString());
                } catch (NumberFormatException e) {
                    Log.i(TAG,"Invalid value");
                }
            }
        }
        totalEmployerContributionTextView.setText(Constants.getCurrencySymbol()+" "+Util.getPrintableDouble(employerContributions));



    }





    /**
     * Each listener stores its checkbox state in the matching flag, animates the layout change,
     * shows or hides its input group and then recomputes the totals so they match the new set of
     * counted amounts.
     */
    public void setCheckBoxListeners(){
        ScrollView scrollView = (ScrollView)findViewById(R.id.epfScrollView);

        ((CheckBox) findViewById(R.id.epfCheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isEepf = b;
                Group group = findViewById(R.id.epfGroup);
                // All four listeners animate inside the detailed scroll view. The transition
                // starts before the visibility change so the change is animated.
                TransitionManager.beginDelayedTransition(scrollView, new AutoTransition());
                if(b){
                    group.setVisibility(View.VISIBLE);
                    updateValues();
                }else{
                    group.setVisibility(View.GONE);
                    updateValues();
                }
            }
        });

        ((CheckBox) findViewById(R.id.esiCheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isEesi = b;
                TransitionManager.beginDelayedTransition(scrollView, new AutoTransition());
                if(b){
                    findViewById(R.id.esiGroup).setVisibility(View.VISIBLE);
                    updateValues();
                }else{
                    findViewById(R.id.esiGroup).setVisibility(View.GONE);
                    updateValues();
                }
            }
        });

        ((CheckBox) findViewById(R.id.erpfCheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isErpf = b;
                TransitionManager.beginDelayedTransition(scrollView, new AutoTransition());
                if(b){
                    findViewById(R.id.erpfGroup).setVisibility(View.VISIBLE);
                    updateValues();
                }else{
                    findViewById(R.id.erpfGroup).setVisibility(View.GONE);
                    updateValues();
                }
            }
        });

        ((CheckBox) findViewById(R.id.eresiCheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isEresi = b;
                TransitionManager.beginDelayedTransition(scrollView, new AutoTransition());
                if(b){
                    findViewById(R.id.eresiGroup).setVisibility(View.VISIBLE);
                    updateValues();
                }else{
                    findViewById(R.id.eresiGroup).setVisibility(View.GONE);
                    updateValues();
                }
            }
        });
    }



//------------------------------check box listener codes end-----------------



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button closes the screen without saving.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * One instance is shared by all six amount fields. Only afterTextChanged does any work, and it
     * recomputes every total no matter which field changed.
     */
    private class TextInputWatcher implements TextWatcher{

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

    /**
     * Shows the simple salary layout or the detailed scroll view and its border, always one at a
     * time. Any other id leaves the layout as it is.
     */
    public void salaryLayoutToggle(int checkedId){
        switch(checkedId){
            case R.id.epfToggleNo:
                ((ConstraintLayout) findViewById(R.id.simpleSalaryLayout)).setVisibility(View.VISIBLE);
                ((ScrollView) findViewById(R.id.epfScrollView)).setVisibility(View.GONE);
                findViewById(R.id.scrollViewBorder).setVisibility(View.GONE);
                break;
            case R.id.epfToggleYes:
                ((ConstraintLayout) findViewById(R.id.simpleSalaryLayout)).setVisibility(View.GONE);
                ((ScrollView) findViewById(R.id.epfScrollView)).setVisibility(View.VISIBLE);
                findViewById(R.id.scrollViewBorder).setVisibility(View.VISIBLE);
                break;
        }
    }


}
