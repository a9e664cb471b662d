/*
 * Helpers for JDBC table metadata and document field types. They provide fixed lists of selectable
 * field types and look up a single table by catalog, schema and name. They also map a column's
 * data type to a field type and join name parts with dots.
 */
package db.sqlnosql;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.data.Column;
import t3.sqlnosql.data.DataType;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.sqlnosql.jdbc.Table2;
import t3.utils.document.FieldType;

public class SqlUtils {

    /**
     * Both lists are sorted by description with UNDEFINED forced first, and neither can be
     * modified. scalarFieldTypes holds the same types without ARRAY, OBJECT and NULL.
     */
    public static final List<FieldType> allFieldTypes;
    public static final List scalarFieldTypes;

    static {
        List fields = Lists.newArrayList(FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG,
                FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.TIMESTAMP, FieldType.BINARY, FieldType.REGEX,
                FieldType.OBJECT_ID, FieldType.ARRAY, FieldType.OBJECT, FieldType.NULL);
        List scalarFields = Lists.newArrayList(FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG,
                FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.TIMESTAMP, FieldType.BINARY, FieldType.REGEX,
                FieldType.OBJECT_ID);
        // Sorting happens before UNDEFINED is inserted, so UNDEFINED stays at index 0 whatever its
        // description.
        fields.sort(Comparator.comparing(FieldType::getDescription));
        scalarFields.sort(Comparator.comparing(FieldType::getDescription));
        fields.add(0, FieldType.UNDEFINED);
        scalarFields.add(0, FieldType.UNDEFINED);

        allFieldTypes = Collections.unmodifiableList(fields);
        scalarFieldTypes = Collections.unmodifiableList(scalarFields);
    }

    public static Table2 findTable(JdbcDatabase database, TableIdentifier table) throws DatabaseException {
        return findTable(database, table.getCatalog(), table.getSchema(), table.getTable());
    }

    /**
     * Passes null as the last getTables argument and requires exactly one match. Zero or several
     * matches raise DatabaseException naming the requested table and, if there are any, every
     * match, e.g. "Expected one result but got 2. The results are: db.public.users,
     * db.archive.users."
     */
    public static Table2 findTable(JdbcDatabase database, String catalog, String schema, String name) throws DatabaseException {
        List<Table2> tables = database.getTables(catalog, schema, name, null);
        if (tables.size() != 1) {
            String tableName = qualifiedName(catalog, schema, name);
            List matchingNames = (List) tables.stream().
                    map(t -> qualifiedName(t.getCatalog(), t.getSchema(), t.getName())).collect(Collectors.toList());
            throw new DatabaseException("Error when trying to read metadata for table " + tableName + ". Expected one result but got " + tables.size() + "." + (tables.size() > 0 ? " The results are: " + StringUtils.join(matchingNames, ", ") + "." : ""));
        }
        return tables.get(0);
    }

    /**
     * Falls back to UNDEFINED when the mapped type is not in acceptableTypes. For example, an
     * INT64 column with scalarFieldTypes gives NUMBER_LONG, but a TIMESTAMP column gives UNDEFINED
     * if DATE is not in the list.
     */
    public static FieldType toFieldType(Column col, List acceptableTypes) {
        FieldType ret = mapColumnType(col);
        if (!acceptableTypes.contains(ret)) {
            ret = FieldType.UNDEFINED;
        }
        return ret;
    }

    /**
     * TIMESTAMP maps to DATE, not TIMESTAMP. Any type not listed is logged as an error and treated
     * as STRING.
     */
    private static FieldType mapColumnType(Column col) {
        DataType targetType = col.getMappedType();
        switch(targetType) {
            case STRING:
                return FieldType.STRING;
            case BYTES:
                return FieldType.BINARY;
            case TIMESTAMP:
                return FieldType.DATE;
            case BOOL:
                return FieldType.BOOLEAN;
            case JSON:
                return FieldType.UNDEFINED;
            case DOUBLE:
                return FieldType.NUMBER;
            case INT32:
                return FieldType.NUMBER_INT;
            case INT64:
                return FieldType.NUMBER_LONG;
            default:
                Logger.error("Unhandled target type: " + targetType);
                return FieldType.STRING;
        }
    }

    /**
     * Joins two parts with a dot and drops a null side. ("db", "dbo") gives "db.dbo", (null,
     * "dbo") gives "dbo", and two nulls give null. Empty strings are kept, so ("", "dbo") gives
     * ".dbo".
     */
    public static String joinNames(String str1, String str2) {
        if (str1 != null || str2 != null) {
            if (str2 == null) {
                return str1;
            } else {
                return str1 == null ? str2 : str1 + "." + str2;
            }
        } else {
            return null;
        }
    }

    /**
     * Unlike joinNames, this always returns a string, which is empty when all three parts are
     * null.
     */
    private static String qualifiedName(String catalog, String schema, String table) {
        return (String)Lists.newArrayList(catalog, schema, table)
                .stream().filter(Objects::nonNull).collect(Collectors.joining("."));
    }

}
