/*
 * Shows the server's in-progress operations in a read-only results grid and lets the user filter,
 * refresh and kill them. The header and filter bar build a CurrentOpFilter. loadPage sends that
 * filter to the server, and showResult receives the answer, merges in operations that have since
 * disappeared, then hands the model to the grid. Widget choices are saved to AppSettings as they
 * change, and a CurrentOpsState holds them so a saved tab can be rebuilt. An optional daemon Timer
 * repeats the refresh, and disposing the tab cancels it.
 */
package t3.dataman.currentops;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.dataman.ui.AppContext;
import app.utils.CurrentOpFilter;
import app.utils.QueryResultModel;
import t3.utils.collectionview.CollectionViewTab;
import t3.utils.connman.Connection3;
import t3.utils.connman.commands.CollectionLister;
import app.utils.docsview.ContextMenu;
import app.utils.docsview.EmbeddedFieldsAction;
import app.utils.docsview.ResultScope;
import app.utils.docsview.ResultsGrid;
import app.utils.docsview.ViewTypeLabel;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.settings.AppSettings;
import t3.utils.settings.CurrentOpsOption;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public final class CurrentOperationsTab extends CollectionViewTab {

    /**
     * Factory for new tabs; afterCreate runs only after the constructor has finished building the
     * header, toolbar and grid.
     */
    public static CurrentOperationsTab create(Composite parent, AppContext appWindow, Connection3 connection, String database, String collection) {
        CurrentOperationsTab tab = new CurrentOperationsTab(parent, appWindow, connection, database, collection);
        tab.afterCreate();
        return tab;
    }
 
    private final AppContext appWindow;
    /**
     * True until the first loadPage call, which passes it on and then clears it, so only the first
     * request is flagged as such.
     */
    private boolean firstLoad = true;

    public static final String TITLE = "Current Operations";
    /**
     * The ampersand marks the following letter as the SWT mnemonic.
     */
    public static final String TITLE_WITH_MNEMONIC = "Current &Operations";

    private Composite headerComposite;
    
    private Label userNameLabel;
    private Label serverInfoLabel;
    
    Combo databaseCombo;
    Combo collectionCombo;
    Button showSysOpsButton;
    private Button showOwnOpsButton;
    Button showSlowOpsButton;
    Combo slowOpsThresholdCombo;
    private Button retainExpiredButton;
    private Combo keepExpiredCombo;

    private Combo updateFrequencyCombo;
    /**
     * Null while no automatic refresh is scheduled; startRefreshTimer replaces it, and the
     * frequency combo, restoreSettings and the dispose listener cancel it.
     */
    private Timer refreshTimer = null;

    ToolBar operationTypeToolBar;
    ToolItem filterNoneItem;
    ToolItem filterUpdateItem;
    ToolItem filterInsertItem;
    ToolItem filterQueryItem;
    ToolItem filterGetMoreItem;
    ToolItem filterRemoveItem;
    ToolItem filterKillCursorsItem;

    private SysOpsToggle sysOpsAction;
    
	/**
	 * Shared by the slow-ops, own-ops, sys-ops and operation-type controls; any of them re-queries
	 * the server with the rebuilt filter.
	 */
	private SelectionAdapter filterListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
            
            /*
             * Selecting "Sys Ops" starts a new result set, so the expired list is cleared.
             */
            Object src = e.getSource();
            // Only the sys-ops checkbox resets tracking, because it switches to an unfiltered
            // result set whose contents cannot be compared with the previous one.
            if (showSysOpsButton != null && showSysOpsButton.equals(src)) {
                clearExpiredOperations();
            }
            
			refresh();
		}};
	
    /**
     * Refresh intervals in milliseconds. ImmutableMap keeps insertion order, so the combo lists
     * them in this order and closestUpdateFrequencyLabel breaks ties toward the earlier entry. The
     * value 0 means no timer.
     */
    private static final ImmutableMap<String, Integer> UPDATE_FREQUENCIES  = ImmutableMap.<String, Integer>builder()
    		.put("100 ms", 100)
    		.put("500 ms", 500)
    		.put("1 sec", 1 * 1000)
    		.put("2 sec", 2 * 1000)
    		.put("5 sec", 5 * 1000)
    		.put("8 sec", 8 * 1000)
    		.put("10 sec", 10 * 1000)
    		.put("30 sec", 30 * 1000)
    		.put("1 min", 60 * 1000)
    		.put("2 min", 120 * 1000)
    		.put("5 min", 300 * 1000)
    		.put("Don't refresh", 0)
    		.build();

    /*
     * Insertion order keeps the oldest expired operation first.
     */
    private LinkedHashSet<TrackedOperation> seenOperations = new LinkedHashSet<>();
    /**
     * Operations that were in seenOperations but missing from a later result, oldest first. The
     * LinkedHashSet instance gives that order, which the age pruning in updateOperations depends
     * on.
     */
    private HashSet<TrackedOperation> expiredOperations = new LinkedHashSet<>();
    /**
     * How long, in seconds, expired operations stay listed; 0 disables the age-based pruning, so
     * only the 10000-entry cap applies.
     */
    private int expiredRetentionSeconds = 0;
    
    /**
     * Retention choices in seconds, in display order; "ever" maps to 0, which turns age pruning
     * off.
     */
    private static final ImmutableMap<String, Integer> EXPIRED_RETENTIONS  = ImmutableMap.<String, Integer>builder()
    		.put("10 sec", 10)
    		.put("30 sec", 30)
    		.put("1 min", 60)
    		.put("2 min", 120)
    		.put("5 min", 300)
    		.put("10 min", 600)
    		.put("ever", 0)
    		.build();
    
    /**
     * Only the keys are used here, as combo items; setSlowOpsThreshold matches entries by a label
     * built from seconds.
     */
    private static final ImmutableMap<String, Integer> SLOW_OPS_THRESHOLDS  = ImmutableMap.<String, Integer>builder()
    		.put("1 sec", 1000)
    		.put("3 sec", 3000)
			.put("10 sec", 10000)
			.put("30 sec", 30000)
			.build();

	/**
	 * Slow-operation threshold in whole seconds as parsed from the combo, passed to the filter
	 * when the slow-ops box is checked.
	 */
	int slowOpsThreshold;

	private static final String TASK_MONITOR_TAB_NAME = "TaskMonitorTab";

	/**
	 * Creates an empty label that fills a grid cell as a spacer between filter groups.
	 */
	protected Label createLabel(Composite parent) {
		return new Label(parent, SWT.NONE);
	}
	
    @Override
	protected void createHeader(Composite parent) {
		headerComposite = new Composite(parent, SWT.NONE);
		headerComposite.setLayoutData(
				GridDataBuilder.swtDefaults()
	        		.align(SWT.FILL, SWT.CENTER)
					.span(1, 1)
					.grab(true, false)
	        		.create());

        // Eight columns hold, in order, the user icon and name, the server icon and name, the
        // database icon and combo, and the collection icon and combo.
        headerComposite.setLayout(LayoutBuilder.fillDefaults()
        		.spacing(2, 0).extendedMargins(5, 5, 4, 0)
        		.numColumns(8)
        		.create());

        Label userLabel = new Label(headerComposite, SWT.NONE);
		userLabel.setImage(
				ImageLoader.getImage("/t3/utils/fc/connection/16x16/user.png"));
		userLabel.setLayoutData(
        		GridDataBuilder.fillDefaults()
			    	.exclude(false)
			    	.create());

        userNameLabel = new Label(headerComposite, SWT.NONE);
        userNameLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
                .grab(false, false)
                .exclude(false)
        		.create());
        // When there is no user name, both user widgets are excluded from the layout so the server
        // info moves left.
        if (getUserName().isEmpty()) {
	        ((GridData)userLabel.getLayoutData()).exclude = true;
	        ((GridData)userNameLabel.getLayoutData()).exclude = true;
        }
		TabFolderUtils.makeCopyable(userNameLabel);

		
		new Label(headerComposite, SWT.NONE).setImage(
				ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server.png"));

		serverInfoLabel = new Label(headerComposite, SWT.NONE);
        serverInfoLabel.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
                .grab(false, false)
        		.create());
		TabFolderUtils.makeCopyable(serverInfoLabel);
		
		
		new Label(headerComposite, SWT.NONE).setImage(
				ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png"));

		// A width hint of 1 keeps each combo from sizing to its longest item; horizontal grab then
		// gives it the spare width. The same builder makes separate GridData for both combos.
		GridDataBuilder comboLayout = GridDataBuilder.fillDefaults().grab(true, false).hint(1, -1);
		databaseCombo = (Combo) ControlFactory.READ_ONLY_COMBO.create(headerComposite);
		databaseCombo.setLayoutData(comboLayout.create());
		// Index 0 is the "all" entry, so every later selection check treats index 0 as no database
		// filter.
		databaseCombo.add("<all databases>");
		loadDatabaseNames();
		databaseCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				/*
				 * Changing the database clears the expired list.
				 */
				clearExpiredOperations();

				
				/*
				 *	... and reloads the collection names
				 */
				refreshCollections();
				
				refresh();
			}});
		databaseCombo.addSelectionListener(new StateChangeListener(this));

		
		new Label(headerComposite, SWT.NONE).setImage(
				ImageLoader.getImage("/t3/utils/fc/connection/16x16/collection.png"));
		collectionCombo = (Combo) ControlFactory.READ_ONLY_COMBO.create(headerComposite);
		collectionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				/*
				 * Changing the collection clears the expired list.
				 */
				clearExpiredOperations();
				
				refresh();
			}});
		collectionCombo.addSelectionListener(new StateChangeListener(this));
		collectionCombo.setLayoutData(comboLayout.create());
		refreshCollections();


    	// Twelve columns cover the widest row, which has the own-ops checkbox and its spacer.
    	// Servers below 3.2.9 leave those two cells out and use ten.
    	Composite filtersBar = new Composite(this, SWT.NONE);
		filtersBar.setLayout(LayoutBuilder.fillDefaults()
	        	.extendedMargins(5, 0, 5, 5)
	        	.numColumns(12)
        		.create());
		filtersBar.setLayoutData(
        		GridDataBuilder.fillDefaults()
	        		.grab(true, false)
	        		.create());
        buildFilters(filtersBar);
	}    
    
	/**
	 * Fills the database combo after its "all" entry and selects the tab's database. If the
	 * database is missing from the list, indexOf returns -1 and the +1 selects index 0, the "all"
	 * entry. With no connection the list is empty and the same fallback applies.
	 */
	private void loadDatabaseNames() {
		List<String> databaseNames = 
				getConnection() != null
				? getConnection().getDatabaseNames()
				: new ArrayList<>();
		for (String db : databaseNames) {
			databaseCombo.add(db);
		}	
		
		databaseCombo.select(databaseNames.indexOf(database) + 1);
	}

	@Override
	protected void createTopBar(Composite parent) {
		super.createTopBar(parent);
		// The refresh bar goes into toolbarArea once the superclass has built its own top bar.
		buildRefreshBar(toolbarArea);
	}

	
    /**
     * Builds the filter row. Each checkbox writes its state to AppSettings through an
     * OptionToggleListener and re-queries through filterListener. The initial selections come from
     * settings or fixed defaults, and setSelection does not fire the listeners, so building the
     * row saves nothing and starts no query.
     */
    protected void buildFilters(Composite parent) {

    	Label labelFilters = new Label(parent, SWT.NONE);
    	labelFilters.setLayoutData(
				GridDataBuilder.fillDefaults()
	    			.align(SWT.FILL, SWT.CENTER)
					.create());
    	labelFilters.setText("Filters:");
    	
    	buildOperationTypeToolBar(parent);

		createLabel(parent);

    	showSlowOpsButton = new Button(parent, SWT.CHECK);
    	showSlowOpsButton.setText("Show Only Slow Ops");
    	showSlowOpsButton.setLayoutData(
				GridDataBuilder.swtDefaults()
		    		.align(SWT.LEFT, SWT.CENTER)
					.grab(false, false)
		    		.create());
    	showSlowOpsButton.setToolTipText(
    			"Show only operations that have been executing for at least the selected amount of time.");
    	showSlowOpsButton.setSelection(AppSettings.getInstance().isEnabled(CurrentOpsOption.OP_SLOW));
    	showSlowOpsButton.addSelectionListener(new OptionToggleListener(CurrentOpsOption.OP_SLOW));
    	showSlowOpsButton.addSelectionListener(filterListener);  
		
    	slowOpsThresholdCombo = (Combo) ControlFactory.COMBO.create(parent);
    	slowOpsThresholdCombo.setLayoutData(
				GridDataBuilder.swtDefaults()
		    		.align(SWT.LEFT, SWT.CENTER)
					.grab(false, false)
		    		.create());
    	slowOpsThresholdCombo.setItems(SLOW_OPS_THRESHOLDS.keySet().toArray(new String[] {}));
    	slowOpsThresholdCombo.setToolTipText(
    			"Show only operations that have been executing for at least this number of seconds.");
    	// Typed text is checked by the verify listener and applied on focus loss or by the key
    	// listener; setSlowOpsFromText does the parsing.
    	slowOpsThresholdCombo.addVerifyListener(new SlowOpsVerifyListener(this));
    	slowOpsThresholdCombo.addFocusListener(new SlowOpsFocusListener(this));
    	slowOpsThresholdCombo.addKeyListener(new SlowOpsKeyListener(this));
    	loadSlowOpsThreshold();
    	
    	createLabel(parent);
    	
    	retainExpiredButton = new Button(parent, SWT.CHECK);
    	// Retaining expired operations is on for every new tab and is not read from settings.
    	retainExpiredButton.setSelection(true);
    	retainExpiredButton.setText("Retain Expired Ops for");
    	retainExpiredButton.setLayoutData(
				GridDataBuilder.swtDefaults()
		    		.align(SWT.LEFT, SWT.CENTER)
					.grab(false, false)
		    		.create());
    	retainExpiredButton.setToolTipText(
    			"Keep operations that are no longer part of the current operations, as reported by MongoDB, in the list for a while.");
    	retainExpiredButton.addSelectionListener(new RetainExpiredListener(this));

    	keepExpiredCombo = (Combo) ControlFactory.READ_ONLY_COMBO.create(parent);
		keepExpiredCombo.setLayoutData(
				GridDataBuilder.swtDefaults()
		    		.align(SWT.LEFT, SWT.CENTER)
					.grab(false, false)
		    		.create());    	
		keepExpiredCombo.setItems(EXPIRED_RETENTIONS.keySet().toArray(new String[] {}));
		keepExpiredCombo.setToolTipText(
    			"Keep the expired operations in the list for this amount of time.");

		// Maps a retention label to seconds. It is used directly for the initial value and from
		// the modify listener for user changes.
		Consumer<String> setKeepExpiredMillis = (String selection) ->
			expiredRetentionSeconds = EXPIRED_RETENTIONS.get(selection);
			
		// Text and seconds are set before the modify listener is attached, so the initial value is
		// not written back to settings.
		String label = closestRetentionLabel();
		keepExpiredCombo.setText(label);
		setKeepExpiredMillis.accept(label);

		keepExpiredCombo.addModifyListener((ModifyEvent e) -> {
				setKeepExpiredMillis.accept(keepExpiredCombo.getText());
				stateChanged();
				AppSettings.getInstance().setExpiredRetention(expiredRetentionSeconds);
				AppSettings.getInstance().save();
		});

    	createLabel(parent);

    	// The own-ops checkbox is created only on servers of version 3.2.9 or later. Otherwise
    	// showOwnOpsButton stays null, which loadPage, writeSettings and restoreSettings all
    	// check.
    	if (isServerVersionAtLeast(3, 2, 9)) {
			showOwnOpsButton = new Button(parent, SWT.CHECK);
			showOwnOpsButton.setText("Show Own Ops only");
			showOwnOpsButton.setLayoutData(
					GridDataBuilder.swtDefaults()
						.align(SWT.LEFT, SWT.CENTER)
						.grab(false, false)
						.create());
			showOwnOpsButton.setToolTipText(
					"Effectively runs 'db.currentOps({$ownOps: true})'.\n\n"
							+ "Shows operations for the current user only, which does not require the 'inprog' privilege.");
			showOwnOpsButton.addSelectionListener(filterListener);  
	    	
			createLabel(parent);
    	}
    	
    	showSysOpsButton = new Button(parent, SWT.CHECK);
    	showSysOpsButton.setText("Show Sys Ops");
    	showSysOpsButton.setLayoutData(
				GridDataBuilder.swtDefaults()
		    		.align(SWT.FILL, SWT.CENTER)
					.grab(false, false)
		    		.create());
    	showSysOpsButton.setToolTipText(
    			"Effectively runs 'db.currentOp(true)'.\n\n"
    					+ "Shows information on all in-progress operations, including operations on idle connections and system operations. All filters are ignored.\n\n"
    			        + "Also equivalent to 'db.currentOps({ \"$all\": true })'.");

    	sysOpsAction = new SysOpsToggle(this);
    	// Listeners run in the order added: the toggle applies its effect, the setting and tab
    	// state are recorded, and filterListener clears tracking and refreshes last.
    	showSysOpsButton.addSelectionListener(sysOpsAction);  
    	showSysOpsButton.addSelectionListener(new OptionToggleListener(CurrentOpsOption.OP_ALL));
    	showSysOpsButton.addSelectionListener(new StateChangeListener(this));
		showSysOpsButton.addSelectionListener(filterListener);  

		// setSelection does not notify listeners, so the sys-ops effect is applied directly when
		// the saved setting is on.
		if (AppSettings.getInstance().isEnabled(CurrentOpsOption.OP_ALL)) {
			showSysOpsButton.setSelection(true);
			sysOpsAction.applySysOps(true);
		}
    }
    
	/**
	 * Both sets are cleared together; clearing only the seen set would make every operation in the
	 * next result look new, and clearing only the expired set would let the next result mark the
	 * old ones expired again.
	 */
	final void clearExpiredOperations() {
		expiredOperations.clear();
		seenOperations.clear();
	}

	/**
	 * Each operation-type item has three listeners: one records tab state, one saves the matching
	 * CurrentOpsOption, and one re-queries. Initial selections come from AppSettings after the
	 * listeners are attached, which is safe because setSelection fires no events.
	 */
	protected void buildOperationTypeToolBar(Composite parent) {
    	
    	operationTypeToolBar = new ToolBar(parent, SWT.FLAT);
    	operationTypeToolBar.setLayoutData(
				GridDataBuilder.fillDefaults()
    				.align(SWT.FILL, SWT.CENTER)
					.create());

		filterNoneItem = new ToolItem(operationTypeToolBar, SWT.CHECK);
		filterNoneItem.setImage(ImageLoader.getImage("/t3/utils/fugue/16x16/document-attribute-n.png"));
		filterNoneItem.setToolTipText("Type of operation 'none'");
		filterNoneItem.addSelectionListener(new StateChangeListener(this));
		filterNoneItem.addSelectionListener(new OptionToggleListener(CurrentOpsOption.OP_NONE));
		filterNoneItem.addSelectionListener(filterListener);  
		
		filterUpdateItem = new ToolItem(operationTypeToolBar, SWT.CHECK);
		filterUpdateItem.setImage(ImageLoader.getImage("/t3/utils/fugue/16x16/document-attribute-u.png"));
		filterUpdateItem.setToolTipText("Type of operation 'update'");
		filterUpdateItem.addSelectionListener(new StateChangeListener(this));
		filterUpdateItem.addSelectionListener(new OptionToggleListener(CurrentOpsOption.OP_UPDATE));
		filterUpdateItem.addSelectionListener(filterListener);  

		filterInsertItem = new ToolItem(operationTypeToolBar, SWT.CHECK);
		filterInsertItem.setImage(ImageLoader.getImage("/t3/utils/fugue/16x16/document-attribute-i.png"));
		filterInsertItem.setToolTipText("Type of operation 'insert'");
		filterInsertItem.addSelectionListener(new StateChangeListener(this));
		filterInsertItem.addSelectionListener(new OptionToggleListener(CurrentOpsOption.OP_INSERT));
		filterInsertItem.addSelectionListener(filterListener);  

		filterQueryItem = new ToolItem(operationTypeToolBar, SWT.CHECK);
		filterQueryItem.setImage(ImageLoader.getImage("/t3/utils/fugue/16x16/document-attribute-q.png"));
		filterQueryItem.setToolTipText("Type of operation 'query'");
		filterQueryItem.addSelectionListener(new StateChangeListener(this));
		filterQueryItem.addSelectionListener(new OptionToggleListener(CurrentOpsOption.OP_QUERY));
		filterQueryItem.addSelectionListener(filterListener);  

		filterGetMoreItem = new ToolItem(operationTypeToolBar, SWT.CHECK);
		filterGetMoreItem.setImage(ImageLoader.getImage("/t3/utils/fugue/16x16/document-attribute-g.png"));
		filterGetMoreItem.setToolTipText("Type of operation 'getmore'");
		filterGetMoreItem.addSelectionListener(new StateChangeListener(this));
		filterGetMoreItem.addSelectionListener(new OptionToggleListener(CurrentOpsOption.OP_GETMORE));
		filterGetMoreItem.addSelectionListener(filterListener);  

		filterRemoveItem = new ToolItem(operationTypeToolBar, SWT.CHECK);
		filterRemoveItem.setImage(ImageLoader.getImage("/t3/utils/fugue/16x16/document-attribute-r.png"));
		filterRemoveItem.setToolTipText("Type of operation 'remove'");
		filterRemoveItem.addSelectionListener(new StateChangeListener(this));
		filterRemoveItem.addSelectionListener(new OptionToggleListener(CurrentOpsOption.OP_REMOVE));
		filterRemoveItem.addSelectionListener(filterListener);  

		filterKillCursorsItem = new ToolItem(operationTypeToolBar, SWT.CHECK);
		filterKillCursorsItem.setImage(ImageLoader.getImage("/t3/utils/fugue/16x16/document-attribute-k.png"));
		filterKillCursorsItem.setToolTipText("Type of operation 'killcursors'");
		filterKillCursorsItem.addSelectionListener(new StateChangeListener(this));
		filterKillCursorsItem.addSelectionListener(new OptionToggleListener(CurrentOpsOption.OP_KILLCURSORS));
		filterKillCursorsItem.addSelectionListener(filterListener);  

		// Replaces the short tooltips set above with longer descriptions for six of the seven
		// types; the 'none' item keeps its short one.
		setOperationTypeTooltips();
		
		AppSettings cfg = AppSettings.getInstance();
		filterNoneItem.setSelection(cfg.isEnabled(CurrentOpsOption.OP_NONE));
		filterUpdateItem.setSelection(cfg.isEnabled(CurrentOpsOption.OP_UPDATE));
		filterInsertItem.setSelection(cfg.isEnabled(CurrentOpsOption.OP_INSERT));
		filterQueryItem.setSelection(cfg.isEnabled(CurrentOpsOption.OP_QUERY));
		filterGetMoreItem.setSelection(cfg.isEnabled(CurrentOpsOption.OP_GETMORE));
		filterRemoveItem.setSelection(cfg.isEnabled(CurrentOpsOption.OP_REMOVE));
		filterKillCursorsItem.setSelection(cfg.isEnabled(CurrentOpsOption.OP_KILLCURSORS));
	}

	protected void setOperationTypeTooltips() {
		filterGetMoreItem.setToolTipText(
			"getmore\n\nOperations requesting data from a cursor");

		filterKillCursorsItem.setToolTipText(
			"killcursors\n\nOperations that remove cursor references from the server");

		filterInsertItem.setToolTipText(
			"insert\n\nOperations using the insert() command");
		
		filterUpdateItem.setToolTipText(
			"update\n\nOperations using the update() command");

		filterRemoveItem.setToolTipText(
			"remove\n\nOperations using MongoDB's delete() internal command. The remove methods provided by the MongoDB drivers use this command internally.");

		filterQueryItem.setToolTipText(
			"query\n\nInclude read operations as well as most commands such as the createIndexes command and the findandmodify command.");
	}

	/**
	 * Builds a five-column strip: separator, refresh button, update-frequency label and combo,
	 * separator and the kill button.
	 */
	protected void buildRefreshBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutBuilder.fillDefaults()
			.margins(0, 0)
			.numColumns(5)
			.create());
		composite.setLayoutData(
				GridDataBuilder.fillDefaults()
					.align(SWT.FILL, SWT.CENTER)
					.create());

		Label sep0 = new Label(composite, SWT.VERTICAL | SWT.SEPARATOR);
		sep0.setLayoutData(
				GridDataBuilder.fillDefaults()
					.hint(8, 16)
					.align(SWT.CENTER, SWT.CENTER)
					.grab(false, false)
					.create());

		ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
		toolBar.setLayoutData(
				GridDataBuilder.fillDefaults()
		    		.align(SWT.BEGINNING, SWT.CENTER)
					.create());
		ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
		refreshItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_refresh.png"));
		refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(new RefreshButtonListener(this));
        
        
        Composite frequencyCombo = new Composite(composite, SWT.NONE);
        frequencyCombo.setLayoutData(
				GridDataBuilder.fillDefaults()
					.create());
        frequencyCombo.setLayout(LayoutBuilder.swtDefaults()
			.numColumns(2)
			.create());

        new Label(frequencyCombo, SWT.NONE).setText("Update frequency:");
        
        updateFrequencyCombo = (Combo) ControlFactory.READ_ONLY_COMBO.create(frequencyCombo);
        updateFrequencyCombo.setItems(UPDATE_FREQUENCIES.keySet().toArray(new String[] {}));
        // Ignores text that is not a known label. A positive interval is saved and then read back
        // from settings to restart the timer; "Don't refresh" (0) cancels any running timer and
        // clears the field.
        updateFrequencyCombo.addModifyListener((ModifyEvent e) -> {
				String selection = updateFrequencyCombo.getText();
				if (UPDATE_FREQUENCIES.containsKey(selection)) {
					int millis = UPDATE_FREQUENCIES.get(selection);
					AppSettings.getInstance().setUpdateFrequency(millis);
					AppSettings.getInstance().save();

					if (millis > 0)
						startRefreshTimer(AppSettings.getInstance().getUpdateFrequency());
					else if (refreshTimer != null) {
						refreshTimer.cancel();
						refreshTimer = null;
					}
					
					stateChanged();
				}
		});
		// The listener is attached first, so any modify event from this initial text applies the
		// stored interval as well.
		updateFrequencyCombo.setText(closestUpdateFrequencyLabel());
        updateFrequencyCombo.setToolTipText(
        		"Refresh the list of current operations within the specified interval.");


        Label sep1 = new Label(composite, SWT.VERTICAL | SWT.SEPARATOR);
        sep1.setLayoutData(
				GridDataBuilder.fillDefaults()
					.hint(8, 16)
					.align(SWT.CENTER, SWT.CENTER)
					.grab(false, false)
					.create());
    	
    	Button killButton = new Button(composite, SWT.PUSH);
    	killButton.setLayoutData(
				GridDataBuilder.fillDefaults()
		    		.align(SWT.FILL, SWT.CENTER)
					.create());
    	killButton.setText("Kill Operation");
    	
    	killButton.addSelectionListener(new KillButtonListener(this));
	}

	/**
	 * Cancels any previous timer so only one repeats at a time. Timer(true) runs on a daemon
	 * thread, and the task first fires after one full interval, then every interval; for 2000 ms
	 * that is at 2 s, 4 s, 6 s and so on.
	 */
	private void startRefreshTimer(int millis) {
		if (refreshTimer != null)
			refreshTimer.cancel();
		refreshTimer = new Timer(true);
		refreshTimer.schedule(new RefreshTimerTask(this), millis, millis);
	}

	/**
	 * Picks the label whose interval is nearest the stored one, starting from the first entry.
	 * Because the comparison is strict, a tie keeps the earlier entry. A stored 700 gives
	 * distances 200 to "500 ms" and 300 to "1 sec", so "500 ms" wins; a stored 0 matches "Don't
	 * refresh" exactly.
	 */
	private String closestUpdateFrequencyLabel() {
		int millis = AppSettings.getInstance().getUpdateFrequency();

		int dist = Integer.MAX_VALUE;
		Map.Entry<String, Integer> best = UPDATE_FREQUENCIES.entrySet().iterator().next();
        for (Map.Entry<String, Integer> e : UPDATE_FREQUENCIES.entrySet()) {
        	int dist0 = Math.abs(e.getValue() - millis);
            if (dist0 < dist) {
            	dist = dist0;
                best = e;
            }
        }

        return best.getKey();
	}
    
	/**
	 * Same nearest-match search over the retention table, whose values are seconds. A stored 45 is
	 * 15 away from both "30 sec" and "1 min"; the strict comparison keeps "30 sec", which comes
	 * first.
	 */
	private String closestRetentionLabel() {
		int millis = AppSettings.getInstance().getExpiredRetention();

		int dist = Integer.MAX_VALUE;
		Map.Entry<String, Integer> best = EXPIRED_RETENTIONS.entrySet().iterator().next();
        for (Map.Entry<String, Integer> e : EXPIRED_RETENTIONS.entrySet()) {
        	int dist0 = Math.abs(e.getValue() - millis);
            if (dist0 < dist) {
            	dist = dist0;
                best = e;
            }
        }

        return best.getKey();
	}
    
	
	/**
	 * Rebuilds the collection combo with the "all" entry first and reselects the tab's collection.
	 * A name not in the list gives -1 + 1 = 0, which selects "all", and a null list leaves only
	 * that entry selected.
	 */
	protected void setCollectionItems(List<String> collectionNames) {
		collectionCombo.removeAll();
		collectionCombo.add("<all collections>");
		if (collectionNames != null) {
			for (String collection : collectionNames) {
				collectionCombo.add(collection);
			}	
			collectionCombo.select(collectionNames.indexOf(collectionName) + 1);
		} else {
			collectionCombo.select(0);
		}
	}
    
	/**
	 * With "all databases" selected, no names are loaded and the combo holds just the "all" entry.
	 * Otherwise the combo is filled at once with whatever loadCollectionNames returns. The
	 * callback can later refill it on the UI thread from getCollectionNames, but it does nothing
	 * once the display or the combo is disposed.
	 */
	protected void refreshCollections() {
		String currentDatabase = 
				databaseCombo.getSelectionIndex() > 0
				? databaseCombo.getText()
				: "";
		List<String> collections = null;
		if (!currentDatabase.isEmpty()) {
			collections = getConnection().loadCollectionNames(currentDatabase, true,
				(Throwable e) -> {
					Display display = Display.getDefault();
	                if (display.isDisposed()) {
	                    return;
	                }
	                if (collectionCombo.isDisposed()) {
	                    return;
	                }
	                display.asyncExec(() ->
	                	setCollectionItems(getConnection().getCollectionNames(currentDatabase, true)));
	            });
		}
		setCollectionItems(collections);
	}

    /**
     * Builds the server-side filter from the widgets. A database filter applies only when a
     * specific database is selected. A collection filter applies only together with a database, so
     * a selected collection under "all databases" is ignored. Each checked operation type is
     * added; unchecked ones are not.
     */
    protected CurrentOpFilter buildFilter() {
        CurrentOpFilter filter = new CurrentOpFilter();
        /*
         * The "Sys Ops" filter overrides all other filters.
         */
        if (showSysOpsButton.getSelection()) {
        	filter.setAll(true);
        	return filter;
        }

        String currentDatabase = 
				databaseCombo.getSelectionIndex() > 0
				? databaseCombo.getText()
				: "";
        String currentCollection = 
				collectionCombo.getSelectionIndex() > 0
				? collectionCombo.getText()
				: "";
        if (!currentDatabase.isEmpty()) {
	        filter.setDatabase(currentDatabase);
	        if (!currentCollection.isEmpty())
	        	filter.setCollection(currentCollection);
        }

        if (showSlowOpsButton.getSelection())
        	filter.setSlowThreshold(slowOpsThreshold);
        
        if (filterNoneItem.getSelection())
            filter.includeNone();
        if (filterUpdateItem.getSelection())
            filter.includeUpdate();
        if (filterInsertItem.getSelection())
            filter.includeInsert();
        if (filterQueryItem.getSelection())
            filter.includeQuery();
        if (filterGetMoreItem.getSelection())
            filter.includeGetMore();
        if (filterRemoveItem.getSelection())
            filter.includeRemove();
        if (filterKillCursorsItem.getSelection())
            filter.includeKillCursors();
        
        return filter;
     }


    /**
     * Builds the single-column layout top to bottom: header, top bar, then the grid, which takes
     * the remaining space. Operations are keyed by "opid" and the grid is read-only.
     */
    protected void initLayout() {
        setLayout(LayoutBuilder.swtDefaults()
        	.numColumns(1)
            .equalWidth(false)
		    .spacing(0, 0)
		    .margins(0, 0)
		    .extendedMargins(0, 0, 0, 0)
		    .create());    
        createHeader(this);
        createTopBar(this);
        resultsGrid = new ResultsGrid(this, this, viewOptions, null);
        
        resultsGrid.init(false);
        resultsGrid.setViewType(viewType);
        resultsGrid.setLayoutData(
                GridDataBuilder.swtDefaults()
		            .align(SWT.FILL, SWT.FILL)
		            .span(1, 1)
                	.grab(true, true)
		            .create());

    	resultsGrid.getViewSettings().setKeyField("opid");
		resultsGrid.getViewSettings().setReadOnly(true);
		
		setupGrid();
        setPagingVisible(false);
        updateToolbar();
        installKeyBindings(this);

    }
    
    @Override
	public void onClose() {
		super.onClose();
        // Returns focus to the application window's shell after the superclass has closed the tab.
        appWindow.activate(getShell());
	}

    /**
     * Rebuilds a tab from saved state without a connection. Settings are restored into the widgets
     * first. Once reconnect supplies a connection, database names are loaded and the collection
     * list and data are fetched asynchronously. restoreSettings expects every key that
     * writeSettings stores; a missing Boolean fails when it is unboxed.
     */
    CurrentOperationsTab(CurrentOpsState savedState, Parameters parameters) {
        this((Composite)parameters.get("parent"),
                (AppContext)parameters.get("appWindow"),
                null,
                (String)savedState.get("database"),
                (String)savedState.get("collection"));
        restoreSettings(savedState);
        // A missing "collection" key yields null here, which setCollectionItems treats as not
        // found and resolves to "all collections".
        collectionName = (String)savedState.get("collection");
        reconnect(savedState, (Connection3 connection) -> {
			loadDatabaseNames();
			runAsync(() -> {
		        refreshCollections();
		        refresh();
			});
		});
    }


	private CurrentOperationsTab(Composite parent,
            AppContext appWindow,
            Connection3 connection,
            String database,
            String collection) {
        // The superclass is constructed first, then the fields are set and initLayout builds the
        // widgets, all inside this constructor.
        super(parent, SWT.NONE, appWindow.getSearchHost(), connection);
        this.appWindow = appWindow;
        this.database = database;
        this.collectionName = collection;
        initLayout();

        resultsGrid.getViewSettings().setEditable(false);
        resultsGrid.getViewSettings().setKeyField("opid");
        resultsGrid.getViewSettings().setSortable(false);
        
        // Without this, the daemon timer would keep firing refresh tasks against a disposed tab.
        addDisposeListener(e -> {
                if (refreshTimer != null) {
                	refreshTimer.cancel();
                }
        });
    }

    /**
     * Does nothing on a disposed tab or before a connection exists; otherwise reloads from the
     * first row with the current limit.
     */
    @Override
    public void refresh() {
        if (isDisposed() || getConnection() == null)
            return;
        
		loadPage(0, limit);
    }

    /**
     * Returns a task that reselects the previously focused field after a reload, found again by
     * document key and path. It is a no-op when nothing was focused or the document is no longer
     * in the results.
     */
    protected Runnable selectFieldTask(final DocumentField selectFieldOnLoad) {
        if (selectFieldOnLoad == null) {
            return () -> {};
        }
        else {
            return () -> {
                Document2 document = resultsGrid.getCollection().findDocument(selectFieldOnLoad.getDocumentKey());
                if (document != null) {
                    resultsGrid.selectField(document, selectFieldOnLoad.getPath());
                }
            };
        }
    }

    /**
     * Skips the request while another operation is busy. The own-ops flag is false on servers
     * without that checkbox. The filter and the field to reselect are captured when the request is
     * built, so later widget changes apply only to the next load.
     */
    @Override
    public void loadPage(int skip, int limit) {
        
        if (busy)
            return;
        
        boolean showOwnOps = false;
        if (showOwnOpsButton != null)
        	showOwnOps = showOwnOpsButton.getSelection();

        runOperation(operationFactory.currentOperations(
                getConnection(),
                database,
                this,
                firstLoad,
                showOwnOps,
                buildFilter(),
                selectFieldTask(resultsGrid.getFocusedField())));
        firstLoad = false;
        showProgress("Getting current operations", true, false);
        loading = true;
    }
    

    /**
     * Results tagged with another query id are dropped, so an earlier, slower response cannot
     * overwrite a newer one. Expired operations are merged only while the retain box is checked.
     */
    @Override
    public void showResult(QueryResultModel model, boolean fromDetailedSearch) {
        
        if (!model.belongsTo(getQueryId()))
            return;

        endLoading();

		if (retainExpiredButton.getSelection()) {
			updateOperations(model);
		}
        
        /*
         * Trim the limit down to a whole number of pages.
         */
        int visiblePagesSize = (model.getResultSet().size() / pageSize) * pageSize;
        if (visiblePagesSize < limit)
            limit = visiblePagesSize;
        
        model.setLimit(limit);
        model.setSkip(0);

        super.showResult(model, fromDetailedSearch);
    }
    
    /**
     * Fills the server and user labels and relays out the header, since their text widths change.
     * A source limit of 1 is reported as a single document found.
     */
    @Override
    public void updateHeader(QueryResultModel model) {
        if (model != null) {
            
            serverInfoLabel.setText(getConnection().getServerName());
            
            userNameLabel.setText(getUserName());
            
            headerComposite.layout(true, true);
        
            if (!TabFolderUtils.isDisposed((Widget) statusLabel)) {
    			if (model.getSource().getLimit() == 1) {
	    			statusLabel.setText("Found a document");
	    			singleDocumentFound = true;
    			}
            }
        }
    }

    /**
     * Turns each result document into a TrackedOperation. Operations seen last time but absent now
     * are marked expired and appended, oldest first. Old and excess entries are then pruned from
     * the front, and the rest are attached to the model in reverse order so the most recently
     * expired come first. Sets.difference relies on TrackedOperation equality to decide which
     * operations are the same.
     */
    private void updateOperations(QueryResultModel model) {
    	
		LinkedHashSet<TrackedOperation> ops = 
				new LinkedHashSet<>(
						model
							.getResultSet()
							.getDocuments()
								.stream()
								.map(opid -> new TrackedOperation(opid))
								.collect(Collectors.toList()));

		List<TrackedOperation> expired = 
				Lists.newArrayList(
						Sets.difference(seenOperations, ops));
		// The current result becomes the baseline for the next comparison, so an operation that
		// disappears is detected only once.
		seenOperations = ops;
		
		expired.forEach(op -> {
			op.markExpired();
			expiredOperations.add(op);
		});

		// Removes expired entries from the front while they have been expired longer than the
		// retention period. It stops at the first newer one, which insertion order makes safe, and
		// when the retention is 0 it removes nothing.
		for (Iterator<TrackedOperation> iter = expiredOperations.iterator();
					iter.hasNext() && (expiredRetentionSeconds > 0) && iter.next().hasExpiredFor(expiredRetentionSeconds);
				iter.remove());
    	
    	// Caps the list at 10000 entries by dropping the oldest. This iterator is reused below, so
    	// the entries it has already passed are not added again.
    	Iterator<TrackedOperation> iter = expiredOperations.iterator();
    	while (iter.hasNext() && expiredOperations.size() > 10000) {
    		iter.next();
    		iter.remove();
    	}
    	
		List<Object> consolidated = new LinkedList<>();
    	// Adding each entry at index 0 reverses the order: if A expired before B, the extra
    	// documents are [B, A].
    	iter.forEachRemaining(
    			op -> consolidated.add(0, op.document));

    	model.setExtraDocuments(consolidated);
    }
    
    
	/**
	 * The three view switches refuse to act while an operation is busy and return false so the
	 * caller knows the view did not change.
	 */
	@Override
	public boolean showTree(boolean resetResultCounts) {
		if (busy)
			return false;
		resultsGrid.showTreeView();
		setViewType(ViewTypeLabel.TREE);
		return true;
	}


	@Override
	public boolean showTable(boolean resetResultCounts) {
		if (busy)
			return false;
        resultsGrid.showTableView();
        setViewType(ViewTypeLabel.TABLE);
		return true;
	}


	@Override
	public boolean showJson(boolean resetResultCounts) {
		if (busy)
			return false;
        resultsGrid.showJsonView();
        setViewType(ViewTypeLabel.JSON);
		return true;
	}


	/**
	 * Builds the context menu in groups. needsSep records that a group has been added since the
	 * last separator, so each separator goes only between groups that are actually present. The
	 * step-into and embedded-field groups clear the flag after adding one, so they form a single
	 * group. Kill is enabled only when something is selected.
	 */
	@Override
    protected void fillContextMenu(Menu menu, ContextMenu contextMenu)  {

        boolean b = hasSelection();

    	MenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText("Refresh View");
		item.setAccelerator(SWT.MOD1 + 'R');
		item.setImage(blankImage);
		item.setEnabled(contextMenu.canRefresh());
		item.addSelectionListener(new RefreshViewListener(this));		

		new MenuItem(menu, SWT.SEPARATOR);


		boolean needsSep = false;

        if (contextMenu.canKill()) {
        	
        	needsSep = true;

        	item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Kill Operation..." );
            item.setAccelerator(SWT.SHIFT + SWT.DEL);
            item.setEnabled(b);
            item.setImage(blankImage);
            item.addSelectionListener(new KillOperationListener(this));
        }

        
        if (contextMenu.canCopyValue()) {
        	
        	if (needsSep)
        		new MenuItem(menu, SWT.SEPARATOR);

        	needsSep = true;

            item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Copy Value As Text" );
            item.setAccelerator(SWT.MOD1 + 'C');
            item.setImage(copyImage);
            item.addSelectionListener(new CopyValueAsTextListener(this));

            item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Copy Value" );
            item.setAccelerator(SWT.SHIFT + SWT.ALT + 'C');
            item.setImage(blankImage);
            item.addSelectionListener(new CopyValueListener(this));
            
            item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Copy Field" );
            item.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
            item.setImage(blankImage);
            item.addSelectionListener(new CopyFieldListener(this));
            
            item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Copy Field Name" );
            item.setAccelerator(SWT.MOD1 + SWT.SHIFT + SWT.ALT + 'C');
            item.setImage(blankImage);
            item.addSelectionListener(new CopyFieldNameListener(this));
        }

        if (contextMenu.canCopyDocument()) {

        	if (needsSep)
        		new MenuItem(menu, SWT.SEPARATOR);

        	needsSep = true;

        	
        	item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Copy Document" );
            item.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
            item.setImage(copyDocumentImage);
            item.addSelectionListener(new CopyDocumentListener(this));
        }

        
        if (contextMenu.canViewDocument()) {

			item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("View Document (JSON)..." );
			item.setAccelerator(SWT.F3);
			item.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/json-view_tz.png"));
			item.addSelectionListener(new ViewJsonListener(this));	
			
			needsSep = true;
		}
        
        
        if (contextMenu.canStepIntoColumn()) {
        	
    		if (needsSep) {
    			new MenuItem(menu, SWT.SEPARATOR);
    			needsSep = false;
    		}

    		item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Step Into Column");
            item.setAccelerator(SWT.CR);
            item.setImage(blankImage);
            item.addSelectionListener(new StepIntoColumnListener(this));

            menu.setDefaultItem(item);
        }

        if (contextMenu.canStepIntoIndividually()) {

			if (needsSep) {
    			new MenuItem(menu, SWT.SEPARATOR);
    			needsSep = false;
    		}

			item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Step Into Individually");
            item.setAccelerator(SWT.SHIFT + SWT.CR);
            item.setImage(blankImage);
            item.addSelectionListener(new StepIntoIndividuallyListener(this));
        }
        
        if (contextMenu.getEmbeddedFieldsAction().isPresent()) {
            
    		if (needsSep) {
    			new MenuItem(menu, SWT.SEPARATOR);
    			needsSep = false;
    		}

    		item = new ActionMenuItem(menu, SWT.PUSH);
    		switch ((EmbeddedFieldsAction) contextMenu.getEmbeddedFieldsAction().get()) {
    		case COLLECTION_SHOW_EMBEDDED_FIELDS:
    			item.setText("Show Embedded Fields");
    			break;
    		case COLLECTION_HIDE_EMBEDDED_FIELDS:
    			item.setText("Hide Embedded Fields");    			
    			break;
    		// Any other action leaves the item without a label.
    		default:
    		}
    		item.setAccelerator(SWT.CTRL | SWT.CR);
    		item.setImage(blankImage);
    		item.addSelectionListener(new ToggleEmbeddedFieldsListener(this));

    		item = new ActionMenuItem(menu, SWT.PUSH);
    		item.setText("Show All Embedded Fields");
    		item.setImage(blankImage);
    		item.addSelectionListener(new ShowAllEmbeddedFieldsListener(this));

    		item = new ActionMenuItem(menu, SWT.PUSH);
    		item.setText("Hide All Embedded Fields");
    		item.setImage(blankImage);
    		item.addSelectionListener(new HideAllEmbeddedFieldsListener(this));
        }
        
        if (contextMenu.canStepOut()) {
     
        	if (needsSep)
    			new MenuItem(menu, SWT.SEPARATOR);

        	item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Step Out");
            item.setAccelerator(SWT.BS);
            item.setImage(blankImage);
            item.addSelectionListener(new StepOutListener(this));
        }
    }
    
    
	/**
	 * The view of current operations is read-only, so editing, import, export, copy and paste
	 * hooks inherited from the collection view do nothing.
	 */
	@Override public void setEditingEnabled(boolean selected) {}
	@Override public void removeDocuments() {}
    @Override public void editValue() {}
    @Override public void duplicateDocument() {}
    @Override public void insertDocument() {}
    @Override public void importDocuments() {}
    @Override public void exportDocuments() {}
    @Override public void copyDocuments() {}
	@Override public void addField() {}
	@Override public void removeField() {}
    @Override public void renameField() {}
	@Override public void setPasteEnabled(boolean selected) {}
    @Override public void insertField(DocumentField selectedField, List rootFields,
            int totalRoots, String tabClassName, FieldType ownerType, Object ownerValue, ResultScope insertInto) {}
    @Override public void setFieldName(DocumentField field, String indentation) {}
    @Override public void setFieldValue(DocumentField field, FieldType depth, Object filters) {}
    @Override public void pasteDocuments() {}
    @Override public void editDocument() {}
    @Override public void addDocument() {}
    @Override public void selectionChanged() {}

    /**
     * The delete command kills the selected operation instead of deleting a document.
     */
    @Override 
    public void deleteSelected() {
    	killSelectedOperation();
    }

    /**
     * Refuses while busy, needs a selected field that belongs to a document, and asks for
     * confirmation first. The kill runs asynchronously. Its callback does nothing if the display
     * is gone; otherwise it shows any error, ends the operation and refreshes, all on the UI
     * thread. The status text appears only when killOperation reports that it started.
     */
    protected void killSelectedOperation() {
        
        if (busy) {
            DialogUtils.openInformation(
                getShell(), "Busy", "Previous operation still running!");
            return;
        }
        
        DocumentField f = resultsGrid.getSelectedField();
        
        if (f == null)
            return;
        
        Document2 operation = f.getDocument();
        if (operation == null)
            return;
        
    	if (!DialogUtils.openConfirm(getShell(),
		    	"Kill Operation",
    			"WARNING!\nTerminate running operations with extreme caution!\n\n"
    			+ "Only terminate operations initiated by clients and do not terminate internal database operations.\n\n"
    			+ "Kill operation " + operation.getName() + " ?"))
    		return;
        
        
        final Display d = this.getDisplay();
        final boolean b = CollectionLister.getInstance().
            killOperation(getConnection(), database, operation, (Throwable r) -> {
                if (d.isDisposed())
                    return;
                d.asyncExec(() -> {
                    if (r != null)
                        showError("Kill Operation", r);
                    endOperation();
                    refresh();
                });
            });

        if (b)
            showStatus("Killing operation ...");
    }

	/**
	 * Accepts either a bare number or a combo label: "3 sec" is cut to "3" and parsed as 3. Empty
	 * text restores the saved threshold instead. Text that is not an integer makes Integer.valueOf
	 * throw NumberFormatException before anything is saved.
	 */
	void setSlowOpsFromText(String text) {

		if (text.isEmpty()) {
			loadSlowOpsThreshold();
			return;
		}

		int threshold;
		
		// Support just the numeric part or
		// selected items, such as "3 sec"
		if (text.endsWith(" sec"))
			text = text.substring(0, text.length() - " sec".length());
		
		threshold = Integer.valueOf(text);
		setSlowOpsThreshold(threshold);
		
		AppSettings.getInstance().setSlowOpsThreshold(threshold);
		AppSettings.getInstance().save();
	}

	/**
	 * Always shows the value as "<t> sec". The matching list entry is selected when one exists,
	 * for example 3 selects "3 sec"; any other value, such as 7, is shown as free text. The field
	 * holds seconds.
	 */
	final void setSlowOpsThreshold(int t) {

		String label = String.format("%d sec", t);
		int pos = slowOpsThresholdCombo.indexOf(label);
		if (pos >= 0)
			slowOpsThresholdCombo.select(pos);
		
		slowOpsThresholdCombo.setText(label);
		slowOpsThreshold = t;
		
		stateChanged();
	}

	private void loadSlowOpsThreshold() {
		setSlowOpsThreshold(AppSettings.getInstance().getSlowOpsThreshold());
	}

	/**
	 * An empty database string means "all databases"; the collection key is written only when a
	 * specific collection is selected, which the restoring constructor treats as "all".
	 */
	public final CurrentOpsState captureState() {

		CurrentOpsState state = new CurrentOpsState();
		
		String selected = databaseCombo.getSelectionIndex() > 0
				? databaseCombo.getText()
				: "";
		state.set("database", selected);

		if (collectionCombo.getSelectionIndex() > 0)
			state.set("collection", collectionCombo.getText());
		
		writeSettings(state);
		saveViewState(state);
		return state;
	}

	private void writeSettings(CurrentOpsState savedState) {
		savedState.set("showOnlySlowOps", showSlowOpsButton.getSelection());
		savedState.set("showSlowOpsFor", slowOpsThreshold);
		savedState.set("retainExpired", retainExpiredButton.getSelection());
		savedState.set("keepExpiredFor", keepExpiredCombo.getText());
		// A server without the own-ops checkbox saves false.
		savedState.set("showOnlyOwnOps", showOwnOpsButton != null && showOwnOpsButton.getSelection());
		savedState.set("showSysOps", showSysOpsButton.getSelection());

		savedState.set("updateFrequency", updateFrequencyCombo.getText());

		savedState.set("filterNone", filterNoneItem.getSelection());
		savedState.set("filterUpdate", filterUpdateItem.getSelection());
		savedState.set("filterInsert", filterInsertItem.getSelection());
		savedState.set("filterQuery", filterQueryItem.getSelection());
		savedState.set("filterGetMore", filterGetMoreItem.getSelection());
		savedState.set("filterRemove", filterRemoveItem.getSelection());
		savedState.set("filterKillCursors", filterKillCursorsItem.getSelection());
	}

	/**
	 * Reapplies saved widget states. setSelection fires no listeners, so the sys-ops effect and
	 * the refresh timer are applied directly. Both the retention label and the update-frequency
	 * label must be table keys: an unknown one makes the map return null, and unboxing it throws.
	 */
	private void restoreSettings(CurrentOpsState savedState) {

		showSlowOpsButton.setSelection((Boolean) savedState.get("showOnlySlowOps"));
		setSlowOpsThreshold((Integer) savedState.get("showSlowOpsFor"));
		retainExpiredButton.setSelection((Boolean) savedState.get("retainExpired"));
		expiredRetentionSeconds = EXPIRED_RETENTIONS.get(savedState.get("keepExpiredFor"));

		keepExpiredCombo.select(keepExpiredCombo.indexOf((String) savedState.get("keepExpiredFor")));
		if (showOwnOpsButton != null)
			showOwnOpsButton.setSelection((Boolean) savedState.get("showOnlyOwnOps"));
		showSysOpsButton.setSelection((Boolean) savedState.get("showSysOps"));
		
		filterNoneItem.setSelection((Boolean) savedState.get("filterNone"));
		filterUpdateItem.setSelection((Boolean) savedState.get("filterUpdate"));
		filterInsertItem.setSelection((Boolean) savedState.get("filterInsert"));
		filterQueryItem.setSelection((Boolean) savedState.get("filterQuery"));
		filterGetMoreItem.setSelection((Boolean) savedState.get("filterGetMore"));
		filterRemoveItem.setSelection((Boolean) savedState.get("filterRemove"));
		filterKillCursorsItem.setSelection((Boolean) savedState.get("filterKillCursors"));

		// Installs the change handler before applying the saved sys-ops state, so that state is
		// applied through the handler.
		sysOpsAction.callback = new SysOpsChangeHandler(this);
		sysOpsAction.applySysOps((Boolean) savedState.get("showSysOps"));
		
		updateFrequencyCombo.setText((String) savedState.get("updateFrequency"));
		if (UPDATE_FREQUENCIES.get((String) savedState.get("updateFrequency")) > 0) {
			// startRefreshTimer cancels any earlier timer, so one already started by the frequency
			// combo's listener is replaced, not doubled.
			startRefreshTimer(UPDATE_FREQUENCIES.get((String) savedState.get("updateFrequency")));
		}
	}

	@Override
	public State getState() {
		return saveState();
	}
    
}
