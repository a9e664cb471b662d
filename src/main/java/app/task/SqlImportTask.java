/*
 * Runs one SQL import unit as a task. The unit's target connection is checked through the base
 * class, and connectionsExist also looks up the source connection in the registry. Both license
 * checks first require the Oracle or Sybase feature when the unit uses that database, then apply
 * the tool type's own license rule. enqueue opens the import tab only after the run check passes.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.tasks.ui.ToolType;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.TabManager;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.units2.SqlImportUnit;

public class SqlImportTask extends Task {
    private static final int VERSION = 1;

    private final SqlImportUnit sqlUnit;


    public SqlImportTask(String name, SqlImportUnit job) {
        super(name, ToolType.SQL_IMPORT);
        this.sqlUnit = job;
    }

    private SqlImportTask(UUID id, String name, SqlImportUnit job) {
        super(id, name, ToolType.SQL_IMPORT);
        this.sqlUnit = job;
    }

    public SqlImportUnit copySqlUnit() {
        // Returns a copy of the unit cast back to SqlImportUnit; the task's own unit stays as is.
        return (SqlImportUnit)sqlUnit.copy();
    }

    @Override public boolean connectionsExist() {
        return super.connectionsExist() && ConnectionRegistry.getInstance().findConnection(sqlUnit.getSourceConnectionId()) != null;
    }


    @Override protected List getConnectionIds() {
        return ImmutableList.of(sqlUnit.getTargetConnectionId());
    }

    @Override public boolean isLicensedToRun() {
        // This check passes the application shell along with the feature, while the trial variant
        // below queries features without one.
        if (sqlUnit.usesOracle() && !AppInfo.checkFeature(AppContext.getInstance().getShell(), Feature.ORACLE_DB)) return false;
        if (sqlUnit.usesSybase() && !AppInfo.checkFeature(AppContext.getInstance().getShell(), Feature.SYBASE_DB)) return false;

        return getType2().canBeUsedWithCurrentLicense(false);
    }


    @Override public boolean isLicensedForTrial() {
        if (sqlUnit.usesOracle() && !AppInfo.hasFeature(Feature.ORACLE_DB)) return false;
        if (sqlUnit.usesSybase() && !AppInfo.hasFeature(Feature.SYBASE_DB)) return false;

        // Same database gates as isLicensedToRun, but the type check is made with the flag set to
        // true.
        return getType2().canBeUsedWithCurrentLicense(true);
    }


    @Override public void enqueue() {
        if (isLicensedToRun()) {
            TabManager.getInstance().openSqlImportTab(this);
        }
    }


    @Override public void run(LocalDateTime now) {
        if (!canRunNow()) return;

        try {
            // Exceptions from the unit are logged here instead of reaching the caller.
            sqlUnit.execute();
        } catch (Exception ex) {
            Logger.error(ex, "Error when executing SQL import unit");
        }
    }


    @Override protected Map toMap() {
        Map m = super.toMap();

        m.put("version", VERSION);
        m.put("sqlImportUnit", sqlUnit.toMap());
        return m;
    }


    protected static SqlImportTask deserialize(UUID id, String name, Map m) {
        try {
            // A missing or non-integer version is caught below and gives null, as does a version
            // other than the current one.
            int version = (int)m.get("version");

            if (version != VERSION) return null;

            SqlImportUnit x = SqlImportUnit.fromMap((Map)m.get("sqlImportUnit"));

            return new SqlImportTask(id, name, x);
        } catch (Exception ex) {
            Logger.error(ex, "Error when deserializing SQL import task");
            return null;
        }
    }

    public SqlImportTask copyTask() {
        return (SqlImportTask)super.copy();
    }

    @Override public String getSummary() {
        return sqlUnit.getSummary();
    }

    @Override public Task copy() {
        return copyTask();
    }

}
