package com.torrino.pagaar.ui.login;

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
import androidx.lifecycle.ViewModelProvider;

import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.staff.EmployeeAppActivity;
import com.torrino.pagaar.ui.main.MainActivity;

/**
 * Second login step: submits the OTP sent to the phone number, then opens the owner or staff
 * home.
 */
public class LoginOtpVerificationActivity extends BaseActivity {
    private LoginViewModel loginViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_otp);
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        // LoginActivity leaves the adminType extra out for NONE. Only EMPLOYEE picks the employee
        // endpoints and home; anything else is treated as a business owner.
        Intent intent = getIntent();
        String phoneNumber = intent.getStringExtra("phoneNumber");
        AdminType adminType = AdminType.EMPLOYEE.toString().equals(intent.getStringExtra("adminType")) ?
                AdminType.EMPLOYEE : AdminType.BUSINESS_OWNER;

        final EditText otpEditText = findViewById(R.id.login_otp);
        final Button submitbutton = findViewById(R.id.submit_login_otp);
        final ProgressBar loadingProgressBar = findViewById(R.id.loading);

        TextView resendOtpButton = findViewById(R.id.resend_login_otp);
        resendOtpButton.setOnClickListener(v -> resendOtp(resendOtpButton, phoneNumber, adminType));

        // This LiveData carries errors, OTP-sent flags from resendOtp and final success, so each
        // branch checks only its own field. A result kept across a recreation was handled before.
        final LoginResult handled = loginViewModel.getLoginResult().getValue();
        loginViewModel.getLoginResult().observe(this, result -> {
            if (result == null || result == handled) {
                return;
            }
            loadingProgressBar.setVisibility(View.GONE);
            // A resend may answer with the raw code 404, which is not a string id, so every error
            // here shows the login failure message.
            if (result.getError() != null) {
                showLoginFailed(R.string.login_failed);
            }
            if (result.getSuccess() != null) {
                updateUiWithUser(result.getSuccess());
                Intent initialIntent = (adminType == AdminType.EMPLOYEE) ?
                        new Intent(LoginOtpVerificationActivity.this, EmployeeAppActivity.class) :
                        new Intent(LoginOtpVerificationActivity.this, MainActivity.class);
                startActivity(initialIntent);
            }
            setResult(Activity.RESULT_OK);
        });

        submitbutton.setOnClickListener(v -> {
            loadingProgressBar.setVisibility(View.VISIBLE);
            loginViewModel.submitOtp(phoneNumber, otpEditText.getText().toString(), adminType);
        });
    }

    /**
     * Repeats the login request, which sends a new OTP. Its OTP-sent result only hides the
     * progress bar.
     */
    private void resendOtp(TextView resendOtpButton, String phoneNumber, AdminType adminType) {
        resendOtpButton.setEnabled(false); //User has to wait 12 seconds before hitting this button again
        loginViewModel.login(phoneNumber, "", adminType);
        new Handler().postDelayed(() -> resendOtpButton.setEnabled(true), 12000);
    }

    private void updateUiWithUser(LoggedInUserView model) {
        // The display name is appended directly to the string resource, with no separator added.
        String welcome = getString(R.string.welcome) + model.getDisplayName();
        Toast.makeText(getApplicationContext(), welcome, Toast.LENGTH_LONG).show();
    }

    private void showLoginFailed(@StringRes Integer errorString) {
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }
}
