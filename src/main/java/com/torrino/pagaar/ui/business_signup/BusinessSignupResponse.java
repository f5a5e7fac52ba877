/*
 * Gson maps the JSON keys business_id and business_name from the add-business response onto these
 * private fields, which are read through the getters.
 */
package com.torrino.pagaar.ui.business_signup;

import com.google.gson.annotations.SerializedName;

public class BusinessSignupResponse {

    @SerializedName("business_id")
    private String businessId;

    @SerializedName("business_name")
    private String businessName;

    public String getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

}
