/*
 * Checks the schedule rules against one fixed moment, Friday 30 April 2021 at 22:15. The tests
 * cover which pattern strings match that moment or are refused, which times a single or recurring
 * schedule counts as due, and the summary text and map round trip of each schedule kind. Each
 * assertion builds its own objects, so the three tests share only that constant.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules of task schedules: the cron-like patterns, when a schedule is due, and how it is told
 * and stored.
 */
class ScheduleRulesTest {

    /** A Friday, the last day of April. */
    static final LocalDateTime APRIL_30 = LocalDateTime.of(2021, 4, 30, 22, 15);

    @Test
    void patternsMatchMonthDaysWeekdaysRangesAndSteps() {
        // April has 30 days, so Last matches the 30th but not the 29th, and 31 never matches in
        // April; a range may end at Last.
        assertTrue(new DayOfMonthPattern("Last").matches2(APRIL_30));
        assertFalse(new DayOfMonthPattern("Last").matches2(APRIL_30.minusDays(1)));
        assertFalse(new DayOfMonthPattern("31").matches2(APRIL_30));
        assertTrue(new DayOfMonthPattern("1,15,30").matches2(APRIL_30));
        assertTrue(new DayOfMonthPattern("25-Last").matches2(APRIL_30));
        // Weekdays run from 1 for Monday to 7 for Sunday, so 5 is this Friday. 6-1 wraps over the
        // end of the week to cover Sunday 2 May, just as 21-2 wraps over midnight to cover hour
        // 22.
        assertTrue(new DayOfWeekPattern("5").matches2(APRIL_30));
        assertFalse(new DayOfWeekPattern("1-4,6").matches2(APRIL_30));
        assertTrue(new DayOfWeekPattern("6-1").matches2(APRIL_30.plusDays(2)));
        assertTrue(new HourPattern("21-2").matches2(APRIL_30));
        // A step counts from the start of the range: 0-30/15 gives 0, 15 and 30, which includes
        // 15, while 0-30/20 gives 0 and 20. An empty weekday pattern matches no day.
        assertTrue(new MinutePattern("0-30/15").matches2(APRIL_30));
        assertFalse(new MinutePattern("0-30/20").matches2(APRIL_30));
        assertFalse(new DayOfWeekPattern("").matches2(APRIL_30));

        assertThrows(IllegalArgumentException.class, () -> new DayOfMonthPattern("32"));
        assertThrows(IllegalArgumentException.class, () -> new DayOfMonthPattern("First"));
        assertThrows(IllegalArgumentException.class, () -> new DayOfWeekPattern("0"));
        assertThrows(IllegalArgumentException.class, () -> new DayOfMonthPattern("1/2"));
    }

    @Test
    void schedulesAreDueInTheirMinuteOnly() {
        SingularSchedule once = new SingularSchedule(2021, 4, 30, 22, 15);
        assertTrue(once.isDueAt(APRIL_30.plusSeconds(59)));
        assertFalse(once.isDueAt(APRIL_30.plusMinutes(1)));
        assertFalse(once.isDueAt(APRIL_30.plusYears(1)));

        // Day of month and weekday are alternatives: 30 April is a Friday, 1 May is the 1st, and 8
        // May, a Saturday, is neither.
        RecurringSchedule firstOrFriday = new RecurringSchedule("1", "5", "22", "15");
        assertTrue(firstOrFriday.isDueAt(APRIL_30));
        assertTrue(firstOrFriday.isDueAt(APRIL_30.plusDays(1)));
        assertFalse(firstOrFriday.isDueAt(APRIL_30.plusDays(8)));
        assertFalse(firstOrFriday.isDueAt(APRIL_30.plusMinutes(1)));

        RecurringSchedule everyDay = new RecurringSchedule("*", "", "07", "30");
        assertTrue(everyDay.isDueAt(LocalDateTime.of(2021, 5, 3, 7, 30)));
        assertFalse(everyDay.isDueAt(LocalDateTime.of(2021, 5, 3, 19, 30)));
    }

    @Test
    void summariesAndStoredFormsTellTheSchedule() {
        assertEquals("on 30.04.2021 at 22:15", new SingularSchedule(2021, 4, 30, 22, 15).getSummary());
        // Days get English ordinals (1st, 22nd, 11th), month days and weekdays are joined with
        // "and", and a schedule with neither gives an empty summary.
        assertEquals("month on the 1st, 22nd, last day at 08:05", new RecurringSchedule("1,22,Last", "", "08", "05").getSummary());
        assertEquals("month on the 11th and Mon, Fri at 08:05", new RecurringSchedule("11", "1,5", "08", "05").getSummary());
        assertEquals("Sun at 23:00", new RecurringSchedule("", "7", "23", "00").getSummary());
        assertEquals("day at 07:30", new RecurringSchedule("*", "", "07", "30").getSummary());
        assertEquals("", new RecurringSchedule("", "", "07", "30").getSummary());

        Schedule recurring = new RecurringSchedule("1,Last", "5", "06", "30");
        assertEquals(recurring, Schedule.fromMap(recurring.toMap()));
        assertEquals(recurring, recurring.copy());
        Schedule once = new SingularSchedule(2030, 1, 2, 3, 4);
        assertEquals(once, Schedule.fromMap(once.toMap()));
        assertEquals("once", once.getType());
        assertEquals("every", recurring.getType());

        Map unknown = new HashMap();
        unknown.put("type", "weekly");
        // An unknown type and a stored pattern that no longer parses both give null rather than an
        // exception.
        assertNull(Schedule.fromMap(unknown));
        Map broken = recurring.toMap();
        broken.put("dayOfMonth", "40");
        assertNull(Schedule.fromMap(broken));
    }
}
