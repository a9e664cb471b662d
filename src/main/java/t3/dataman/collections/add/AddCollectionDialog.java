/*
 * Builds a dialog for creating a MongoDB collection: a name field above tabs for capped options,
 * storage engine JSON, and a validator document with its level and action, plus a collation tab
 * when the compatibility version is at least 3.4. createDialogArea builds the widgets, then
 * populateFields writes the header, hint texts and any preset options into them. okPressed reaches
 * super.okPressed only after validateInput succeeds, which copies widget values into private
 * fields and CollectionOptions and stops at the first failure. Callers read the outcome through
 * the accessors, and the package's listener classes reach the dialog through its package-visible
 * fields.
 */
package t3.dataman.collections.add;

import com.mongodb.DBObject;

import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.dataman.ui.CollationPanel;
import t3.dataman.ui.DatabaseInfoBar;
import org.apache.commons.lang3.StringUtils;
import t3.utils.connman.Connection3;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.gui.DialogFactory;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.tree.CollectionNode;
import t3.utils.json.JsonParseException;
import t3.utils.shell.grammar.json.ShellJsonParser;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabContainer;

/**
 * Provides a UI for adding a collection. It will present collection options as well as
 * storage engine, validator and collation settings.
 */
public class AddCollectionDialog extends BaseDialog {
	/**
	 * Holds the tab pages; its selected control decides which editor the Validate JSON button
	 * parses, and validation errors switch it to the page at fault.
	 */
	protected TabContainer tabs;
	
	protected final Connection3 connection;
	protected final String database;
	/**
	 * Starts empty; populateFields copies it into the name field, and validateInput replaces it
	 * with the entered text, stored untrimmed.
	 */
	protected String collectionName = "";
	
	/**
	 * Stays null unless set before populateFields or built by validateInput when the validator
	 * editor exists; populateFields uses a non-null value to preset the editor and both combos.
	 */
	protected CollectionOptions options = null;
	
	/**
	 * Created on the storage page in both version branches, so populateFields can always set its
	 * text.
	 */
	private Label engineHintLabel = null;
	
	/**
	 * Results of validateInput, returned by the accessors; size and max are only parsed when
	 * capped is true, otherwise they keep their previous values, starting at 0.
	 */
	private boolean capped = false;
	private long size = 0;
	private int max = 0;
	private boolean autoIndexId = true;
	private boolean forceCreate = false;
	private boolean strictMode = false;
	/**
	 * Raw editor text, kept only after it parsed as JSON; stays null when no storage editor was
	 * built.
	 */
	private String storageEngineOptions = null;
	
	// fields
	
	Button cappedCheckbox;
	/**
	 * Package-visible so CappedToggleListener can enable and disable both fields together with the
	 * capped checkbox.
	 */
	Text maxSizeField;
	Text maxDocumentsField;
	private Button autoIndexCheckbox;
	
	private Composite optionsPage;
	private Composite storagePage;
	private Composite validatorPage;
	
	/**
	 * Package-visible for NameModifyListener, which enables the Create button from its text.
	 */
	Text nameField;
	
	/**
	 * Set either on the full validator page or on the fallback hint-only page, so populateFields
	 * can write to it whichever page was built.
	 */
	protected Label validatorHintLabel = null;
	
	/**
	 * Null when the server is below 3.2 or the database is not a user database; validateInput and
	 * buttonPressed skip validator parsing in that case.
	 */
	private SourceEditor validatorEditor;
	
	protected DatabaseInfoBar connectionHeader;
	private SourceEditor storageEditor;
	private Combo validationLevelCombo;
	private Combo validationActionCombo;
	
	/**
	 * Looked up once the buttons exist so NameModifyListener can toggle it.
	 */
	protected Button createButton;
	
	/**
	 * Only created when the compatibility version is at least 3.4; getCollation returns an empty
	 * Optional otherwise.
	 */
	private CollationPanel collationPanel;
	
	/**
	 * The connection drives every version check while the pages are built, and database feeds the
	 * header, the namespace length check and the user-database test.
	 */
	public AddCollectionDialog(Shell parentShell, Connection3 connection, String database) {
		super(parentShell);
		this.connection = connection;
		this.database = database;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add New Collection");
	}
	
	/**
	 * Stretches the button bar horizontally across the dialog while keeping it vertically centred.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		buttonBar.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL,  SWT.CENTER)
				.grab(true, false)
				.create());
		return buttonBar;
	}
	
	/**
	 * Order in the bar is Validate JSON, a spacer, Create as the default button, then Cancel.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// button id 13 is the "Validate JSON" button
		createButton(parent, 13, "Validate JSON", false);
		createSpacer(parent);
		createButton(parent, IDialogConstants.OK_ID, "Create", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		createButton = getButton(IDialogConstants.OK_ID);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topComposite = createBaseArea(parent);
		
		createNameArea(topComposite);
		
		tabs = new TabContainer(topComposite);
		tabs.getTabFolder().setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.create());
		// Each tab switch shows or hides the Validate JSON button through updateValidateButton.
		tabs.addSelectionListener(new ValidateButtonListener(this));
		
		optionsPage = createOptionsPage(tabs.getTabFolder());
		tabs.addTab("Options", optionsPage);

		storagePage = createStoragePage(tabs.getTabFolder());
		tabs.addTab("Storage Engine", storagePage);

		validatorPage = validationPage(tabs.getTabFolder());
		tabs.addTab("Validator", validatorPage);
		
		// With an older compatibility version no collation tab is added and collationPanel stays
		// null.
		if (connection.isCompatibilityVersionAtLeast(3, 4))
		{
			collationPanel = new CollationPanel(tabs.getTabFolder(), SWT.NONE);
			tabs.addTab("Collation", collationPanel);
		}
		
		// Attached after the name field exists; it enables Create only while the trimmed name is
		// non-empty.
		nameField.addModifyListener(new NameModifyListener(this));
		
		return topComposite;
	}

	/**
	 * Single column with 10-pixel spacing and margins, a preferred size of 600 by 300, then the
	 * connection header and a horizontal separator under it.
	 */
	protected Composite createBaseArea(Composite parent) {
		Composite topComposite = (Composite) super.createDialogArea(parent);
		
		topComposite.setLayoutData(GridDataBuilder.swtDefaults()
				.hint(600, 300)
				.grab(true, true)
				.create());
		
		topComposite.setLayout(LayoutBuilder.fillDefaults()
				.numColumns(1)
				.equalWidth(false)
				.spacing(10, 10)
				.margins(10, 10)
				.create());
		
		createHeader(topComposite);
		
		new Label(topComposite, SWT.SEPARATOR|SWT.HORIZONTAL).
			setLayoutData(GridDataBuilder.swtDefaults()
					.grab(true, false)
					.create());
		return topComposite;
	}

	/**
	 * Stores the bar in connectionHeader, which populateFields later fills with the abbreviated
	 * host and database names.
	 */
	protected void createHeader(Composite topComposite) {
		connectionHeader = DatabaseInfoBar.createCollection(topComposite);
	}

	/**
	 * Name label and text field in two columns; Return in the field calls okPressed through
	 * EnterKeyTraverseListener.
	 */
	protected void createNameArea(Composite parent) {
		Composite nameArea = new Composite(parent, SWT.NONE);
		nameArea.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.create());
		
		nameArea.setLayout(DialogFactory.createGridLayout(2));
		
		Label nameLabel = new Label(nameArea, SWT.NONE);
		nameLabel.setText("Collection Name:");

		nameField = (Text) ControlFactory.FLAT_TABLE.createWidget(nameArea);
		nameField.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.create());
		nameField.addTraverseListener(new EnterKeyTraverseListener(this));
	}
	
	/**
	 * Capped checkbox across both columns, an indented composite with the size and document count
	 * fields, and the auto index checkbox, which starts ticked to match autoIndexId.
	 */
	private Composite createOptionsPage(Composite parent) {
		Composite optionsComposite = new Composite(parent, SWT.NONE);
		optionsComposite.setLayout(LayoutBuilder.swtDefaults()
				.margins(10, 10)
				.numColumns(2)
				.create());
		
		cappedCheckbox = new Button(optionsComposite, SWT.CHECK);
		cappedCheckbox.setText("Create capped collection");
		cappedCheckbox.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.span(2, 1)
				.create());
		
		cappedCheckbox.addSelectionListener(new CappedToggleListener(this));
		
		Composite sizeComposite = new Composite(optionsComposite, SWT.NONE);
		sizeComposite.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.span(2, 1)
				.create());
		
		sizeComposite.setLayout(LayoutBuilder.swtDefaults()
				.margins(20, 5)
				.numColumns(2)
				.create());
		
		Label maximumSizeLabel = new Label(sizeComposite, SWT.NONE);
		maximumSizeLabel.setText("Maximum size in bytes:");
		
		maxSizeField = (Text) ControlFactory.FLAT_TABLE.createWidget(sizeComposite);
		maxSizeField.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.create());
		// Both fields start in the checkbox's state, unticked at creation, and
		// CappedToggleListener keeps them in step afterwards.
		maxSizeField.setEnabled(cappedCheckbox.getSelection());

		Label maximumDocumentsLabel = new Label(sizeComposite, SWT.NONE);
		maximumDocumentsLabel.setText("Maximum number of documents:");
		
		maxDocumentsField = (Text) ControlFactory.FLAT_TABLE.createWidget(sizeComposite);
		maxDocumentsField.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.create());
		maxDocumentsField.setEnabled(cappedCheckbox.getSelection());
		
		autoIndexCheckbox = new Button(optionsComposite, SWT.CHECK);
		autoIndexCheckbox.setText("Auto index _id");
		autoIndexCheckbox.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.span(2, 1)
				.create());
		autoIndexCheckbox.setSelection(true);
		
		return optionsComposite;
	}
	
	/**
	 * A server of 3.0 or later gets a hint label and a JSON editor prefilled with an empty object;
	 * older servers get only a centred label that populateFields fills with the version notice,
	 * and storageEditor stays null.
	 */
	private Composite createStoragePage(Composite parent)
	{
		Composite storageComposite = new Composite(parent, SWT.NONE);
		storageComposite.setLayout(LayoutBuilder.swtDefaults()
					.margins(10, 10)
					.numColumns(1)
					.create());
		if (connection.isVersionAtLeast(3, 0)) {
			engineHintLabel = new Label(storageComposite, SWT.WRAP);
			engineHintLabel.setLayoutData(GridDataBuilder.swtDefaults()
					.grab(true, false)
					.create());
			storageEditor = new SourceEditor(storageComposite, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
			storageEditor.setLayoutData(GridDataBuilder.fillDefaults()
					.align(SWT.FILL, SWT.FILL)
					.grab(true, true)
					.create());
			storageEditor.setText("{\n}");
		} else 
		{
			engineHintLabel = new Label(storageComposite, SWT.WRAP);
			engineHintLabel.setLayoutData(GridDataBuilder.swtDefaults()
					.align(SWT.FILL, SWT.CENTER)
					.grab(true, true)
					.create());
			engineHintLabel.setAlignment(SWT.CENTER);
		}
		
		return storageComposite;
	}
	
	/**
	 * A four-column row holds the level and action combos filled from ValidationOptions; below it
	 * sit the hint label and a JSON editor prefilled with an empty object.
	 */
	protected Composite createValidatorPage(Composite parent)
	{
		Composite validatorComposite = new Composite(parent, SWT.NONE);
		validatorComposite.setLayout(LayoutBuilder.swtDefaults()
					.numColumns(1)
					.create());
		
		Composite ruleComposite = new Composite(validatorComposite, SWT.NONE);
		ruleComposite.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.create());
		ruleComposite.setLayout(LayoutBuilder.swtDefaults()
				.numColumns(4)
				.create());
		
		Label validationLevelLabel = new Label(ruleComposite, SWT.NONE);
		validationLevelLabel.setText("Validation Level:");
		
		validationLevelCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(ruleComposite);
		validationLevelCombo.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.create());
		validationLevelCombo.setItems(ValidationOptions.validationLevels);
		// Defaults are the second level entry and the first action entry; populateFields replaces
		// them only with values found in these lists.
		validationLevelCombo.select(1);
		
		Label validationActionLabel = new Label(ruleComposite, SWT.NONE);
		validationActionLabel.setText("Validation Action:");
		
		validationActionCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(ruleComposite);
		validationActionCombo.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.create());
		validationActionCombo.setItems(ValidationOptions.validationActions);
		validationActionCombo.select(0);
		
		validatorHintLabel = new Label(validatorComposite, SWT.WRAP);
		validatorHintLabel.setLayoutData(GridDataBuilder.swtDefaults()
				.grab(true, false)
				.create());
		validatorEditor = new SourceEditor(validatorComposite, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
		validatorEditor.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.create());
		validatorEditor.setText("{\n}");
		return validatorComposite;
	}

	/**
	 * Builds the full validator page only when the server is 3.2 or later and
	 * CollectionNode.isUserDatabase accepts the database; otherwise a composite with one centred
	 * hint label, leaving validatorEditor and both combos null. The layout set afterwards replaces
	 * the one createValidatorPage set, adding 10-pixel margins.
	 */
	protected Composite validationPage(Composite parent) {
		Composite validationPage;
		
		if (connection.isVersionAtLeast(3, 2) && CollectionNode.isUserDatabase(database)) {
			validationPage = createValidatorPage(parent);
		} else {
			validationPage = new Composite(parent, SWT.NONE);
			validatorHintLabel = new Label(validationPage, SWT.WRAP);
			validatorHintLabel.setAlignment(SWT.CENTER);
			validatorHintLabel.setLayoutData(GridDataBuilder.swtDefaults()
					.align(SWT.FILL, SWT.CENTER)
					.grab(true, true)
					.create());
		}
		
		validationPage.setLayout(LayoutBuilder.swtDefaults()
				.margins(10, 10)
				.numColumns(1)
				.create());
		return validationPage;
	}
	
	/**
	 * Button 13 parses the editor on the visible tab and confirms success in a message box; on
	 * failure the parse method has already shown the error and returned null. Every id, 13
	 * included, is then passed on to super.buttonPressed.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == 13)
		{
			if (tabs.getSelectedControls()[0]==storagePage && storageEditor!=null) {
				DBObject dbo = parseStorageEngine();
				if (dbo!=null)
					DialogUtils.openInformation(getShell(), "JSON Validation", "Storage engine configuration contains valid JSON");
			}
			
			if (tabs.getSelectedControls()[0]==validatorPage && validatorEditor!=null) {
				DBObject dbo = parseValidator();
				if (dbo!=null)
					DialogUtils.openInformation(getShell(), "JSON Validation", "Validator document contains valid JSON");
			}
			
		}
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Host and database are abbreviated to 25 characters, so a 30-character name shows its first
	 * 22 characters followed by three dots.
	 */
	@Override
	protected void populateFields() {
		connectionHeader.setHost(StringUtils.abbreviate(connection.getConnectionInfo().getName(), 25));
		connectionHeader.setDatabase(StringUtils.abbreviate(database, 25));
		connectionHeader.layout(true, true);
		
		// Generic prompt first; the version and database checks further down overwrite it when the
		// page was built without an editor.
		if (validatorHintLabel!=null)
			validatorHintLabel.setText("Enter the validator document for this collection:");
		
		if (validatorEditor!=null)
		{
			// A preset validator is written as indented JSON; without one the editor is reset to
			// an empty object.
			if (options!=null && options.validatorDocument != null) {
				validatorEditor.getDocument().set(options.validatorDocument.toJson(
						JsonWriterSettings.builder()
						.indent(true)
						.build()));
			}
			else
				validatorEditor.setText("{\n}");
		}
		
		// The combo text changes only when the preset value equals one of the known entries, so an
		// unknown value leaves the default from createValidatorPage.
		if (validationLevelCombo!=null && options!=null)
		{
			for (int i=0;i<ValidationOptions.validationLevels.length;i++)
			{
				if (ValidationOptions.validationLevels[i].equals(options.validationLevel))
					validationLevelCombo.setText(options.validationLevel);
			}
		}
		
		if (validationActionCombo!=null && options!=null)
		{
			for (int i=0;i<ValidationOptions.validationActions.length;i++)
			{
				if (ValidationOptions.validationActions[i].equals(options.validationAction))
					validationActionCombo.setText(options.validationAction);
			}
		}
		
		if (engineHintLabel!=null) {
			if (connection.isVersionAtLeast(3, 0)) {
				engineHintLabel.setText("Enter the configuration to the storage engine:");
			} else {
				engineHintLabel.setText("Store engine support is available as of MongoDB 3.0");
			}
		}
		
		// Applies exactly when the validator page was built without an editor, replacing the
		// prompt set above; the label exists in both page variants.
		if (!connection.isVersionAtLeast(3, 2))
			validatorHintLabel.setText("Validation support is available as of MongoDB 3.2");
		else if (!CollectionNode.isUserDatabase(database))
			validatorHintLabel.setText("Validation is not available for databases admin, local, config.");
		
		nameField.setText(collectionName);
	}
	
	/**
	 * Keeps the dialog open whenever validateInput fails; validateInput has already shown the
	 * reason.
	 */
	@Override
	protected void okPressed() {

		if (!validateInput()) {
			return;
		}
		
		super.okPressed();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: capped limits, storage engine
	 * JSON, name rules, then validator JSON. Fields such as capped and autoIndexId are assigned as
	 * the checks pass, so a failed run can leave some of them updated.
	 */
	protected boolean validateInput() {
		if (cappedCheckbox!=null)
			capped = cappedCheckbox.getSelection();
		
		if (capped)
		{
			try
			{
				// An empty field keeps the previous size; text such as 10MB, or a number beyond
				// the long range, fails parsing, switches to the options tab and focuses the
				// field.
				if (maxSizeField!=null && !maxSizeField.getText().trim().isEmpty())
					size = Long.parseLong(maxSizeField.getText().trim());
			} catch (NumberFormatException x)
			{
				DialogUtils.openInformation(getShell(), "Maximum Size", "Please enter a valid size.");
				tabs.selectControl(optionsPage);
				maxSizeField.setFocus();
				return false;
			}
			
			try {
				// Parsed as an int, so 3000000000 is rejected just like any non-numeric text.
				if (maxDocumentsField!=null && !maxDocumentsField.getText().trim().isEmpty())
					max = Integer.parseInt(maxDocumentsField.getText().trim());
			} catch (NumberFormatException x) {
				DialogUtils.openInformation(getShell(), "Maximum Number Of Documents", "Please enter a valid maximum number of documents.");
				tabs.selectControl(optionsPage);
				maxDocumentsField.setFocus();
				return false;
			}
		}
		
		if (autoIndexCheckbox!=null)
			autoIndexId = autoIndexCheckbox.getSelection();
		
		if (storageEditor!=null)
		{
			DBObject dbo = parseStorageEngine();
			if (dbo==null)
				return false;
			
			// The raw editor text is stored, not a serialisation of the parsed object.
			storageEngineOptions = storageEditor.getText();
		}
		
		collectionName = nameField.getText();
		// Worked limit: database db with a 118-character name gives 3 + 118 = 121 characters and
		// is rejected, while a 117-character name gives exactly 120 and passes.
		String namespace = database + '.' + collectionName;
		if (collectionName.isEmpty()) {
			DialogUtils.openInformation(getShell(), "Add Collection", "MongoDB collection names must not be empty.");
			return false;
		} else if (namespace.length()>120) {
			DialogUtils.openInformation(getShell(), "Add Collection",
					namespace+"\n\n" +
					"The concatenation of <database>.<collection> cannot be longer than 120 characters.");
			return false;
		} else if (collectionName.indexOf('$')>=0) {
			DialogUtils.openInformation(getShell(), "Add Collection",
						collectionName + "\n\n" +
						        "MongoDB collection names must not contain the $ symbol.");
			return false;
		} else if (collectionName.startsWith("system.")) {
			// Reached only for the exact lowercase prefix system., since startsWith is
			// case-sensitive.
			DialogUtils.openInformation(getShell(), "Add Collection",
					collectionName + "\n\n" +
							"'system.' is reserved for internal use in MongoDB");
			return false;
		}

		// Validator parsing comes after the name checks, so a bad name is reported before bad
		// validator JSON.
		if (validatorEditor!=null)
		{
			DBObject validator = parseValidator();
			if (validator==null)
				return false;
			
			// A new CollectionOptions replaces any preset one; the parsed object reaches
			// BsonDocument through its string form, and level and action are taken from the combo
			// texts.
			options = new CollectionOptions();
			options.validatorDocument = BsonDocument.parse(validator.toString());
			options.validationLevel = validationLevelCombo.getText();
			options.validationAction = validationActionCombo.getText();
		}
		
		return true;
	}

	/**
	 * Returns null after showing the parser's message with line and column and placing the caret
	 * at the error offset on the validator tab; callers treat null as failure.
	 */
	private DBObject parseValidator() {
		DBObject dbo;
		try {
			ShellJsonParser parser = new ShellJsonParser();
			dbo = parser.parse(validatorEditor.getText());
		} catch (JsonParseException x)
		{
			DialogUtils.openInformation(getShell(), "JSON Validation", "Validator contains invalid JSON:\n\n"+x.getMessage()+" at line "+x.getLine()+", col "+x.getColumn());
			selectValidatorRange(x.getOffset(), x.getOffset());
			return null;
		}
		return dbo;
	}

	/**
	 * getButton returns null before the button bar exists, and then nothing happens; otherwise the
	 * button is shown only while the storage engine or validator tab is selected.
	 */
	protected void updateValidateButton()
	{
		Button validateButton = getButton(13);
		if (validateButton==null)
			return;
		Control c = tabs.getSelectedControls()[0];
		if (c==storagePage && c!=null)
			validateButton.setVisible(true);
		else if (c==validatorPage && c!=null)
			validateButton.setVisible(true);
		else
			validateButton.setVisible(false);
	}
	
	/**
	 * Same contract as parseValidator: null after a message, a switch to the storage tab and a
	 * caret at the error offset.
	 */
	private DBObject parseStorageEngine()
	{
		DBObject dbo;
		try {
			ShellJsonParser parser = new ShellJsonParser();
			dbo = parser.parse(storageEditor.getText());
		} catch (JsonParseException x)
		{
			DialogUtils.openInformation(getShell(), "JSON Validation", "Storage engine configuration contains invalid JSON:\n\n"+x.getMessage()+" at line "+x.getLine()+", col "+x.getColumn());
			tabs.selectControl(storagePage);
			storageEditor.setSelection(x.getOffset(), x.getOffset());
			storageEditor.setFocus();
			return null;
		}
		return dbo;
	}

	/**
	 * Switches to the validator tab before moving the selection and focus into its editor; equal
	 * offset and end give a caret with nothing selected.
	 */
	protected void selectValidatorRange(int offset, int end)
	{
		tabs.selectControl(validatorPage);
		validatorEditor.setSelection(offset, end);
		validatorEditor.setFocus();
	}
	
	////////// Accessors /////////
	
	public boolean isCapped()
	{
		return capped;
	}
	
	public long getSize()
	{
		return size;
	}
	
	public int getMax()
	{
		return max;
	}
	
	public boolean isAutoIndex()
	{
		return autoIndexId;
	}
	
	public boolean isForceCreate()
	{
		return forceCreate;
	}
	
	public boolean isStrictMode()
	{
		return strictMode;
	}

	public String getStorageEngineOptions() {
		return storageEngineOptions;
	}
	
	/**
	 * Null when no validator editor existed and no options were preset.
	 */
	public CollectionOptions getOptions()
	{
		return options;
	}
	
	public String getCollectionName()
	{
		return collectionName;
	}
	
	/**
	 * Empty when the collation tab was not created; otherwise whatever the panel returns.
	 */
	public Optional getCollation()
	{
		if (collationPanel==null)
			return Optional.empty();
		
		return collationPanel.getCollation();
	}
}
