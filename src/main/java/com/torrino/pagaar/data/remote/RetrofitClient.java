package com.torrino.pagaar.data.remote;

import android.os.Handler;
import android.os.Looper;

import com.torrino.ApplicationState;
import com.torrino.Constants;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit instance for the backend at Constants.hostUrl.
 */
public class RetrofitClient {
    private static Retrofit retrofit;
    /**
     * The host the current instance was built for. A different Constants.hostUrl builds a new
     * instance, so the URL may be changed before the first request or between requests.
     */
    private static String retrofitHostUrl;

    public static Retrofit getClient() {
        if (retrofit == null || !Constants.hostUrl.equals(retrofitHostUrl)) {
            // The token is read on every request, so a login or logout takes effect at once.
            // It is stored with its "token " prefix already.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request.Builder request = chain.request().newBuilder();
                        String authToken = ApplicationState.getAuthToken();
                        if (!authToken.isEmpty()) {
                            request.header("Authorization", authToken);
                        }
                        return chain.proceed(request.build());
                    })
                    .build();
            retrofitHostUrl = Constants.hostUrl;
            // Gson converts the JSON bodies and also turns the plain boolean parts of
            // createEmployee into request bodies.
            retrofit = new Retrofit.Builder()
                    .baseUrl(retrofitHostUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, where the screens and LiveData expect them.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
