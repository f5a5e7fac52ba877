/*
 * Declares one no-argument callback, setTotalNetPay, for implementers to fill in.
 */
package com.torrino.pagaar.ui.payroll;

public interface PayrollInterface {
    void setTotalNetPay();
}
