/*
 * Holds either one payroll transaction as Gson reads it or a bare named item that is not a data
 * row. A transaction carries a receiver's earnings, deductions, advance and attendance figures.
 * Several fields read JSON keys that differ from their names, and the setters let callers replace
 * server totals such as net pay, earnings and deductions with their own values. isRow tells the
 * two kinds apart: rows built from JSON report true, and items from the two-argument constructor
 * report the flag they were given.
 */
package com.torrino.pagaar.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PayrollTransactionResponse implements Serializable
{

    @SerializedName("business_id")
    private String business_id;

    @SerializedName("sender_id")
    private String sender_id;

    @SerializedName("receiver_id")
    private String receiver_id;

    /**
     * Read from the basic_salary key and returned by getRegularPay.
     */
    @SerializedName("basic_salary")
    private double regular_pay;

    /**
     * Read from the payment_method key and returned by getTransactionType.
     */
    @SerializedName("payment_method")
    private String transaction_type;

    @SerializedName("transaction_date")
    private String transaction_date;

    @SerializedName("status")
    private String status;

    @SerializedName("deduct_from_advance")
    private double deduct_from_advance;

    /**
     * Read from the previous_balance key and returned by getAdvance.
     */
    @SerializedName("previous_balance")
    private double advance;

    @SerializedName("bonus")
    private double bonus;

    @SerializedName("total_days")
    private int total_days;

    /**
     * A float, so fractional counts such as 0.5 days survive parsing.
     */
    @SerializedName("absent_days")
    private float absent_days;

    @SerializedName("allowance_list")
    private List<Allowance> allowance_list;

    @SerializedName("deduction_list")
    private List<Deduction> deduction_list;

    @SerializedName("salary_type")
    private String salary_type;

    @SerializedName("delta_days")
    private int delta_days;

    @SerializedName("total_earnings")
    private double total_earnings;

    @SerializedName("total_deductions")
    private double total_deductions;

    @SerializedName("total_employer_contributions")
    private double total_employer_contributions;

    /**
     * Read from the employee_cost key and returned by getTotalNetPay.
     */
    @SerializedName("employee_cost")
    private double total_net_pay;

    @SerializedName("overtime_salary")
    private double overtime_salary;

    @SerializedName("receiver_firstname")
    private String receiver_firstname;

    @SerializedName("receiver_joining_date")
    private String receiverJoiningDate;

    /**
     * Has no SerializedName, so Gson uses the field name is_row as its key when that key is
     * present.
     */
    private boolean is_row = true;

    @SerializedName("receiver_lastname")
    private String receiver_lastname;

    /**
     * Gson builds the server's rows through this constructor, so is_row keeps its true when the
     * JSON has no is_row key.
     */
    private PayrollTransactionResponse() {
    }

    /**
     * Sets only the name and the flag; numbers stay 0 and the other strings and both lists stay
     * null, so getReceiverFullname gives the name followed by " null".
     */
    public PayrollTransactionResponse(String itemName, boolean is_row) {
        this.receiver_firstname = itemName;
        this.is_row = is_row;
    }

    public String getBusinessId() { return business_id; }

    public String getSenderId() { return sender_id; }

    public String getReceiverId() { return receiver_id; }

    public String getReceiverFirstname() { return receiver_firstname; }

    public String getreceiverjoiningdate() { return receiverJoiningDate; }

    public String getReceiverLastname() { return receiver_lastname; }

    public double getRegularPay() { return regular_pay; }

    public String getTransactionType() { return transaction_type; }

    public String getTransactionDate() { return transaction_date; }

    public String getStatus() { return status; }

    public double getDeductFromAdvance() { return deduct_from_advance; }

    public double getBonus() { return bonus; }

    public double getAdvance() { return advance; }

    public int getTotalDays() { return total_days; }

    public float getAbsentDays() { return absent_days; }

    public String getSalaryType() { return salary_type; }

    /**
     * Unlike Employee's list getters, these return null when the JSON had no list.
     */
    public List<Deduction> getDeductionList() {return deduction_list;}

    public List<Allowance> getAllowanceList() {return allowance_list;}

    public double getTotalEarnings() {return total_earnings;}

    public double getTotalDeductions() {return total_deductions;}

    public double getTotalEmployerContributions() {return total_employer_contributions;}

    public int getDeltaDays() {return delta_days;}

    public boolean isRow() {
        return is_row;
    }

    public void setRow (boolean row) {
        is_row = row;
    }

    /**
     * Plain concatenation, so a missing first or last name appears as the text null.
     */
    public String getReceiverFullname() {
        return receiver_firstname+" "+receiver_lastname;
    }

    public double getTotalNetPay() { return total_net_pay; }

    public void setRegularPay (double pay) { this.regular_pay = pay;}

    public void setTotalNetPay (double pay) { this.total_net_pay = pay;}

    public void setTotalEarnings (double earnings) { this.total_earnings = earnings;}

    public void setTotalDeductions (double deductions) { this.total_deductions = deductions;}

    public void setTotalEmployerContributions (double erc) { this.total_employer_contributions = erc;}

    /**
     * This and the other setters only overwrite the stored value; nothing here recomputes related
     * totals.
     */
    public void setDeductFromAdvance(double deduction) { this.deduct_from_advance = deduction; }

    public double getOvertimeSalary() { return overtime_salary; }

    public void setOvertimeSalary(double overtime) { this.overtime_salary = overtime; }

    public void setBonus (double bonus){ this.bonus = bonus; }

    public void setAbsentDays (float absent) { this.absent_days = absent; }

    public void setStatus(String status) { this.status = status; }
}
