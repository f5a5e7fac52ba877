/*
 * Forwards a click on the resend-OTP view to the activity's resendOtp, passing that button, the
 * names, phone number and admin type captured when the listener was built, plus the clicked view.
 * The strings are fixed at construction, so edits made on screen afterwards never reach the resend
 * call.
 */
package com.torrino.pagaar.ui.signup;

import android.view.View;
import android.widget.TextView;

public final class SignupOtpClickListener implements View.OnClickListener {
    public final SignupOtpVerificationActivity activity;
    public final TextView resendOtpButton;
    public final String firstName;
    public final String lastName;
    public final String phoneNumber;
    public final String adminType;

    public SignupOtpClickListener(SignupOtpVerificationActivity activity, TextView resendOtpButton, String firstName, String lastName, String phoneNumber, String adminType) {
        this.activity = activity;
        this.resendOtpButton = resendOtpButton;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.adminType = adminType;
    }

    @Override
    public final void onClick(View view) {
        this.activity.resendOtp(this.resendOtpButton, this.firstName, this.lastName, this.phoneNumber, this.adminType, view);
    }
}
