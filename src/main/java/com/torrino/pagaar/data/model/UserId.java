/*
 * Holds a numeric user id that Gson reads from the "user_id" key.
 */
package com.torrino.pagaar.data.model;

import com.google.gson.annotations.SerializedName;

public class UserId {
    @SerializedName("user_id")
    private int user_id;

    public int getUserId() {
        return user_id;
    }
}
