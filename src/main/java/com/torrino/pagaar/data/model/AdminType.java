/*
 * Lists the admin roles: business owner, employee, or none.
 */
package com.torrino.pagaar.data.model;

public enum AdminType {
    BUSINESS_OWNER, EMPLOYEE, NONE
}
