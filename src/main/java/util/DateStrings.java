package util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tiny, pure helpers for date strings.
 */
public abstract class DateStrings {

    /**
     * Returns whether a possibly null string has strictly more characters
     * than the given length.
     */
    public static boolean isLongerThan(String value, int length) {
        return value != null && value.length() > length;
    }

    /**
     * Returns whether a possibly null string has at least the given length.
     */
    public static boolean hasAtLeast(String value, int length) {
        return value != null && value.length() >= length;
    }

    /**
     * Parses a dd/MM/yyyy date, falling back to the current date if the text
     * is not a valid date.
     */
    public static Date parseDate(String dateString) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Parsing is lenient, so an out-of-range day such as 32 rolls into the next month.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            // Invalid text falls back to the current moment, including its time of day.
            date = new Date(System.currentTimeMillis());
        }
        return date;
    }
}
