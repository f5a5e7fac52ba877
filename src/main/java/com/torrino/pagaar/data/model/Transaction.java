/*
 * Models one payroll transaction that Gson reads and writes under the listed JSON keys, several of
 * which map to differently named fields. It can be built from a PayrollTransactionResponse, which
 * copies the summary amounts and flattens that row's deductions and allowances into one list of
 * type and value pairs. A second constructor makes a bare entry whose first name carries a date
 * string and whose isRow flag is chosen by the caller. getTotalSalary derives a pay figure from
 * the stored amounts, prorating by absent and delay days and, for the complex salary type, reading
 * three named entries from the sub field list.
 */
package com.torrino.pagaar.data.model;

import com.google.gson.annotations.SerializedName;
import com.torrino.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Transaction implements Serializable {
    @SerializedName("transaction_id")
    private String transaction_id;

    @SerializedName("business_id")
    private String business_id;

    @SerializedName("sender_id")
    private String sender_id;

    @SerializedName("receiver_id")
    private String receiver_id;

    @SerializedName("receiver_firstname")
    private String receiver_firstname;

    @SerializedName("receiver_lastname")
    private String receiver_lastname;

    @SerializedName("receiver_joining_date")
    private String receiverJoiningDate;

    @SerializedName("bonus")
    private double bonus;

    /**
     * The JSON key "payment" lands in total_net_pay; likewise "payment_method" fills
     * transaction_type and "basic_salary" fills regular_pay below.
     */
    @SerializedName("payment")
    private double total_net_pay;

    @SerializedName("absent_days")
    private float absent_days;

    @SerializedName("total_days")
    private float total_days;

    @SerializedName("delay_days")
    private float delay_days;

    @SerializedName("deductions")
    private double deductions;

    @SerializedName("payment_method")
    private String transaction_type;

    @SerializedName("transaction_date")
    private String transaction_date;

    @SerializedName("status")
    private String status;

    @SerializedName("note")
    private String note;

    @SerializedName("deduct_from_advance")
    private double deduct_from_advance;

    @SerializedName("salary_type")
    private String salary_type;

    @SerializedName("previous_balance")
    private double previous_balance;

    @SerializedName("total_earnings")
    private double total_earnings;

    @SerializedName("total_deductions")
    private double total_deductions;

    @SerializedName("total_employer_contributions")
    private double total_employer_contributions;

    @SerializedName("overtime_salary")
    private double overtime_salary;

    @SerializedName("basic_salary")
    private double regular_pay;

    @SerializedName("payperiod_from_date")
    private String payperiodFromDate;

    @SerializedName("payperiod_to_date")
    private String payperiodToDate;

    @SerializedName("payperiod_pay_date")
    private String payperiodPayDate;

    /**
     * Initialised to true; only the date-entry constructor and setRow change it. With no
     * SerializedName, Gson uses the field name isRow as its key.
     */
    private boolean isRow = true;

    /**
     * Holds deduction and allowance entries side by side, told apart only by each entry's type
     * string, which getTotalSalary uses to look them up.
     */
    @SerializedName("transaction_sub_field_list")
    private List<TransactionSubField> transaction_sub_field_list;

    public List<TransactionSubField> getTransactionSubFieldList() {
        return transaction_sub_field_list;
    }

    /**
     * Copies the row's figures field by field, with delay_days taken from getDeltaDays and
     * previous_balance from getAdvance; transaction_id, note, deductions and the three payperiod
     * dates are not taken from the row and keep null or 0.0.
     */
    public Transaction(PayrollTransactionResponse row) {
        this.business_id = row.getBusinessId();
        this.sender_id = row.getSenderId();
        this.receiver_id = row.getReceiverId();
        this.receiver_firstname = row.getReceiverFirstname();
        this.receiver_lastname = row.getReceiverLastname();
        this.receiverJoiningDate = row.getreceiverjoiningdate();
        this.bonus = row.getBonus();
        this.total_net_pay = row.getTotalNetPay();
        this.absent_days = row.getAbsentDays();
        this.total_days = row.getTotalDays();
        this.delay_days = row.getDeltaDays();
        this.transaction_type = row.getTransactionType();
        this.transaction_date = row.getTransactionDate();
        this.status = row.getStatus();
        this.deduct_from_advance = row.getDeductFromAdvance();
        this.salary_type = row.getSalaryType();
        this.previous_balance = row.getAdvance();
        this.total_earnings = row.getTotalEarnings();
        this.total_deductions = row.getTotalDeductions();
        this.total_employer_contributions = row.getTotalEmployerContributions();
        this.overtime_salary = row.getOvertimeSalary();
        this.regular_pay = row.getRegularPay();

        // Every deduction is added before any allowance, so when a type appears in both lists the
        // later allowance entry overwrites the deduction in getTotalSalary's map.
        transaction_sub_field_list = new ArrayList<>();
        TransactionSubField subField;
        for (Deduction deduction : row.getDeductionList()) {
            subField = new TransactionSubField(deduction.getDeduction_type(), deduction.getValue());
            transaction_sub_field_list.add(subField);
        }
        for (Allowance allowance : row.getAllowanceList()) {
            subField = new TransactionSubField(allowance.getAllowance_type(), allowance.getValue());
            transaction_sub_field_list.add(subField);
        }
    }

    /**
     * Builds an entry whose date string goes into receiver_firstname, so getReceiverFirstname
     * returns it, while every amount stays 0.0 and salary_type stays null.
     */
    public Transaction(String date, boolean flag) {
        this.receiver_firstname = date;
        this.isRow = flag;
    }

    public String getReceiverJoiningDate() {
        return receiverJoiningDate;
    }

    public String getTransactionId() {
        return transaction_id;
    }

    public String getBusinessId() {
        return business_id;
    }

    public String getSenderId() {
        return sender_id;
    }

    public String getReceiverId() {
        return receiver_id;
    }

    public String getReceiverFirstname() {
        return receiver_firstname;
    }

    public String getReceiverLastname() {
        return receiver_lastname;
    }

    /**
     * Joins the two names with one space; a null part is written as the text "null" by Java string
     * concatenation.
     */
    public String getReceiverFullname() {
        return receiver_firstname + ' ' + receiver_lastname;
    }

    public void setEmployee(String first_name, String last_name) {
        this.receiver_firstname = first_name;
        this.receiver_lastname = last_name;
    }

    public double getDeductions() {
        return deductions;
    }

    public void setDeductions(double deductions) {
        this.deductions = deductions;
    }

    public double getRegularPay() {
        return regular_pay;
    }

    public double getOvertimeSalary() {
        return overtime_salary;
    }

    public void setRegularPay(double regular_pay) {
        this.regular_pay = regular_pay;
    }

    public void setOvertimeSalary(double overtime_salary) {
        this.overtime_salary = overtime_salary;
    }

    public double getDeductFromAdvance() {
        return deduct_from_advance;
    }

    public void setDeductFromAdvance(double deduct_from_advance) {
        this.deduct_from_advance = deduct_from_advance;
    }

    public double getBonus() {
        return bonus;
    }

    public void setBonus(double bonus) {
        this.bonus = bonus;
    }

    public double getTotalNetPay() {
        return total_net_pay;
    }

    public void setTotalNetPay(double total_net_pay) {
        this.total_net_pay = total_net_pay;
    }

    public String getnote() {
        return note;
    }

    public void setnote(String note) {
        this.note = note;
    }

    public boolean isRow() {
        return isRow;
    }

    public String getTransactionType() {
        return transaction_type;
    }

    public String getTransactionDate() {
        return transaction_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRow(boolean row) {
        isRow = row;
    }

    public float getAbsentDays() {
        return absent_days;
    }

    public void setAbsentDays(float absent_days) {
        this.absent_days = absent_days;
    }

    public String getPayperiodFromDate() {
        return payperiodFromDate;
    }

    public String getPayperiodToDate() {
        return payperiodToDate;
    }

    public String getPayperiodPayDate() {
        return payperiodPayDate;
    }

    public String getSalaryType() {
        return salary_type;
    }

    public double getTotalEarnings() {
        return total_earnings;
    }

    public double getTotalDeductions() {
        return total_deductions;
    }

    public double getTotalEmployerContributions() {
        return total_employer_contributions;
    }

    public float getTotalDays() {
        return total_days;
    }

    public float getDelayDays() {
        return delay_days;
    }

    public double getPreviousBalance() {
        return previous_balance;
    }

    /**
     * Returns prorated pay: the simple type adds overtime to prorated regular pay, the complex
     * type also adds a prorated all_allowance entry and subtracts prorated eepf and eeesi entries,
     * and a type matching neither constant returns 0.
     */
    public double getTotalSalary() {
        double total_salary = 0;

        // Absent and delay days are taken out of a period widened by the delay days; with absent
        // 2, delay 1 and total 30 the factor is 1 - 3/31, about 0.903, so a regular pay of 31000
        // becomes 28000, and 500 overtime, added unscaled, gives 28500. The division runs in float
        // before widening to double.
        double prorateFactor = 1.0f - (absent_days + delay_days) / (total_days + delay_days);

        if (salary_type.equals(Constants.simpleSalaryType)) {
            total_salary = regular_pay * prorateFactor + overtime_salary;
        } else if (salary_type.equals(Constants.complexSalaryType)) {
            double regular_pay = this.regular_pay * prorateFactor;
            double all_allowance = 0;
            double eepf_amount = 0;
            double eeesi_amount = 0;

            // Indexes the sub fields by type; when a type repeats, the last entry put wins, and a
            // null list leaves the map empty so all three amounts stay 0.
            HashMap<String, Double> hashMap = new HashMap<String, Double>();
            TransactionSubField subField;
            if (transaction_sub_field_list != null) {
                for (int i = 0; i < transaction_sub_field_list.size(); i++) {
                    subField = transaction_sub_field_list.get(i);
                    hashMap.put(subField.getType(), subField.getValue());
                }
            }

            // Only the keys all_allowance, eepf and eeesi are read; any other entry, erpf and
            // eresi included, leaves the result unchanged.
            if (hashMap.containsKey("all_allowance")) {
                all_allowance = hashMap.get("all_allowance") * prorateFactor;
            }
            if (hashMap.containsKey("eepf")) {
                eepf_amount = hashMap.get("eepf") * prorateFactor;
            }
            if (hashMap.containsKey("eeesi")) {
                eeesi_amount = hashMap.get("eeesi") * prorateFactor;
            }

            // regular_pay here is the prorated local shadowing the field, so the field itself is
            // untouched. With prorated regular 28000, an allowance entry of 3100 scaled to 2800,
            // eepf 1550 scaled to 1400, no eeesi and overtime 500: 28000 + 2800 - 1400 + 500 =
            // 29900.
            total_salary = regular_pay + all_allowance - (eepf_amount + eeesi_amount) + overtime_salary;
        }

        return total_salary;
    }
}
