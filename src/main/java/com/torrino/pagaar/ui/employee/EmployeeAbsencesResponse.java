package com.torrino.pagaar.ui.employee;

import com.google.gson.annotations.SerializedName;
import com.torrino.pagaar.data.model.Attendance;

import java.util.Map;

/**
 * Gson model of a reply with two maps: absences maps string keys to Attendance records, and
 * overtimes maps string keys to string-to-Double maps. Either map is null when its key is absent.
 */
public class EmployeeAbsencesResponse {
    @SerializedName("absences")
    private Map<String, Attendance> absences;

    @SerializedName("overtimes")
    private Map<String, Map<String, Double>> overtimes;

    public Map<String, Attendance> getAbsences() {
        return absences;
    }

    public Map<String, Map<String, Double>> getOvertimes() {
        return overtimes;
    }

}
