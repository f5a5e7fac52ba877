/*
 * Creates a new BusinessSignUpViewModel when the requested class is assignable from it, which
 * makes the unchecked cast hold. Any other class throws IllegalArgumentException.
 */
package com.torrino.pagaar.ui.business_signup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class BusinessSignUpViewModelFactory implements ViewModelProvider.Factory {

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(BusinessSignUpViewModel.class)) {
            return (T) new BusinessSignUpViewModel();
        }
        else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
