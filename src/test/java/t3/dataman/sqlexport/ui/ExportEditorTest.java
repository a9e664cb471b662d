/*
 * Sets up the application on a fresh home folder, starting the trial when it is an evaluation
 * without a licence. It then serves an in-memory MongoServer on a free port, saves a connection to
 * it and inserts two documents. An SqlExportUnit writing PostgreSQL SQL to a directory gets one
 * unit whose mapping is inferred from that collection, and an ExportEditor shows it in a shell.
 * The test checks the unit row, runs the selected unit, answers the row limit dialog from a timer,
 * and pumps events until the SQL file holds the last row.
 */
package t3.dataman.sqlexport.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import db.sqlnosql.SqlFormat;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.settings.AppSettings;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.SqlExportUnit;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.FolderComposite;

/**
 * The MongoDB to SQL migration tab of a saved task, on a first start (the trial): its unit table,
 * and a selected unit run to an SQL file in the target directory after the row limit dialog.
 */
class ExportEditorTest {

    @Test
    void tabRunsSelectedUnitToSqlFile(@TempDir Path home, @TempDir Path out) throws Exception {
        // Set before AppInfo.initialize and AppSettings.load so that settings, licence state and
        // saved connections are read and written under the temporary folder.
        System.setProperty("user.home", home.toString());
        AppInfo.initialize();
        AppSettings.load();
        AppInfo.refreshLicense();
        // Only an evaluation without a licence starts the trial, which is what raises the row
        // limit dialog asserted at the end.
        if (AppInfo.isEvaluation() && !AppInfo.hasLicense()) {
            AppInfo.startEvaluation();
        }
        MongoServer server = new MongoServer(new MemoryBackend());
        // Port 0 lets the operating system pick a free port; getLocalAddress reports the port
        // actually bound, and the saved connection uses that port.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        Connection2 saved = new Connection2();
        saved.setName("Local");
        saved.addNode(new ConnectionHandle("127.0.0.1", address.getPort()));
        ConnectionManager2.getInstance().save(saved);
        // The client comes from the saved entry, so the unit's source connection id and this
        // client point at the same server.
        Connection3 mongo = saved.getConnection();
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> answered = new ArrayList<>();
        try {
            mongo.getDatabase("shop").getCollection("ee_items").insertMany(Arrays.asList(
                    new Document("_id", 1).append("name", "pen"), new Document("_id", 2).append("name", "ink")));
            SqlExportUnit job = new SqlExportUnit();
            job.setSourceConnectionId(saved.getId());
            job.setExportToServer(false);
            job.setTargetDirectory(out.toString());
            job.setTargetSqlFormat(SqlFormat.POSTGRE);
            ExportUnit unit = new ExportUnit("shop", "ee_items");
            // The mapping is inferred from the stored documents, so it holds _id and name, which
            // become the INTEGER and TEXT columns asserted below.
            unit.setSchemaMapping(SchemaMapping.infer("ee_items", mongo.getDB("shop").getCollection("ee_items").find().toArray()));
            job.addUnit(unit);

            shell.setLayout(new org.eclipse.swt.layout.FillLayout());
            FolderComposite folders = new FolderComposite(shell, null) {
            };
            ClosableTabItem item = folders.createTabItem(folders.getTabFolder(), SWT.NONE, true);
            ExportEditor editor = ExportEditor.create(folders.getTabFolder(), item, job, "Items to SQL", null);
            item.setControl(editor);
            shell.setSize(900, 600);
            shell.open();

            // The first row shows database, collection, the target file name derived from the
            // collection, and a description.
            TableItem row = editor.unitsViewer.getTable().getItem(0);
            assertEquals(Arrays.asList("shop", "ee_items", "ee_items.sql", "exports table 'ee_items'"),
                    Arrays.asList(row.getText(0), row.getText(1), row.getText(2), row.getText(3)));
            assertTrue(editor.unitsViewer.getChecked(editor.job.getUnits().get(0)));

            // the trial's row limit dialog is answered
            display.timerExec(200, new Runnable() {
                @Override
                public void run() {
                    for (Shell dialog : display.getShells()) {
                        // The test's own shell is skipped, so its controls are never searched for
                        // OK.
                        Button ok = dialog == shell ? null : button(dialog, "OK");
                        if (ok != null) {
                            answered.add(dialog.getText());
                            ok.notifyListeners(SWT.Selection, new Event());
                        }
                    }
                    display.timerExec(200, this);
                }
            });
            // runSelectedUnits works on the viewer's selection, so the unit is selected first.
            editor.unitsViewer.setSelection(new StructuredSelection(editor.job.getUnits().get(0)));
            editor.runSelectedUnits();
            File file = out.resolve("ee_items.sql").toFile();
            // Waits up to 30 seconds. Looking for 'ink', the second row, means the file is
            // complete and not merely created. Dispatching events lets the timer above answer the
            // dialog; the loop sleeps 20 ms only when no event was pending.
            long end = System.currentTimeMillis() + 30_000;
            while (!(file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("'ink'"))
                    && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            String script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(script.startsWith("CREATE TABLE \"ee_items\" (\"_id\" INTEGER, \"name\" TEXT);"), script);
            assertTrue(script.contains("INSERT INTO \"ee_items\" (\"_id\", \"name\") VALUES (2, 'ink');"), script);
            // Exactly one dialog was answered during the run: the trial's notice.
            assertEquals(Arrays.asList("This migration is limited to 1,000 documents per collection"), answered);
        } finally {
            // Runs even after a failed assertion: the shell is disposed first, then the client is
            // closed, then the server is shut down.
            shell.dispose();
            mongo.close();
            server.shutdownNow();
        }
    }

    /**
     * Depth-first search for the first Button whose text equals the label exactly, mnemonic &
     * included; null when there is none.
     */
    private static Button button(Composite parent, String label) {
        for (Control control : parent.getChildren()) {
            if (control instanceof Button && label.equals(((Button) control).getText())) {
                return (Button) control;
            }
            if (control instanceof Composite) {
                Button found = button((Composite) control, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
