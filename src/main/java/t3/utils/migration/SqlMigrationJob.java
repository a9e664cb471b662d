/*
 * Models a whole SQL-to-MongoDB migration: a source and a target connection id plus an ordered
 * list of ImportUnits. validate gathers issues for the units passed in, while toMap and fromMap
 * save and restore the job with a version tag, and copy round-trips through them. runUnits checks
 * license features, looks up both connections and creates one parent task. For each unit it builds
 * a SchemaReader feeding a DocumentExporterToCollection, wraps them in a SqlExporter and submits
 * that to the scheduler as a child task, in list order.
 */
package t3.utils.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseResult;
import t3.dataman.ui.AppContext;
import t3.errors.InvalidFormatException;
import t3.sqlnosql.connection.SqlConnectionInfo;
import app.utils.AppInfo;
import app.utils.ErrorFormatter;
import app.utils.Feature;
import app.utils.ListUtils;
import t3.utils.analytics.Analytics;
import t3.utils.collectionexport.DocumentExporterToCollection;
import t3.utils.bson.export.task.SqlExporter;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.SqlConnectionSource;
import t3.utils.tasks.Task;

/**
 * Both serializable and directly runnable model of a SQL migration job.
 */
public class SqlMigrationJob {

    /**
     * Saved under version; fromMap rejects any other value with InvalidFormatException.
     */
    private static final int VERSION = 1;

    private UUID sourceConnectionId;
    private UUID targetConnectionId;
    /**
     * Order matters: runs and summaries follow it, and the move methods reorder it through
     * ListUtils.
     */
    private final List<ImportUnit> units = new ArrayList<>();

    public List<ImportUnit> getUnits() {
        // Read-only view; callers change units only through add, remove and the move methods.
        return Collections.unmodifiableList(units);
    }

    public List<ImportUnit> getIncludedUnits() {
        // Returns a new list in job order holding only the units whose includedInJob flag is set.
        return units.stream().filter(ImportUnit::isIncludedInJob).collect(Collectors.toList());
    }

    public void addUnit(ImportUnit unit) {
        units.add(unit);
    }

    public void removeUnit(ImportUnit unit) {
        units.remove(unit);
    }

    public void moveUnitsBefore(List<ImportUnit> toMove, ImportUnit beforeThis) {
        ListUtils.moveBefore(units, toMove, beforeThis);
    }

    public void moveUnitsAfter(List<ImportUnit> toMove, ImportUnit afterThis) {
        ListUtils.moveAfter(units, toMove, afterThis);
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    public void setTargetConnectionId(UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
    }

    /**
     * Takes the units to check as an argument rather than reading them from the job, and runs
     * every check, so several issues can be returned together.
     */
    public List<ValidationIssue> validate(List<ImportUnit> unitsToRun) {
        List<ValidationIssue> issues = new ArrayList<>();

        if (getSourceConnectionId() == null) {
            issues.add(new ValidationIssue("No source connection provided", "Please select a source SQL connection"));
        }
        if (getTargetConnectionId() == null) {
            issues.add(new ValidationIssue("No target connection provided", "Please select a target MongoDB server"));
        }

        if (unitsToRun.isEmpty()) {
            issues.add(new ValidationIssue("No import units", "There are no import units to be run"));
        }

        for (ImportUnit unit : unitsToRun) {
            issues.addAll(unit.validate());
        }

        // Counts distinct database and collection pairs; example: three units where two target
        // db1.c and one targets db1.d give 2, which differs from 3 and adds one conflict issue.
        long uniqueTargetsCount = unitsToRun.stream()
                .map(u -> new Pair<>(u.getTargetDatabase(), u.getTargetCollection()))
                .distinct()
                .count();
        if (Long.valueOf(uniqueTargetsCount).intValue() != unitsToRun.size()) {
            issues.add(new ValidationIssue("Conflicting target collections",
                    "Each import unit must have its own target collection; you cannot specify the same target " +
                            "collection in two or more import units"));
        }

        return issues;
    }

    public void run() throws Exception {
        runUnits(getIncludedUnits());
    }

    public void runUnits(List<ImportUnit> toRun) throws Exception {

        // A missing feature stops the run with only a log entry: no exception is thrown, no task
        // is created and no unit runs.
        if (!AppInfo.hasFeature(Feature.SQL_MIGRATION)) {
            Logger.error("SQL Migration is not available with the current license");
            return;
        }

        AppContext appContext = AppContext.getInstance();

        // The source id must name an entry in ConnectionRegistry that is a SqlConnectionInfo,
        // since its SQL format is read right away.
        SqlConnectionInfo src = (SqlConnectionInfo) ConnectionRegistry.getInstance().get(sourceConnectionId);

        if (src.getSqlFormat().isOracle() && !AppInfo.hasFeature(Feature.ORACLE_DB)) {
            Logger.error("Import from Oracle Database is not available with the current license");
            return;
        }
        if (src.getSqlFormat().isSybase() && !AppInfo.hasFeature(Feature.SYBASE_DB)) {
            Logger.error("Import from Sybase Database is not available with the current license");
            return;
        }

        Analytics.INSTANCE.logExecutedMigrationFromSql(src.getSqlFormat());

        Connection2 target = ConnectionManager2.getInstance().get(targetConnectionId);
        CollectionCopier copier = new CollectionCopier(ConnectionManager2.getInstance(), target);

        SqlConnectionSource connSource = new SqlConnectionSource(src);

        // Passed to the task factory and also called by onError; it ignores its string argument
        // and only stores the target connection id as the last target in settings.
        Function<String, Void> postExecution = err -> {
            appContext.getSettings().setLastTarget(target.getId());
            return null;
        };

        // Formats the error into a message and hands it to postExecution, so the last target is
        // recorded on failure too.
        Consumer<Throwable> onError = (error) -> postExecution.apply(ErrorFormatter.format("", error));

        Task task = appContext.getTaskFactory()
                .create(null, postExecution, onError, "SQL \u2192 MongoDB Migration",
                        6619136,
                        "Source SQL connection: " + src.describe(true),
                        "Target MongoDB connection: " + target.describe(true))
                .build();

        // Each unit becomes a child of this parent task and is handed to the scheduler in list
        // order; finish is called once the loop has handed over every unit.
        for (ImportUnit unit : toRun) {
            runUnit(task, unit, connSource, copier);
        }

        appContext.finish();
    }

    private void runUnit(Task parent, ImportUnit unit, SqlConnectionSource conn, CollectionCopier copier) {

        AppContext appContext = AppContext.getInstance();

        // -1 leaves the row count open; an unlicensed install caps each unit at 1000 rows, which
        // SqlRowIterator enforces because its check applies only when maxRows is above zero.
        int maxRows = -1;
        if (isUnlicensed()) {
            maxRows = 1000;
        }

        SchemaReader reader = new SchemaReader(
                conn,
                unit.getImportConfiguration(),
                unit.getRowToDocumentOptions(),
                maxRows, -1);

        // Writes the documents to the unit's target database and collection using the unit's
        // insertion mode.
        DocumentExporterToCollection exporter = new DocumentExporterToCollection(
                copier,
                unit.getTargetDatabase(),
                unit.getTargetCollection(),
                unit.getInsertionMode());
        SqlExporter exporterTask = new SqlExporter(reader, exporter);

        // The child task's title reads source → database.collection, for example orders →
        // shop.orders.
        Task task = appContext.getTaskFactory()
                .create(parent, null, null,
                        null,
                        String.format("%s \u2192 %s.%s",
                                unit.getImportConfiguration().getSource().getDisplayName(),
                                unit.getTargetDatabase(),
                                unit.getTargetCollection()),
                        131072);

        // The exporter runs under the scheduler held in settings and reports to the child task.
        appContext.getSettings().getScheduler().submit(exporterTask, task);
    }

    /**
     * Connection ids are stored as strings or null, and the units keep their order as a list of
     * unit maps.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("version", VERSION);
        result.put("sourceSqlConnectionId", uuidToString(sourceConnectionId));
        result.put("targetMongoConnectionId", uuidToString(targetConnectionId));
        result.put("units", units.stream().map(ImportUnit::toMap).collect(Collectors.toList()));
        return result;
    }

    public static SqlMigrationJob fromMap(Map<String, Object> root) {
        final int version = (Integer) root.get("version");
        if (version == VERSION) {
            final UUID srcId = parseUuid((String) root.get("sourceSqlConnectionId"));
            final UUID targetId = parseUuid((String) root.get("targetMongoConnectionId"));
            // Each unit map is rebuilt through ImportUnit.fromMap, so a single unit with an
            // unknown version fails the whole load.
            final List<ImportUnit> units = ((List<Map<String, Object>>) root.get("units"))
                    .stream()
                    .map(ImportUnit::fromMap)
                    .collect(Collectors.toList());
            final SqlMigrationJob job = new SqlMigrationJob();
            job.setSourceConnectionId(srcId);
            job.setTargetConnectionId(targetId);
            // Units are added directly to the field, since there is no bulk setter and getUnits is
            // read-only.
            job.units.addAll(units);
            return job;
        }
        throw new InvalidFormatException("MigrationFromSqlJob: invalid file version: " + version);
    }

    private static String uuidToString(UUID id) {
        return id == null ? null : id.toString();
    }

    private static UUID parseUuid(String id) {
        return id == null ? null : UUID.fromString(id);
    }

    /**
     * Only state written by toMap survives the copy, and every unit needs an import configuration
     * for toMap to succeed.
     */
    public SqlMigrationJob copy() {
        // a simple way of getting a copy
        return SqlMigrationJob.fromMap(this.toMap());
    }

    public String getSummary() {
        // Lists at most 10 units; with 12 units the text shows the first 10 lines and then "And
        // more (total 12 units)".
        int maxUnits = 10;

        SqlConnectionInfo src = (SqlConnectionInfo) ConnectionRegistry.getInstance().get(getSourceConnectionId());
        Connection2 target = ConnectionManager2.getInstance().get(getTargetConnectionId());

        // Shown when a connection id does not resolve, so the summary is still built.
        String sqlUnknown = "<Connection not found>";
        String mongoUnknown = "<Connection not found>";

        String summary = "Import from SQL" + "\n";
        summary += "\n";
        summary += "Source connection (SQL):" + "\n";
        summary += "	" + (src == null ? sqlUnknown : src.getName()) + "\n";
        summary += "\n";
        summary += "Target connection (MongoDB):" + "\n";
        summary += "	" + (target == null ? mongoUnknown : target.getDisplayName()) + "\n";
        summary += "\n";
        summary += "Import units:" + "\n";

        summary += units.stream()
                .limit(maxUnits)
                .map(u -> String.format("%s \u2192 %s.%s",
                        u.getImportConfiguration().getSource().getDisplayName(),
                        u.getTargetDatabase(),
                        u.getTargetCollection()))
                .map(s -> "	" + s)
                .collect(Collectors.joining("\n"));

        if (units.size() > maxUnits) {
            summary += "\nAnd more (total " + units.size() + " units)";
        }

        return summary;
    }

    /**
     * Licensed only when registered, activated and not expired; if any condition is missing this
     * returns true, which limits each unit to 1000 rows.
     */
    public static boolean isUnlicensed() {
        LicenseResult license = AppInfo.getLicense();
        boolean isLicensed = license.isRegistered() && license.isActivated() && !license.isExpired();
        return !isLicensed;
    }

}
