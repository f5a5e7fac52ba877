package com.torrino.pagaar.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One allowance or deduction line of a transaction, for example ("eepf", 1800.0). The same JSON
 * names are read from the backend and written into add_transaction's list.
 */
public class TransactionSubField implements Serializable {
    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private double value;

    public TransactionSubField(String type, double value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public double getValue() {
        return value;
    }
}
