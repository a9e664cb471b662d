package app.task;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * When a saved task runs by itself: once at a given minute ({@link SingularSchedule}) or whenever
 * its cron-like patterns match ({@link RecurringSchedule}). Stored with the task in its map form.
 */
public abstract class Schedule {

    /** The keyword shown in the task list, e.g. "once" or "every". */
    public abstract String getType();

    /** A sentence telling when the task runs; empty when it never would. */
    public abstract String getSummary();

    /** True when the task is due in the minute of the given time. */
    public abstract boolean isDueAt(LocalDateTime time);

    public abstract Map toMap();

    /** An equal schedule of its own, made through the map form. */
    public Schedule copy() {
        return fromMap(toMap());
    }

    /**
     * The schedule stored in the map, picked by its "type"; null for an unknown type or a map
     * that cannot be read.
     */
    public static Schedule fromMap(Map map) {
        Object type = map.get("type");
        if (SingularSchedule.TYPE.equals(type)) {
            return SingularSchedule.deserialize(map);
        }
        if (RecurringSchedule.TYPE.equals(type)) {
            return RecurringSchedule.deserialize(map);
        }
        return null;
    }
}
