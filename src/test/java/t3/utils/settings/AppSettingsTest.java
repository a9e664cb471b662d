/*
 * Saves one setting of each kind under a temporary user.home, reloads the settings and checks each
 * value through its getter, then puts user.home back. AppSettings.load reads from the folder of
 * the current user.home, so the property must change before the first load and be restored
 * afterwards for later tests.
 */
package t3.utils.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.executables.CustomPathBinding;
import t3.utils.executables.EnvironmentUtils;
import t3.utils.gui.theming.ThemeMode;
import t3.utils.network.ProxyProtocol;
import t3.utils.network.ProxySettings;

/**
 * Settings saved in the home folder come back at the next load.
 */
class AppSettingsTest {
	@TempDir
	Path home;

	@Test
	void savedSettingsComeBack() {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			AppSettings.load();
			// The temporary folder holds no settings file yet, so the first load reports the
			// settings as new.
			assertTrue(AppSettings.getInstance().isNew());
			AppSettings settings = AppSettings.getInstance();
			settings.setThemeMode(ThemeMode.dark_theme);
			settings.setDefaultView(CollectionView.JSON);
			settings.setInitialPageSize(200);
			settings.setRestoreSession(true);
			settings.setTypeColors(Arrays.asList(1, 2, 3));
			settings.setProxySettings(new ProxySettings(ProxyProtocol.SOCKS, "proxy.local", 1080));
			settings.setBinding(EnvironmentUtils.customPathBinding("mongodump", "/opt/mongodump"), true);
			settings.getDialogSettings().setInteger("gridfs_replace", 1);
			// save writes to .3T/dataman/app.settings under the home, which the next assertion
			// checks before the reload.
			settings.save();
			assertTrue(Files.isRegularFile(home.resolve(".3T").resolve("dataman").resolve("app.settings")));

			AppSettings.load();
			AppSettings loaded = AppSettings.getInstance();
			assertFalse(loaded.isNew());
			assertEquals(ThemeMode.dark_theme, loaded.getThemeMode());
			// The default view, set as CollectionView.JSON, reads back as ViewConfig.JSON_VIEW;
			// the initial page size reads back through getPageSize.
			assertEquals(ViewConfig.JSON_VIEW, loaded.getCollectionViewType());
			assertEquals(200, loaded.getPageSize());
			assertTrue(loaded.isSessionRestoreEnabled());
			assertEquals(Arrays.asList(1, 2, 3), loaded.getTypeColors());
			assertEquals("proxy.local", loaded.getProxySettings().getHost());
			assertEquals(ProxyProtocol.SOCKS, loaded.getProxySettings().getProtocol());
			assertTrue(loaded.getBinding("mongodump") instanceof CustomPathBinding);
			assertEquals("/opt/mongodump", loaded.getBinding("mongodump").getExecutable());
			assertEquals(1, loaded.getDialogSettings().getInteger("gridfs_replace", -1));
			// reset clears the stored dialog values, so the lookup falls back to the given default
			// of -1.
			loaded.getDialogSettings().reset();
			assertEquals(-1, loaded.getDialogSettings().getInteger("gridfs_replace", -1));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
