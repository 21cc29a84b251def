package com.selvoro.globoidsdk.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date format of the flow API ("yyyy-MM-dd", as the birth_date field sends it). A new instance per
 * call, since SimpleDateFormat is not thread-safe.
 */
public final class FlowAPIDateFormat {

    private FlowAPIDateFormat() {
    }

    public static DateFormat getInstance() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        return format;
    }
}
