/*
 * Checks user-entered text. A value counts as set only when it is non-null and not blank, and the
 * mail and phone checks reject unset values before applying Android's Patterns regexes.
 */
package com.privenex.killalm.utils;

import android.util.Patterns;

public class DataValidator {

    public static boolean isSet(String str)
    {
        return !(str == null || str.trim().isEmpty());
    }

    public static boolean isValidMail(String str) {
        if(!isSet(str))
            return false;

        // matches() requires the whole string to fit the pattern, not just a substring.
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    public static boolean isValidMobile(String str) {
        if(!isSet(str))
            return false;

        return Patterns.PHONE.matcher(str).matches();
    }
}
