/*
 * Formats a number with a caller-supplied DecimalFormat pattern, e.g. "0.00" turns 3.14159 into
 * "3.14"; an invalid pattern throws IllegalArgumentException.
 */
package com.quaravik.app.util;

import java.text.DecimalFormat;

public class UnitUtil {

    public static String getFormat(String unit_standard, double data) {
        DecimalFormat df = new DecimalFormat(unit_standard);
        return df.format(data);
    }
}
