package com.torrino.pagaar.ui.business_signup;

import androidx.annotation.Nullable;

/**
 * Data validation state of the business signup form.
 */
class BusinessSignUpFormState {
    @Nullable
    private Integer usernameError;
    @Nullable
    private Integer passwordError;
    private boolean isDataValid;

    /**
     * The errors are string resource ids; the form is then not valid.
     */
    BusinessSignUpFormState(@Nullable Integer usernameError, @Nullable Integer passwordError) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        this.isDataValid = false;
    }

    BusinessSignUpFormState(boolean isDataValid) {
        this.usernameError = null;
        this.passwordError = null;
        this.isDataValid = isDataValid;
    }
}
