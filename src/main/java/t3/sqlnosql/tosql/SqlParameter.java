package t3.sqlnosql.tosql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A value bound to a statement parameter, with the type its column has.
 */
public final class SqlParameter {
    private final SqlType type;
    private final Object value;

    public SqlParameter(SqlType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public SqlType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A null value is bound as SQL NULL of the column's type; any other value as read from the
     * driver.
     */
    public void bind(PreparedStatement statement, int index) throws SQLException {
        if (value == null) {
            statement.setNull(index, jdbcType());
        } else {
            statement.setObject(index, value);
        }
    }

    private int jdbcType() {
        switch (type) {
            case BOOL: return Types.BOOLEAN;
            case BYTES: return Types.VARBINARY;
            case TIMESTAMP: return Types.TIMESTAMP;
            case DOUBLE: return Types.DOUBLE;
            case INT32: return Types.INTEGER;
            case INT64: return Types.BIGINT;
            default: return Types.VARCHAR;
        }
    }
}
