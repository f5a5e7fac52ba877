/*
 * Factory that ViewModelProviders uses to build UserSignUpViewModel with its no-argument
 * constructor; any other requested class gets an IllegalArgumentException.
 */
package com.torrino.pagaar.ui.signup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class UserSignUpViewModelFactory implements ViewModelProvider.Factory {

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(UserSignUpViewModel.class)) {
            // The unchecked cast holds because isAssignableFrom ensures modelClass is
            // UserSignUpViewModel or one of its supertypes.
            return (T) new UserSignUpViewModel();
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
