package t3.sqlnosql.jdbc;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;

import t3.sqlnosql.data.ColumnValue;

class PostgreSqlInstantConverter implements InstantConverter {
    @Override
    public Optional<Instant> convert(ColumnValue value) {
        Object objectValue = value.getValue();
        // Timestamps have their wall-clock fields read as UTC, dates are midnight UTC; null and all
        // else give empty.
        if (objectValue instanceof Timestamp) {
            return Optional.of(((Timestamp) objectValue).toLocalDateTime().atOffset(ZoneOffset.UTC).toInstant());
        } else if (objectValue instanceof java.sql.Date) {
            return Optional.of(((java.sql.Date) objectValue).toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant());
        } else {
            return Optional.empty();
        }
    }
}
