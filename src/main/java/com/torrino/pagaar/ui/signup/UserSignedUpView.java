package com.torrino.pagaar.ui.signup;

/**
 * Class exposing user details to the UI.
 */
class UserSignedUpView {
    /**
     * Holds only the name shown in the welcome toast.
     */
    private String displayName;

    UserSignedUpView(String displayName) {
        this.displayName = displayName;
    }

    String getDisplayName() {
        return displayName;
    }
}
