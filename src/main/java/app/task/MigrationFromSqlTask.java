/*
 * Runs a single SQL migration job as a task. The job's target connection goes through the base
 * class check, and connectionsExist adds a lookup of the source in the connection registry; both
 * must exist before run executes the job. enqueue opens the migration tab only when licensed, and
 * the job is stored under "migrationFromSqlJob" next to a version number.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.tasks.ui.ToolType;
import t3.dataman.migration.SqlMigrationTab;
import t3.dataman.ui.TabManager;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.migration.SqlMigrationJob;

public class MigrationFromSqlTask extends Task {
    private static final int VERSION = 1;

    private final SqlMigrationJob migration;

    public MigrationFromSqlTask(String name, SqlMigrationJob job) {
        super(name, ToolType.MIGRATION_FROM_SQL);
        this.migration = job;
    }

    private MigrationFromSqlTask(UUID id, String name, SqlMigrationJob job) {
        super(id, name, ToolType.MIGRATION_FROM_SQL);
        this.migration = job;
    }

    public SqlMigrationJob copyMigrationUnit() {
        // Returns a copy of the job, leaving the task's own job untouched.
        return migration.copy();
    }

    @Override public boolean connectionsExist() {
        return super.connectionsExist() && ConnectionRegistry.getInstance().findConnection(migration.getSourceConnectionId()) != null;
    }


    @Override protected List getConnectionIds() {
        return ImmutableList.of(migration.getTargetConnectionId());
    }

    @Override public void enqueue() {
        if (isLicensedToRun()) {
            TabManager.getInstance().openSqlMigrationTab(this);
        }
    }

    @Override public void prepareUi(Shell parent) {
        if (SqlMigrationJob.isUnlicensed()) {
            // Shows the row-limit dialog when the migration job class reports that it is
            // unlicensed.
            SqlMigrationTab.showRowLimitDialog(parent);
        }
    }


    @Override public void run(LocalDateTime now) {
        if (!canRunNow()) return;

        try {
            // Exceptions from the job are logged here rather than passed to the caller.
            migration.run();
        } catch (Exception ex) {
            Logger.error(ex, "Error when executing migration from SQL");
        }
    }


    @Override protected Map toMap() {
        Map m = super.toMap();

        m.put("version", VERSION);
        m.put("migrationFromSqlJob", migration.toMap());
        return m;
    }


    protected static MigrationFromSqlTask deserialize(UUID id, String name, Map m) {
        try {
            // The cast sits inside the try, so a missing or non-integer version is logged and
            // gives null; a version other than the current one also gives null, without a log
            // entry.
            int version = (int)m.get("version");

            if (version != VERSION) return null;

            SqlMigrationJob x = SqlMigrationJob.fromMap((Map)m.get("migrationFromSqlJob"));

            return new MigrationFromSqlTask(id, name, x);
        } catch (Exception ex) {
            Logger.error(ex, "Error when deserializing \"Migration From SQL\" task");
            return null;
        }
    }

    public MigrationFromSqlTask copyMigrationTask() {
        return (MigrationFromSqlTask)super.copy();
    }

    @Override public String getSummary() {
        return migration.getSummary();
    }

    /**
     * Goes through copyMigrationTask to Task.copy, which round-trips through toMap and assigns a
     * new id.
     */
    @Override public Task copy() {
        return copyMigrationTask();
    }

}
