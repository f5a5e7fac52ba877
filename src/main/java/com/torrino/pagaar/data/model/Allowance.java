/*
 * Models one named allowance amount, which Gson reads and writes under the allowance_type and
 * value keys.
 */
package com.torrino.pagaar.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Allowance implements Serializable {
    @SerializedName("allowance_type")
    String allowance_type;

    @SerializedName("value")
    double value;

    public Allowance(String type, double value) {
        this.allowance_type = type;
        this.value = value;
    }
    public String getAllowance_type() {
        return allowance_type;
    }

    public void setAllowance_type(String allowance_type) {
        this.allowance_type = allowance_type;
    }

    public double getValue() {
        return value;
    }

    /**
     * The boxed argument is unboxed into the primitive field, so null throws NullPointerException.
     */
    public void setValue(Double value) {
        this.value = value;
    }
}
