/*
 * Program entry point. It sets system properties and configures logging, checks the home
 * directory, loads settings, and rejects license downgrades. It then runs the setup wizards before
 * handing over to AppLauncher.run. Each failure exits the JVM before the main window exists. The
 * short-lived displays for wizards and messages are disposed before AppLauncher creates its own.
 */
package t3.dataman.mongodb.app;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.labelers.CountLabeler;
import org.pmw.tinylog.policies.Policy;
import org.pmw.tinylog.policies.SizePolicy;
import org.pmw.tinylog.writers.ConsoleWriter;
import org.pmw.tinylog.writers.RollingFileWriter;

import t3.common.lic.LicenseActivator;
import t3.common.lic.LicenseManager;
import t3.common.lic.LicenseResult;
import t3.dataman.license.LicenseWizard;
import t3.dataman.license.SettingsMigrationWizard;
import app.utils.AppInfo;
import app.utils.AppPaths;
import t3.utils.settings.AppSettings;

public class Studio3TApp {

    public static void main(String[] args) {

        // disable SWT autoscaling
        System.setProperty("swt.autoScale", "false");

        // This tells JNA not to load a system-installed native library.
        System.setProperty("jna.nosys", "true");

        // configure (tiny)logging
        configureLogging();

        // A missing home directory exits with status 1; the other startup failures use -1.
        if (!checkUserHome())
            System.exit(1);

        AppInfo.initialize();
        AppSettings.load();
        if (AppInfo.isLicenseDowngraded()) {
            showLicenseDowngradeMessage();
            System.exit(-1);
        }

        runSetupWizard();

        // Passing --log-licenses logs the summary at info level. It is visible only when
        // 3t.logToConsole or a lower 3t.logLevel is set, because the default level is WARNING.
        if (Arrays.stream(args).anyMatch(x -> x.equals("--log-licenses")))
            Logger.info(LicenseManager.getLicenseSummary());

        // launch
        AppLauncher.run();
    }

    /**
     * Cancelling the migration wizard or the license wizard exits, and so does any exception. The
     * license branch depends on state: evaluation without a license starts the evaluation. A
     * licensed state without a license activates when the activator agrees, flagged as needed if
     * the license is expired or none. Otherwise the key is saved back to settings.
     */
    private static void runSetupWizard() {
        Display display = new Display();
        try {
            boolean ok = new SettingsMigrationWizard().open();
            if (!ok) {
                System.exit(-1);
            }

            AppInfo.refreshLicense();
            if (AppInfo.isEvaluation() && !AppInfo.hasLicense()) {
                AppInfo.startEvaluation();
            } else if (AppInfo.isLicensed() && !AppInfo.hasLicense()) {
                LicenseResult licenseInfo = AppInfo.getLicenseResult();
                LicenseActivator activator = new LicenseActivator(
                        AppInfo.getLicenseKey(), licenseInfo.getProduct(), licenseInfo.isExpired() || licenseInfo.isNone());
                if (activator.shouldActivate()) {
                    AppInfo.activateLicense();
                }
            } else {
                // to make sure it is saved
                AppSettings.getInstance().setLicenseKey(AppInfo.getLicenseKey());
                AppSettings.getInstance().save();
            }

            ok = new LicenseWizard().open();
            if (!ok) {
                System.exit(-1);
            }
            AppInfo.refreshLicense();
        } catch (Exception ex) {
            Logger.error(ex, "Unexpected exception while running setup wizard.");
            System.exit(-1);
        } finally {
            display.dispose();
        }

    }

    public static void configureLogging() {
        // Every branch writes a rolling log file with 10 backups and count labels, rotating at
        // 4*1024*1024 = 4194304 bytes.
        final Path logFile = AppPaths.getFilePath("log.txt");
        // Without a path, an error is logged and tinylog's default configuration stays active.
        if (logFile == null) {
            Logger.error("Unable to configure logging.");
            return;
        }
        // Only the presence of 3t.logToConsole matters, not its value; it sets DEBUG level for
        // both file and console.
        if (System.getProperties().containsKey("3t.logToConsole") ) {
            Configurator.defaultConfig()
                    .writer(new RollingFileWriter(logFile.toString(), 10, new CountLabeler(), new Policy[]{new SizePolicy(4*1024*1024)}))
                    .addWriter(new ConsoleWriter())
                    .level(Level.DEBUG).activate();
        } else if (System.getProperties().containsKey("3t.logLevel") && !Strings.isNullOrEmpty(System.getProperty("3t.logLevel"))){
            // The level name is uppercased before Level.valueOf, so "info" becomes INFO. A name
            // that matches no level makes valueOf throw IllegalArgumentException.
            Configurator.defaultConfig()
                    .writer(new RollingFileWriter(logFile.toString(), 10, new CountLabeler(), new Policy[]{new SizePolicy(4*1024*1024)}))
                    .level(Level.valueOf(System.getProperty("3t.logLevel").toUpperCase())).activate();
        } else {
            Configurator.defaultConfig()
                    .writer(new RollingFileWriter(logFile.toString(), 10, new CountLabeler(), new Policy[]{new SizePolicy(4*1024*1024)}))
                    .level(Level.WARNING).activate();
        }
    }

    private static void showLicenseDowngradeMessage() {
        // The message box is modal, so open returns only after the user dismisses it.
        Display display = new Display();
        Shell shell = new Shell(display);
        MessageBox m = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        m.setText("Update Studio 3T");
        m.setMessage("It looks like you have a previously installed license key that is only recognized by newer versions of Studio 3T. " +
                "Perhaps you downgraded to an older version?\n\n" +
                "You will need to install one of the latest versions of Studio 3T for your license to work.");
        // Open the message box
        m.open();
        display.dispose();
    }

    /**
     * Checks on app startup that the user's home directory is accessible and
     * shows a message dialog describing the problem otherwise.
     *
     * @return true on success, false otherwise
     */
    private static boolean checkUserHome() {

        // A null home path leads to an error dialog. Its text says the home directory is unknown
        // when user.home is unset, and otherwise names the ".3T" directory under it.
        if (null == AppPaths.getUserHome()) {
            //
            // Compose init failure message for home directory.
            //
            String msg;
            if (System.getProperty("user.home") == null)
                msg = AppInfo.getName() + " cannot determine the user's home directory.\n\n";
            else {
                Path fullPath = Paths.get(System.getProperty("user.home"),
                        ".3T");
                if (null != fullPath)
                    msg = AppInfo.getName() + " cannot access directory '" + fullPath.toAbsolutePath() + "'\n\n";
                else
                    msg = AppInfo.getName() + " cannot access your home directory.\n\n";
            }
            msg = msg
                    + AppInfo.getName()
                    + " needs read/write access to this directory to store its user settings.";

            //
            // Display message dialog for error info.
            //
            final Display d = new Display();
            try {
                MessageDialog.openError(null, AppInfo.getName() + " - Failure", msg);
            } finally {
                d.dispose();
            }
            return false;
        }
        return true;
    }

}
