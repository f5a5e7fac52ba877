/*
 * Carries one of three outcomes on the sign-up LiveData: an error string resource id, a signed-up
 * user view, or an OTP-sent flag. Each constructor sets exactly one field and leaves the other two
 * null, so observers test each getter separately.
 */
package com.torrino.pagaar.ui.signup;

import androidx.annotation.Nullable;

/**
 * Authentication result : success (user details) or error message.
 */
public class UserSignUpResult {

    @Nullable
    private Integer error;
    @Nullable
    private UserSignedUpView success;

    @Nullable
    private Boolean isOtpSent;

    /**
     * Java picks among the three constructors by argument type: an int resource id boxes to this
     * Integer overload, true goes to the Boolean one, and a bare null literal would not compile as
     * ambiguous.
     */
    UserSignUpResult(@Nullable Integer error) {
        this.error = error;
    }

    UserSignUpResult(@Nullable UserSignedUpView success) {
        this.success = success;
    }

    UserSignUpResult(@Nullable Boolean isOtpSent) {
        this.isOtpSent = isOtpSent;
    }

    @Nullable
    UserSignedUpView getSuccess() {
        return success;
    }

    @Nullable
    public Integer getError() { return error; }

    @Nullable
    public Boolean getOtpSentStatus() { return isOtpSent; }
        }
