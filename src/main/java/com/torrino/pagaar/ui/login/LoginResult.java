package com.torrino.pagaar.ui.login;

import androidx.annotation.Nullable;

/**
 * Authentication result : success (user details) or error message.
 */
class LoginResult {
    /**
     * A string resource id, or the raw HTTP code 404 for a phone the backend does not know.
     */
    @Nullable
    private Integer error;
    @Nullable
    private LoggedInUserView success;

    @Nullable
    private Boolean isOtpSent;

    /**
     * Each constructor sets exactly one field and leaves the other two null.
     */
    LoginResult(@Nullable Integer error) {
        this.error = error;
    }

    LoginResult(@Nullable LoggedInUserView success) {
        this.success = success;
    }

    LoginResult(@Nullable Boolean isOtpSent) {
        this.isOtpSent = isOtpSent;
    }

    @Nullable
    LoggedInUserView getSuccess() {
        return success;
    }

    @Nullable
    Integer getError() {
        return error;
    }

    @Nullable
    Boolean getOtpSentStatus() {
        return isOtpSent;
    }
}
