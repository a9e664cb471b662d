/*
 * Keeps all preferences, user details and licence values in one string-keyed map, which is read
 * from and written to a settings file in the profile folder. load builds a new shared instance, so
 * a reference taken with getInstance before it keeps the old map, and save writes a copy of the
 * current map. Typed getters read a key and return a fallback whenever the stored value is missing
 * or of another type. Setters go through put, which drops a key set to null and fires a property
 * change named after the key. Map access is synchronized on the instance, which the helper stores
 * built here share.
 */
package t3.utils.settings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.Edition;
import app.utils.MapFiles;
import app.utils.docsview.ValueDisplayMode;
import t3.common.lic.ExportTabController;
import t3.utils.executables.Binding;
import t3.utils.executables.EnvironmentUtils;
import t3.utils.executables.ToolVersion;
import t3.utils.gui.theming.ThemeMode;
import t3.utils.network.ProxyProtocol;
import t3.utils.network.ProxySettings;

/**
 * The application settings: preferences, the user's details and the licence state. They are kept
 * in the file "app.settings" of the profile folder (AppPaths.resolve), loaded once at start and
 * saved whenever a caller calls save().
 */
public class AppSettings {
	private static final String FILE_NAME = "app.settings";

	/**
	 * Until load runs, callers get an empty instance that counts as a new profile, so every getter
	 * returns its fallback; volatile makes the instance that load swaps in visible to other
	 * threads.
	 */
	private static volatile AppSettings instance = new AppSettings(new LinkedHashMap<>(), true);

	/**
	 * Insertion-ordered, so save writes keys in the order they were first set.
	 */
	private final Map<String, Object> values;
	/**
	 * Fixed when the instance is built; isNew and isFirstRun both return it.
	 */
	private final boolean isNew;
	/**
	 * Random per instance, so each load gives a new session id.
	 */
	private final UUID sessionId = UUID.randomUUID();
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private final WindowStateStore windowStateStore = new WindowStateStore();
	private final ShellSettings shellSettings = new ShellSettings(this);
	private final SortSettings sortSettings = new SortSettings(this);
	private final DialogPreferences dialogPreferences = new DialogPreferences(this);

	private AppSettings(Map<String, Object> values, boolean isNew) {
		this.values = values;
		this.isNew = isNew;
	}

	/**
	 * Reads the settings from the profile folder; without a settings file the defaults apply and
	 * the profile counts as new.
	 */
	public static synchronized void load() {
		Path file = AppPaths.resolve(FILE_NAME);
		// A missing path and a missing file both count as a new profile; an existing file for
		// which MapFiles.readMap returns null gives empty values, yet not a new profile.
		boolean exists = file != null && Files.isRegularFile(file);
		Map map = exists ? MapFiles.readMap(file) : null;
		instance = new AppSettings(map != null ? new LinkedHashMap<String, Object>(map) : new LinkedHashMap<>(), !exists);
		// Window sizes live in their own store, which is reloaded for the new instance.
		instance.windowStateStore.reload();
		Logger.debug("Settings loaded from {0} (new profile: {1})", file, !exists);
	}

	/**
	 * Called once older settings files were copied into the profile folder: reads them in, while
	 * the profile keeps counting as new for this run.
	 */
	public static synchronized void endLegacyCopy() {
		Map map = MapFiles.readMap(AppPaths.resolve(FILE_NAME));
		if (map != null) {
			// Replaced in place, bypassing put: listeners get no events and isNew keeps its value.
			// When readMap returns null, the current values stay.
			instance.values.clear();
			instance.values.putAll(map);
		}
		instance.windowStateStore.reload();
	}

	public static AppSettings getInstance() {
		return instance;
	}

	public static AppSettings get() {
		return instance;
	}

	public synchronized void save() {
		// A copy is written, so the file gets one consistent state taken while the lock is held.
		MapFiles.writeMap(AppPaths.resolve(FILE_NAME), new LinkedHashMap<>(values));
	}

	/**
	 * True when no settings file existed when the settings were loaded.
	 */
	public boolean isNew() {
		return isNew;
	}

	/**
	 * True on the first run of the application in this profile.
	 */
	public boolean isFirstRun() {
		return isNew;
	}

	public UUID getSessionId() {
		return sessionId;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}

	// ------------------------------------------------------------ typed access

	synchronized Object get(String key) {
		return values.get(key);
	}

	synchronized void put(String key, Object value) {
		Object old;
		if (value == null) {
			old = values.remove(key);
		} else {
			old = values.put(key, value);
		}
		// Fired while the lock is held. PropertyChangeSupport skips the event only when the old
		// and new values are equal and non-null, so removing an absent key still fires, with two
		// nulls.
		changes.firePropertyChange(key, old, value);
	}

	synchronized void remove(String key) {
		// Unlike a null put, this removal fires no event.
		values.remove(key);
	}

	synchronized Collection<String> keys() {
		// A copy, so callers can iterate over it while other threads change the map.
		return new ArrayList<>(values.keySet());
	}

	String getString(String key, String fallback) {
		Object value = get(key);
		return value instanceof String ? (String) value : fallback;
	}

	int getInt(String key, int fallback) {
		Object value = get(key);
		// Only Integer values count; a number stored as another type, such as Long, gives the
		// fallback.
		return value instanceof Integer ? (Integer) value : fallback;
	}

	boolean getBoolean(String key, boolean fallback) {
		Object value = get(key);
		return value instanceof Boolean ? (Boolean) value : fallback;
	}

	private <E extends Enum<E>> E getEnum(String key, Class<E> type, E fallback) {
		Object value = get(key);
		// A value that is not a string falls back silently; a string that is not a constant name
		// of the enum logs a warning and falls back.
		if (value instanceof String) {
			try {
				return Enum.valueOf(type, (String) value);
			} catch (IllegalArgumentException e) {
				Logger.warn("Unknown value {0} for setting {1}", value, key);
			}
		}
		return fallback;
	}

	private void putEnum(String key, Enum<?> value) {
		put(key, value == null ? null : value.name());
	}

	private LocalDate getDate(String key) {
		String value = getString(key, null);
		// putDate stores LocalDate's ISO text; a malformed stored string makes LocalDate.parse
		// throw DateTimeParseException.
		return value == null ? null : LocalDate.parse(value);
	}

	private void putDate(String key, LocalDate date) {
		put(key, date == null ? null : date.toString());
	}

	private ExportTabController getVersion(String key) {
		return ExportTabController.parse(getString(key, null));
	}

	private void putVersion(String key, ExportTabController version) {
		// Stored as the version number string, which getVersion passes back to
		// ExportTabController.parse.
		put(key, version == null ? null : version.getVersionNumber());
	}

	private List getList(String key) {
		Object value = get(key);
		// Returns a fresh copy, or a new empty list, so a caller's changes reach the settings only
		// through a setter.
		return value instanceof List ? new ArrayList((List) value) : new ArrayList();
	}

	// ------------------------------------------------------------ licence and user

	public String getLicenseKey() {
		return getString("license.key", null);
	}

	public void setLicenseKey(String key) {
		put("license.key", key);
	}

	/**
	 * Keeps the given key as the installed one; a missing key leaves the setting as it is.
	 */
	public void applyLicenseKey(String key) {
		// Null is ignored here, whereas setLicenseKey(null) removes the key through put.
		if (key != null) {
			setLicenseKey(key);
		}
	}

	/**
	 * The version the licence of this profile was set up with.
	 */
	public ExportTabController getLicense() {
		return getVersion("license.version");
	}

	public void setLicense(ExportTabController version) {
		putVersion("license.version", version);
	}

	public LocalDate getTrialStart() {
		return getDate("license.trialStart");
	}

	public void setTrialStart(LocalDate date) {
		putDate("license.trialStart", date);
	}

	/**
	 * The end of a renewed trial; null while the trial was not renewed.
	 */
	public LocalDate getTrialEnd() {
		return getDate("license.trialEnd");
	}

	public void setTrialEnd(LocalDate date) {
		putDate("license.trialEnd", date);
	}

	public boolean isTrialRenewed() {
		return getBoolean("license.trialRenewed", false);
	}

	public void setTrialRenewed(boolean renewed) {
		put("license.trialRenewed", renewed);
	}

	public LocalDate getNonCommercialSince() {
		return getDate("license.nonCommercialSince");
	}

	public void setNonCommercialSince(LocalDate date) {
		putDate("license.nonCommercialSince", date);
	}

	public boolean isNonCommercialAllowed() {
		return getBoolean("license.nonCommercialAllowed", true);
	}

	public void setNonCommercialAllowed(boolean allowed) {
		put("license.nonCommercialAllowed", allowed);
	}

	public boolean isActivatedFor(ExportTabController version) {
		// Compares by version number, so two version objects with the same number match.
		return getList("license.activatedVersions").contains(version.getVersionNumber());
	}

	public void setActivatedFor(ExportTabController version) {
		// The LinkedHashSet drops a duplicate and keeps the first-seen order: [a, b] plus b stays
		// [a, b], which equals the stored list, so put fires no event.
		Set<Object> versions = new LinkedHashSet<>(getList("license.activatedVersions"));
		versions.add(version.getVersionNumber());
		put("license.activatedVersions", new ArrayList<>(versions));
	}

	public ExportTabController getLastRunVersion() {
		return getVersion("lastRunVersion");
	}

	public void setLastRunVersion(ExportTabController version) {
		putVersion("lastRunVersion", version);
	}

	public ExportTabController getLastSeenVersion() {
		return getVersion("lastSeenVersion");
	}

	public void setLastSeenVersion(ExportTabController version) {
		putVersion("lastSeenVersion", version);
	}

	/**
	 * The edition of the licence the application runs under.
	 */
	public Edition getEdition() {
		// Read from AppInfo, not from this map.
		return AppInfo.getLicense().getEdition();
	}

	public String getFirstName() {
		return getString("user.firstName", null);
	}

	public void setFirstName(String name) {
		put("user.firstName", name);
	}

	public String getLastName() {
		return getString("user.lastName", null);
	}

	public void setLastName(String name) {
		put("user.lastName", name);
	}

	public String getEmail() {
		return getString("user.email", null);
	}

	public void setEmail(String email) {
		put("user.email", email);
	}

	public String getSavedFirstName() {
		return getString("identity.firstName", null);
	}

	public void setSavedFirstName(String name) {
		put("identity.firstName", name);
	}

	public String getSavedLastName() {
		return getString("identity.lastName", null);
	}

	public void setSavedLastName(String name) {
		put("identity.lastName", name);
	}

	public String getSavedEmail() {
		return getString("identity.email", null);
	}

	public void setSavedEmail(String email) {
		put("identity.email", email);
	}

	public String getUserId() {
		return getString("userId", null);
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}

	// ------------------------------------------------------------ first start

	public boolean isConnectionsImported() {
		return getBoolean("connectionsImported", false);
	}

	public void setConnectionsImported(boolean imported) {
		put("connectionsImported", imported);
	}

	// ------------------------------------------------------------ appearance

	public ThemeMode getThemeMode() {
		return getEnum("theme", ThemeMode.class, ThemeMode.native_theme);
	}

	public void setThemeMode(ThemeMode mode) {
		putEnum("theme", mode);
	}

	public ThemeMode getTheme() {
		return getThemeMode();
	}

	public void setTheme(ThemeMode mode) {
		setThemeMode(mode);
	}

	public String getEditorFontName() {
		return getString("editorFont.name", null);
	}

	public void setEditorFontName(String name) {
		put("editorFont.name", name);
	}

	public int getEditorFontStyle() {
		return getInt("editorFont.style", 0);
	}

	public void setEditorFontStyle(int style) {
		put("editorFont.style", style);
	}

	public int getEditorFontHeight() {
		return getInt("editorFont.height", 0);
	}

	public void setEditorFontHeight(int height) {
		put("editorFont.height", height);
	}

	/**
	 * Listeners hear of a change as the property "editorTabWidth".
	 */
	public int getEditorTabWidth() {
		return getInt("editorTabWidth", 4);
	}

	public int getTabWidth() {
		return getEditorTabWidth();
	}

	public void setTabWidth(int width) {
		// Writes the key that getEditorTabWidth reads, so getTabWidth and getEditorTabWidth return
		// the same value.
		put("editorTabWidth", width);
	}

	public List getTypeColors() {
		return getList("typeColors");
	}

	public void setTypeColors(List colors) {
		put("typeColors", new ArrayList(colors));
	}

	public List getTypeColorFieldTypes() {
		return getList("typeColorFieldTypes");
	}

	public void setTypeColorFieldTypes(List fieldTypes) {
		put("typeColorFieldTypes", new ArrayList(fieldTypes));
	}

	public boolean isCustomForegroundEnabled() {
		// Any stored type colour turns custom colours on; an empty or missing list turns them off.
		return !getTypeColors().isEmpty();
	}

	// ------------------------------------------------------------ documents views

	public CollectionView getDefaultView() {
		return getEnum("defaultView", CollectionView.class, CollectionView.TREE);
	}

	public void setDefaultView(CollectionView view) {
		putEnum("defaultView", view);
	}

	public void setCollectionView(CollectionView view) {
		setDefaultView(view);
	}

	/**
	 * The view of a collection, and of other document lists, is the default view of the
	 * preferences.
	 */
	public ViewConfig getCollectionViewType() {
		// Every view config getter here derives from the one defaultView setting.
		return getDefaultView().getViewConfig();
	}

	public ViewConfig getDefaultViewMode() {
		return getCollectionViewType();
	}

	public ViewConfig getResultViewMode() {
		return getCollectionViewType();
	}

	public ViewConfig getViewConfig() {
		return getCollectionViewType();
	}

	public ViewConfig getDocumentsViewSettings() {
		return getCollectionViewType();
	}

	public boolean isTreeView() {
		return getCollectionViewType() == ViewConfig.TREE_VIEW;
	}

	public boolean isTreeViewDefault() {
		return isTreeView();
	}

	public int getInitialPageSize() {
		return getInt("initialPageSize", 50);
	}

	public void setInitialPageSize(int size) {
		put("initialPageSize", size);
	}

	public int getPageSize() {
		return getInitialPageSize();
	}

	/**
	 * How many child nodes of an array or document are shown at once; -1 for all.
	 */
	public int getChildNodeLimit() {
		return getInt("childNodeLimit", -1);
	}

	public void setChildNodeLimit(int limit) {
		put("childNodeLimit", limit);
	}

	public int getChildPageSize() {
		return getChildNodeLimit();
	}

	public int getMaxColumns() {
		return getInt("maxColumns", 100);
	}

	public void setMaxColumns(int columns) {
		put("maxColumns", columns);
	}

	public int getJsonIndent() {
		return getInt("jsonIndent", 2);
	}

	public boolean isAutoExpandFirstDocument() {
		return getBoolean("autoExpand", true);
	}

	public boolean isAutoExpand() {
		return isAutoExpandFirstDocument();
	}

	public void setAutoExpand(boolean autoExpand) {
		put("autoExpand", autoExpand);
	}

	public boolean isExpandEmbeddedFields() {
		return getBoolean("expandEmbeddedFields", false);
	}

	public void setExpandEmbeddedFields(boolean expand) {
		put("expandEmbeddedFields", expand);
	}

	public boolean isExpandAll() {
		return isExpandEmbeddedFields();
	}

	public boolean isShowFieldTypes() {
		return getBoolean("showFieldTypes", true);
	}

	/**
	 * Expand mode of result grids: expand embedded fields.
	 */
	public boolean getResultsExpandMode() {
		return isExpandEmbeddedFields();
	}

	/**
	 * Column mode of result grids: show field types.
	 */
	public boolean getResultsColumnMode() {
		return isShowFieldTypes();
	}

	public boolean getDisplayOptions() {
		return isExpandEmbeddedFields();
	}

	public boolean getFormatOptions() {
		return isShowFieldTypes();
	}

	public int getLeftWeight() {
		return getInt("resultsGrid.leftWeight", 1);
	}

	public int getRightWeight() {
		return getInt("resultsGrid.rightWeight", 1);
	}

	public ValueDisplayMode getValueDisplayMode() {
		return getEnum("valueDisplayMode", ValueDisplayMode.class, ValueDisplayMode.COMPACT);
	}

	/**
	 * The options of document tables: how cell values are shown.
	 */
	public ValueDisplayMode getTableOptions() {
		return getValueDisplayMode();
	}

	public boolean isRichContentEnabled() {
		return getBoolean("richContent", true);
	}

	public void setRichContent(boolean richContent) {
		put("richContent", richContent);
	}

	public String getTimeZone() {
		// The fallback is the JVM's default zone at the time of the call, so until a zone is
		// stored the result follows any change to that default.
		return getString("timeZone", TimeZone.getDefault().getID());
	}

	public void setTimeZone(String timeZone) {
		put("timeZone", timeZone);
	}

	public DateFormatStyle getDateFormatStyle() {
		return getEnum("dateFormatStyle", DateFormatStyle.class, DateFormatStyle.ISO);
	}

	public void setDateFormatStyle(DateFormatStyle style) {
		putEnum("dateFormatStyle", style);
	}

	public IdGenerationType getIdGenerationType() {
		return getEnum("idGenerationType", IdGenerationType.class, IdGenerationType.OBJECT_ID);
	}

	public void setIdGenerationType(IdGenerationType type) {
		putEnum("idGenerationType", type);
	}

	public IdGenerationType getIdType() {
		return getIdGenerationType();
	}

	public UuidEncoding getUuidEncoding() {
		return getEnum("uuidEncoding", UuidEncoding.class, UuidEncoding.JAVA_LEGACY);
	}

	public void setUuidEncoding(UuidEncoding encoding) {
		putEnum("uuidEncoding", encoding);
	}

	public SchemaScanTarget getSchemaScanTarget() {
		return getEnum("schemaScanTarget", SchemaScanTarget.class, SchemaScanTarget.FIRST_DOCUMENTS);
	}

	public void setSchemaScanTarget(SchemaScanTarget target) {
		putEnum("schemaScanTarget", target);
	}

	public SchemaScanTarget getScanSettings() {
		return getSchemaScanTarget();
	}

	public SortSettings getSortSettings() {
		return sortSettings;
	}

	public SashWeightStore getSashWeightStore() {
		// A new wrapper on each call, over the one shared window state store.
		return new SashWeightStore(windowStateStore);
	}

	/**
	 * Sizes, positions and sash weights of windows, kept in "shell-size-position.settings".
	 */
	public WindowStateStore getWindowStateStore() {
		return windowStateStore;
	}

	// ------------------------------------------------------------ tabs and session

	public boolean isAllowMultipleTabs() {
		return getBoolean("multipleTabs", true);
	}

	public void setMultipleTabs(boolean multiple) {
		put("multipleTabs", multiple);
	}

	public boolean isShowDatabaseTabs() {
		return getBoolean("showDatabase", false);
	}

	public boolean isShowDatabaseInTitle() {
		return isShowDatabaseTabs();
	}

	public void setShowDatabase(boolean show) {
		put("showDatabase", show);
	}

	/**
	 * Whether the open tabs are restored at the next start: true, false or null for undecided.
	 */
	public Boolean isRestoreSession() {
		Object value = get("restoreSession");
		// Three states: anything but a stored Boolean, including a missing key, reads as
		// undecided.
		return value instanceof Boolean ? (Boolean) value : null;
	}

	public void setRestoreSession(Boolean restore) {
		put("restoreSession", restore);
	}

	public boolean isSessionRestoreEnabled() {
		// Undecided counts as off.
		return Boolean.TRUE.equals(isRestoreSession());
	}

	public void setSessionRestoreEnabled(boolean enabled) {
		setRestoreSession(enabled);
	}

	public boolean isStateRestoreEnabled() {
		return isSessionRestoreEnabled();
	}

	public boolean isRetainResultTabs() {
		return getBoolean("retainResultTabs", false);
	}

	public boolean isQueryBuilderVisible() {
		return getBoolean("showQueryBuilder", true);
	}

	public void setShowQueryBuilder(boolean show) {
		put("showQueryBuilder", show);
	}

	public boolean isShowQueryOptions() {
		return getBoolean("showQueryOptions", true);
	}

	/**
	 * Copying a collection to another connection from the connection menu.
	 */
	public boolean isFeatureEnabled() {
		return getBoolean("copyToConnection", true);
	}

	// ------------------------------------------------------------ Quickstart and What's New

	public boolean isQuickstartTabEnabled() {
		return getBoolean("quickstart", true);
	}

	public void setQuickstartTabEnabled(boolean enabled) {
		put("quickstart", enabled);
	}

	public boolean isQuickstartEnabled() {
		return isQuickstartTabEnabled();
	}

	public boolean isQuickstartOnStartup() {
		return getBoolean("quickstartOnStartup", true);
	}

	public boolean isWebQuickstartEnabled() {
		return getBoolean("webQuickstart", true);
	}

	public void setWebQuickstartEnabled(boolean enabled) {
		put("webQuickstart", enabled);
	}

	public boolean isWhatsNewTabEnabled() {
		return getBoolean("whatsNew", true);
	}

	public void setWhatsNewTabEnabled(boolean enabled) {
		put("whatsNew", enabled);
	}

	public void setShowWhatsNew(boolean show) {
		setWhatsNewTabEnabled(show);
	}

	public boolean isConnectionManagerEnabled() {
		return getBoolean("connectionManagerOnStartup", true);
	}

	public void setConnectionManagerEnabled(boolean enabled) {
		put("connectionManagerOnStartup", enabled);
	}

	public DialogPreferences getPreferences() {
		return dialogPreferences;
	}

	public DialogPreferences getDialogSettings() {
		return dialogPreferences;
	}

	// ------------------------------------------------------------ background work

	public int getMaxBackgroundOperations() {
		return getInt("maxBackgroundOperations", 5);
	}

	public void setMaxBackgroundOperations(int max) {
		put("maxBackgroundOperations", max);
	}

	public boolean isEnabled(CurrentOpsOption option) {
		// Each option has its own key, "currentOps." followed by the constant name, and the
		// option's own default applies until it is set.
		return getBoolean("currentOps." + option.name(), option.isEnabledByDefault());
	}

	public void setEnabled(CurrentOpsOption option, boolean enabled) {
		put("currentOps." + option.name(), enabled);
	}

	/**
	 * Milliseconds between refreshes of the current operations view (0: no refresh).
	 */
	public int getUpdateFrequency() {
		return getInt("currentOps.updateFrequency", 2000);
	}

	public void setUpdateFrequency(int millis) {
		put("currentOps.updateFrequency", millis);
	}

	/**
	 * Seconds finished operations stay in the current operations view.
	 */
	public int getExpiredRetention() {
		return getInt("currentOps.expiredRetention", 10);
	}

	public void setExpiredRetention(int seconds) {
		put("currentOps.expiredRetention", seconds);
	}

	/**
	 * Seconds from which an operation counts as slow.
	 */
	public int getSlowOpsThreshold() {
		return getInt("currentOps.slowOpsThreshold", 1);
	}

	public void setSlowOpsThreshold(int seconds) {
		put("currentOps.slowOpsThreshold", seconds);
	}

	public ShellSettings getShellSettings() {
		return shellSettings;
	}

	// ------------------------------------------------------------ MongoDB tools

	public ToolVersion getToolsVersion() {
		return getEnum("tools.version", ToolVersion.class, ToolVersion.AUTO);
	}

	public void setToolsVersion(ToolVersion version) {
		putEnum("tools.version", version);
	}

	/**
	 * The executable chosen for a tool ("mongo", "mongodump", "mongorestore"): by default the
	 * bundled one when there is one, else the one on the PATH.
	 */
	public Binding getBinding(String toolName) {
		// A stored binding wins. The stored value is cast to Map, so it must have come from
		// setBinding or be absent.
		Binding binding = Binding.fromMap(toolName, (Map) get("tools.binding." + toolName));
		if (binding != null) {
			return binding;
		}
		// Without a stored binding, the bundled tool for the configured tools version is chosen
		// when available, else the one on the PATH; this default is not stored.
		return EnvironmentUtils.isBundledAvailable(toolName)
				? EnvironmentUtils.bundledBinding(toolName, getToolsVersion())
				: EnvironmentUtils.pathBinding(toolName);
	}

	/**
	 * Keeps the binding under its tool's name; notify tells listeners of the change. A null binding
	 * changes nothing.
	 */
	public void setBinding(Binding binding, boolean notify) {
		if (binding == null) {
			return;
		}
		String key = "tools.binding." + binding.getToolName();
		if (notify) {
			put(key, binding.toMap());
		} else {
			// Written straight into the map under the same lock that put takes, so the binding is
			// kept without a property change event.
			synchronized (this) {
				values.put(key, binding.toMap());
			}
		}
	}

	public boolean isUseMongorc() {
		return getBoolean("tools.useMongorc", false);
	}

	public void setUseMongorc(boolean use) {
		put("tools.useMongorc", use);
	}

	public String getMongorcPath() {
		return getString("tools.mongorcPath", "");
	}

	public void setMongorcPath(String path) {
		put("tools.mongorcPath", path);
	}

	// ------------------------------------------------------------ network

	/**
	 * The address of the update server, a stand-in on this machine.
	 */
	public String getUpdateUrl() {
		// A stored value wins over the built-in default.
		return getString("updates.url", "http://localhost:8097/updates/latest");
	}

	public boolean isProxyEnabled() {
		return getBoolean("proxy.enabled", false);
	}

	public void setProxyEnabled(boolean enabled) {
		put("proxy.enabled", enabled);
	}

	public ProxySettings getProxySettings() {
		// Missing values give protocol NONE, an empty host and port 0.
		return new ProxySettings(getEnum("proxy.protocol", ProxyProtocol.class, ProxyProtocol.NONE),
				getString("proxy.host", ""), getInt("proxy.port", 0));
	}

	public void setProxySettings(ProxySettings proxy) {
		// Three separate puts, each firing its own event, so a listener may see the new protocol
		// alongside the old host and port.
		putEnum("proxy.protocol", proxy.getProtocol());
		put("proxy.host", proxy.getHost());
		put("proxy.port", proxy.getPort());
	}

	@Override
	public String toString() {
		// Only keys are printed, never their values.
		return "AppSettings" + Arrays.asList(keys());
	}
}
