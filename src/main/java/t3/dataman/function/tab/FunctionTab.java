/*
 * Edits one stored JavaScript function with a name field, a toolbar of save, reload and remove
 * buttons, and a source editor for the body. The create factory builds and initializes a new tab,
 * and a second constructor rebuilds a tab from a captured FunctionTabState plus panel parameters.
 * The package's listener classes call back into setUnsaved and into the owning panel's save, load
 * and delete methods. updateTitle keeps the tab item's text and tooltip in step with the unsaved
 * flag, the name and the parsed argument list. Body text is JSON-unescaped both when it is set and
 * when it is read.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.NamedThread;
import app.utils.SavableEditor;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.json.JsonParseException;
import t3.utils.json.JsonReaderBase;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * Description:		An editor for a single stored JS function
 *
 */
public final class FunctionTab extends BaseComposite implements SavableEditor {
	
	private SourceEditor bodyEditor;
	Text nameInput;
	/**
	 * Static, so the numbering of new_func_ names is shared by every tab and is also written to
	 * and read from saved state.
	 */
	private static int newFuncCounter = 0;
	FunctionManagerPanel owner;
	
	/**
	 * Parse result of the body, starting from an empty source; refreshDetails replaces it, and
	 * updateTitle reads its argument names for the tooltip.
	 */
	t3.utils.bson.shell.ast.ParsedFunction details = new t3.utils.bson.shell.ast.ParsedFunction("");

	/** The function name, or null for a new function */
	protected String functionName;
	/** The CTabItem which hosts this editor */
	protected CTabItem tabItem;
	
	/** save hotkey */
	private final KeyListener saveKeyListener = new SaveKeyListener(this);
	/** trigger actions on enter press */
	private final KeyListener enterKeyListener = new EnterKeyListener(this);
	/** reload hotkey */
	private final KeyListener reloadKeyListener = new ReloadKeyListener(this);
	
	/**
	 * Enabled only when the tab was opened with an existing function name; markAsNew disables both
	 * again.
	 */
	protected ToolItem reloadItem, removeItem;
	
	/** true if there are unsaved changes in this editor */
	private boolean unsaved;
	
	/**
	 * Opens a new tab for the given function
	 */
	public static FunctionTab create(FunctionManagerPanel owner, CTabFolder folder, String functionName, String body) {
		// initialize runs only after the constructor has built the widgets and wired every
		// listener.
		FunctionTab fe = new FunctionTab(owner, folder, functionName, body);
		fe.initialize();
		return fe;
	}
	
	private FunctionTab(FunctionManagerPanel owner, CTabFolder folder, String functionName, String body) {
		// A null tab item makes the main constructor create a new closable item in the folder.
		this(owner, folder, null, functionName, body);
	}
	
	private FunctionTab(FunctionManagerPanel owner, CTabFolder folder, CTabItem item, String fNameIn, String bodyIn) {
		super(folder, SWT.NONE);
		
		this.owner = owner;
		setLayout(LayoutBuilder.fillDefaults().create());
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		createEditorPanel(this);
		
		// A restored tab reuses the item passed in its parameters instead of creating another.
		if (item == null) {
			// a new tab
			tabItem = TabFolderUtils.createTabItem(folder, SWT.NONE);
			tabItem.setShowClose(true);
			tabItem.setControl(this);
		} else 
			tabItem = item;

		this.functionName = fNameIn;
		// A tab without a name starts unsaved; the restore constructor later overwrites this flag
		// from state.
		this.unsaved = fNameIn == null;
		
		final String init = bodyIn == null ? "function () {\n\treturn;\n}" : bodyIn;
		// For bodies over 1000 characters the title is set once before the body is loaded as well
		// as after it.
		if (init.length() > 1000)
			updateTitle();
		// If unescaping fails, the error is shown through the panel and the editor text is left as
		// it was.
		setBody(init);
		updateTitle();
		
		// Added after the initial text is set, so loading the body does not mark the tab unsaved.
		bodyEditor.getDocument().addDocumentListener(new BodyChangeListener(this));
		this.bodyEditor.addEditorFocusListener(owner.focusListener);
		bodyEditor.getViewer().getTextWidget().addKeyListener(saveKeyListener);
		bodyEditor.getViewer().getTextWidget().addKeyListener(reloadKeyListener);
		
		// Example: with newFuncCounter at 3 the field shows new_func_3 and the counter becomes 4,
		// while functionName stays null so the title reads <new>.
		if (fNameIn == null) {
			setFunctionName("new_func_" + newFuncCounter);
			newFuncCounter++; 
		} else
			setFunctionName(fNameIn);
		
		// Added after setFunctionName, so filling in the initial name does not mark the tab
		// unsaved.
		this.nameInput.addModifyListener(new NameChangeListener(this));
		this.nameInput.addKeyListener(saveKeyListener);
		this.nameInput.addKeyListener(enterKeyListener);
		this.nameInput.addKeyListener(reloadKeyListener);
		
		removeItem.setEnabled(fNameIn != null);
		reloadItem.setEnabled(fNameIn != null);
	}
	
	/**
	 * An automatic editor restore state
	 */
	FunctionTab(FunctionTabState ts, Parameters rp) {
		this((FunctionManagerPanel)rp.get("owner"),		(CTabFolder)rp.get("parent"), 
			 (CTabItem)rp.get("tabItem"), 				(String)ts.get("functionName"), null);
		
		// Runs after the main constructor, so the bound name and body controls already exist.
		captureControls();
		
		// A restored tab without a name has just bumped the counter in the main constructor; the
		// next line resets that shared counter to its saved value.
		this.unsaved = (Boolean)ts.get("needsSave");
		newFuncCounter = (Integer)ts.get("newFuncCounter");
		
		updateTitle();
	}
	
	public void selectTab() {
		owner.tabFolder.setSelection(tabItem);
	}
	
	private void createEditorPanel(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(LayoutBuilder.fillDefaults().create());
		c.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		createNameBar(c);
		this.bodyEditor = new SourceEditor(c, SWT.NONE, EditorLanguage.JAVA_JSON, 6);
		bodyEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		bindControl(bodyEditor, "functionBody");
	}
	
	private void createNameBar(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(LayoutBuilder.fillDefaults().numColumns(3).create());
		c.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 10).grab(true, false).create());
		
		new Label(c, SWT.NONE).setText("Function name: ");
		this.nameInput = new Text(c, SWT.BORDER);
		nameInput.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		bindControl(nameInput, "functionNameInput");
		
		Composite tbc = new Composite(c, SWT.NONE);
		tbc.setLayout(LayoutBuilder.fillDefaults().create());
		tbc.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.FILL).create());
		ToolBar tb = new ToolBar(tbc, SWT.NONE);
		ToolItem li = new ToolItem(tb, SWT.PUSH);
		li.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
		// The accelerator text is formatted for the platform's MOD1 key; SaveKeyListener handles
		// the same combination on the name and body widgets.
		li.setToolTipText("Save to database (" + TabFolderUtils.formatAccelerator(SWT.MOD1 + 'S') + ")");
		li.addSelectionListener(new SaveSelectionListener(this));
		
		this.reloadItem = new ToolItem(tb, SWT.PUSH);
		reloadItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_refresh.png"));
		// Matches the Ctrl/Cmd+Shift+R combination checked by ReloadKeyListener.
		reloadItem.setToolTipText("Reload this function from the database (" + TabFolderUtils.formatAccelerator(SWT.MOD1 + SWT.SHIFT + 'R') + ")");
		reloadItem.addSelectionListener(new ReloadSelectionListener(this));
		
		new ToolItem(tb, SWT.SEPARATOR);
		
		this.removeItem = new ToolItem(tb, SWT.PUSH);
		removeItem.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/minus.png"));
		removeItem.setToolTipText("Remove this function from the database.");
		removeItem.addSelectionListener(new RemoveSelectionListener(this));
	}
	
	private String getBodyText() {
		return bodyEditor.getText();
	}
	
	private void setBodyText(String body) {
		bodyEditor.setText(body);
	}
	
	/**
	 * Returns null when the editor text cannot be unescaped.
	 */
	protected String getBody() {
		return unescapeJson(getBodyText());
	}

	protected void setBody(String body) {
		// A null result means the parse failed and has already been reported.
		String unescaped = unescapeJson(body);
		if (unescaped != null)
			setBodyText(unescaped);
	}

	protected String getFunctionName() {
		// Trimmed, so surrounding spaces are neither validated nor saved as part of the name.
		return nameInput.getText().trim();
	}
	
	/**
	 * Sets the function name in the UI text box
	 * @param fNameIn
	 */
	protected void setFunctionName(String fNameIn) {
		nameInput.setText(fNameIn);
	}
	
	/**
	 * Parse errors go to the panel's error display and become null, so callers must handle a null
	 * result.
	 */
	private String unescapeJson(String in) {
		try {
			return newParser().unescape(in);
		} catch (JsonParseException e) {
			owner.showThrowable(e);
			return null;
		}
	}
	
	/**
	 * With run true the body is parsed on a background thread; with false it is parsed on the
	 * caller's thread. In both cases the title update is posted to the UI thread with asyncExec,
	 * and only if the parse is valid.
	 */
	protected void refreshDetails(String f, boolean run) {
		Thread t = new NamedThread(() -> {
			synchronized (details) {
				details = new t3.utils.bson.shell.ast.ParsedFunction(f);
				if (details.isValid()) {
					getDisplay().asyncExec(() -> {
						updateTitle();
					});
				}
			}
		}, "StoredJSManager::refreshDetails");
		if (run) {
			t.start();
		} else 
			t.run();
	}
	
	/**
	 * Updates the editor's display title from the function name and save state
	 */
	protected void updateTitle() {
		// Needed because a title update posted by refreshDetails can arrive after the tab has been
		// disposed.
		if (isDisposed())
			return;
		
		StringBuilder sb = new StringBuilder();
		
		if (unsaved)
			sb.append("* ");
		
		if (functionName == null)
			sb.append("<new>");
		else
			sb.append(functionName);
		
		tabItem.setText(sb.toString());
		
		// The argument list goes into the tooltip only, since the tab text was already set.
		// Example: arguments alpha, beta and gamma join to 18 characters, which is over 15, so the
		// tooltip shows "...3 args...".
		if (details != null && details.isValid()) {
			// hook the parser for informative tooltip info
			String as = String.join(", ", details.getArgumentNames());
			if (as.isEmpty())
				as = "no args";
			else if (as.length() > 15)
				as = "..." + details.getArgumentNames().size() + " args...";
			sb.append(" (" + as + ")");
		}
		
		if (unsaved)
			tabItem.setToolTipText(sb.toString() + " - changes not saved");
		else
			tabItem.setToolTipText(sb.toString());
	}
	
	/**
	 * Updates the dirty/pending save state
	 * @param modified
	 */
	public void setUnsaved(boolean modified) {
		// Only a real change of the flag refreshes the title.
		if (modified != this.unsaved) {
			this.unsaved = modified;
			updateTitle();
		}
	}
	
	/**
	 * Marks this editor as new
	 */
	public void markAsNew() {
		setUnsaved(true);
		// A new function has no stored copy yet, so reload and remove are disabled just as for a
		// tab opened without a name.
		reloadItem.setEnabled(false);
		removeItem.setEnabled(false);
	}
	
	private JsonReaderBase newParser() {
		return new JsonReaderBase();
	}

	/**
	 * Prompts the user to confirm a discard of unsaved changes if necessary
	 * @return true to continue, false to cancel
	 */
	@Override public boolean confirmDiscard() {
		if (!unsaved)
			return true;
		
		selectTab();
		Boolean res = DialogUtils.askYesNoCancel(getShell(), "JS Function", "The function contains unsaved changes.\n\nWould you like to save the changes now?");
		// A null answer means cancel and stops the caller. No discards the changes. Yes continues
		// only if the save succeeds.
		if (res == null)
			return false;
		else if (!res)
			return true;
		else
			return owner.trySaveEditor(this);
	}
	
	/**
	 * Stores the shared counter and the name, the name only when it is set, so restoring a
	 * never-saved tab gives it a fresh new_func_ name.
	 */
	@Override public State captureState() {
		FunctionTabState ts = new FunctionTabState();
		
		restoreControls(ts);
		
		ts.set("needsSave", unsaved);
		ts.set("newFuncCounter", newFuncCounter);
		if (functionName != null)
			ts.set("functionName", functionName);
		return ts;
	}
	
	private static final String typeName = "FunctionTab";
}
