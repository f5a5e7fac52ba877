/*
 * Collects sign-up details, checks them and asks the view model to sign up; when a new result says
 * an OTP was sent, it opens the OTP verification screen with the entered details. Intent extras
 * prefill the phone field and country, and the admin type picks which inputs show: EMPLOYEE shows
 * only the employee ID. Text watchers copy typed names into a preview card. Each signup click
 * stores the picker's full number in the phoneNumber field, and the result observer reads it
 * later, so a click must come before any result that opens the next screen.
 */
package com.torrino.pagaar.ui.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;

public class UserSignupActivity extends BaseActivity {
    CountryCodePicker ccp;
    String TAG = "UserSignupActivity";
    private UserSignUpViewModel signUpViewModel;

    /**
     * Set on every signup click from the picker's full number and read by the result observer for
     * the OTP intent; it stays null until the first click.
     */
    private String phoneNumber;
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_signup);

        // The view model is scoped to this activity and outlives a recreation, which is why the
        // observer below must skip a result it already held.
        signUpViewModel = ViewModelProviders.of(this, new UserSignUpViewModelFactory())
                .get(UserSignUpViewModel.class);

        // Either extra may be absent; the phone field is prefilled only when both are present.
        String phoneNumberToPass = getIntent().getStringExtra("phoneNumber");
        String ccToPass = getIntent().getStringExtra("countryCode");

        getSupportActionBar().setTitle(getResources().getString(R.string.signup));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CountryCodePicker ccp = findViewById(R.id.ccp);

        final EditText firstNameEditText = findViewById(R.id.firstName);
        final EditText employeeIdEditText = findViewById(R.id.employeeId);
        final TextInputLayout tilEmployeeId = findViewById(R.id.til_employee_id);
        final TextInputLayout tilBusinessName = findViewById(R.id.til_business_name);
        final TextInputLayout tilFirstName = findViewById(R.id.til_first_name);
        final TextInputLayout tilLastName = findViewById(R.id.til_last_name);
        final EditText lastNameEditText = findViewById(R.id.lastName);
        final EditText businessNameEditText = findViewById(R.id.businessName);
        final EditText phoneNumberEditText = findViewById(R.id.phoneNumber);
        MaterialCardView cvTemplate = findViewById(R.id.card_view_template);
        TextView tvBusinessName = findViewById(R.id.tv_business_name);
        TextView tvFirstName = findViewById(R.id.tv_first_name);
        TextView tvLastName = findViewById(R.id.tv_last_name);
        TextView tvPhone = findViewById(R.id.tv_employer_phone);
        // Links the picker to this field, so getFullNumber and isValidFullNumber read the typed
        // digits together with the selected country code.
        ccp.registerCarrierNumberEditText(phoneNumberEditText);

        final Button signupButton = findViewById(R.id.signupUser);
        final ProgressBar loadingProgressBar = findViewById(R.id.loading);

        // Must be present: it is dereferenced below with equals and no null check, in onCreate and
        // in the click handler.
        String adminType = getIntent().getStringExtra("adminType");

        if (phoneNumberToPass != null && ccToPass!= null) {
            Log.d("CCP", "onCreate: signup me CCP is " +ccToPass);
            Log.d("CCP", "onCreate: signup me phone number is " +phoneNumberToPass);
            phoneNumberEditText.setText(phoneNumberToPass);
            tvPhone.setText("Mobile: " + phoneNumberToPass);
            // parseInt throws if the extra is not purely digits; a code such as "91" selects the
            // country with that dial code.
            ccp.setCountryForPhoneCode(Integer.parseInt(ccToPass));
}

        // Mirrors the business name into the preview card as it is typed.
        businessNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().isEmpty()) {
                    tvBusinessName.setText("");
                } else {
                    tvBusinessName.setText( "" + charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        firstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Last name can only take focus while first name has text; setFocusable(false)
                // also clears touch-mode focus, so both flags are set again in the other branch.
                if (charSequence.toString().isEmpty()) {
                    lastNameEditText.setFocusable(false);
                    tvFirstName.setText("");
                } else {
                    lastNameEditText.setFocusable(true);
                    lastNameEditText.setFocusableInTouchMode(true);
                    tvFirstName.setText( "" + charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirrors the last name into the preview card.
        lastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().isEmpty()) {
                    tvLastName.setText("");
                } else {
                    tvLastName.setText("" + charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Employees sign up with an employee ID only, so the name and business inputs and the
        // preview card are hidden.
        if (adminType.equals(AdminType.EMPLOYEE.toString())) {
            tilEmployeeId.setVisibility(View.VISIBLE);
            tilBusinessName.setVisibility(View.GONE);
            tilFirstName.setVisibility(View.GONE);
            tilLastName.setVisibility(View.GONE);
            cvTemplate.setVisibility(View.GONE);
        }

        // Runs after the prefill: a value of country code plus ten digits such as "919876543210"
        // becomes "9876543210" in the field with dial code 91 in the picker. It needs at least 11
        // characters, since with exactly 10 the prefix is empty and parseInt throws.
        String fullPhoneNumber = phoneNumberEditText.getText().toString();
        if(!fullPhoneNumber.isEmpty()) {
            // A local variable; the phoneNumber field is not changed here.
            String phoneNumber = fullPhoneNumber.substring(fullPhoneNumber.length() - 10);
            ccp.setCountryForPhoneCode(Integer.parseInt(fullPhoneNumber.substring(0,fullPhoneNumber.length() - 10)));
            phoneNumberEditText.setText(phoneNumber);
        }



        // Null results are ignored and leave the spinner showing. A result the view model kept
        // across a recreation was handled before, so only a new answer opens the OTP screen.
        final UserSignUpResult handled = signUpViewModel.getSignUpResult().getValue();
        signUpViewModel.getSignUpResult().observe(this, signUpResult -> {
            if (signUpResult == null || signUpResult == handled) {
                return;
            }
            loadingProgressBar.setVisibility(View.GONE);

            // An error does not stop the status check below; a result may carry both.
            if (signUpResult.getError() != null) {
                showSignUpFailed(signUpResult.getError());
            }
            // A null status counts as not sent.
            Boolean status = signUpResult.getOtpSentStatus();
            if (status!= null && status)
            {
                updateUi();
                Intent otpVerificationActivity = new Intent(this, SignupOtpVerificationActivity.class);
                // The full number with country code from the latest click, not the local prefill
                // value.
                otpVerificationActivity.putExtra("phoneNumber", phoneNumber);
                otpVerificationActivity.putExtra("adminType", adminType);
                otpVerificationActivity.putExtra("firstName", firstNameEditText.getText().toString());
                otpVerificationActivity.putExtra("lastName", lastNameEditText.getText().toString());
                otpVerificationActivity.putExtra("businessName", businessNameEditText.getText().toString());
                otpVerificationActivity.putExtra("employeeId", employeeIdEditText.getText().toString());
                startActivity(otpVerificationActivity);
            }

            // Marks the activity result OK for every new non-null result, failed ones included.
            setResult(Activity.RESULT_OK);

        });

        signupButton.setOnClickListener(v -> {
            // Only business owners must give a first name and a business name; other types go
            // straight to the phone check.
            if (adminType.equals(AdminType.BUSINESS_OWNER.toString())) {
                if (firstNameEditText.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.invalid_firstname,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (businessNameEditText.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.invalid_business_name,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Country code followed by the national number with no plus sign, e.g. "91" and
            // "9876543210" give "919876543210".
            phoneNumber = ccp.getFullNumber();

            // The employee ID is stored before the phone check and read back for the request, so
            // an invalid number still updates it.
            ApplicationState.setEmployeeId (employeeIdEditText.getText().toString());
            if(ccp.isValidFullNumber()) {
                signUpViewModel.signup(firstNameEditText.getText().toString(), lastNameEditText.getText().toString(),
                        phoneNumber, businessNameEditText.getText().toString(), adminType, ApplicationState.getEmployeeId());
                // The spinner is shown only after a request goes out; the observer hides it when a
                // non-null result arrives.
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.please_enter_valid_phone), Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    private void updateUi() {
        String otpOnWayMsg = getString(R.string.otp_on_the_way);
        Toast.makeText(getApplicationContext(), otpOnWayMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * The error is a string resource id; it unboxes to the int overload of makeText.
     */
    private void showSignUpFailed(@StringRes Integer errorString) {
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves as back.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
