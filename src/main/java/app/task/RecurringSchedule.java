/*
 * Describes a cron-like repeating schedule built from four patterns: day of month, day of week,
 * hour and minute. isDueAt fires when either day pattern matches and both the hour and the minute
 * match. getSummary turns the patterns into readable text such as "month on the 1st, 15th and Sat
 * at 9:30". toMap stores the raw pattern strings with type "recurring", and deserialize rebuilds
 * the schedule from them.
 */
package app.task;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

public class RecurringSchedule extends Schedule {
    private final CronPattern dayOfMonth;
    private final CronPattern dayOfWeek;
    private final CronPattern hour;
    private final CronPattern minute;


    /**
     * Each string is wrapped in its field-specific pattern type; exceptions from those
     * constructors reach the caller, and deserialize catches them.
     */
    public RecurringSchedule(String dayOfMonth, String dayOfWeek, String hour, String minute) {
        this.dayOfMonth = new DayOfMonthPattern(dayOfMonth);
        this.dayOfWeek = new DayOfWeekPattern(dayOfWeek);
        this.hour = new HourPattern(hour);
        this.minute = new MinutePattern(minute);
    }


    public CronPattern getDayOfMonth() {
        return dayOfMonth;
    }

    public CronPattern getDayOfWeek() {
        return dayOfWeek;
    }

    public CronPattern getHour() {
        return hour;
    }

    public CronPattern getMinute() {
        return minute;
    }


    public static String keyword() {
        return "every";
    }

    @Override public String getType() {
        return keyword();
    }

    @Override public String getSummary() {
        String sDays;

        // A "*" day of month yields the text "day", and the day-of-week pattern is then left out
        // of the summary.
        if (dayOfMonth.getPattern().equals("*")) {
            sDays = "day";
        } else {
            // Each comma-separated entry gets an ordinal, so "1,15" becomes "1st, 15th".
            String months = Arrays.stream(dayOfMonth.getPattern().split(",")).map(RecurringSchedule::ordinalSuffix).collect(Collectors.joining(", "));

            // Only keys 1 to 7 are named and other entries are dropped, so "6,9" shows only "Sat".
            String days = Arrays.stream(dayOfWeek.getPattern().split(",")).filter(key -> dayNames.containsKey(key)).map(key -> (String)dayNames.get(key)).collect(Collectors.joining(", "));

            if (!months.isEmpty() && !days.isEmpty()) {
                sDays = String.format("month on the %s and %s", months.toLowerCase(), days);
            } else if (!months.isEmpty()) {
                sDays = String.format("month on the %s", months.toLowerCase());
            } else if (!days.isEmpty()) {
                sDays = days;
            } else {
                // When neither part yields any text, the summary is empty rather than a time
                // alone.
                return "";
            }
        }

        // Hour and minute patterns are inserted as written, so "9" and "30" give "9:30".
        String time = String.format("%s:%s", getHour().getPattern(), getMinute().getPattern());

        return String.format("%s at %s", sDays, time);
    }

    /**
     * Maps day-of-week keys 1 (Monday) through 7 (Sunday) to short names for the summary.
     */
    private static Map dayNames = new ImmutableMap.Builder()
        .put("1", "Mon")
        .put("2", "Tue")
        .put("3", "Wed")
        .put("4", "Thu")
        .put("5", "Fri")
        .put("6", "Sat")
        .put("7", "Sun")
        .build();


    public static final String TYPE = "recurring";

    // Turns a day-of-month entry into its ordinal form for the summary
    private static String ordinalSuffix(String s) {
        if (Strings.isNullOrEmpty(s)) {
            return "";
        }

        // A tens digit of 1 gives "th", so 11, 12 and 13 become "11th", "12th" and "13th", while
        // 21 becomes "21st".
        if (s.length() > 1 && s.charAt(s.length() - 2) == '1') {
            return s + "th";
        }

        char lastChar = s.charAt(s.length() - 1);

        switch (lastChar) {
            case '1':
                return s + "st";
            case '2':
                return s + "nd";
            case '3':
                return s + "rd";
            // An entry ending in 't' gets " day" appended instead of a suffix.
            case 't':
                return s + " day";
            default:
                return s + "th";
        }
    }


    @Override public boolean isDueAt(LocalDateTime time) {
        // The day check is an OR of the two day patterns; the hour and the minute must both match
        // as well.
        return (dayOfMonth.matches2(time) || dayOfWeek.matches2(time))
            && hour.matches2(time)
            && minute.matches2(time);
    }


    @Override public Map toMap() {
        Map m = new HashMap();
        m.put("type", RecurringSchedule.TYPE);
        m.put("dayOfMonth", dayOfMonth.getPattern());
        m.put("dayOfWeek", dayOfWeek.getPattern());
        m.put("hour", hour.getPattern());
        m.put("minute", minute.getPattern());

        return m;
    }

    public static RecurringSchedule deserialize(Map m) {
        try {
            return new RecurringSchedule((String)m.get("dayOfMonth"), (String)m.get("dayOfWeek"), (String)m.get("hour"), (String)m.get("minute"));
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        }
    }



    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecurringSchedule that = (RecurringSchedule)o;
        return dayOfMonth.equals(that.dayOfMonth) && dayOfWeek.equals(that.dayOfWeek) && hour.equals(that.hour) && minute.equals(that.minute);
    }

    @Override public int hashCode() {
        return Objects.hash(dayOfMonth, dayOfWeek, hour, minute);
    }

}
