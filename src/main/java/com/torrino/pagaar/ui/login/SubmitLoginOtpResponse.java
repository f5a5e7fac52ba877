package com.torrino.pagaar.ui.login;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Gson body of a successful login OTP submission, carrying the auth token and the user's
 * identifiers. Same shape as SubmitSignupOtpResponse.
 */
public class SubmitLoginOtpResponse {
    public String getAuthToken() {
        return this.token;
    }

    /**
     * user_id is an Integer, so it is null when the key is absent.
     */
    public Integer getUserId() {
        return this.user_id;
    }

    public String getBusinessId() {
        return this.businessId;
    }

    public String getEmployeeId() {
        return this.employeeId;
    }

    public String getBusinessName() {
        return this.businessName;
    }

    public String getFirstname() {
        return this.firstname;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    @SerializedName("business_id")
    private String businessId;

    @SerializedName("employee_id")
    private String employeeId;

    @Nullable
    @SerializedName("business_name")
    private String businessName;

    @SerializedName("user_id")
    private Integer user_id;

    @SerializedName("token")
    private String token;

    @NotNull
    @SerializedName("firstname")
    private String firstname;

    @SerializedName("lastname")
    private String lastname;

    @NotNull
    @SerializedName("phone_number")
    private String phoneNumber;

    /**
     * A null lastname returns firstname alone; an empty lastname still adds the trailing space.
     */
    public String getFullname() {
        if (lastname != null) {
            return firstname + " " + lastname;
        }
        return firstname;
    }
}
