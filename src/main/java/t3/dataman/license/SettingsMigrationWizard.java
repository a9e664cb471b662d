/*
 * Runs the first-start wizard and then applies its result. open builds the initial state from a
 * LegacyInstallScanner and shows the dialog from START. If the dialog ends on anything other than
 * FINISH, it deletes the new profile directory when the settings are new. On FINISH, applyResult
 * copies the chosen legacy edition's profile, records the running version, imports connections
 * once, and writes any chosen preferences and theme, saving AppSettings after each change.
 */
package t3.dataman.license;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseManager;
import t3.dataman.ui.wizard.WizardDialog;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.Edition;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.store.ConnectionMap;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.gui.theming.ThemeMode;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.settings.AppSettings;
import t3.utils.settings.CollectionView;

public class SettingsMigrationWizard {
  private ConnectionStore connectionRegistry = new ConnectionStore();
  private LicenseManager licenseInfo = new LicenseManager();
  /**
   * Scanned once when this wizard object is made; both the state defaults and copyLegacyFiles read
   * its fields.
   */
  private LegacyInstallScanner settings = new LegacyInstallScanner(licenseInfo);

  public boolean open() {
    ImportWizardState state = new ImportWizardState(settings);
    WizardDialog<ImportStep, ImportWizardState> wizard = new WizardDialog<>(
        "DataPilot: Let's get started!",
        settings,
        ImportStep.START,
        state
    );
    boolean completed = wizard.open() == ImportStep.FINISH;
    if(!completed) {
      // Deletion happens only when AppSettings reports the profile as new, so an existing profile
      // survives a cancelled wizard.
      deleteNewProfileDir();
      return false;
    }
    applyResult((ImportWizardState) wizard.getState());
    return true;
  }

  /**
   * The steps run in this order, so the legacy copy finishes before any AppSettings save in this
   * method; it always returns true.
   */
  public boolean applyResult(ImportWizardState state) {
    importSelectedEdition(state);
    applyAppSettings();
    importConnections();
    applyPreferences(state.appSettings);
    applyTheme(state.themeSettings);
    return true;
  }

  private void importSelectedEdition(ImportWizardState state) {
    // A null edition means the user chose not to import.
    if(state.selectedEdition == null)
      return;

    copyLegacyFiles(state.selectedEdition);
  }

  private void applyAppSettings() {
    AppSettings.getInstance().setLastRunVersion(AppInfo.current().getVersion());
    AppSettings.getInstance().save();
  }

  private void copyLegacyFiles(Edition previousEdition) {
    // Existing users keep their current profile; legacy files are copied only into a new one.
    if(settings.existingUser)
      return;

    Path newProfileDir = AppPaths.newProfilePath();
    Path oldPath = AppPaths.legacyPath(previousEdition);

    // Both paths are checked so that a null never reaches toFile; each failure is logged and the
    // copy is skipped.
    if(newProfileDir == null) {
      Logger.error("Can't copy legacy properties because new path is null");
      return;
    }

    if(oldPath == null) {
      Logger.error("Can't copy legacy properties because path doesn't exist for "
          + previousEdition.toString());
      return;
    }

    try {
      FileUtils.copyDirectory(oldPath.toFile(), newProfileDir.toFile());
    } catch(Throwable t) {
      Logger.error(t, "Couldn't copy over legacy settings");
    } finally {
      // endLegacyCopy runs whether the copy succeeded, failed or threw.
      AppSettings.endLegacyCopy();
    }
  }

  private void deleteNewProfileDir() {
    Path newProfileDir = AppPaths.newProfilePath();

    // Only a profile reported as new is removed.
    if(!AppSettings.getInstance().isNew())
      return;

    if(newProfileDir == null)
      return;

    FileUtils.deleteQuietly(newProfileDir.toFile());
  }

  /**
   * The parameter named settings shadows the scanner field, so here it means the collected
   * preferences; null skips the write.
   */
  private void applyPreferences(CollectionView settings) {
    if(settings != null) {
      AppSettings.getInstance().setCollectionView(settings);
      AppSettings.getInstance().save();
    }
  }

  /**
   * A null mode leaves both the live theme and the saved setting unchanged.
   */
  private void applyTheme(ThemeMode mode) {
    if(mode != null) {
      ThemeSettings.INSTANCE.setMode(mode);
      AppSettings.getInstance().setThemeMode(mode);
      AppSettings.getInstance().save();
    }
  }

  private void importConnections() {
    // The flag set at the end makes this run at most once per profile; a store that already holds
    // connections is also left alone, and the flag stays unset in that case.
    if(AppSettings.getInstance().isConnectionsImported())
      return;

    if(!connectionRegistry.getConnections().isEmpty())
      return;

    connectionRegistry.modify(
        (ConnectionMap connections) -> {
          ConnectionManager2.getConnections().forEach(
              (Connection2 connection) -> {
                String name = connection.getName();
                // For example, "Prod" becomes "Prod - imported on " followed by today's date in
                // the default locale's medium date format.
                name = MessageFormat.format("{0} - imported on {1,date}", name, new Date());
                connection.setName(name);

                // Stored by id, so the rename does not change the key; connections sharing an id
                // overwrite each other.
                connections.put(connection.getId(), connection);
              }
          );
        }
    );

    // The flag is set only after modify returns without throwing.
    AppSettings.getInstance().setConnectionsImported(true);
    AppSettings.getInstance().save();
  }
}
