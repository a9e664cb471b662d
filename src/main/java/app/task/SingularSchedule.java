/*
 * Describes a one-time schedule fixed to a year, month, day, hour and minute. isDueAt is true only
 * within that exact minute, and getSummary prints it day first. toMap and deserialize store the
 * five numbers under type "singular".
 */
package app.task;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.pmw.tinylog.Logger;

public class SingularSchedule extends Schedule {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;


    public SingularSchedule(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }


    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }


    public static String keyword() {
        return "once";
    }

    @Override public String getType() {
        return keyword();
    }

    @Override public String getSummary() {
        // Fields are zero-padded, so hour 9 and minute 5 print as "09:05", and the date is printed
        // as day.month.year.
        return String.format("on %02d.%02d.%04d at %02d:%02d", day, month, year, hour, minute);
    }


    @Override public boolean isDueAt(LocalDateTime time) {
        // Seconds and smaller units of the given time are ignored, so any moment within the
        // scheduled minute counts as due.
        return this.year == time.getYear()
            && this.month == time.getMonthValue()
            && this.day == time.getDayOfMonth()
            && this.hour == time.getHour()
            && this.minute == time.getMinute();
    }


    public static final String TYPE = "singular";


    @Override public Map toMap() {
        Map m = new HashMap();
        m.put("type", SingularSchedule.TYPE);
        m.put("year", year);
        m.put("month", month);
        m.put("day", day);
        m.put("hour", hour);
        m.put("minute", minute);

        return m;
    }

    public static SingularSchedule deserialize(Map m) {
        try {
            // Each value must unbox as an Integer; a missing key or another numeric type throws,
            // and the exception is logged and gives null.
            return new SingularSchedule((int)m.get("year"), (int)m.get("month"), (int)m.get("day"), (int)m.get("hour"), (int)m.get("minute"));
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        }
    }

    public LocalDateTime toLocalDateTime() {
        // Throws a DateTimeException if the stored numbers do not form a valid date and time, such
        // as month 13.
        return LocalDateTime.of(year, month, day, hour, minute);
    }


    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SingularSchedule that = (SingularSchedule)o;
        // Two schedules are equal when all five fields match; hashCode uses the same five fields.
        return year == that.year
            && month == that.month
            && day == that.day
            && hour == that.hour
            && minute == that.minute;
    }

    @Override public int hashCode() {
        return Objects.hash(year, month, day, hour, minute);
    }

}
