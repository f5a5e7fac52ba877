package com.torrino.pagaar.ui.business_signup;

/**
 * Class exposing the signed-up business details to the UI.
 */
class BusinessSignedUpView {
    /**
     * Holds the name the user entered, as passed in by the ViewModel.
     */
    private String displayName;

    BusinessSignedUpView(String displayName) {
        this.displayName = displayName;
    }

    String getDisplayName() {
        return displayName;
    }
}
