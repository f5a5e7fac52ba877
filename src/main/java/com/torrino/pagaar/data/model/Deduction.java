/*
 * Models one named deduction with a value, a rule string and a limit, which Gson maps to JSON
 * keys.
 */
package com.torrino.pagaar.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Deduction implements Serializable {
    @SerializedName("deduction_type")
    String deduction_type;

    @SerializedName("value")
    double value;

    @SerializedName("deduction_rule")
    String deduction_rule;

    @SerializedName("limit")
    double limit;

    /**
     * Only the type and value come from the caller; the rule starts as "fixed" and the limit as
     * 0.0 until the setters change them.
     */
    public Deduction(String name, double value) {
        this.deduction_type = name;
        this.value = value;
        this.deduction_rule = "fixed";
        this.limit = 0.0;
    }

    public String getDeduction_rule() {
        return deduction_rule;
    }

    public void setDeduction_rule(String deduction_rule) {
        this.deduction_rule = deduction_rule;
    }

    public double getValue() {
        return value;
    }

    /**
     * setValue and setLimit unbox their Double argument, so passing null throws
     * NullPointerException.
     */
    public void setValue(Double value) {
        this.value = value;
    }

    public double getLimit() {
        return limit;
    }

    public void setLimit(Double limit) {
        this.limit = limit;
    }

    public String getDeduction_type() {
        return deduction_type;
    }

    public void setDeduction_type(String deduction_type) {
        this.deduction_type = deduction_type;
    }
}
