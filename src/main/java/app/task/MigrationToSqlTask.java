/*
 * Runs an SQL export unit as a task. The unit's source connection is the one the base class
 * checks, and connectionsExist adds a check on the target. enqueue opens the SQL export tab only
 * when licensed, and prepareUi shows a row-limit dialog for unlicensed use. The unit is stored
 * under "migrationToSqlJob" beside a version number and is read back by deserialize.
 */
package app.task;


import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.tasks.ui.ToolType;
import t3.dataman.sqlexport.ui.ExportEditor;
import t3.dataman.ui.TabManager;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.sqlexport.SqlExportUnit;

public class MigrationToSqlTask extends Task {
    private static final int VERSION = 1;

    private final SqlExportUnit migration;

    public MigrationToSqlTask(String name, SqlExportUnit job) {
        super(name, ToolType.MIGRATION_TO_SQL);
        this.migration = job;
    }

    private MigrationToSqlTask(UUID id, String name, SqlExportUnit job) {
        super(id, name, ToolType.MIGRATION_TO_SQL);
        this.migration = job;
    }

    public SqlExportUnit copyMigrationUnit() {
        // Returns a copy of the unit; the task keeps its own instance.
        return migration.copy();
    }


    // The MongoDB source is checked by the superclass; the SQL target only has to exist if the
    // job writes to a server
    @Override public boolean connectionsExist() {
        return super.connectionsExist()
            && (!migration.usesSqlConnection()
            || ConnectionRegistry.getInstance().findById(migration.getTargetConnectionId()) != null);
    }


    @Override protected List getConnectionIds() {
        // Only the source is listed here, so the base check covers just the source, and the target
        // is handled in connectionsExist.
        return Collections.singletonList(migration.getSourceConnectionId());
    }


    @Override public void enqueue() {
        if (isLicensedToRun()) {
            TabManager.getInstance().openSqlExportTab(this);
        }
    }


    @Override public void prepareUi(Shell parent) {
        if (SqlExportUnit.isUnlicensed()) {
            ExportEditor.showRowLimitDialog(parent);
        }
    }


    @Override public void run(LocalDateTime now) {
        // Returns without doing anything when the license or a connection is missing; exceptions
        // from the unit are logged, not thrown.
        if (!canRunNow()) return;

        try {
            migration.run();
        } catch (Exception ex) {
            Logger.error(ex, "Error when executing migration from SQL");
        }
    }


    @Override protected Map toMap() {
        Map m = super.toMap();

        m.put("version", VERSION);
        m.put("migrationToSqlJob", migration.toMap());
        return m;
    }


    protected static MigrationToSqlTask deserialize(UUID id, String name, Map m) {
        try {
            // A missing or non-integer version fails the cast inside the try and is logged, giving
            // null; a different version gives null without a log entry.
            int version = (int)m.get("version");

            if (version != VERSION) return null;


            SqlExportUnit x = SqlExportUnit.fromMap((Map)m.get("migrationToSqlJob"));

            return new MigrationToSqlTask(id, name, x);
        } catch (Exception ex) {
            Logger.error(ex, "Error when deserializing \"Migration To SQL\" task");
            return null;
        }
    }

    public MigrationToSqlTask copyMigrationTask() {
        return (MigrationToSqlTask)super.copy();
    }

    @Override public String getSummary() {
        return migration.getSummary();
    }

    @Override public Task copy() {
        return copyMigrationTask();
    }

}
