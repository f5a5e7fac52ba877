/*
 * Drives the two-step signup: signup asks the server to send an OTP and submitOtp verifies it,
 * each choosing the business-owner or employee endpoint by comparing adminType with
 * BUSINESS_OWNER's string form. Both enqueue a Retrofit call whose callback posts to signUpResult
 * an OTP-sent true, a UserSignedUpView, or the user_signup_failed string id. Retrofit on Android
 * delivers callbacks on the main thread, which setValue requires. loginDataChanged separately
 * publishes form-validation state to signUpFormState.
 */
package com.torrino.pagaar.ui.signup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.torrino.ApplicationState;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Result;
import com.torrino.pagaar.ui.login.LoginResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSignUpViewModel extends ViewModel {

    private MutableLiveData<UserSignUpFormState> signUpFormState = new MutableLiveData<>();
    private MutableLiveData<UserSignUpResult> signUpResult = new MutableLiveData<>();

    LiveData<UserSignUpFormState> getSignUpFormState() {
        return signUpFormState;
    }

    public LiveData<UserSignUpResult> getSignUpResult() {
        return signUpResult;
    }

    public void signup(String firstname, String lastname, String phoneNumber, String businessName, String adminType, String employeeId) {
        signup_helper(firstname, lastname,phoneNumber, businessName, adminType, employeeId);
    }

    /**
     * The returned Result only says whether the call was built and enqueued, never the server
     * outcome, and signup discards it; a thrown exception, such as from a null adminType, is
     * printed and ends up in that discarded Result.Error.
     */
    private Result<UserSignUpResult> signup_helper(String firstname, String lastname, String phoneNumber, String businessName, String adminType, String employeeId) {
        try {
            DihareeApi mDihareeApi = RetrofitClient.getClient().create(DihareeApi.class);

            // The owner request sends only the phone number and the employee request adds the
            // employee id; firstname, lastname and businessName are not used here.
            Call<LoginResponse> loginResponseCall = (adminType.equals(AdminType.BUSINESS_OWNER.toString()))?
                    mDihareeApi.signup(phoneNumber) : mDihareeApi.employeeSignup(phoneNumber,employeeId);

            loginResponseCall.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // Only status 200 counts as success; any other code, for example 201 or 400,
                    // posts the failure string.
                    if(response.code() == 200) {
                        // The login response body is stored in ApplicationState before observers
                        // learn the OTP was sent.
                        ApplicationState.setUserDetails(response.body());
                        signUpResult.setValue(new UserSignUpResult(true));
                    } else {
                        signUpResult.setValue(new UserSignUpResult(R.string.user_signup_failed));

                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // Network and conversion failures post the same string as a non-200 status, so
                    // the UI cannot tell them apart.
                    signUpResult.setValue(new UserSignUpResult(R.string.user_signup_failed));

                }
            });

            return new Result.Success<UserSignUpResult>(null);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result.Error(new IOException("Error logging in", e));
        }

    }

    public void submitOtp(String firstname, String lastname, String phoneNumber, String businessName, String otp, String adminType, String employeeId) {
        submitOtpHelper(firstname, lastname, phoneNumber, businessName, otp, adminType, employeeId);
    }

    private Result submitOtpHelper(String firstname, String lastname, String phoneNumber, String businessName, String otp, String adminType, String employeeId) {
        try {
            DihareeApi mDihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
            // The owner request sends both names, the business name, phone and OTP; the employee
            // request sends only OTP, phone and employee id.
            Call<SubmitSignupOtpResponse> submitSignupOtpResponseCall =
                    (adminType.equals(AdminType.BUSINESS_OWNER.toString())) ?
            mDihareeApi.submitSignupOtp(firstname, lastname, phoneNumber, businessName, otp) :
                    mDihareeApi.submitEmployeeSignupOtp(otp, phoneNumber, employeeId);

            submitSignupOtpResponseCall.enqueue(new Callback<SubmitSignupOtpResponse>() {
                @Override
                public void onResponse(Call<SubmitSignupOtpResponse> call, Response<SubmitSignupOtpResponse> response) {
                    // Any adminType other than the owner string, not only EMPLOYEE's, is treated
                    // as an employee.
                    AdminType userType = adminType.equals(AdminType.BUSINESS_OWNER.toString()) ? AdminType.BUSINESS_OWNER : AdminType.EMPLOYEE;
                    if(response.code() == 200) {
                        // The response is stored first because the success view's display name is
                        // read back from ApplicationState on the next line.
                        ApplicationState.setOtpResponse(response.body(), userType);
                        signUpResult.setValue(new UserSignUpResult(new UserSignedUpView(ApplicationState.getUserFirstName())));
                    } else {
                        signUpResult.setValue(new UserSignUpResult(R.string.user_signup_failed));
                    }
                }

                @Override
                public void onFailure(Call<SubmitSignupOtpResponse> call, Throwable t) {
                    signUpResult.setValue(new UserSignUpResult(R.string.user_signup_failed));

                }
            });

            return new Result.Success<SubmitSignupOtpResponse>(null);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result.Error(new IOException("Error logging in", e));
        }

    }

    /**
     * Checks run in order and the first failure wins: username first, then password; for example,
     * password " abc " trims to length 3 and yields invalid_password, while "abcd" passes.
     */
    public void loginDataChanged(String username, String password) {
        if (!isUserNameValid(username)) {
            signUpFormState.setValue(new UserSignUpFormState(R.string.invalid_username, null));
        } else if (!isPasswordValid(password)) {
            signUpFormState.setValue(new UserSignUpFormState(null, R.string.invalid_password));
        } else {
            signUpFormState.setValue(new UserSignUpFormState(true));
        }
    }

    // A placeholder username validation check
    private boolean isUserNameValid(String username) {
        return true;
    }

    // A placeholder password validation check
    private boolean isPasswordValid(String password) {
        // Null or fewer than four non-blank-edge characters fail; surrounding whitespace is
        // trimmed before counting.
        return password != null && password.trim().length() > 3;
    }
}
