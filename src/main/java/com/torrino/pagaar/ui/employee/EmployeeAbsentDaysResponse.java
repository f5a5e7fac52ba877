package com.torrino.pagaar.ui.employee;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model holding absent_days and overtime_salary as floats; a key missing from the JSON leaves
 * its value at 0.
 */
public class EmployeeAbsentDaysResponse {

    @SerializedName("absent_days")
    private float absent_days;

    @SerializedName("overtime_salary")
    private float overtime_salary;

    public float getAbsent_days() {
        return absent_days;
    }

    public float getOvertime_salary() {
        return overtime_salary;
    }
}
