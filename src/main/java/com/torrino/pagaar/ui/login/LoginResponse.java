package com.torrino.pagaar.ui.login;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of a successful login or signup request, which sends the OTP.
 */
public class LoginResponse {
    /**
     * 0 when the JSON omits "otp".
     */
    @SerializedName("otp")
    private int otp;

    public int getOtp() {
        return otp;
    }
}
