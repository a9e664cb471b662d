/*
 * Converts MariaDB date and time values to instants. Null and unrecognized types give empty.
 */
package t3.sqlnosql.jdbc;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;

import t3.sqlnosql.data.ColumnValue;

class MariaDbInstantConverter implements InstantConverter {
    @Override
    public Optional<Instant> convert(ColumnValue value) {
        Object objectValue = value.getValue();
        if (objectValue == null) {
            return Optional.empty();
        }
        Instant instant;

        if (objectValue instanceof Timestamp) {
            // The Timestamp's wall-clock fields are taken as UTC, so the JVM time zone does not
            // shift them.
            instant = ((Timestamp) objectValue).toLocalDateTime().atOffset(ZoneOffset.UTC).toInstant();
        } else if (objectValue instanceof Date) {
            // Date and Time use the epoch milliseconds held by the object as they stand.
            instant = Instant.ofEpochMilli(((Date) objectValue).getTime());
        } else if (objectValue instanceof Time) {
            instant = Instant.ofEpochMilli(((Time) objectValue).getTime());
        } else {
            return Optional.empty();
        }
        return Optional.of(instant);
    }
}
