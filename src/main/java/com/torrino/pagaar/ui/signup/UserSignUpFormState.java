package com.torrino.pagaar.ui.signup;

import androidx.annotation.Nullable;

/**
 * Data validation state of the signup form.
 */
class UserSignUpFormState {
    @Nullable
    private Integer usernameError;
    @Nullable
    private Integer passwordError;
    private boolean isDataValid;

    /**
     * The errors are string resource ids; the form is then not valid.
     */
    UserSignUpFormState(@Nullable Integer usernameError, @Nullable Integer passwordError) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        this.isDataValid = false;
    }

    UserSignUpFormState(boolean isDataValid) {
        this.usernameError = null;
        this.passwordError = null;
        this.isDataValid = isDataValid;
    }
}
