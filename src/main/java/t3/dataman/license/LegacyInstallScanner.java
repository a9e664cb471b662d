/*
 * Records facts about the current install: whether this version is activated, whether the settings
 * profile already existed, and which earlier edition directories exist on disk. All four fields
 * are set by field initializers when the object is built. Later changes on disk or in settings are
 * not seen by an existing instance.
 */
package t3.dataman.license;

import com.google.common.collect.ImmutableSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import t3.common.lic.LicenseManager;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.Edition;
import t3.utils.settings.AppSettings;

class LegacyInstallScanner {
  public final boolean licensed = hasActivatedLicense();
  public final boolean existingUser = isExistingUser();
  /**
   * Computed by its own call, which scans the disk again rather than reading legacyEditions.
   */
  public final boolean multipleLegacyEditions = hasMultipleEditions();
  /**
   * Copied into an immutable set, so callers cannot add or remove editions.
   */
  public final Set<Edition> legacyEditions = ImmutableSet.copyOf(findInstalledEditions());

  public LegacyInstallScanner(LicenseManager licenseInfo) {
  }

  private static boolean hasActivatedLicense() {
    return AppSettings.getInstance().isActivatedFor(AppInfo.current().getVersion());
  }

  private static boolean isExistingUser() {
    return !AppSettings.getInstance().isNew();
  }

  private static Set<Edition> findInstalledEditions() {
    Set<Edition> editions = new HashSet<>();
    Path enterprisePath = AppPaths.legacyPath(Edition.ENTERPRISE);
    Path proPath = AppPaths.legacyPath(Edition.PRO);
    Path corePath = AppPaths.legacyPath(Edition.CORE);

    // A legacy path counts only when it is a directory; a plain file at that path is ignored.
    if(Files.exists(corePath) && Files.isDirectory(corePath))
      editions.add(Edition.CORE);

    if(Files.exists(proPath) && Files.isDirectory(proPath))
      editions.add(Edition.PRO);

    if(Files.exists(enterprisePath) && Files.isDirectory(enterprisePath))
      editions.add(Edition.ENTERPRISE);

    return editions;
  }

  private static boolean hasMultipleEditions() {
    // Reports false for an existing user even when several edition directories exist.
    if (isExistingUser())
      return false;

    return findInstalledEditions().size() > 1;
  }
}
