package com.torrino.pagaar.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the signed-in user, as returned by user/{id} and update_user.
 */
public class User {
    @SerializedName("user_id")
    private int userId;

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("lastname")
    private String lastname;

    @SerializedName("phone")
    private String phone;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * A null lastname returns firstname alone, as SubmitSignupOtpResponse.getFullname does.
     */
    public String getFullName() {
        if (lastname != null) {
            return firstname + " " + lastname;
        }
        return firstname;
    }
}
