package com.torrino.pagaar.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.data.remote.DihareeApi;
import com.torrino.pagaar.data.remote.RetrofitClient;
import com.torrino.pagaar.ui.language.EditLanguageActivity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs the user out: tells the backend, clears the stored session and starts the app again from
 * the language screen.
 */
public class LogoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // The request carries the auth token, so the session is cleared only once it has been
        // answered. The user is signed out on this device whatever the answer.
        RetrofitClient.getClient().create(DihareeApi.class).logout().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                endSession();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                endSession();
            }
        });
    }

    /**
     * The language screen starts a new task, so Back cannot return to a signed-in screen.
     */
    private void endSession() {
        ApplicationState.resetState();
        Intent intent = new Intent(this, EditLanguageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
