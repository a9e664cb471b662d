package t3.dataman.sqlexport.ui;

import java.util.Map;

import app.utils.Feature;
import t3.utils.sqlexport.SqlExportUnit;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabFolder2;

/**
 * The saved state of a MongoDB to SQL migration tab: its job and task name; restoring it opens
 * the tab again without an SQL connection.
 */
public class MainTabState extends State {

    public MainTabState() {
        super();
    }

    public MainTabState(Map m) {
        super(m);
    }

    MainTabState(ExportMainTab tab) {
        super();
        set("job", tab.editor.job.toMap());
        if (tab.editor.getTaskName() != null) {
            set("taskName", tab.editor.getTaskName());
        }
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "MigrationToSqlTab";
    }

    @Override
    public Feature getBackup() {
        return Feature.SQL_MIGRATION;
    }

    @Override
    public Stateful createStorage(Parameters parameters) {
        return ExportEditor.create((TabFolder2) parameters.get("parent"), (ClosableTabItem) parameters.get("tabItem"),
                SqlExportUnit.fromMap((Map<String, Object>) get("job")), (String) get("taskName"), null);
    }
}
