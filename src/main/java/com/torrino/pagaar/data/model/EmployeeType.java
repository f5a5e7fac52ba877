package com.torrino.pagaar.data.model;

/**
 * Constant names double as the JSON form when Gson serializes this enum.
 */
public enum EmployeeType {
    DAILY, WEEKLY, MONTHLY, NONE
}
