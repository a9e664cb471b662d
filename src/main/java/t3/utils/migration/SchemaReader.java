/*
 * Turns rows of a mapping request's root table into nested documents by querying a JDBC database
 * table by table. execute obtains the connection, collects the columns each table needs from join
 * conditions and column mappings, and runs the root select; getRows then wraps this reader in a
 * SqlRowIterator. buildGroup, readNode and applyRow build a row's document, issuing one
 * parameterized child query per array or one-to-one link, keyed by the parent record's join
 * values. Parameter types come from cached table metadata. execute or open must run before rows
 * are read; close releases the result set and detaches provider connections.
 */
package t3.utils.migration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import db.sqlnosql.ExportContext;
import db.sqlnosql.ParameterizedQuery;
import db.sqlnosql.RowMapper;
import db.sqlnosql.SqlUtils;
import db.sqlnosql.TableIdentifier;
import t3.sqlnosql.schema.ColumnSpec;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.data.Column;
import t3.sqlnosql.data.ColumnValue;
import t3.sqlnosql.data.Record;
import t3.sqlnosql.data.Table2;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.sqlnosql.jdbc.ResultRowIterator;
import t3.sqlnosql.statement.StatementBuilder;
import t3.sqlnosql.tosql.SqlParameter;
import t3.sqlnosql.tosql.SqlType;
import app.utils.Consumers;
import t3.utils.tools.dump.ExporterException;
import t3.utils.data.reader.cursor.ResultCursor;
import t3.utils.data.reader.cursor.ResultRows;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionProvider;
import t3.utils.document.ArrayField;
import t3.utils.document.ArrayField2;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldRegistry;
import t3.utils.export.errors.ConversionException;
import t3.utils.export.errors.MappingException;
import t3.utils.mapping.MappingNode;
import t3.utils.mapping.ObjectNode;
import t3.utils.mapping.RelationLine;
import t3.utils.mapping.RelationLink;

public class SchemaReader implements ResultCursor {
    /**
     * Serves as the default offset and limit in the shorter constructors and as the query limit
     * whenever no row cap applies.
     */
    public static final int NO_LIMIT = -1;
    private final ConnectionProvider connectionProvider;
    /**
     * Stays null until execute when the reader was built from a provider; otherwise it is set in
     * the constructor.
     */
    private JdbcDatabase connection;
    private final ExportContext options;
    private final JobSource request;
    /**
     * Holds the offset constructor argument.
     */
    final int maxRows;
    /**
     * Caps rows per array child query in readNode; zero or a negative value means no cap.
     */
    private final int rowLimit;
    /**
     * Root result set opened by execute and closed by close.
     */
    ResultRowIterator resultSet;
    /**
     * Maps a table name to the columns to select from it; built by execute and read by columnsFor,
     * so it is null before execute runs.
     */
    private Map<String, Set<String>> columnMap;
    /**
     * Table structures read by bindParams, once per table for the lifetime of this reader.
     */
    private Map<TableIdentifier, Table2> metadataCache;

    public SchemaReader(ConnectionProvider connectionProvider, JobSource request, ExportContext options) {
        this(connectionProvider, request, options, NO_LIMIT, NO_LIMIT);
    }

    public SchemaReader(ConnectionProvider connectionProvider, JobSource request, ExportContext options, int offset, int limit) {
        this(connectionProvider, null, request, options, offset, limit);
    }

    public SchemaReader(JdbcDatabase connection, JobSource request, ExportContext options) {
        this(connection, request, options, NO_LIMIT, NO_LIMIT);
    }

    public SchemaReader(JdbcDatabase connection, JobSource request, ExportContext options, int offset, int limit) {
        this(null, connection, request, options, offset, limit);
    }

    private SchemaReader(ConnectionProvider connectionProvider, JdbcDatabase connection, JobSource request, ExportContext options, int offset, int limit) {
        this.metadataCache = new HashMap<>();
        // Exactly one must be given: with both null, false XOR false is false and Validate throws
        // IllegalArgumentException; with both set, true XOR true fails the same way.
        Validate.isTrue(connectionProvider != null ^ connection != null, "Exactly one of the parameters 'sqlConnectionProvider' and 'sqlConnection' must be non-null (the other must be null)", new Object[0]);
        this.connectionProvider = connectionProvider;
        this.connection = connection;
        this.request = request;
        this.options = options;
        this.maxRows = offset;
        this.rowLimit = limit;
        // Registers the field spec of every object node in the request.
        FieldRegistry builder = new FieldRegistry(options);
        List<ObjectNode> builders = Consumers.ofType(request.getNodes(), ObjectNode.class);

        for (ObjectNode provider : builders) {
            builder.register(provider.getFieldSpec());
        }

    }

    @Override
    public void open() {
        // Runs execute and logs its status messages at info level.
        execute(status -> Logger.info(status));
    }

    public void execute(Consumer<String> statusReporter) {
        // A provider connection is acquired only here; both acquisition failures are rethrown as
        // ExporterException.
        if (this.connectionProvider != null) {
            try {
                this.connection = this.connectionProvider.getConnection();
            } catch (InterruptedException e) {
                throw new ExporterException(e);
            } catch (ConnectionException e) {
                throw new ExporterException(e);
            }
        }

        // The column map must exist before columnsFor is used, both for the root select below and
        // for every later child query.
        this.columnMap = this.buildColumnMap();
        Dataset dataset = this.request.getRootNode().getLink().getDataset();
        StatementBuilder sqlBuilder = this.connection.createStatementBuilder();
        sqlBuilder.setNamespace(dataset.getCatalog(), dataset.getSchema());
        statusReporter.accept("Performing SQL query...");
        // The root select has no key columns and no row limit, and lists only the columns that
        // joins or mappings name for the root dataset.
        ParameterizedQuery q = sqlBuilder.buildSelect(dataset.getTableName(), Collections.emptyList(), new ArrayList(this.columnsFor(dataset.getName())), NO_LIMIT);
        // No parameters are bound because the root select has no key columns.
        this.resultSet = this.connection.query(q, Collections.emptyList());
    }

    /**
     * Example: a join from "customers" to "orders" with parent column "id" and child column
     * "order_id" yields {"customers": {"id"}, "orders": {"order_id"}}; the sets drop repeated
     * columns.
     */
    private Map<String, Set<String>> buildColumnMap() {
        Map<String, Set<String>> columnMap = new HashMap<>();
        List<MappingNode> builders = this.request.getNodes();

        for (MappingNode provider : builders) {
            if (provider instanceof RelationLine) {
                RelationLink qs = ((RelationLine) provider).getLink();
                // A link without joins adds nothing from its own joins, but its direct sub-links
                // below are still scanned.
                if (qs.getJoins() != null) {
                    String fromTable = qs.getSourceTable();
                    String toTable = qs.getDataset().getName();

                    for (JoinCondition join : qs.getJoins()) {
                        columnMap.computeIfAbsent(fromTable, (k) -> {
                            return new HashSet();
                        }).add(join.getParentColumn());
                        columnMap.computeIfAbsent(toTable, (k) -> {
                            return new HashSet();
                        }).add(join.getChildColumn());
                    }
                }

                // Only the direct sub-links of this line's link are scanned here.
                for (RelationLink label : qs.getLinks()) {
                    String fromTable = label.getSourceTable();
                    String toTable = label.getDataset().getName();

                    for (JoinCondition join : label.getJoins()) {
                        columnMap.computeIfAbsent(fromTable, (k) -> {
                            return new HashSet();
                        }).add(join.getParentColumn());
                        columnMap.computeIfAbsent(toTable, (k) -> {
                            return new HashSet();
                        }).add(join.getChildColumn());
                    }
                }
            } else if (provider instanceof t3.utils.mapping.ColumnValue) {
                // A column mapping adds its own column to its table's set, so selects return
                // mapped values as well as join keys.
                FieldKey columnQuery = ((t3.utils.mapping.ColumnValue) provider).getColumnQuery();
                String fromTable = columnQuery.getTable();
                columnMap.computeIfAbsent(fromTable, (k) -> {
                    return new HashSet();
                }).add(columnQuery.getColumn());
            }
        }

        return columnMap;
    }

    private Set<String> columnsFor(String tableName) {
        // A table absent from the map yields an empty set, which readNode treats as nothing to
        // query.
        return (Set) this.columnMap.getOrDefault(tableName, Collections.emptySet());
    }

    @Override
    public void close() {
        // Null if execute never ran or failed before the root query.
        if (this.resultSet != null) {
            this.resultSet.close();
        }

        // Only provider connections are detached; a connection passed to the constructor stays
        // with its caller.
        if (this.connectionProvider != null && this.connection != null) {
            this.connectionProvider.detach();
        }

    }

    public long size() {
        return -2L;
    }

    public String getDisplayString() {
        // Formats as "<dataset display name> @ <connection description>", taking the description
        // from the provider when one is set.
        return String.format("%s @ %s", this.request.getRootNode().getLink().getDataset().getDisplayName(), this.getDialect().describe(true));
    }

    /**
     * Returns the connection info from the provider if one is set, else from
     * the connection.
     */
    private SqlConnectionInfo getDialect() {
        if (this.connectionProvider != null) {
            return this.connectionProvider.getConnectionInfo();
        }
        return this.connection.getConnectionInfo();
    }

    @Override
    public ResultRows getRows() {
        // Uses the request's root line and root object together with the root line's dataset.
        RelationLine listener = this.request.getRootNode();
        ObjectNode dtoBuilder = this.request.getRootObject();
        Dataset dataset = listener.getLink().getDataset();
        return new SqlRowIterator(this, dataset, listener, dtoBuilder);
    }

    /**
     * Adds, for each one-to-one link of the query, the first matching row of the link's dataset to
     * the data under that dataset's name.
     */
    FieldMap applyRow(FieldMap data, RelationLink query) {
        for (RelationLink countLabelProvider : query.getOneToOneLinks()) {
            String table = countLabelProvider.getSourceTable();
            Dataset dataset = countLabelProvider.getDataset();
            // Links whose source table has no record in the data yet are skipped.
            if (data.hasField(table)) {
                Record record = data.getField(table);
                // A limit of 1 means at most the first matching row is used; no match leaves the
                // data unchanged.
                ResultRowIterator rows = openStatement(dataset, record, countLabelProvider.getJoins(), new ArrayList<>(columnsFor(dataset.getName())), 1);
                Throwable primaryError = null;

                try {
                    if (rows.hasNext()) {
                        Record newRecord = rows.nextRow();
                        // Because data is reassigned, a later link in this list whose source table
                        // is this dataset can find the new record in the same pass.
                        data = data.with(dataset.getName(), newRecord);
                    }
                } catch (Throwable error) {
                    // The error is remembered so that a failure while closing is attached as
                    // suppressed instead of hiding the original exception.
                    primaryError = error;
                    throw error;
                } finally {
                    if (rows != null) {
                        if (primaryError != null) {
                            try {
                                rows.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            rows.close();
                        }
                    }

                }
            }
        }

        return data;
    }

    /**
     * Each array mapping becomes an array field named by its key.
     */
    private ArrayField2 buildDocument(FieldMap data, List<Pair<String, t3.utils.mapping.ArrayField>> objectPairs) throws MappingException, ConversionException {
        // The container's name is never read: mergeObjects picks fields by their own names.
        ArrayField2 node = new ArrayField2("placeholder");

        for (Pair<String, t3.utils.mapping.ArrayField> entry : objectPairs) {
            String key = entry.getKey();
            List<DocumentField> elements = this.readNode(entry.getValue(), data);
            // Each array is named by its mapping key and holds one element per child row, in query
            // order.
            ArrayField child = new ArrayField(key);
            for (DocumentField element : elements) {
                child.addElement(element);
            }
            node.addField(child);
        }

        return node;
    }

    private List<DocumentField> readNode(t3.utils.mapping.ArrayField node, FieldMap data) throws MappingException, ConversionException {
        RelationLink query = node.getLink();
        Dataset dataset = query.getDataset();
        String table = query.getSourceTable();
        Set<String> columns = this.columnsFor(dataset.getName());
        // A dataset with no needed columns is not queried at all.
        if (columns.isEmpty()) {
            return Collections.emptyList();
        } else {
            Record record = (Record) data.getField(table);
            // No parent record, for example when a one-to-one lookup found no row, means no child
            // rows.
            if (record == null) {
                return Collections.emptyList();
            } else {
                List<JoinCondition> joins = query.getJoins();
                // Example: a limit of 5 gives at most 5 rows per array query; a limit of 0 or -1
                // gives NO_LIMIT.
                int resultLimit = this.rowLimit > 0 ? this.rowLimit : NO_LIMIT;
                ResultRowIterator rows = openStatement(dataset, record, joins, new ArrayList<>(columns), resultLimit);
                Throwable primaryError = null;

                try {
                    List<DocumentField> elements = new ArrayList<>();

                    while (rows.hasNext()) {
                        Record row = rows.nextRow();
                        // Each child row is stored under its dataset name, then the query's
                        // one-to-one links are resolved for that row before the element is built.
                        FieldMap newData = this.applyRow(data.with(dataset.getName(), row), query);
                        MappingNode dtoProvider = node.getContent();
                        if (dtoProvider instanceof ObjectNode) {
                            // An object mapping produces one object per child row.
                            elements.add(this.buildGroup(newData, ((ObjectNode)dtoProvider).getFields()));
                        } else if (dtoProvider instanceof t3.utils.mapping.ColumnValue) {
                            // A column mapping is built as a one-field group, and that single
                            // field becomes the element.
                            // With the source table missing, the group is empty and no element
                            // is added.
                            ArrayField2 group = this.buildGroup(newData, Collections.singletonList(new Pair("placeholder", dtoProvider)));
                            if (!group.getFields().isEmpty()) {
                                DocumentField element = group.getFields().get(0);
                                elements.add(element);
                            }
                        } else if (dtoProvider instanceof t3.utils.mapping.ArrayField) {
                            // The nested array is added as an element, so its placeholder name is
                            // not used for lookup.
                            ArrayField nestedArray = new ArrayField("placeholder");
                            // A nested array yields an array per child row, read recursively
                            // from the extended data.
                            for (DocumentField element : this.readNode((t3.utils.mapping.ArrayField)dtoProvider, newData)) {
                                nestedArray.addElement(element);
                            }
                            elements.add(nestedArray);
                        } else if (dtoProvider != null) {
                            Logger.error("Unexpected Node type: " + dtoProvider.getClass().getCanonicalName());
                        }
                    }

                    return elements;
                } catch (Throwable error) {
                    primaryError = error;
                    throw error;
                } finally {
                    if (rows != null) {
                        if (primaryError != null) {
                            try {
                                rows.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            rows.close();
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds one object from the given field mappings, with its fields in the
     * order of the mapping keys.
     */
    ArrayField2 buildGroup(FieldMap data, List<Pair<String, MappingNode>> alloc) throws MappingException, ConversionException {
        // Grouping column mappings by table lets each table's record be converted in one RowMapper
        // call.
        Map<String, List<Pair<String, t3.utils.mapping.ColumnValue>>> byTable = columnPairs(alloc).stream().collect(Collectors.groupingBy(e -> {
            return ((t3.utils.mapping.ColumnValue)e.getValue()).getColumnQuery().getTable();
        }));
        List<ArrayField2> dtos = new ArrayList<>();
        for (String table : byTable.keySet()) {
            Record record = data.getField(table);
            // A table with no record in the data contributes none of its fields to the object.
            if (record == null) {
                continue;
            }
            // Converts the table's record with the connection's converter into a document holding
            // the columns mapped for that table.
            Document2 doc = new RowMapper(this.connection.getConverter()).toDocument(record, this.options, toForeignNodes(byTable.get(table)));
            dtos.add(doc);
        }

        for (Pair<String, ObjectNode> pair : groupPairs(alloc)) {
            String key = pair.getKey();
            // Nested objects are built recursively from the same data, renamed to their mapping
            // key, and wrapped in a container so mergeObjects can find them by that name.
            ArrayField2 nested = this.buildGroup(data, pair.getValue().getFields());
            nested.setName(key);
            final ArrayField2 rootDto = new ArrayField2("placeholder");
            rootDto.addField(nested);
            dtos.add(rootDto);
        }

        List<Pair<String, t3.utils.mapping.ArrayField>> objectPairs = objectPairs(alloc);
        // All array mappings are built together into one container.
        ArrayField2 groupDto = this.buildDocument(data, objectPairs);
        dtos.add(groupDto);
        final List<String> keys = alloc.stream().map(Pair::getKey).collect(Collectors.toList());
        // The pieces arrive as column documents, then nested objects, then arrays; mergeObjects
        // reorders them.
        return mergeObjects(dtos, keys);
    }

    private ResultRowIterator openStatement(Dataset dataset, Record record, List<JoinCondition> joins, List<String> columns, int limit) {
        StatementBuilder sqlBuilder = this.connection.createStatementBuilder();
        sqlBuilder.setNamespace(dataset.getCatalog(), dataset.getSchema());
        // The join child columns become the key columns of the select.
        List<String> columnNames = (List)joins.stream().map(JoinCondition::getChildColumn).collect(Collectors.toList());
        ParameterizedQuery q = sqlBuilder.buildSelect(dataset.getTableName(), columnNames, columns, limit);
        // For each join, the parent record's cell for the parent column supplies the value, in the
        // same order as the child columns.
        List<ColumnValue> cells = (List)joins.stream().map((join) -> {
            return record.getCell(join.getParentColumn());
        }).collect(Collectors.toList());
        List<SqlParameter> values = this.bindParams(dataset.getTableIdentifier(), columnNames, cells);
        return this.connection.query(q, values);
    }

    private List<SqlParameter> bindParams(TableIdentifier tableNamespace, List<String> columns, List<ColumnValue> cells) {
        // Table structure is read on first use for a table and reused for all later queries on it.
        if (!this.metadataCache.containsKey(tableNamespace)) {
            Table2 table = SqlUtils.findTable(this.connection, tableNamespace).readTable();
            this.metadataCache.put(tableNamespace, table);
        }

        Table2 table = this.metadataCache.get(tableNamespace);
        ArrayList<SqlParameter> paramsList = new ArrayList();

        for(int i = 0; i < columns.size(); ++i) {
            String columnName = (String)columns.get(i);
            Object value = ((ColumnValue)cells.get(i)).getValue();
            // A child column not found in the table makes Optional.get throw
            // NoSuchElementException.
            Column column = (Column) table.findColumn(columnName).get();
            // The column's mapped type is converted to the SQL type used to bind the value.
            SqlType type = (SqlType)column.getMappedType().visit(new SqlColumnTypeMapper(this));
            paramsList.add(new SqlParameter(type, value));
        }

        return paramsList;
    }

    private static List<ColumnSpec> toForeignNodes(List<Pair<String, t3.utils.mapping.ColumnValue>> mappings) {
        return (List)mappings.stream().map((e) -> {
            // Wraps each column mapping together with its key pair.
            return new MappedField(e.getValue(), e);
        }).collect(Collectors.toList());
    }

    private static List<Pair<String, t3.utils.mapping.ColumnValue>> columnPairs(List<Pair<String, MappingNode>> alloc) {
        return filterPairs(alloc, t3.utils.mapping.ColumnValue.class);
    }

    private static List<Pair<String, t3.utils.mapping.ArrayField>> objectPairs(List<Pair<String, MappingNode>> alloc) {
        return filterPairs(alloc, t3.utils.mapping.ArrayField.class);
    }

    private static List<Pair<String, ObjectNode>> groupPairs(List<Pair<String, MappingNode>> alloc) {
        return filterPairs(alloc, ObjectNode.class);
    }

    /**
     * Keeps only pairs whose node is an instance of clazz, in their original order.
     */
    private static <T> List<Pair<String, T>> filterPairs(List<Pair<String, MappingNode>> alloc, Class<T> clazz) {
        return (List)alloc.stream().filter((e) -> {
            return clazz.isInstance(e.getValue());
        }).map((e) -> {
            return new Pair(e.getKey(), clazz.cast(e.getValue()));
        }).collect(Collectors.toList());
    }

    /**
     * Example: objects holding fields {b} and {a, c} with keys [a, b, x] give fields a then b; x
     * is skipped and c is dropped because it is not a key.
     */
    private static ArrayField2 mergeObjects(Collection<ArrayField2> rows, List<String> keys) {
        Map<String, ArrayField2> rowMap = new HashMap<>();

        for (ArrayField2 row : rows) {
            for (DocumentField field : row.getFields()) {
                // Two pieces producing the same field name are rejected with
                // IllegalArgumentException.
                if (rowMap.containsKey(field.getName())) {
                    throw new IllegalArgumentException("More than one object has a field with key \"" + field.getName() + "\"");
                }

                rowMap.put(field.getName(), row);
            }
        }

        ArrayField2 dto = new ArrayField2("placeholder");

        for (String key : keys) {
            if (rowMap.containsKey(key)) {
                dto.addField(rowMap.get(key).getField(key));
            }
        }

        return dto;
    }
}
