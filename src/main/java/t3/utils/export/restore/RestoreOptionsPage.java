/*
 * Abstract page that holds mongorestore options in three ordered groups (general, collection,
 * misc), builds a control for each, and turns the selected ones into CliArgument lists. addOptions
 * must run before createPanel, because createPanel iterates the groups and registerButtonIds
 * dereferences restoreUsersOption and oplogReplayOption. Every option click goes through a
 * listener that calls updateEnabledStates and markDirty, so support rules are re-evaluated after
 * each change. Whether an option is supported depends on capabilityFilter and the subclass's
 * supports methods. The dirty flag appends an asterisk to titleItem and triggers the
 * unsaved-changes prompt in canClose.
 */
package t3.utils.export.restore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.mongo.MenuShowListener;
import app.tasks.ui.Refreshable;
import app.tasks.ui.TaskSaveHandler;
import app.tasks.ui.TaskToolBar;
import app.tasks.ui.UnsavedChangesDialog;
import app.utils.CliArgument;
import app.utils.CloseHandler;
import t3.utils.connman.Connection3;
import t3.utils.gui.OptionItem;
import t3.utils.gui.WidgetIdSupport;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.DefaultConnectionComposite;

public abstract class RestoreOptionsPage extends DefaultConnectionComposite
		implements Refreshable, CloseHandler, WidgetIdSupport {

	/**
	 * LinkedHashMap keeps insertion order, so controls and argument lists follow the order options
	 * were added; keys are argument names, so adding a second option with the same name replaces
	 * the first.
	 */
	protected final HashMap<String, OptionItem> generalOptions = new LinkedHashMap<>();
	protected final HashMap<String, OptionItem> collectionOptions = new LinkedHashMap<>();
	/**
	 * Kept as separate references because RestoreUsersOption and OplogReplayOption each read the
	 * other's selection in isSupported, and OplogLimitOption reads oplogReplayOption; all three
	 * stay null until addOptions runs.
	 */
	protected OptionCheckItem restoreUsersOption = null;
	protected OptionCheckItem oplogReplayOption = null;
	protected OptionRadioItem oplogLimitOption = null;
	// Misc options, uncategorised
	protected final HashMap<String, OptionItem> miscOptions = new LinkedHashMap<>();
	/**
	 * Must be set through setTitleItem before markDirty can run, since markDirty dereferences it
	 * without a null check.
	 */
	protected ClosableTabItem titleItem;
	/**
	 * While this is null, every OptionCheckItem and OptionRadioItem reports unsupported, so
	 * updateEnabledStates disables them all.
	 */
	protected MenuShowListener capabilityFilter;

	protected String sourcePath;
	protected t3.utils.export.restore.CollectionTreeBinder connectionPanel;
	protected TaskToolBar selectedSource;
	/**
	 * Set only by markDirty; canClose reads it to decide whether to prompt.
	 */
	protected boolean dirty;
	protected TaskSaveHandler dialogContext;


	protected RestoreOptionsPage(Composite parent, Connection3 defaultConnection) {
		super(parent, SWT.NONE, defaultConnection);
	}

	/**
	 * With a session id, the binder selects that session and its connection becomes this page's
	 * connection; with null, the binder is created but setConnection is not called.
	 */
	protected final void connect(Composite parent, UUID connectionSessionId) {

		connectionPanel = CollectionTreeBinder.create(parent);
		if (connectionSessionId != null) {
			connectionPanel.select(connectionSessionId);
			setConnection(connectionPanel.getConnection());
		}

	}


	void setTitleItem(ClosableTabItem titleItem) {
		this.titleItem = titleItem;
	}


	/**
	 * Returns null both before connect has run and when the binder has no connection, so callers
	 * must handle a missing session.
	 */
	protected final UUID getSessionId() {
		if (connectionPanel == null) {
			return null;
		}

		Connection3 conn = connectionPanel.getConnection();
		if (conn == null) {
			return null;
		}

		return conn.getId();
	}


	/**
	 * Registers every option; users-restore goes into the collection group, oplog replay and limit
	 * go into the misc group, and only the limit option receives a value validator.
	 */
	protected void addOptions() {

		addGeneralOption(new OptionCheckItem(this, "--drop", "Drop collection before import", "Before restoring the collections from the dumped backup, drops the collections from the target database. " +
				"--drop does not drop collections that are not in the backup.\n\n" +
				"When the restore includes the admin database, mongorestore with --drop removes " +
				"all user credentials and replaces them with the users defined in the dump file. " +
				"Therefore, in systems with authorization enabled, mongorestore must be able to " +
				"authenticate to an existing user and to a user defined in the dump file. If " +
				"mongorestore can\u2019t authenticate to a user defined in the dump file, " +
				"the restoration process will fail, leaving an empty database.\n", false));
		addGeneralOption(new OptionCheckItem(this, "--keepIndexVersion", "Don't update index version", "Prevents mongorestore from upgrading the index to the latest version during the restoration process.", false));
		addGeneralOption(new OptionCheckItem(this, "--noIndexRestore", "Don't restore indexes", "Prevents mongorestore from restoring and building indexes as specified in the corresponding mongodump output", false));
		addGeneralOption(new OptionCheckItem(this, "--noOptionsRestore", "Don't restore collection options", "Prevents mongorestore from setting the collection options, such as those specified by the collMod database command, on restored collections.\n", false));
		addGeneralOption(new OptionCheckItem(this, "--maintainInsertionOrder", "Preserve order of documents during restoration", "If specified, mongorestore inserts the documents in the order of their appearance in the input source, otherwise mongorestore may perform the insertions in an arbitrary order.", false));
		addGeneralOption(new OptionCheckItem(this, "--stopOnError", "Stop restoring if an error is encountered on insert", "Forces mongorestore to halt the restore when it encounters an error.", false));
		addGeneralOption(new OptionCheckItem(this, "--bypassDocumentValidation", "Bypass document validation during the operation", "New in mongorestore version 3.2.1.\n\nEnables mongorestore to bypass document validation during the operation. This lets you insert documents that do not meet the validation requirements.", false));

		addCollectionOption(restoreUsersOption = new RestoreUsersOption(this, "--restoreDbUsersAndRoles", "Restore user and role definitions for selected databases", "Restore user and role definitions for all fully selected databases if the dump was created with the --dumpDbUsersAndRoles flag.\n\nThis option is incompatible with --oplogReplay.", false));
		// Assigned before the limit option is built, since OplogLimitOption.isSupported reads this
		// field.
		oplogReplayOption = new OplogReplayOption(this, "--oplogReplay", "Replay oplog for point-in-time restore", "After restoring the database dump, replays the oplog entries from the oplog.bson file located in the top level of the dump directory. This will restore the database to the point-in-time backup captured with the mongodump --oplog command.\n\nThis option is incompatible with --restoreDbUsersAndRoles.", false);

		oplogLimitOption = new OplogLimitOption(this, "--oplogLimit", "Only include oplog entries before the provided Timestamp", "Prevents mongorestore from applying oplog entries with timestamp newer than or equal to <timestamp>. Specify <timestamp> values in the form of <seconds>[:<ordinal>], where <seconds> is the seconds since the UNIX epoch, and <ordinal> represents a counter of operations in the oplog that occurred in the specified second.\n\nYou must use --oplogLimit in conjunction with the --oplogReplay option.", false);
		// The validator returns an error message, or an empty string if the value is valid. For
		// example, "1500000000:3" passes; "0" and "-5" fail the seconds check; "12:0" fails the
		// ordinal check; "1:2:3" fails the size check; "" and "abc" throw NumberFormatException
		// and get the form message.
		oplogLimitOption.setValidator(newValue -> {

			newValue = newValue.trim();
			// This check is needed because String.split drops trailing empty strings, so "5:"
			// would otherwise become just ["5"] and pass.
			if (newValue.endsWith(":")) {
				return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
			}

			List parts = Arrays.asList(newValue.trim().split(":"));

			try {
				List intParts = (List) parts.stream().map(part -> Integer.valueOf((String) part)).collect(Collectors.toList());

				if (intParts.size() <= 0 || intParts.size() > 2) {
					return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
				}

				if (((Integer) intParts.get(0)).intValue() <= 0) {
					return "--oplogLimit: <seconds> since UNIX epoch must be greater than 0";
				}

				if (intParts.size() > 1 && ((Integer) intParts.get(1)).intValue() <= 0) {
					return "--oplogLimit: <ordinal> must be greater than 0";
				}

			} catch (NumberFormatException nfe) {

				return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
			}

			return "";
		});
		// Every edit to the limit text updates the page status, not only selection changes.
		oplogLimitOption.addModifyListener(event -> {
			updateStatus();
		});

		addMiscOption(oplogReplayOption);
		addMiscOption(oplogLimitOption);

	}


	/**
	 * The general, collection and misc adders differ only in which map they fill and which
	 * listener class they attach; all three listeners call updateEnabledStates and then markDirty.
	 */
	protected void addGeneralOption(OptionItem opt) {
		generalOptions.put(opt.argName, opt);
		opt.addSelectionListener(new FlagToggleListener(this));
	}


	protected void addCollectionOption(OptionItem opt) {
		collectionOptions.put(opt.argName, opt);
		opt.addSelectionListener(new BoolToggleListener(this));
	}


	protected void addMiscOption(OptionItem opt) {
		miscOptions.put(opt.argName, opt);
		opt.addSelectionListener(new OptionToggleListener(this));
	}


	/**
	 * Each option is enabled exactly when its isSupported returns true. Because users-restore and
	 * oplog-replay each check the other's selection, running this after every click keeps them
	 * exclusive: selecting one disables the other.
	 */
	protected void updateEnabledStates() {
		allOptions().forEach(opt -> {
			((OptionItem) opt).setEnabled(((OptionItem) opt).isSupported());
		});
	}


	/**
	 * These hooks are read by the option support checks; supportsGzip decides whether
	 * selectedGeneralArgs appends --gzip.
	 */
	protected abstract boolean supportsRestoreUsers();

	protected abstract boolean supportsOplogReplay();

	protected abstract boolean supportsGzip();

	/**
	 * Chains the general, collection and misc groups in that order; the stream is raw, so callers
	 * cast each element to OptionItem.
	 */
	protected Stream allOptions() {
		return Stream.of(new Collection[]{generalOptions.values(), collectionOptions.values(), miscOptions.values()}).flatMap(Collection::stream);
	}

	/**
	 * Maps each selected general option to its argument in insertion order. An ArrayList is
	 * requested explicitly so the --gzip add below works, because Collectors.toList makes no
	 * promise of a mutable list.
	 */
	protected List selectedGeneralArgs() {
		List result = (List) generalOptions.values().stream()
				.filter(OptionItem::getSelected)
				.map(OptionItem::toArgument)
				.collect(Collectors.toCollection(ArrayList::new));

		// --gzip is added whenever the subclass supports it, independent of any checkbox.
		if (supportsGzip()) {
			result.add(new CliArgument("--gzip"));
		}

		return result;
	}


	/**
	 * Same filter and mapping over the collection group, with nothing appended.
	 */
	protected List selectedCollectionArgs() {
		List result = (List) collectionOptions.values().stream()
				.filter(OptionItem::getSelected)
				.map(OptionItem::toArgument)
				.collect(Collectors.toList());

		return result;
	}


	/**
	 * Same filter and mapping over the misc group, so oplog replay and limit arguments come from
	 * here.
	 */
	protected List selectedMiscArgs() {
		List result = (List) miscOptions.values().stream()
				.filter(OptionItem::getSelected)
				.map(OptionItem::toArgument)
				.collect(Collectors.toList());

		return result;
	}


	/**
	 * Builds a one-column panel, creates every option control, and preselects options whose names
	 * appear in the first settings entry's format arguments. For example, previous arguments
	 * --drop, --gzip and --foo select --drop, --gzip is then discarded, and only --foo is reported
	 * as unsupported.
	 */
	protected final Composite createPanel(Composite parent) {

		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(t3.utils.widgets.LayoutBuilder.start().columns(1).margins(5, 5).create());

		// Find and apply previous options if possible
		Map previousOptsMap = new HashMap();
		// With no settings the map stays empty, so every option starts unselected and no warning
		// appears.
		t3.utils.export.units2.BsonImportUnit firstSettings = getFirstSettings();
		if (firstSettings != null) {
			for (CliArgument arg : firstSettings.getFormatOptions().getArguments()) {

				previousOptsMap.put(arg.getName(), arg);
			}
		}

		allOptions().forEach(opt -> {

			((OptionItem) opt).createControl(main, false);
			OptionItem o = (OptionItem) opt;
			// The entry is removed rather than just read, so after the loop only previous
			// arguments with no matching option remain.
			o.setSelected(previousOptsMap.remove(o.getArgName()) != null);

		});

		// Placed after the loop so every option's control exists before its button is tagged.
		registerButtonIds();

		// These four names have no option on this page, so they are removed to keep them out of
		// the warning.
		previousOptsMap.remove("--db");
		previousOptsMap.remove("--collection");
		previousOptsMap.remove("--gzip");
		previousOptsMap.remove("--archive");
		if (previousOptsMap.size() > 0) {
			StringBuilder unknownOptsMsg = new StringBuilder();
			unknownOptsMsg.append("The following previously selected options are not supported ");
			unknownOptsMsg.append("by the mongorestore that is currently configured for Studio 3T. ");
			unknownOptsMsg.append("They will not be part of the import when it is run:\n");

			for (CliArgument ua : (Collection<CliArgument>) previousOptsMap.values()) {
				unknownOptsMsg.append('\n');
				unknownOptsMsg.append(ua.getName());
				if (ua.hasArgument()) {
					unknownOptsMsg.append(" ");
					unknownOptsMsg.append(ua.getArgument());
				}
			}

			// Deferred with asyncExec so the dialog opens after createPanel returns; the disposal
			// check skips it if the page or shell closed in the meantime.
			getDisplay().asyncExec(() -> {

				if (isDisposed() || getShell().isDisposed()) {
					return;
				}

				DialogUtils.openWarning(getShell(), "Unsupported Options", unknownOptsMsg.toString());


			});
		}

		return main;
	}


	@Override
	public void refresh() {
		markDirty();
	}


	/**
	 * Does nothing once the tab is disposed; otherwise the asterisk is added only on the first
	 * change, while the status is refreshed on every call.
	 */
	public void markDirty() {

		if (titleItem.isDisposed()) {

			return;
		}

		if (!dirty) {

			dirty = true;
			titleItem.setText(titleItem.getText() + "*");
		}

		updateStatus();
	}


	public abstract List getSettingsList();


	/**
	 * Returns null for an empty list; otherwise casts the first element, so a subclass list must
	 * hold a BsonImportUnit at index 0.
	 */
	public t3.utils.export.units2.BsonImportUnit getFirstSettings() {

		List settings = getSettingsList();
		if (settings.size() == 0) {
			return null;
		}

		return (t3.utils.export.units2.BsonImportUnit) settings.get(0);
	}


	/**
	 * A clean page closes at once. A dirty page first brings its tab to the front and opens the
	 * unsaved-changes dialog; result 0 allows closing, and any other result returns the negation
	 * of dirty as read after the dialog closes.
	 */
	@Override
	public boolean canClose() {

		if (dirty) {

			TabFolderUtils.showTab(this);

			UnsavedChangesDialog ucd = new UnsavedChangesDialog(getShell(), dialogContext);
			int result = ucd.open();
			switch (result) {
				case 0:
					return true;

			}

			return !dirty;

		}

		return true;
	}


	/**
	 * The userRequested flag is ignored, so both close paths prompt the same way.
	 */
	@Override
	public boolean canClose(boolean userRequested) {

		return canClose();
	}


	/**
	 * Tags each option's button with its argument name. The users-restore and oplog-replay buttons
	 * are also in the maps, so they are tagged once by argument name and again with these fixed
	 * ids.
	 */
	private void registerButtonIds() {

		generalOptions.forEach((id, opt) -> {
			setWidgetId(((OptionItem) opt).getButton(), id);
		});

		collectionOptions.forEach((id, opt) -> {
			setWidgetId(((OptionItem) opt).getButton(), id);
		});

		miscOptions.forEach((id, opt) -> {
			setWidgetId(((OptionItem) opt).getButton(), id);
		});

		setWidgetId(restoreUsersOption.getButton(), "restoreDbUsersAndRolesBtn");
		setWidgetId(oplogReplayOption.getButton(), "oplogReplayButton");
	}


	/**
	 * Copies each button's check state into its option's selected flag across all three groups, so
	 * the selected arguments match what the buttons show. restoreUsersOption and oplogReplayOption
	 * are also in the maps, so they get the same value twice.
	 */
	protected void syncSelectionFromButtons() {
		generalOptions.forEach((BiConsumer) (id, option) -> {
			((OptionItem) option).setSelected(((OptionItem) option).getButton().getSelection());
		});
		collectionOptions.forEach((BiConsumer) (id, option) -> {
			((OptionItem) option).setSelected(((OptionItem) option).getButton().getSelection());
		});
		miscOptions.forEach((BiConsumer) (id, option) -> {
			((OptionItem) option).setSelected(((OptionItem) option).getButton().getSelection());
		});

		restoreUsersOption.setSelected(restoreUsersOption.getButton().getSelection());
		oplogReplayOption.setSelected(oplogReplayOption.getButton().getSelection());
	}


}
