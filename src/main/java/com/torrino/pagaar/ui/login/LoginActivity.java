/*
 * Collects a phone number through a country code picker and starts either login or sign-up, asking
 * in a dialog whether the user is a business owner or an employee. A separate button logs in
 * directly as an employee. Login goes through LoginViewModel, whose result either opens the OTP
 * screen or, on a 404 error, falls back to sign-up for the chosen role. The buttons and the dialog
 * write the adminType and phoneNumber fields, and the result observers read them later. Employee
 * sign-up with a stored employee id goes straight to UserSignUpViewModel; otherwise sign-up opens
 * UserSignupActivity.
 */
package com.torrino.pagaar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.hbb20.CountryCodePicker;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.model.AuthType;
import com.torrino.pagaar.staff.EmployeeAppActivity;
import com.torrino.pagaar.ui.language.EditLanguageActivity;
import com.torrino.pagaar.ui.main.MainActivity;
import com.torrino.pagaar.ui.signup.SignupOtpVerificationActivity;
import com.torrino.pagaar.ui.signup.UserSignUpResult;
import com.torrino.pagaar.ui.signup.UserSignUpViewModel;
import com.torrino.pagaar.ui.signup.UserSignUpViewModelFactory;
import com.torrino.pagaar.ui.signup.UserSignupActivity;

import java.util.Locale;

/**
 * Activity which displays login screen to the user.
 */
public class LoginActivity extends BaseActivity {

  CountryCodePicker ccp;
  EditText usernameEditText;
  ProgressBar loadingProgressBar;
  private LoginViewModel loginViewModel;
  private UserSignUpViewModel signUpViewModel;
  private String phoneNumber;
  /**
   * Stays NONE until the dialog or the employee button sets it. With NONE, a successful OTP omits
   * the adminType extra and a 404 leads nowhere.
   */
  private AdminType adminType = AdminType.NONE;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A signed-in user is forwarded and this instance finished, but onCreate keeps running and
    // still inflates the login layout.
    redirectIfLoggedIn();
    setContentView(R.layout.activity_login);
    setTitle(R.string.app_name);

    loginViewModel = new ViewModelProvider(this)
        .get(LoginViewModel.class);

    signUpViewModel = new ViewModelProvider(this, new UserSignUpViewModelFactory())
        .get(UserSignUpViewModel.class);

    ccp = findViewById(R.id.ccpLogin);
    usernameEditText = findViewById(R.id.username);
    // Linking the field to the picker makes getFullNumber and isValidFullNumber combine the
    // selected country code with the typed digits.
    ccp.registerCarrierNumberEditText(usernameEditText);
    final TextView signUpButton = findViewById(R.id.signup);
    final Button loginButton = findViewById(R.id.login);
    final Button loginAsEmployeeButton = findViewById(R.id.login_as_employee);
    loadingProgressBar = findViewById(R.id.loading);

    // going through signup flow
    signUpButton.setOnClickListener(view -> showAdminTypeDialog(AuthType.SIGN_UP));

    loginViewModel.getLoginFormState().observe(this, new Observer<LoginFormState>() {
      @Override
      public void onChanged(@Nullable LoginFormState loginFormState) {
        if (loginFormState == null) {
          return;
        }
        // Only the login button follows form validity. The employee button and the sign-up link
        // stay enabled, so their handlers check the number again themselves.
        loginButton.setEnabled(loginFormState.isDataValid());
        if (loginFormState.getUsernameError() != null) {
          usernameEditText.setError(getString(loginFormState.getUsernameError()));
        }
      }
    });

    // Errors go to checkIfUserExists. When the OTP was sent, the phone number and admin type go to
    // the OTP screen, and with NONE no adminType extra is added. RESULT_OK is set for every
    // non-null result, errors included. A result the view model kept across a recreation was
    // handled before, so only a new answer counts.
    final LoginResult handled = loginViewModel.getLoginResult().getValue();
    loginViewModel.getLoginResult().observe(this, new Observer<LoginResult>() {
      @Override
      public void onChanged(@Nullable LoginResult loginResult) {
        if (loginResult == null || loginResult == handled) {
          return;
        }
        loadingProgressBar.setVisibility(View.GONE);
        if (loginResult.getError() != null) {
          checkIfUserExists(loginResult.getError());
        }
        Boolean otpSentStatus = loginResult.getOtpSentStatus();
        // getOtpSentStatus returns a Boolean that may be null, so it is checked before unboxing.
        if (otpSentStatus != null && otpSentStatus) {
          updateUi();
          Intent intent = new Intent(LoginActivity.this, LoginOtpVerificationActivity.class);
          intent.putExtra("phoneNumber", phoneNumber);
          if (adminType == AdminType.BUSINESS_OWNER) {
            intent.putExtra("adminType", AdminType.BUSINESS_OWNER.toString());
          } else if (adminType == AdminType.EMPLOYEE) {
            intent.putExtra("adminType", AdminType.EMPLOYEE.toString());
          }
          startActivity(intent);
        }
        setResult(Activity.RESULT_OK);
      }
    });

    TextWatcher afterTextChangedListener = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // ignore
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // ignore
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The password argument is always empty here; only the phone text changes between calls.
        loginViewModel.loginDataChanged(usernameEditText.getText().toString(), "");
      }
    };
    usernameEditText.addTextChangedListener(afterTextChangedListener);

    loginButton.setOnClickListener(view -> {
      // The number is stored before validation, so phoneNumber holds the last entry even when it
      // is rejected.
      phoneNumber = ccp.getFullNumber();
      if (ccp.isValidFullNumber()) {
        showAdminTypeDialog(AuthType.LOGIN);
      } else {
        Toast.makeText(getApplicationContext(), getString(R.string.please_enter_valid_phone), Toast.LENGTH_LONG).show();
      }
    });
    loginAsEmployeeButton.setOnClickListener(view -> {
      // adminType is set before validation and stays EMPLOYEE even if the number is rejected. This
      // path skips the role dialog and also skips the currency and country recording done by
      // loginAs.
      adminType = AdminType.EMPLOYEE;
      phoneNumber = ccp.getFullNumber();
      if (ccp.isValidFullNumber()) {
        loadingProgressBar.setVisibility(View.VISIBLE);
        loginViewModel.login(phoneNumber, "", adminType);
      } else {
        Toast.makeText(getApplicationContext(), getString(R.string.please_enter_valid_phone), Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Item index 0 is business owner and any other index is employee, matching the order of the
   * options array. The choice is stored in adminType before routing, so the login observer and
   * checkIfUserExists see it.
   */
  private void showAdminTypeDialog(AuthType authType) {
    phoneNumber = ccp.getFullNumber();
    String title = (authType == AuthType.LOGIN) ? getString(R.string.login_as) : getString(R.string.sign_up_as);
    final String[] options = {getString(R.string.business_owner), getString(R.string.employee)};
    new MaterialAlertDialogBuilder(LoginActivity.this)
        .setTitle(title)
        .setItems(options, (dialog, which) -> {
          if (which == 0) {
            adminType = AdminType.BUSINESS_OWNER;
          } else {
            adminType = AdminType.EMPLOYEE;
          }
          if (adminType == AdminType.BUSINESS_OWNER && authType == AuthType.LOGIN) {
            loginAs(AdminType.BUSINESS_OWNER);
          } else if (adminType == AdminType.BUSINESS_OWNER && authType == AuthType.SIGN_UP) {
            signUpAsBusiness();
          } else if (adminType == AdminType.EMPLOYEE && authType == AuthType.LOGIN) {
            loginAs(AdminType.EMPLOYEE);
          } else if (adminType == AdminType.EMPLOYEE && authType == AuthType.SIGN_UP) {
            signUpAsEmployee();
          }
        }).show();
  }

  private void showSignUpFailed(@StringRes Integer errorString) {
    Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
  }

  private void signUpAsEmployee() {
    // An empty id means no employee id has reached ApplicationState, for example from the
    // employee_id link read by EditLanguageActivity, so the full sign-up form opens. Otherwise
    // sign-up is sent directly with that id and an OTP screen follows.
    if (ApplicationState.getEmployeeId().equals("")) {
      Intent intent = new Intent(LoginActivity.this, UserSignupActivity.class);
      // The number and country code are passed only when something was typed; otherwise the form
      // starts blank.
      if (!usernameEditText.getText().toString().isEmpty()) {
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("countryCode", ccp.getSelectedCountryCode());
      }
      intent.putExtra("adminType", AdminType.EMPLOYEE.toString());
      startActivity(intent);
    } else {
      final UserSignUpResult handled = signUpViewModel.getSignUpResult().getValue();
      signUpViewModel.signup(null, null, phoneNumber, null,
          AdminType.EMPLOYEE.toString(),
          ApplicationState.getEmployeeId());
      loadingProgressBar.setVisibility(View.VISIBLE);
      // One observer serves every retry, so each answer opens one OTP screen; an answer from
      // before a recreation was handled then.
      if (!signUpViewModel.getSignUpResult().hasObservers()) signUpViewModel.getSignUpResult().observe(LoginActivity.this, new Observer<UserSignUpResult>() {
        @Override
        public void onChanged(@Nullable UserSignUpResult userSignUpResult) {
          if (userSignUpResult == null || userSignUpResult == handled) {
            return;
          }
          loadingProgressBar.setVisibility(View.GONE);
          if (userSignUpResult.getError() != null) {
            showSignUpFailed(userSignUpResult.getError());
          }
          Boolean otpSentStatus = userSignUpResult.getOtpSentStatus();
          if (otpSentStatus != null && otpSentStatus) {
            updateUi();
            Intent intent = new Intent(LoginActivity.this, SignupOtpVerificationActivity.class);
            intent.putExtra("phoneNumber", phoneNumber);
            intent.putExtra("adminType", AdminType.EMPLOYEE.toString());
            startActivity(intent);
          }
          setResult(Activity.RESULT_OK);
        }
      });
    }
  }

  private void signUpAsBusiness() {
    Intent intent = new Intent(LoginActivity.this, UserSignupActivity.class);
    if (!usernameEditText.getText().toString().isEmpty()) {
      intent.putExtra("phoneNumber", phoneNumber);
      Log.d("CCP", "signUpAs: country code is " + ccp.getSelectedCountryCode());
      Log.d("CCP", "signUpAs: phonen number is " + phoneNumber);
      intent.putExtra("countryCode", ccp.getSelectedCountryCode());
    }
    intent.putExtra("adminType", AdminType.BUSINESS_OWNER.toString());
    startActivity(intent);
  }

  private void loginAs(AdminType adminType) {
    // Records the default locale's language code together with the picker's country name code.
    // This happens before the number check, so it runs even for an invalid number.
    ApplicationState.setCurrencyAndCountry(Locale.getDefault().getLanguage(), ccp.getSelectedCountryNameCode());
    phoneNumber = ccp.getFullNumber();
    if (ccp.isValidFullNumber()) {
      loadingProgressBar.setVisibility(View.VISIBLE);
      loginViewModel.login(phoneNumber, "", adminType);
    } else {
      Toast.makeText(getApplicationContext(), getString(R.string.please_enter_valid_phone), Toast.LENGTH_LONG).show();
    }
  }

  private void updateUi() {
    String otpOnWayMsg = getString(R.string.otp_on_the_way);
    Toast.makeText(getApplicationContext(), otpOnWayMsg, Toast.LENGTH_LONG).show();
  }

  /**
   * errorString holds either a string resource id or the plain value 404 for an unknown user.
   * Comparing it with an int unboxes it, so it must be non-null, which the observer guarantees. A
   * 404 with adminType NONE, or any other code, shows nothing.
   */
  private void checkIfUserExists(Integer errorString) {
    if(errorString == R.string.login_failed) {
      Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
    } else if(errorString == 404 && adminType == AdminType.BUSINESS_OWNER) {
      signUpAsBusiness();
    } else if(errorString == 404 && adminType == AdminType.EMPLOYEE) {
      signUpAsEmployee();
    }
  }

  /**
   * Counts as signed in only when both the auth token and the business id are non-empty, whereas
   * EditLanguageActivity needs only one of them. Employees go to EmployeeAppActivity and everyone
   * else to MainActivity.
   */
  private void redirectIfLoggedIn() {
    String authToken = ApplicationState.getAuthToken();
    String businessId = ApplicationState.getBusinessId();
    if (!authToken.isEmpty() && !businessId.isEmpty()) {
      Intent intent = new Intent(this, MainActivity.class);
      // check if employee is logging in
      if (ApplicationState.getAdminType() == AdminType.EMPLOYEE) {
        intent = new Intent(this, EmployeeAppActivity.class);
      }
      // The first name is appended directly to the welcome string, with no separator added here.
      String welcomeMessage = getString(R.string.welcome) + ApplicationState.getUserFirstName();
      Toast.makeText(getApplicationContext(), welcomeMessage, Toast.LENGTH_LONG).show();
      startActivity(intent);
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed finishes this screen, then the language screen opens without an
    // "ACTIVITY" extra, so it shows as the splash and, for a signed-out user, stays there.
    super.onBackPressed();
    startActivity(new Intent(LoginActivity.this, EditLanguageActivity.class));
  }
}
