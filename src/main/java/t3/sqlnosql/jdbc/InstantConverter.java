/*
 * Turns a column value into an optional point in time.
 */
package t3.sqlnosql.jdbc;

import java.time.Instant;
import java.util.Optional;

import t3.sqlnosql.data.ColumnValue;

public interface InstantConverter {
    Optional<Instant> convert(ColumnValue value);
}
