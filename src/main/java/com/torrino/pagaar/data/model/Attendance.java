/*
 * Lists the attendance states an employee record can hold.
 */
package com.torrino.pagaar.data.model;

public enum Attendance {
    PRESENT, ABSENT, HALFDAY, PTO, OVERTIME
}
