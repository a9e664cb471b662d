/*
 * Serializable wizard state for the settings import, carrying the chosen edition, preferences and
 * theme between pages.
 */
package t3.dataman.license;

import java.io.Serializable;

import app.utils.Edition;
import t3.utils.gui.theming.ThemeMode;
import t3.utils.settings.CollectionView;

class ImportWizardState implements Serializable {
  public boolean licensed = false;
  public Edition selectedEdition;
  public CollectionView appSettings = null;
  public ThemeMode themeSettings;

  public ImportWizardState(LegacyInstallScanner settings) {
    // Defaults to the edition getMostValueableOf returns from the scanned set; an empty result
    // leaves null, meaning no import.
    selectedEdition = Edition.getMostValueableOf(settings.legacyEditions).orElse(null);
  }
}
