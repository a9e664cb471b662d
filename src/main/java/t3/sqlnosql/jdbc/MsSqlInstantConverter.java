/*
 * Converts MSSQL values to instants. Strings are parsed as UTC timestamps with milliseconds,
 * Timestamps have their wall-clock fields read as UTC, and Dates become midnight UTC. Null or
 * other types give empty.
 */
package t3.sqlnosql.jdbc;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.TimeZone;

import t3.sqlnosql.data.ColumnValue;

class MsSqlInstantConverter implements InstantConverter {
    @Override
    public Optional<Instant> convert(ColumnValue value) {
        Object objectValue = value.getValue();
        // A new formatter is built on every call, so no formatter instance is shared between
        // calls.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Instant instant;
        if (objectValue instanceof String) {
            try {
                // The whole "yyyy-MM-dd HH:mm:ss.SSS" shape must be present from the start, and an
                // unparseable string gives empty rather than throwing.
                instant = format.parse((String) objectValue).toInstant();
            } catch (ParseException e) {
                return Optional.empty();
            }
        } else if (objectValue instanceof Timestamp) {
            instant = ((Timestamp) objectValue).toLocalDateTime().atZone(ZoneOffset.UTC).toInstant();
        } else if (objectValue instanceof Date) {
            // java.sql.Date's toString is yyyy-mm-dd, which LocalDate.parse accepts.
            instant = LocalDate.parse(objectValue.toString()).atStartOfDay(ZoneOffset.UTC).toInstant();
        } else {
            return Optional.empty();
        }

        return Optional.of(instant);
    }
}
