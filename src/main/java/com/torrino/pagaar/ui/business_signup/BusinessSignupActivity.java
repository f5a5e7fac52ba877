/*
 * Business sign-up form. It reads a business name and address, asks the view model to create the
 * business, and reacts to the result the view model publishes. A tap shows the progress bar and
 * calls signup. The LiveData observer then hides the bar and shows a toast with the error or
 * success message. On success it also opens the main screen and finishes this activity. The view
 * model comes from the factory, keyed to this activity, so it survives configuration changes
 * together with its last result.
 */
package com.torrino.pagaar.ui.business_signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.ui.main.MainActivity;

public class BusinessSignupActivity extends BaseActivity {

    private BusinessSignUpViewModel signUpViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_signup);

        // ViewModelProviders keys the instance to this activity. A rotation therefore gets back
        // the same view model and any result it already holds.
        signUpViewModel = ViewModelProviders.of(this, new BusinessSignUpViewModelFactory())
                .get(BusinessSignUpViewModel.class);

        final EditText businessNameEditText = findViewById(R.id.businessName);
        final EditText businessAddressEditText = findViewById(R.id.businessAddress);
        final Button signUpButton = findViewById(R.id.createBusiness);
        final ProgressBar loadingProgressBar = findViewById(R.id.loading);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BusinessSignupActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        // With this activity as the lifecycle owner, results are delivered only while the activity
        // is started, and the observer is removed on destroy. A newly attached observer also
        // receives the last stored value straight away.
        signUpViewModel.getSignUpResult().observe(this, new Observer<BusinessSignUpResult>() {
            @Override
            public void onChanged(@Nullable BusinessSignUpResult signUpResult) {
                // LiveData can hold null. In that case nothing is shown and the progress bar keeps
                // its current visibility.
                if (signUpResult == null) {
                    return;
                }
                loadingProgressBar.setVisibility(View.GONE);
                // Error and success are checked independently. Each constructor of the result
                // fills only one of them, so at most one branch runs for a given result.
                if (signUpResult.getError() != null) {
                    showSignUpFailed(signUpResult.getError());
                }
                if (signUpResult.getSuccess() != null) {
                    updateUiWithUser(signUpResult.getSuccess());
                    Intent intent = new Intent(BusinessSignupActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Closed, so no recreation hands the stored success to a new observer again.
                    finish();
                }
                // RESULT_OK is set after both error and success results.
                setResult(Activity.RESULT_OK);
            }
        });

        // Each tap shows the progress bar and then passes the current text of both fields to
        // signup. The text may be empty, and no form validation runs first.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                signUpViewModel.signup(businessNameEditText.getText().toString(), businessAddressEditText.getText().toString());
            }
        });
    }

    /**
     * signedUpView is accepted, but the toast shows a fixed success string resource, not the
     * business name.
     */
    private void updateUiWithUser(BusinessSignedUpView signedUpView) {
        String welcome = getString(R.string.business_creation_success);
        Toast.makeText(getApplicationContext(), welcome, Toast.LENGTH_LONG).show();
    }

    /**
     * errorString is a string resource id. It unboxes to int, so Toast.makeText resolves the text
     * through its resource-id overload.
     */
    private void showSignUpFailed(@StringRes Integer errorString) {
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }

}
