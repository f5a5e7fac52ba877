/*
 * Holds the business sign-up state for the sign-up activity. signup sends the logged-in user id,
 * business name and address to the remote API asynchronously. Its callback publishes a
 * BusinessSignUpResult through signUpResult, and on HTTP 200 it first stores the response body in
 * ApplicationState. loginDataChanged is a separate path that checks two inputs and publishes a
 * form state to signUpFormState. Observers read both streams only through the LiveData getters, so
 * only this class can set values.
 */
package com.torrino.pagaar.ui.business_signup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.torrino.ApplicationState;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessSignUpViewModel extends ViewModel {

    private MutableLiveData<BusinessSignUpFormState> signUpFormState = new MutableLiveData<>();
    private MutableLiveData<BusinessSignUpResult> signUpResult = new MutableLiveData<>();

    LiveData<BusinessSignUpFormState> getSignUpFormState() {
        return signUpFormState;
    }

    LiveData<BusinessSignUpResult> getSignUpResult() {
        return signUpResult;
    }

    public void signup(String businessName, String businessAddress) {
        signup_helper(businessName, businessAddress);
    }

    /**
     * businessName is final because the anonymous callback below captures it to build the success
     * view after the request completes.
     */
    private void signup_helper(final String businessName, String businessAddress) {
        try {
            DihareeApi dihareeApi =
                    RetrofitClient.getClient().create(DihareeApi.class);
            Call<BusinessSignupResponse> businessCall =
                    dihareeApi.addBusiness(ApplicationState.getLoggedUserId(), businessName, businessAddress);
            // enqueue returns at once and Retrofit runs the request in the background. On Android,
            // Retrofit delivers onResponse and onFailure on the main thread, which is why
            // setValue, rather than postValue, can be used inside them.
            businessCall.enqueue(new Callback<BusinessSignupResponse>() {
                @Override
                public void onResponse(Call<BusinessSignupResponse> call, Response<BusinessSignupResponse> response) {
                    // Only the exact code 200 counts as success. Any other status, including
                    // another 2xx such as 201, publishes the business_creation_failed message.
                    if (response.code() == 200) {
                        // The body is stored before the result is published, so it is already in
                        // place when observers react to the success.
                        ApplicationState.setBusinessIdKey(response.body());
                        signUpResult.setValue(new BusinessSignUpResult(new BusinessSignedUpView(businessName)));
                    } else {
                        signUpResult.setValue(new BusinessSignUpResult(R.string.business_creation_failed));
                    }
                }

                @Override
                public void onFailure(Call<BusinessSignupResponse> call, Throwable t) {
                    // Network errors and exceptions raised while sending the request or reading
                    // the response arrive here. They are reported with the same message as a
                    // non-200 status.
                    signUpResult.setValue(new BusinessSignUpResult(R.string.business_creation_failed));
                }
            });

        } catch (Exception e) {
            // An exception thrown while creating the client or the call is only printed. In that
            // case no result is published to signUpResult.
            e.printStackTrace();
        }
    }

    /**
     * Publishes exactly one form state per call, and an invalid username takes precedence over an
     * invalid password. The username check returns true, so in practice only the password rule
     * decides. For example, " abc " trims to 3 characters and fails, while "abcd" passes.
     */
    public void loginDataChanged(String username, String password) {
        if (!isUserNameValid(username)) {
            signUpFormState.setValue(new BusinessSignUpFormState(R.string.invalid_username, null));
        } else if (!isPasswordValid(password)) {
            signUpFormState.setValue(new BusinessSignUpFormState(null, R.string.invalid_password));
        } else {
            signUpFormState.setValue(new BusinessSignUpFormState(true));
        }
    }

    private boolean isPasswordValid(String password) {
        // Null is rejected before trim is called, so trim never runs on null. After trimming, at
        // least 4 characters must remain.
        return password != null && password.trim().length() > 3;
    }

    private boolean isUserNameValid(String username) {
        return true;
    }
}
