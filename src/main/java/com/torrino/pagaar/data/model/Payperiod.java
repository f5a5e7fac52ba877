/*
 * Carries one pay period's id, business, date strings and total payment, which Gson maps to JSON
 * keys. Its static helper turns three yyyy-MM-dd date strings into display text for the period
 * range and for the pay date.
 */
package com.torrino.pagaar.data.model;

import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Payperiod implements Serializable {
    @SerializedName("payperiod_id")
    private String id;

    @SerializedName("business_id")
    private String business_id;

    @SerializedName("from_date")
    private String from_date;

    @SerializedName("to_date")
    private String to_date;

    @SerializedName("pay_date")
    private String pay_date;

    /**
     * The JSON key total_payment fills this field, which the accessors call total_net_amount.
     */
    @SerializedName("total_payment")
    private double total_net_amount;

    public Payperiod(String id, String business_id, String from_date, String to_date, String pay_date, double total_net_amount) {
        this.pay_date=pay_date;
        this.id = id;
        this.business_id = business_id;
        this.from_date = from_date;
        this.to_date = to_date;
        this.total_net_amount = total_net_amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getFrom_date() {
        return from_date;
    }

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public String getPay_date() {return pay_date;}

    public void setPay_date(String pay_date) {
        this.pay_date = pay_date;
    }

    public double getTotal_net_amount() {
        return total_net_amount;
    }

    public void setTotal_net_amount(double total_net_amount) {
        this.total_net_amount = total_net_amount;
    }

    /**
     * Each string must match yyyy-MM-dd, or parseLocalDate throws IllegalArgumentException before
     * anything is formatted.
     */
    public static Pair<String, String> getFormattedPayperiod(String from_date, String to_date, String pay_date){
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
        LocalDate from = dtf.parseLocalDate(from_date);
        LocalDate to = dtf.parseLocalDate(to_date);
        LocalDate pay = dtf.parseLocalDate(pay_date);
        // The range shows the month abbreviation and two-digit day for both ends but takes the
        // year only from the end date, so a period that crosses a year boundary shows just the
        // ending year. Month names follow the default locale.
        String payperiod = from.toString("MMM")+" "+from.toString("dd")+" - "+to.toString("MMM")+" "+to.toString("dd")+", "+to.toString("YYYY");
        // The pay date uses the same month, day and year layout as the end of the range.
        String formattedPayDate = pay.toString("MMM dd, YYYY");
        // The first element is the range text and the second is the pay date text.
        return new Pair<String, String> (payperiod, formattedPayDate);
    }
}
