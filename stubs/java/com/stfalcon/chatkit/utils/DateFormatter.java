// Stand-in for ChatKit's DateFormatter (ChatKit is not served by any registry): formats message
// dates in the device's locale.
package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats with the default locale; this stub has only two templates, while ChatKit's Template
 * offers more, such as day-month.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    public interface Formatter {
        String format(Date date);
    }

    public enum Template {
        STRING_DAY_MONTH_YEAR("d MMMM yyyy"),
        TIME("HH:mm");

        private final String pattern;

        Template(String pattern) {
            this.pattern = pattern;
        }
    }

    public static String format(Date date, Template template) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(template.pattern, Locale.getDefault()).format(date);
    }

    public static boolean isToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
