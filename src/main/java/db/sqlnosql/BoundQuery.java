package db.sqlnosql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.sqlnosql.tosql.SqlParameter;

/**
 * A statement with its values: the SQL text holds a '?' for each value, and the values are bound
 * as statement parameters, never written into the text.
 */
public final class BoundQuery implements SqlString {
    private final String sql;
    private final List<SqlParameter> parameters;

    public BoundQuery(String sql, List<SqlParameter> parameters) {
        this.sql = sql;
        this.parameters = Collections.unmodifiableList(new ArrayList<>(parameters));
    }

    @Override
    public String toSqlString() {
        return sql;
    }

    public List<SqlParameter> getParameters() {
        return parameters;
    }

    /**
     * Sets the values on a statement prepared from {@link #toSqlString()}, in order.
     */
    public void bind(PreparedStatement statement) throws SQLException {
        for (int i = 0; i < parameters.size(); i++) {
            parameters.get(i).bind(statement, i + 1);
        }
    }
}
