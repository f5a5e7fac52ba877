/*
 * Holds the outcome of one sign-up attempt. Each constructor sets either the success view or an
 * error string resource id and leaves the other field null.
 */
package com.torrino.pagaar.ui.business_signup;

import androidx.annotation.Nullable;

class BusinessSignUpResult {
    @Nullable
    private BusinessSignedUpView success;
    @Nullable
    private Integer error;

    BusinessSignUpResult(@Nullable Integer error) {
        this.error = error;
    }

    BusinessSignUpResult(@Nullable BusinessSignedUpView success) {
        this.success = success;
    }

    @Nullable
    BusinessSignedUpView getSuccess() {
        return success;
    }

    @Nullable
    Integer getError() {
        return error;
    }
}
