package com.torrino.pagaar.ui.employee;

/**
 * Body of the invite call. Callers only look at the status code, so no field is read from it.
 */
public class EmployeeInviteResponse {
}
