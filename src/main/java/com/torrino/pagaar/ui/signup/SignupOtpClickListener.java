package com.torrino.pagaar.ui.signup;

import android.view.View;
import android.widget.TextView;

/**
 * Holds the activity and five values captured at construction. On each click it passes them, with
 * the clicked view, to the activity's handler, so every click sees the same captured values.
 */
public final class SignupOtpClickListener implements View.OnClickListener {
    public final SignupOtpVerificationActivity f$0;
    public final TextView f$1;
    public final String f$2;
    public final String f$3;
    public final String f$4;
    public final String f$5;

    public SignupOtpClickListener(SignupOtpVerificationActivity signupOtpVerificationActivity, TextView textView, String str, String str2, String str3, String str4) {
        this.f$0 = signupOtpVerificationActivity;
        this.f$1 = textView;
        this.f$2 = str;
        this.f$3 = str2;
        this.f$4 = str3;
        this.f$5 = str4;
    }

    @Override
    public final void onClick(View view) {
        this.f$0.resendOtp(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, view);
    }
}
