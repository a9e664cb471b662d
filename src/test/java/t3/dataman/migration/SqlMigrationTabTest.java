package t3.dataman.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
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
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import db.sqlnosql.SqlFormat;
import db.sqlnosql.TableIdentifier;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.DialogSteps;
import t3.dataman.ui.ToolsWindow;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.mapping.ArrayField;
import t3.utils.mapping.MappingNode;
import t3.utils.mapping.ObjectNode;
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
 * editor in a tab of its own, where a cancelled change of an array's content leaves it as it was.
 */
class SqlMigrationTabTest {

    @Test
    void overviewListsUnitAndOpensItsEditor(@TempDir Path home) throws Exception {
        // Set before AppInfo and AppSettings are initialized on the next lines, so they work under
        // the temporary home.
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
            // A false assumption aborts the test as skipped rather than failed; the return only
            // satisfies definite assignment of db.
            assumeTrue(false, "PostgreSQL is not reachable: " + e.getMessage());
            return;
        }
        // st_orders is dropped first because its foreign key references st_people.
        for (String sql : Arrays.asList("DROP TABLE IF EXISTS st_orders", "DROP TABLE IF EXISTS st_people",
                "CREATE TABLE st_people (pid INT PRIMARY KEY, name VARCHAR(20))",
                "CREATE TABLE st_orders (oid INT PRIMARY KEY, pid INT REFERENCES st_people (pid), qty INT)")) {
            db.executeUpdate(() -> sql);
        }
        ImportUnit unit = new ImportUnit();
        // Builds the unit's mapping from st_people's metadata in the public schema, read through a
        // metadata cache on the same connection.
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

            // One row per unit, with columns for the source table, the target database and the
            // target collection.
            assertEquals(1, tab.unitsViewer.getTable().getItemCount());
            TableItem row = tab.unitsViewer.getTable().getItem(0);
            assertEquals(Arrays.asList("public.st_people", "crm", "people"), Arrays.asList(row.getText(0), row.getText(1), row.getText(2)));
            // The viewer is selected by the unit object itself, which openSelectedUnits then
            // opens.
            tab.unitsViewer.setSelection(new StructuredSelection(tab.job.getUnits().get(0)));
            tab.openSelectedUnits();
            CTabFolder units = (CTabFolder) Arrays.stream(tab.getChildren()).filter(c -> c instanceof CTabFolder).findFirst().get();
            // Opening the unit adds a second tab to the folder, and that tab is selected and holds
            // a MigrationEditor.
            assertEquals(2, units.getItemCount());
            assertEquals(MigrationEditor.class, units.getSelection().getControl().getClass());

            // An array of the related table, then "Array content: array of a related table..."
            // with a single column's value, cancelled when the column is to be chosen: the array
            // keeps its content.
            MigrationEditor editor = (MigrationEditor) units.getSelection().getControl();
            // Waits until the editor's view shows "(no documents)" for the empty target, so the
            // editor has finished loading before actions are driven.
            ToolsWindow.waitFor(display, 30, () -> ToolsWindow.children(editor.view).stream()
                    .anyMatch(c -> c instanceof Text && "(no documents)".equals(((Text) c).getText())));
            RelationshipActionHandler actions = new RelationshipActionHandler(editor);
            ObjectNode root = editor.getUnit().getImportConfiguration().getRootObject();
            DialogSteps steps = new DialogSteps(display);
            steps.on("Add one-to-many relationship", dialog -> DialogSteps.press(dialog, "OK"));
            // st_orders references st_people, so it is offered as the related table; the handler
            // registered above accepts the dialog with OK, adding an array named st_orders.
            actions.addOneToManyRelationship(root);
            ToolsWindow.waitFor(display, 30, () -> root.hasChild("st_orders"));
            ArrayField array = (ArrayField) root.getChildValue("st_orders");
            // Kept so that identity, not equality, can be checked after the cancelled change.
            MappingNode content = array.getContent();
            assertEquals(ObjectNode.class, content.getClass());
            // The second handler registered for this title picks the single-column choice before
            // pressing OK.
            steps.on("Add one-to-many relationship", dialog -> {
                DialogSteps.press(dialog, "The value of a single column");
                DialogSteps.press(dialog, "OK");
            });
            steps.on("Set array content", dialog -> DialogSteps.press(dialog, "Cancel"));
            actions.setArrayContent(array);
            // Waits until the registered steps are done, and only then stops them.
            ToolsWindow.waitFor(display, 30, steps::done);
            steps.stop();
            // The array must still hold the very same content object that it had before the
            // cancelled change.
            assertSame(content, array.getContent());
        } finally {
            // Runs even when an assertion fails, so the shell is disposed and the database
            // connection closed.
            shell.dispose();
            db.close();
        }
    }
}
