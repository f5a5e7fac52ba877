/*
 * Gson-mapped, Serializable model of one employee's daily payroll entry, read through plain
 * getters; being Serializable lets it be put into an Intent extra, as the daily payroll adapter
 * does. Several field names differ from their JSON keys, so the SerializedName annotations, not
 * the field names, decide what is parsed.
 */
package com.torrino.pagaar.ui.payroll;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayrollTransactionDailyResponse implements Serializable {
    public String getFrom_date() {
        return from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    /**
     * Returns the value parsed from the JSON "basic_salary" key.
     */
    public double getDaily_salary() {
        return daily_salary;
    }

    /**
     * Returns the value parsed from "present_days", kept as a double so fractional days survive.
     */
    public double getNum_working_days() {
        return num_working_days;
    }

    public double getOvertime_salary() {
        return overtime_salary;
    }

    public double getPrevious_balance() {
        return previous_balance;
    }

    @SerializedName("employee_name")
    private String employee_name;

    /**
     * Filled from the JSON key "payment_method".
     */
    @SerializedName("payment_method")
    private String pay_method;

    @SerializedName("employee_id")
    private String employee_id;

    @SerializedName("employee_joining_date")
    private String employee_joining_date;

    @SerializedName("upi_id")
    private String upi_id;

    @SerializedName("employee_type")
    private String employee_type;

    public String getEmployee_name() {
        return employee_name;
    }

    public String getPay_method() {
        return pay_method;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getEmployeeJoiningDate() {
        return employee_joining_date;
    }

    public String getEmployeeUpiId() {
        return upi_id;
    }

    public String getEmployeeType() {
        return employee_type;
    }

    @SerializedName("from_date")
    private String from_date;

    @SerializedName("to_date")
    private String to_date;

    /**
     * A missing "basic_salary" key leaves this at the double default of 0.0 rather than null.
     */
    @SerializedName("basic_salary")
    private double daily_salary;

    @SerializedName("present_days")
    private double num_working_days;

    @SerializedName("overtime_salary")
    private double overtime_salary;

    @SerializedName("previous_balance")
    private double previous_balance;
}
