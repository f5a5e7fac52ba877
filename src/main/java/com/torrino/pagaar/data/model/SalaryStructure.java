/*
 * Carries one salary setup as plain data that Gson can fill from or write to JSON under the
 * snake_case keys in each SerializedName, and that can travel through Java serialization. Besides
 * basic_salary and all_allowance it holds five parallel groups named eepf, erpf, eeesi, eresi and
 * other, each made of a one-character rule, a value and a limit, with other also carrying a name.
 * Nothing here computes a figure: getters and setters each touch one field, and the three
 * constructors differ only in how many fields they fill, so any meaning of a rule character is
 * applied by callers.
 */
package com.torrino.pagaar.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SalaryStructure implements Serializable {

    @SerializedName("basic_salary")
    private double basic_salary;

    @SerializedName("all_allowance")
    private double all_allowance;

    @SerializedName("eepf_rule")
    private char eepf_rule;

    @SerializedName("eepf_value")
    private double eepf_value;

    @SerializedName("eepf_limit")
    private double eepf_limit;

    @SerializedName("erpf_rule")
    private char erpf_rule;

    @SerializedName("erpf_value")
    private double erpf_value;

    @SerializedName("erpf_limit")
    private double erpf_limit;

    @SerializedName("eeesi_rule")
    private char eeesi_rule;

    @SerializedName("eeesi_value")
    private double eeesi_value;

    @SerializedName("eeesi_limit")
    private double eeesi_limit;

    @SerializedName("eresi_rule")
    private char eresi_rule;

    @SerializedName("eresi_value")
    private double eresi_value;

    @SerializedName("eresi_limit")
    private double eresi_limit;

    /**
     * The other group follows the same rule, value and limit pattern as the four groups above,
     * plus other_name, a free string set alongside them.
     */
    @SerializedName("other_rule")
    private char other_rule;

    @SerializedName("other_value")
    private double other_value;

    @SerializedName("other_limit")
    private double other_limit;

    @SerializedName("other_name")
    private String other_name;

    public double getBasic_salary() {
        return basic_salary;
    }

    public double getAll_allowance() {
        return all_allowance;
    }

    public char getEepf_rule() {
        return eepf_rule;
    }

    public double getEepf_value() {
        return eepf_value;
    }

    public double getEepf_limit() {
        return eepf_limit;
    }

    public char getErpf_rule() {
        return erpf_rule;
    }

    public double getErpf_value() {
        return erpf_value;
    }

    public double getErpf_limit() {
        return erpf_limit;
    }

    public char getEeesi_rule() {
        return eeesi_rule;
    }

    public double getEeesi_value() {
        return eeesi_value;
    }

    public double getEeesi_limit() {
        return eeesi_limit;
    }

    public char getEresi_rule() {
        return eresi_rule;
    }

    public double getEresi_value() {
        return eresi_value;
    }

    public double getEresi_limit() {
        return eresi_limit;
    }

    public char getOther_rule() {
        return other_rule;
    }

    public double getOther_value() {
        return other_value;
    }

    public double getOther_limit() {
        return other_limit;
    }

    public String getOther_name() {
        return other_name;
    }

    public void setBasic_salary(double basic_salary) {
        this.basic_salary = basic_salary;
    }

    public void setAll_allowance(double all_allowance) {
        this.all_allowance = all_allowance;
    }

    public void setEepf_rule(char eepf_rule) {
        this.eepf_rule = eepf_rule;
    }

    public void setEepf_value(double eepf_value) {
        this.eepf_value = eepf_value;
    }

    public void setEepf_limit(double eepf_limit) {
        this.eepf_limit = eepf_limit;
    }

    public void setErpf_rule(char erpf_rule) {
        this.erpf_rule = erpf_rule;
    }

    public void setErpf_value(double erpf_value) {
        this.erpf_value = erpf_value;
    }

    public void setErpf_limit(double erpf_limit) {
        this.erpf_limit = erpf_limit;
    }

    public void setEeesi_rule(char eeesi_rule) {
        this.eeesi_rule = eeesi_rule;
    }

    public void setEeesi_value(double eeesi_value) {
        this.eeesi_value = eeesi_value;
    }

    public void setEeesi_limit(double eeesi_limit) {
        this.eeesi_limit = eeesi_limit;
    }

    public void setEresi_rule(char eresi_rule) {
        this.eresi_rule = eresi_rule;
    }

    public void setEresi_value(double eresi_value) {
        this.eresi_value = eresi_value;
    }

    public void setEresi_limit(double eresi_limit) {
        this.eresi_limit = eresi_limit;
    }

    public void setOther_rule(char other_rule) {
        this.other_rule = other_rule;
    }

    public void setOther_value(double other_value) {
        this.other_value = other_value;
    }

    public void setOther_limit(double other_limit) {
        this.other_limit = other_limit;
    }

    public void setOther_name(String other_name) {
        this.other_name = other_name;
    }

    public SalaryStructure(){

    }

    /**
     * Copies all eighteen arguments one to one in field declaration order, so argument position
     * matters: the rule, value and limit of each group sit together, and other_name comes last.
     */
    public SalaryStructure(double basic_salary, double all_allowance, char eepf_rule, double eepf_value,
                           double eepf_limit, char erpf_rule, double erpf_value, double erpf_limit,
                           char eeesi_rule, double eeesi_value, double eeesi_limit,
                           char eresi_rule, double eresi_value, double eresi_limit,
                           char other_rule, double other_value, double other_limit,String other_name) {
        this.basic_salary = basic_salary;
        this.all_allowance = all_allowance;
        this.eepf_rule = eepf_rule;
        this.eepf_value = eepf_value;
        this.eepf_limit = eepf_limit;
        this.erpf_rule = erpf_rule;
        this.erpf_value = erpf_value;
        this.erpf_limit = erpf_limit;
        this.eeesi_rule = eeesi_rule;
        this.eeesi_value = eeesi_value;
        this.eeesi_limit = eeesi_limit;
        this.eresi_rule = eresi_rule;
        this.eresi_value = eresi_value;
        this.eresi_limit = eresi_limit;
        this.other_rule = other_rule;
        this.other_value = other_value;
        this.other_limit = other_limit;
        this.other_name = other_name;
    }

    /**
     * Fills only the salary, the allowance and the four group values; every rule becomes 'f',
     * while each limit and other_value stay 0.0 and other_name stays null. For example new
     * SalaryStructure(20000, 5000, 1800, 1800, 150, 650) gives eepf_value 1800 with eepf_rule 'f'
     * and eepf_limit 0.0.
     */
    public SalaryStructure(double basic_salary, double all_allowance, double eepf_value, double erpf_value, double eeesi_value, double eresi_value) {
        this.basic_salary = basic_salary;
        this.all_allowance = all_allowance;
        this.eepf_value = eepf_value;
        this.eepf_rule = 'f';
        this.erpf_value = erpf_value;
        this.erpf_rule = 'f';
        this.eeesi_value = eeesi_value;
        this.eeesi_rule = 'f';
        this.eresi_value = eresi_value;
        this.eresi_rule = 'f';

        // other_rule is set even though no other value is passed in, so all five groups end up
        // with the same rule character.
        this.other_rule = 'f';
    }
}
