package t3.dataman.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import db.sqlnosql.SqlFormat;
import db.sqlnosql.TableIdentifier;
import t3.dataman.ui.AppContext;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.migration.ImportUnit;
import t3.utils.migration.MetadataCache;
import t3.utils.migration.SchemaDocumentMapper;
import t3.utils.migration.SqlMigrationJob;
import t3.utils.security.Secret;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.FolderComposite;

/**
 * The SQL to MongoDB migration tab of a saved task with its open PostgreSQL connection (skipped
 * when the server is not reachable): the overview lists the unit, and opening it shows its mapping
 * editor in a tab of its own.
 */
class SqlMigrationTabTest {

    @Test
    void overviewListsUnitAndOpensItsEditor(@TempDir Path home) throws Exception {
        System.setProperty("user.home", home.toString());
        AppInfo.initialize();
        AppSettings.load();
        SqlConnectionInfo info = new SqlConnectionInfo();
        info.setSqlFormat(SqlFormat.POSTGRE);
        info.attachNode(new ConnectionHandle("127.0.0.1", 5432));
        info.setUserName("sqltest");
        info.setPassword(new Secret("sqltest"));
        info.setDatabase("sqltest");
        JdbcDatabase db;
        try {
            db = info.buildConnection();
        } catch (Exception e) {
            assumeTrue(false, "PostgreSQL is not reachable: " + e.getMessage());
            return;
        }
        for (String sql : Arrays.asList("DROP TABLE IF EXISTS st_people",
                "CREATE TABLE st_people (pid INT PRIMARY KEY, name VARCHAR(20))")) {
            db.executeUpdate(() -> sql);
        }
        ImportUnit unit = new ImportUnit();
        unit.setImportConfiguration(new SchemaDocumentMapper(new MetadataCache(db)).buildTable(new TableIdentifier(null, "public", "st_people")));
        unit.setTargetDatabase("crm");
        unit.setTargetCollection("people");
        SqlMigrationJob job = new SqlMigrationJob();
        job.addUnit(unit);

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        AppContext.create(shell);
        try {
            shell.setLayout(new FillLayout());
            FolderComposite folders = new FolderComposite(shell, null) {
            };
            ClosableTabItem item = folders.createTabItem(folders.getTabFolder(), SWT.NONE, true);
            SqlMigrationTab tab = SqlMigrationTab.createFromJob(folders.getTabFolder(), item, job, "People", db);
            item.setControl(tab);
            shell.setSize(900, 600);
            shell.open();

            assertEquals(1, tab.unitsViewer.getTable().getItemCount());
            TableItem row = tab.unitsViewer.getTable().getItem(0);
            assertEquals(Arrays.asList("public.st_people", "crm", "people"), Arrays.asList(row.getText(0), row.getText(1), row.getText(2)));
            tab.unitsViewer.setSelection(new StructuredSelection(tab.job.getUnits().get(0)));
            tab.openSelectedUnits();
            CTabFolder units = (CTabFolder) Arrays.stream(tab.getChildren()).filter(c -> c instanceof CTabFolder).findFirst().get();
            assertEquals(2, units.getItemCount());
            assertEquals(MigrationEditor.class, units.getSelection().getControl().getClass());
        } finally {
            shell.dispose();
            db.close();
        }
    }
}
