package com.torrino.pagaar.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.torrino.ApplicationState;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.common.Result;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the two login network calls and posts their outcomes to loginResult for the activity to
 * observe. EMPLOYEE uses the employee endpoints; any other admin type the owner endpoints.
 */
public class LoginViewModel extends ViewModel {

    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    /**
     * The helper's Result is discarded because the real outcome arrives later through
     * loginResult.
     */
    public void login(String username, String password, AdminType adminType) {
        login_helper(username, password, adminType);
    }

    private Result<LoginResult> login_helper(String username, String password, AdminType adminType) {
        try {
            DihareeApi mDihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
            Call<LoginResponse> loginResponseCall = (adminType == AdminType.EMPLOYEE) ?
                    mDihareeApi.employeeLogin(username, password) : mDihareeApi.login(username, password);

            // On Android, Retrofit delivers these callbacks on the main thread, which setValue
            // requires.
            loginResponseCall.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // Only HTTP 200 means the OTP was sent. 404 is posted as the raw code, which
                    // LoginActivity takes as an unknown user and sends to signup.
                    if (response.code() == 200) {
                        loginResult.setValue(new LoginResult(true));
                    } else if (response.code() == 404) {
                        loginResult.setValue(new LoginResult(404));
                    } else {
                        loginResult.setValue(new LoginResult(R.string.login_failed));
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    loginResult.setValue(new LoginResult(R.string.login_failed));
                }
            });

            // This only means the request was queued, not that login succeeded.
            return new Result.Success<LoginResult>(null);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result.Error(new IOException("Error logging in", e));
        }
    }

    public void submitOtp(String username, String otp, AdminType adminType) {
        submitOtpHelper(username, otp, adminType);
    }

    private Result submitOtpHelper(String username, String otp, AdminType adminType) {
        try {
            DihareeApi mDihareeApi = RetrofitClient.getClient().create(DihareeApi.class);
            Call<SubmitLoginOtpResponse> submitLoginOtpResponseCall = (adminType == AdminType.EMPLOYEE) ?
                    mDihareeApi.submitEmployeeLoginOtp(username, otp) : mDihareeApi.submitLoginOtp(username, otp);

            submitLoginOtpResponseCall.enqueue(new Callback<SubmitLoginOtpResponse>() {
                @Override
                public void onResponse(Call<SubmitLoginOtpResponse> call, Response<SubmitLoginOtpResponse> response) {
                    // Any value other than EMPLOYEE is stored as BUSINESS_OWNER, the type
                    // ApplicationState assumes when none is stored.
                    AdminType userType = (adminType == AdminType.EMPLOYEE) ? AdminType.EMPLOYEE : AdminType.BUSINESS_OWNER;
                    if (response.code() == 200) {
                        // This must run before the view is built, because the display name is read
                        // back from ApplicationState.
                        ApplicationState.setOtpResponse(response.body(), userType);
                        loginResult.setValue(new LoginResult(new LoggedInUserView(ApplicationState.getUserFirstName())));
                    } else {
                        loginResult.setValue(new LoginResult(R.string.login_failed));
                    }
                }

                @Override
                public void onFailure(Call<SubmitLoginOtpResponse> call, Throwable t) {
                    loginResult.setValue(new LoginResult(R.string.login_failed));
                }
            });

            return new Result.Success<SubmitLoginOtpResponse>(null);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result.Error(new IOException("Error logging in", e));
        }
    }

    /**
     * Only the phone number is checked; LoginActivity passes an empty password. The full check of
     * the number with its country code is done by the picker when Login is pressed.
     */
    public void loginDataChanged(String username, String password) {
        if (!isUserNameValid(username)) {
            loginFormState.setValue(new LoginFormState(R.string.please_enter_valid_phone));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    // A phone number must have at least one non-blank character.
    private boolean isUserNameValid(String username) {
        return username != null && !username.trim().isEmpty();
    }
}
