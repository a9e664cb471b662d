package t3.sqlnosql.statement;

import java.util.List;
import java.util.stream.Collectors;

import db.sqlnosql.BoundQuery;
import db.sqlnosql.ParameterizedQuery;
import db.sqlnosql.SqlFormat;

/**
 * Writes SQL for one dialect: quoted identifiers in the current catalog and schema, and SELECT
 * statements whose filter values are statement parameters.
 */
public abstract class StatementBuilder {
    protected final SqlFormat format;
    private String catalog;
    private String schema;

    protected StatementBuilder(SqlFormat format) {
        this.format = format;
    }

    /**
     * The catalog and schema that table names are qualified with; either may be null or empty.
     */
    public void setNamespace(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    /**
     * The name quoted for the dialect, so that any character may stand in it.
     */
    public abstract String escapeIdentifier(String name);

    /**
     * The longest identifier the dialect takes.
     */
    protected abstract int maxIdentifierLength();

    /**
     * The name made into a plain identifier: characters other than letters, digits and '_' become
     * '_', and the name is cut to the dialect's longest identifier.
     */
    public String formatIdentifier(String name) {
        String result = name == null ? "" : name.replaceAll("[^\\p{L}\\p{N}_]", "_");
        return result.length() > maxIdentifierLength() ? result.substring(0, maxIdentifierLength()) : result;
    }

    /**
     * The table name quoted and qualified with the catalog and schema that are set.
     */
    public String qualify(String table) {
        StringBuilder sb = new StringBuilder();
        if (catalog != null && !catalog.isEmpty()) {
            sb.append(escapeIdentifier(catalog)).append('.');
        }
        if (schema != null && !schema.isEmpty()) {
            sb.append(escapeIdentifier(schema)).append('.');
        } else if (sb.length() > 0 && format.isMSSQL()) {
            // a catalog without a schema keeps the empty schema part: db..table
            sb.append('.');
        }
        return sb.append(escapeIdentifier(table)).toString();
    }

    /**
     * SELECT of the given columns (all columns when none is given) from the table, where each
     * filter column equals a parameter, with at most limit rows when limit is positive. The
     * parameters are given to {@link ParameterizedQuery#build(List)} in the order of the filter
     * columns.
     */
    public ParameterizedQuery buildSelect(String table, List<String> filterColumns, List<String> selectColumns, int limit) {
        String columns = selectColumns.isEmpty() ? "*"
                : selectColumns.stream().map(this::escapeIdentifier).collect(Collectors.joining(", "));
        String where = filterColumns.stream().map(c -> escapeIdentifier(c) + " = ?").collect(Collectors.joining(" AND "));
        return new SelectQuery(writeSelect(columns, qualify(table), where, limit), filterColumns.size());
    }

    /**
     * The SELECT text; where is empty when there is no condition.
     */
    protected String writeSelect(String columns, String from, String where, int limit) {
        return "SELECT " + columns + " FROM " + from + (where.isEmpty() ? "" : " WHERE " + where)
                + (limit > 0 ? " LIMIT " + limit : "");
    }

    /**
     * A SELECT with a fixed number of parameters.
     */
    private static final class SelectQuery implements ParameterizedQuery {
        private final String sql;
        private final int parameterCount;

        SelectQuery(String sql, int parameterCount) {
            this.sql = sql;
            this.parameterCount = parameterCount;
        }

        @Override
        public String toSqlString() {
            return sql;
        }

        @Override
        public BoundQuery build(List arguments) {
            if (arguments.size() != parameterCount) {
                throw new IllegalArgumentException("The query takes " + parameterCount + " values, not " + arguments.size());
            }
            return new BoundQuery(sql, arguments);
        }
    }
}
