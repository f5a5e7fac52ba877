/*
 * Gson maps the working_days and overtime_salary JSON fields onto doubles, which stay 0.0 when a
 * field is absent from the response.
 */
package com.torrino.pagaar.ui.employee;

import com.google.gson.annotations.SerializedName;

public class EmployeeWorkDaysResponse {
    @SerializedName("working_days")
    private double working_days;

    @SerializedName("overtime_salary")
    private double overtime_salary;

    public EmployeeWorkDaysResponse() {
    }

    public double getWorking_days() {
        return working_days;
    }

    public double getOvertime_salary() {
        return overtime_salary;
    }
}
