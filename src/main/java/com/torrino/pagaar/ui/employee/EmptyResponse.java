/*
 * Fieldless body type for calls judged only by their HTTP status.
 */
package com.torrino.pagaar.ui.employee;

public class EmptyResponse {

    public EmptyResponse() {
    }
}
