/*
 * Formats a date relative to today. Today gives a time, yesterday gives a label plus a time, other
 * days of the current year give month/day, and other years give month/day/year.
 * relativeDayCategory picks the case from the calendar fields of now and of the date, and
 * formatDate applies the matching static SimpleDateFormat. Until initLabels loads the label from
 * resources, the built-in yesterday text is used.
 */
package com.solvano.heyfive.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solvano.heyfive.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeFormatter {
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static String yesterdayLabel = "昨天";
    private static SimpleDateFormat monthDayFormat =
            new SimpleDateFormat("M/d", Locale.getDefault());
    private static SimpleDateFormat shortDateFormat =
            new SimpleDateFormat("M/d/yy", Locale.getDefault());

    static {
        // These formats are constructed but never kept.
        new SimpleDateFormat("EEE HH:mm", Locale.getDefault());
        new SimpleDateFormat("EEE", Locale.getDefault());
        new SimpleDateFormat("M/d HH:mm", Locale.getDefault());
        new SimpleDateFormat("M/d/yy HH:mm", Locale.getDefault());
    }

    public static void initLabels(Context ctx) {
        yesterdayLabel = ctx.getString(R.string.string_id_yesterday);
        timeFormat = new SimpleDateFormat("HH:mm");
        new SimpleDateFormat("EEE HH:mm");
        new SimpleDateFormat("EEE");
        new SimpleDateFormat(ctx.getString(R.string.string_id_month_day_hh_mm));
        new SimpleDateFormat(ctx.getString(R.string.string_id_year_month_day_hh_mm));
    }


    public static String formatDate(Date date) {
        switch (relativeDayCategory(date)) {
            case 1:
                synchronized (timeFormat) {
                    return timeFormat.format(date);
                }
            case 2:
                return yesterdayLabel + " " + timeFormat.format(date);
            // Cases 3 and 4, the same week or earlier in the same year, are formatted the same
            // way.
            case 3:
            case 4:
                synchronized (monthDayFormat) {
                    return monthDayFormat.format(date);
                }
            default:
                synchronized (shortDateFormat) {
                    return shortDateFormat.format(date);
                }
        }

    }

    public static String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);

        return formatDate(date);
    }

    /**
     * Returns 1 for today, 2 for yesterday, 3 for another day in the same week of the year, 4 for
     * another day in the same year, and 0 for any other year. Fields 1, 6 and 3 are Calendar.YEAR,
     * DAY_OF_YEAR and WEEK_OF_YEAR.
     */
    private static int relativeDayCategory(Date date) {
        Calendar current = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        boolean sameYear = current.get(1) == target.get(1);
        if (sameYear) {
            if (current.get(6) == target.get(6)) {
                return 1;
            }
            // The yesterday test works only within one year. On 1 January, a date on 31 December
            // gives sameYear false and category 0, so it shows as M/d/yy. A later day of the same
            // year gives a negative difference and falls to case 3 or 4.
            if (current.get(6) - target.get(6) == 1) {
                return 2;
            }
            if (current.get(3) == target.get(3)) {
                return 3;
            }
            return 4;
        }

        return 0;
    }
}
