/*
 * Screen where a new user enters the signup OTP; the phone number, names, business name and admin
 * type come from the launching Intent. Submitting calls the view model's submitOtp, and one
 * observer on its signUpResult LiveData handles errors, resend confirmations and final success. On
 * success it logs a Firebase SIGN_UP event and opens MainActivity for business owners or
 * EmployeeAppActivity for anyone else. Resending reruns the view model's signup and disables the
 * resend control for twelve seconds.
 */
package com.torrino.pagaar.ui.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.staff.EmployeeAppActivity;
import com.torrino.pagaar.ui.main.MainActivity;

public class SignupOtpVerificationActivity extends BaseActivity {
    private UserSignUpViewModel signUpViewModel;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_submit_otp);
        signUpViewModel = ViewModelProviders.of(this,
                new UserSignUpViewModelFactory())
                .get(UserSignUpViewModel.class);

        Intent intent = getIntent();
        String phoneNumber = intent.getStringExtra("phoneNumber");
        String firstName = intent.getStringExtra("firstName");
        String lastName = intent.getStringExtra("lastName");
        String businessName = intent.getStringExtra("businessName");
        // adminType must be present: the success branch below and both view model calls invoke
        // equals on it, so a missing extra throws NullPointerException.
        String adminType = intent.getStringExtra("adminType");

        final EditText otpEditText = findViewById(R.id.login_otp);
        final Button submitbutton = findViewById(R.id.submit_login_otp);
        final ProgressBar loadingProgressBar = findViewById(R.id.loading);

        TextView resendOtpButton = findViewById(R.id.resend_login_otp);
        resendOtpButton.setOnClickListener(v ->  resendOtp(resendOtpButton, firstName, lastName, phoneNumber, adminType, v));

        // This LiveData carries errors, OTP-sent flags from resendOtp and final success, so each
        // branch checks only its own field. A result kept across a recreation was handled before.
        final UserSignUpResult handled = signUpViewModel.getSignUpResult().getValue();
        signUpViewModel.getSignUpResult().observe(this, result -> {
            // LiveData hands its current value to a new observer straight away, so the reference
            // comparison with the value captured before observe skips that replay while letting
            // every later result through.
            if (result == null || result == handled) {
                return;
            }
            // The spinner is hidden for every new result, including OTP-sent results, which carry
            // neither an error nor a success and so fall through both checks.
            loadingProgressBar.setVisibility(View.GONE);
            if (result.getError() != null) {
                showLoginFailed(result.getError());
            }
            if (result.getSuccess() != null) {
                updateUiWithUser(result.getSuccess());

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.METHOD, "otp");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

                // The extra is compared with the enum constant's toString, the same string form
                // the view model uses to pick its endpoints.
                Intent initialIntent = (adminType.equals(AdminType.BUSINESS_OWNER.toString())) ?
                        new Intent(SignupOtpVerificationActivity.this, MainActivity.class) :
                        new Intent(SignupOtpVerificationActivity.this, EmployeeAppActivity.class);
                startActivity(initialIntent);
            }
            // RESULT_OK is set for every new result, errors and OTP-sent results included, not
            // only on success.
            setResult(Activity.RESULT_OK);
        });

        submitbutton.setOnClickListener(v -> {
            loadingProgressBar.setVisibility((View.VISIBLE));
            // The OTP is sent exactly as typed, with no length or format check here; the employee
            // id comes from ApplicationState.
            signUpViewModel.submitOtp(firstName, lastName, phoneNumber, businessName,
                    otpEditText.getText().toString(), adminType, ApplicationState.getEmployeeId());
        });
    }

    public void resendOtp(TextView resendOtpButton, String firstName, String lastName,
                          String phoneNumber, String adminType, View v) {
        resendOtpButton.setEnabled(false); //User has to wait 12 seconds before hitting this button again
        // The business name is passed as an empty string; the view model's signup sends only the
        // phone number, plus the employee id for non-owners, so the value has no effect.
        signUpViewModel.signup(firstName, lastName, phoneNumber, "", adminType, ApplicationState.getEmployeeId());
        // A Handler built without a Looper binds to the calling thread's Looper, here the main
        // thread, so the control is re-enabled on the UI thread after 12000 ms.
        new Handler().postDelayed( () -> resendOtpButton.setEnabled(true), 12000);
    }

    private void updateUiWithUser(UserSignedUpView model) {
        // The welcome string and display name are concatenated with no separator added, so any
        // spacing must come from the resource.
        String welcome = getString(R.string.welcome) + model.getDisplayName();
        Toast.makeText(getApplicationContext(), welcome, Toast.LENGTH_LONG).show();
    }

    /**
     * errorString is a string resource id; it is unboxed into Toast.makeText's int overload, which
     * resolves the resource text.
     */
    private void showLoginFailed(@StringRes Integer errorString) {
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }
}
