package com.nokia.wap.sdk.http;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The calendar is fixed to GMT to match the literal suffix. Day and month names follow the
 * English locale.
 */
class InternetDateFormat extends SimpleDateFormat {
    static final String defaultFormat = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    InternetDateFormat() {
        super("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        this.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.ENGLISH));
    }

    public static void main(String[] args) {
        DateFormat wd = new InternetDateFormat();
        String date = wd.format(wd.getCalendar().getTime());
        System.out.println("Date is " + date);
    }
}
