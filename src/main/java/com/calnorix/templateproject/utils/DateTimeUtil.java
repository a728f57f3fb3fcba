/*
 * Formats and parses dates with SimpleDateFormat, making a new formatter on every call so no
 * formatter is shared between threads. convertFormat chains stringToDate into dateToString and
 * passes a failed parse on as null.
 */
package com.calnorix.templateproject.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text, in the device's time zone; month names are English.
 */
public class DateTimeUtil {

    /**
     * Unlike stringToDate, nothing here is caught, so a bad pattern throws
     * IllegalArgumentException.
     */
    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date stringToDate(String value, String pattern) {
        // A null value returns null before parse is reached.
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "2014-03-05" from "yyyy-MM-dd" to
     * "dd.MM.yyyy" gives "05.03.2014". Returns null when the value does not match.
     */
    public static String convertFormat(String value, String fromPattern, String toPattern) {
        Date date = stringToDate(value, fromPattern);
        return date == null ? null : dateToString(date, toPattern);
    }
}
