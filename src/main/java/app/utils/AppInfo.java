package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.lic.CustomerInfo;
import t3.common.lic.ExportTabController;
import t3.common.lic.IdentityGathering;
import t3.common.lic.LicenseManager;
import t3.common.lic.LicenseResult;
import t3.common.lic.dialog.LicenseManagementDialog;
import t3.common.lic.dialog.LicenseRequiredDialog;
import t3.dataman.license.TrialReactivationDialog;
import t3.utils.settings.AppSettings;

/**
 * Facts about the running application (name, version, debug mode), its exit hooks, and the licence
 * it runs under with the feature checks that follow from it.
 */
public final class AppInfo {
	private static final String NAME = "Dataforge";
	/**
	 * The version of this build, which the build stamps into version.properties. A development
	 * build carries "100.0.0" and runs under the native resource monitor.
	 */
	private static final ExportTabController VERSION = readVersion();
	private static final String DEVELOPMENT_VERSION = "100.0.0";

	private static final AppInfo INSTANCE = new AppInfo();
	private static final List<Runnable> exitHooks = new ArrayList<>();

	private static LicenseManager licenseManager;
	private static volatile LicenseResult licenseResult = LicenseResult.NONE;
	private static volatile boolean nonCommercial;

	private AppInfo() {
	}

	private static ExportTabController readVersion() {
		Properties properties = new Properties();
		try (InputStream in = AppInfo.class.getResourceAsStream("version.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return ExportTabController.parse(properties.getProperty("version"));
	}

	public static void initialize() {
		licenseManager = new LicenseManager();
		Logger.info("{0} {1} starting", NAME, VERSION);
	}

	/**
	 * Called by the launcher before the display is created; initializes what initialize() would
	 * when the launcher runs on its own.
	 */
	public static void preInit() {
		if (licenseManager == null) {
			initialize();
			refreshLicense();
		}
	}

	public static AppInfo current() {
		return INSTANCE;
	}

	public static AppInfo getInstance() {
		return INSTANCE;
	}

	public static AppInfo getProductInfo() {
		return INSTANCE;
	}

	public static AppInfo getState() {
		return INSTANCE;
	}

	/**
	 * The edition of the licence the application runs under.
	 */
	public Edition getInfo() {
		return licenseResult.getProduct();
	}

	public static String getName() {
		return NAME;
	}

	public static ExportTabController getVersion() {
		return VERSION;
	}

	public static boolean isDevelopmentBuild() {
		return DEVELOPMENT_VERSION.equals(VERSION.getVersionNumber());
	}

	/**
	 * Debug mode is switched on with the system property "3t.debug=true".
	 */
	public static boolean isDebugMode() {
		return Boolean.getBoolean("3t.debug");
	}

	public static synchronized void onExit(Runnable hook) {
		exitHooks.add(hook);
	}

	/**
	 * Runs the exit hooks, the last registered first; a failing hook does not stop the others.
	 */
	public static void shutdown() {
		List<Runnable> hooks;
		synchronized (AppInfo.class) {
			hooks = new ArrayList<>(exitHooks);
			exitHooks.clear();
		}
		for (int i = hooks.size() - 1; i >= 0; i--) {
			try {
				hooks.get(i).run();
			} catch (RuntimeException e) {
				Logger.error(e, "Exit hook failed");
			}
		}
	}

	/**
	 * Starts a new instance of the application once this one has exited, then closes every window
	 * so the event loop ends and the application shuts down.
	 */
	public static void restart() {
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		List<String> javaCommand = Arrays.asList(System.getProperty("sun.java.command", "").split(" "));
		if (javaCommand.get(0).endsWith(".jar")) {
			command.add("-jar");
		} else {
			command.add("-cp");
			command.add(System.getProperty("java.class.path"));
		}
		command.addAll(javaCommand);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				new ProcessBuilder(command).inheritIO().start();
			} catch (Exception e) {
				Logger.error(e, "Cannot restart the application");
			}
		}, "restart"));
		Display display = Display.getCurrent();
		if (display != null) {
			for (Shell shell : display.getShells()) {
				shell.dispose();
			}
		}
	}

	// ---------------------------------------------------------------- licence

	private static LicenseManager licenseManager() {
		if (licenseManager == null) {
			licenseManager = new LicenseManager();
		}
		return licenseManager;
	}

	/**
	 * Reads the licence state from the settings again.
	 */
	public static void refreshLicense() {
		licenseResult = licenseManager().getActiveLicense();
		Logger.info("License: {0}", licenseResult);
	}

	public static LicenseResult getLicenseResult() {
		return licenseResult;
	}

	public static LicenseResult getLicense() {
		return licenseResult;
	}

	/**
	 * The licence below a running trial.
	 */
	public static LicenseResult getBaseLicense() {
		return licenseManager().getBaseLicense();
	}

	public static String getLicenseKey() {
		return AppSettings.getInstance().getLicenseKey();
	}

	/**
	 * True when a licence key is installed.
	 */
	public static boolean isLicensed() {
		String key = getLicenseKey();
		return key != null && !key.trim().isEmpty();
	}

	/**
	 * Without an installed key the application runs in evaluation mode.
	 */
	public static boolean isEvaluation() {
		return !isLicensed();
	}

	/**
	 * True when the licence the application runs under is active.
	 */
	public static boolean hasLicense() {
		return licenseResult.getStatus().isActive();
	}

	/**
	 * Starts the trial when it may be started and was not before, then reads the licence again.
	 */
	public static void startEvaluation() {
		licenseManager().startTrial();
		refreshLicense();
	}

	/**
	 * Records that the installed key was activated for this version.
	 */
	public static void activateLicense() {
		AppSettings.getInstance().setActivatedFor(VERSION);
		AppSettings.getInstance().save();
		refreshLicense();
	}

	/**
	 * True when the installed key belongs to a newer version than this one.
	 */
	public static boolean isLicenseDowngraded() {
		return isLicensed() && licenseManager().isNewerVersionKey(getLicenseKey());
	}

	public static void markNonCommercial() {
		nonCommercial = true;
	}

	public static boolean isNonCommercial() {
		return nonCommercial;
	}

	/**
	 * True when the active licence grants an edition that holds the feature.
	 */
	public static boolean hasFeature(Feature feature) {
		LicenseResult license = licenseResult;
		return license.getStatus().isActive() && feature.isEnabledBy(license.getEditions());
	}

	public static SqlExportFeatureInfo getFeatureInfo(Feature feature) {
		if (hasFeature(feature)) {
			return new SqlExportFeatureInfo(true, "");
		}
		return new SqlExportFeatureInfo(false, feature.getTitle() + " is not available with your current license ("
				+ licenseResult.getStatus().getTitle() + ").\n\n"
				+ "It requires " + feature.getEnablingEditionsAsString("or") + ".");
	}

	/**
	 * True when the feature is available. Otherwise a started trial may be renewed once (which makes
	 * it available again), or the user is told that an Enterprise licence is needed and may open
	 * the licence manager; then false.
	 */
	public static boolean checkFeature(Shell shell, Feature feature) {
		if (hasFeature(feature)) {
			return true;
		}
		if (licenseManager().isEvaluationUsed() && !AppSettings.getInstance().isTrialRenewed()) {
			// a trial that was started is renewed once, for the user who gives name and email
			TrialReactivationDialog dialog = new TrialReactivationDialog(shell, false);
			if (dialog.open() == Window.OK) {
				CustomerInfo info = new CustomerInfo();
				info.firstName = dialog.getFirstName();
				info.lastName = dialog.getLastName();
				info.email = dialog.getEmail();
				IdentityGathering.recordTrialRenewal(feature, info);
				licenseManager().saveTrialRenewal();
				refreshLicense();
			}
			return hasFeature(feature);
		}
		// every feature needs an Enterprise licence: the dialog offers the licence manager
		if (new LicenseRequiredDialog(shell).open() == Window.OK) {
			LicenseManagementDialog.show(shell);
		}
		return false;
	}

	public static boolean promptForFeature(Shell shell, Feature feature) {
		return checkFeature(shell, feature);
	}

	/**
	 * True when the feature is available; asks nothing, so it can filter choices.
	 */
	public static boolean isAvailable(Shell shell, Feature feature) {
		return hasFeature(feature);
	}
}
