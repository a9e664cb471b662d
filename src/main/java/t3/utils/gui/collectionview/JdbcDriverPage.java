/*
 * Preference page where the user picks a JAR that holds an Oracle JDBC driver, which is registered
 * when the dialog's OK runs validate. createControl builds a label, a file chooser fed by a native
 * open dialog, and a download link. The chooser is disabled when a configured
 * 'OracleJDBCDriverPath' value exists. validate reads the chooser's path and rejects text that is
 * not a path or a JAR the registry cannot load; otherwise it adds the driver to the registry.
 * createControl must therefore run before validate.
 */
package t3.utils.gui.collectionview;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import db.sqlnosql.JdbcDriverRegistry;
import db.sqlnosql.SqlDriver;
import t3.utils.config.FileText;
import t3.utils.gui.FileChooserField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class JdbcDriverPage implements PreferencePage {

    /**
     * Created in createControl and read by validate and by the focus action of each error, so it
     * is null until the control exists.
     */
    private FileChooserField fileChooser;

    @Override
    public Composite createControl(final Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).create());

        final Label label = new Label(panel, SWT.WRAP);
        label.setLayoutData(GridDataBuilder.fillDefaults().create());
        label.setText("Select a JAR file containing a driver for Oracle Database.");

        // Runs only when the chooser's browse action fires; FileDialog.open returns the chosen
        // path, or null when the user cancels.
        final Supplier<String> browseTask = () -> {
            final FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
            dialog.setText("Select JAR file");
            // Filters and their names pair by index: the first shows only .jar files and the
            // second shows all files.
            dialog.setFilterExtensions(new String[] {"*.jar", "*"});
            dialog.setFilterNames(new String[] {"JAR File (*.jar)", "All Files (*.*)"});
            return dialog.open();
        };

        // The path-change callback does nothing; the chosen path is only read back in validate.
        fileChooser = new FileChooserField(panel, path -> {
        }, browseTask);

        // A non-null configured path marks the driver as administrator-managed: the label is
        // annotated and the chooser is locked, so the path cannot be changed here.
        if (FileText.readString("OracleJDBCDriverPath") != null) {
            label.setText(label.getText() + " (Managed by Administrator)");
            fileChooser.setEnabled(false);
        }

        final Link link = new Link(panel, SWT.WRAP);
        final String downloadPage = SqlDriver.ORACLE_DRIVER.getDownloadPage();
        final String jarFileName = SqlDriver.ORACLE_DRIVER.getJarFileName();
        link.setLayoutData(GridDataBuilder.fillDefaults().create());
        // The href and the visible text are the same address, so DownloadLinkListener can match
        // e.text against downloadPage.
        link.setText("The required file should be named '" + jarFileName + "' and can be found at:\n<a href=\"" //NON-NLS
                + downloadPage + "\">" + downloadPage + "</a>"); //NON-NLS
        link.addSelectionListener(new DownloadLinkListener(this, downloadPage));

        return panel;
    }

    @Override
    public ValidationError validate() {
        final String pathText = fileChooser.getPath();
        // A blank path means no driver was chosen, which is accepted without touching the
        // registry.
        if (StringUtils.isBlank(pathText)) {
            return null;
        }

        final Path path;
        // Paths.get throws InvalidPathException for text the file system cannot parse; that case
        // is reported as an invalid driver instead of propagating.
        try {
            path = Paths.get(pathText);
        } catch (final InvalidPathException ex) {//This is not a path
            return invalidDriverError(pathText, SqlDriver.ORACLE_DRIVER);
        }

        // The load check runs before addDriver, so an unusable JAR yields a message with a focus
        // action rather than an exception.
        if (!JdbcDriverRegistry.getInstance().canLoadDriver(path, SqlDriver.ORACLE_DRIVER)) {
            return invalidDriverError(pathText, SqlDriver.ORACLE_DRIVER);
        }

        try {
            JdbcDriverRegistry.getInstance().addDriver(SqlDriver.ORACLE_DRIVER, path);
        } catch (IOException | SQLException ex) {
            // Save failures are wrapped unchecked; PreferencesDialog.okPressed catches them, logs
            // and shows them, and the dialog stays open.
            throw new RuntimeException("Error while trying to save JDBC Driver", ex); //NON-NLS
        }

        return null;
    }

    /**
     * The error's fix action moves focus to the chooser's path, so the user lands on the field to
     * correct it after the message is shown.
     */
    private ValidationError invalidDriverError(final String driverPath, final SqlDriver driver) {
        return new ValidationError("Invalid driver file",
                "The selected file, " + driverPath + " doesn't seem to be a valid driver for " + driver.getDisplayName() //NON-NLS
                        + ". Please double-check your selection.",
                () -> fileChooser.focusPath());
    }
}
