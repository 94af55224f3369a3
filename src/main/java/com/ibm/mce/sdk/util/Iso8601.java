/*
 * Formats dates for logs as UTC ISO 8601 with milliseconds, using a new SimpleDateFormat per call
 * since that class is not thread-safe; epoch 0 prints as 1970-01-01T00:00:00.000Z.
 */
package com.ibm.mce.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Iso8601 {

    /**
     * The date in ISO 8601 form (UTC), or "null".
     */
    public static String toPrintableString(Date date) {
        if (date == null) {
            return "null";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
