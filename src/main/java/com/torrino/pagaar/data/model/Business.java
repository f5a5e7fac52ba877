/*
 * Gson fills the private fields by their JSON names, and nothing here sets them. Only name, type,
 * address and email have getters, so businessId is read from the JSON but has no getter here.
 */
package com.torrino.pagaar.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a business, as returned by business/{id} and update_business.
 */
public class Business {
    @SerializedName("business_id")
    private String businessId;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("address")
    private String address;

    @SerializedName("email")
    private String email;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }
}
