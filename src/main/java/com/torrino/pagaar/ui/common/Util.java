/*
 * Static helpers for showing amounts and checking number text; country and currency come from the
 * app-wide ApplicationState.
 */
package com.torrino.pagaar.ui.common;

import com.torrino.ApplicationState;

import java.util.Locale;

public class Util {
    public static String getPrintableDouble(Double val) {
        // Locale.ENGLISH keeps the decimal separator a dot whatever the device language, and %.2f
        // rounds to two places, so 3.456 gives "3.46".
        String num1_string=String.format(Locale.ENGLISH,"%.2f", val);
        return num1_string;
    }

    public static Boolean isOtherCountry(){
        // Any country code other than "IN" counts as another country.
        if(!ApplicationState.getCountry().equals("IN")){
            return true;
        } else{
            return false;
        }
    }

    /**
     * Whether a field's text reads as a number: not while it is empty or holds only "." so far.
     */
    public static boolean isNumber(String text) {
        try {
            // parseDouble also accepts forms such as "1e3", "NaN" and text with surrounding
            // spaces, so those count as numbers too.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String getPrintableDoubleWithCurrency(Double val) {
        String curr = ApplicationState.getCurrency();
        String num1_string=String.format(Locale.ENGLISH,"%.2f", val);
        // Produces the currency text, a space, then the two-decimal amount, so 12.5 ends in "
        // 12.50".
        String val_string=String.format("%s %s", curr, num1_string);
        return val_string;
    }
}
