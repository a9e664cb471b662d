/*
 * Builds the collection-view preferences form, fills each control from the AppSettings singleton,
 * and writes the edited values back when performOk runs. createControl must run before performOk
 * or dispose, because both use the widgets it creates and only some of them are null-checked.
 * performOk first runs three validators. Each one stores its own value when it passes and returns
 * a ValidationError on a bad entry. performOk then copies the other controls into AppSettings and
 * records in settingsChanged whether the time zone or date format changed. The listener classes in
 * this package keep a reference to the page and read or write its package-private editorFont and
 * richContentCheckbox fields.
 */
package t3.utils.gui.collectionview;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;
import app.utils.TriState;
import t3.utils.gui.ChoiceCombo;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.FontKey;
import t3.utils.gui.FontRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeMode;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.settings.AppSettings;
import t3.utils.settings.CollectionView;
import t3.utils.settings.DateFormatStyle;
import t3.utils.settings.IdGenerationType;
import t3.utils.settings.SchemaScanTarget;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TriStateCheckBox;

@SuppressWarnings("nls")
class CollectionViewPreferencesPage implements PreferencePage {
    //CHECKSTYLE IGNORE MagicNumber
    private ChoiceCombo schemaScanCombo;
    private Combo defaultViewCombo;
    private Combo timeZoneCombo;
    private Combo dateFormatCombo;
    private Combo idTypeCombo;
    /**
     * Set only by FontButtonListener after the user confirms a font in the dialog. performOk
     * applies an editor font only when this is non-null, so cancelling the dialog, or never
     * opening it, leaves the stored font as it is.
     */
    FontData editorFont;
    private Spinner tabWidthSpinner;
    private Text initialPageSizeText;
    private Text maxColumnsText;
    private Combo childNodesCombo;
    /**
     * Last item of childNodesCombo. validateChildNodeCount maps this exact text to the limit -1,
     * and dispose maps a stored -1 back to it, so both places depend on the same string.
     */
    private final static String ALWAYS_LOAD_ALL_LABEL = "Always load all child nodes";
    /**
     * Package-private so that RichContentListener can read the new selection when the box is
     * toggled.
     */
    Button richContentCheckbox;
    private Button darkThemeCheckbox = null;

    /**
     * Items of timeZoneCombo in display order. performOk stores the chosen label text itself, not
     * an offset. createControl therefore reselects an item only when the stored zone equals one of
     * these strings exactly, and otherwise stays on index 0.
     */
    private static final String[] timeZoneLabels = { "Local Time Zone", "-12:00", "-11:00", "-10:00", "-09:30", "-09:00", "-08:00", "-07:00", "-06:00",
            "-05:00", "-04:30", "-04:00", "-03:30", "-03:00", "-02:00", "-01:00", "UTC", "+01:00", "+02:00", "+03:00", "+03:30", "+04:00", "+04:30",
            "+05:00", "+05:30", "+05:45", "+06:00", "+06:30", "+07:00", "+08:00", "+08:45", "+09:00", "+09:30", "+10:00", "+10:30", "+11:00", "+11:30",
            "+12:00", "+12:45", "+13:00", "+14:00" };

    private Button autoExpandCheckbox = null;
    private Button expandEmbeddedCheckbox = null;
    private Button multipleTabsCheckbox = null;
    private Button showDatabaseCheckbox = null;
    /**
     * Its state is stored through TriState.toBoolean, which can yield null as well as true or
     * false.
     */
    private TriStateCheckBox restoreSessionCheckbox = null;

    /**
     * Raised by performOk when the time zone text or the date format style differs from what was
     * stored. Exposed through isSettingsChanged.
     */
    private boolean settingsChanged = false;

    /**
     * Looked up once, when the page object is created. addRestartNotice paints the notice labels
     * with it on themes that have a custom background.
     */
    Color backgroundColor = Theme.color("primary-background");

    @SuppressWarnings("checkstyle:methodlength")
    @Override
    public Composite createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns, label left and field right, so each label must be created immediately
        // before its field to share a row.
        GridLayout gridLayout = LayoutBuilder.grid().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).create();
        composite.setLayout(gridLayout);

        final Shell shell = composite.getShell();

        Label initialPageSizeLabel = new Label(composite, SWT.NONE);
        initialPageSizeLabel.setText("Initial page size when showing\nresult documents:");

        initialPageSizeText = (Text) ControlFactory.FLAT_TABLE.createWidget(composite);
        initialPageSizeText.setLayoutData(GridDataBuilder.forField().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        Label maxColumns = new Label(composite, SWT.NONE);
        maxColumns.setText("Maximum number of columns displayed at once:");

        maxColumnsText = (Text) ControlFactory.FLAT_TABLE.createWidget(composite);
        maxColumnsText.setLayoutData(GridDataBuilder.forField().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        Label childNodeCountLabel = new Label(composite, SWT.NONE);
        childNodeCountLabel.setText("Initial number of child nodes to load\nwhen expanding a node in tree view:");

        // An editable combo, so the user may type any count besides the presets.
        // validateChildNodeCount parses whatever text it holds.
        childNodesCombo = (Combo) ControlFactory.COMBO.createWidget(composite);
        childNodesCombo.setLayoutData(GridDataBuilder.forField().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        childNodesCombo.add("50");
        childNodesCombo.add("100");
        childNodesCombo.add("500");
        childNodesCombo.add("1000");
        childNodesCombo.add(ALWAYS_LOAD_ALL_LABEL);

        Label defaultViewLabel = new Label(composite, SWT.NONE);
        defaultViewLabel.setText("Default view when opening a collection:");

        defaultViewCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(composite);
        defaultViewCombo.setLayoutData(GridDataBuilder.forField().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        // Index of the view equal to the stored default. It stays -1 when none matches, and SWT's
        // Combo.select ignores out-of-range indices, so no item is shown selected in that case.
        int selected = -1;
        int index = 0;
        for (CollectionView view : CollectionView.values()) {
            defaultViewCombo.add(view.toString());
            if (view == AppSettings.get().getDefaultView()) {
                selected = index;
            }
            index++;
        }
        defaultViewCombo.select(selected);

        Label timezoneLabel = new Label(composite, SWT.NONE);
        timezoneLabel.setText("Local time zone to display date values in:");
        timeZoneCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(composite);
        timeZoneCombo.setLayoutData(GridDataBuilder.forField().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        for (String item : timeZoneLabels) {
            timeZoneCombo.add(item);
        }
        // Preselect the first label, "Local Time Zone", so that a stored zone matching no label
        // still leaves a visible selection.
        timeZoneCombo.select(0);
        for (int i = 0; i < timeZoneLabels.length; i++) {
            if (AppSettings.get().getTimeZone().equals(timeZoneLabels[i])) {
                timeZoneCombo.select(i);
                break;
            }
        }

        Label dateFormatLabel = new Label(composite, SWT.NONE);
        dateFormatLabel.setText("Format to display date values in:");
        dateFormatCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(composite);
        dateFormatCombo.setLayoutData(GridDataBuilder.forField().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        dateFormatCombo.add("ISO Date Format");
        dateFormatCombo.add("Default Locale");
        // Index 1 is the locale format and index 0 is ISO. performOk reads these same indices
        // back, so the item order here and there must agree.
        if (AppSettings.get().getDateFormatStyle() == DateFormatStyle.CURRENT_LOCALE) {
            dateFormatCombo.select(1);
        } else {
            dateFormatCombo.select(0);
        }

        Label idTypeLabel = new Label(composite, SWT.NONE);
        idTypeLabel.setText("Default type for auto-generated document _id:");
        idTypeCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(composite);
        idTypeCombo.setLayoutData(GridDataBuilder.forField().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        idTypeCombo.add("None/Empty Document (I will enter the _id myself)");
        idTypeCombo.add("ObjectID");
        idTypeCombo.add("UUID");
        idTypeCombo.add("String of ObjectID");
        idTypeCombo.add("String of UUID");

        // Indices 0 to 4 follow the order in which the items were added above, and performOk's
        // switch maps them back. Adding an item therefore needs both switches changed. Unknown
        // types fall back to index 0, the "None" entry.
        switch (AppSettings.get().getIdGenerationType()) {
        case NONE:
            idTypeCombo.select(0);
            break;
        case OBJECT_ID:
            idTypeCombo.select(1);
            break;
        case UUID:
            idTypeCombo.select(2);
            break;
        case STRING_OBJECT_ID:
            idTypeCombo.select(3);
            break;
        case STRING_UUID:
            idTypeCombo.select(4);
            break;
        default:
            idTypeCombo.select(0);
        }

        Label schemaScanLabel = new Label(composite, SWT.NONE);
        schemaScanLabel.setText("Data for preliminary document set schema scan:");
        // The ChoiceCombo gets every SchemaScanTarget, the stored target as its initial choice,
        // and toString for the labels. performOk casts getSelectedValue back to SchemaScanTarget.
        schemaScanCombo = new ChoiceCombo(composite, new ArrayList<>(Arrays.asList(SchemaScanTarget.values())), AppSettings.get().getSchemaScanTarget(),
                (Function<SchemaScanTarget, String>) SchemaScanTarget::toString);
        schemaScanCombo.setLayoutData(GridDataBuilder.forField().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        Label editorFontLabel = new Label(composite, SWT.NONE);
        editorFontLabel.setText("Editor font:");
        final Button editorFontButton = new Button(composite, SWT.PUSH);
        editorFontButton.setLayoutData(GridDataBuilder.forButton().grab(true, false).create());

        // The first FontData of the registry's editor font seeds both the button label and the
        // font dialog's starting font.
        FontData fontData = FontRegistry.get(FontKey.EDITOR_FONT, shell.getDisplay()).getFontData()[0];
        updateFontButtonLabel(fontData, editorFontButton);
        editorFontButton.addSelectionListener(new FontButtonListener(this, shell, fontData, editorFontButton));

        Label tabWidthLabel = new Label(composite, SWT.NONE);
        tabWidthLabel.setText("Editor tab width:");
        tabWidthSpinner = new Spinner(composite, SWT.BORDER);
        tabWidthSpinner.setLayoutData(GridDataBuilder.forField().align(SWT.FILL, SWT.TOP).grab(true, false).create());

        // Allowed range is 1 to 100. The selection of 1 is only a starting value; dispose writes
        // the stored tab width into the spinner.
        tabWidthSpinner.setMinimum(1);
        tabWidthSpinner.setMaximum(100);
        tabWidthSpinner.setSelection(1);
        tabWidthSpinner.setIncrement(1);

        // Spans both grid columns and splits the check boxes into two equal-width columns. The
        // left subcomposite is created first, so it takes the first column.
        Composite checkBoxComposite = new Composite(composite, SWT.NONE);
        checkBoxComposite.setLayoutData(GridDataBuilder.forButton().grab(true, false).span(2, 1).create());
        checkBoxComposite.setLayout(LayoutBuilder.compact().equalWidth(true).spacing(0, 0).padding(0, 0, 10, 0).numColumns(2).create());

        Supplier<Composite> checkboxSubcompositeSupplier = () -> {
            Composite subcomposite = new Composite(checkBoxComposite, SWT.NONE);
            subcomposite.setLayoutData(GridDataBuilder.forButton().grab(true, false).create());
            subcomposite.setLayout(LayoutBuilder.compact().spacing(0, 0).padding(0, 0, 0, 0).create());
            return subcomposite;
        };
        Composite subcompositeLeft = checkboxSubcompositeSupplier.get();
        Composite subcompositeRight = checkboxSubcompositeSupplier.get();
        {
            showDatabaseCheckbox = new Button(subcompositeLeft, SWT.CHECK);
            showDatabaseCheckbox.setText("Show database in collection tabs");
            showDatabaseCheckbox.setLayoutData(GridDataBuilder.forButton().create());
            showDatabaseCheckbox.setSelection(AppSettings.get().isShowDatabaseTabs());
        }
        {
            // A TwoColumnComposite places the check box and its "(Restart required)" label side by
            // side.
            TwoColumnComposite containerComposite = new TwoColumnComposite(subcompositeLeft);
            darkThemeCheckbox = new Button(containerComposite, SWT.CHECK);
            darkThemeCheckbox.setText("Enable dark theme");
            darkThemeCheckbox.setLayoutData(GridDataBuilder.forButton().span(1, 1).create());
            darkThemeCheckbox.setSelection(AppSettings.get().getThemeMode() == ThemeMode.dark_theme);
            addRestartNotice(darkThemeCheckbox.getParent(), darkThemeCheckbox);
        }
        {
            autoExpandCheckbox = new Button(subcompositeLeft, SWT.CHECK);
            autoExpandCheckbox.setText("Auto-expand first document in tree view");
            autoExpandCheckbox.setLayoutData(GridDataBuilder.forButton().create());
            autoExpandCheckbox.setSelection(AppSettings.get().isAutoExpandFirstDocument());
        }
        {
            TwoColumnComposite containerComposite = new TwoColumnComposite(subcompositeLeft);
            restoreSessionCheckbox = new TriStateCheckBox(containerComposite);
            restoreSessionCheckbox.setLayoutData(GridDataBuilder.forButton().create());
            restoreSessionCheckbox.setState(TriState.fromBoolean(AppSettings.get().isRestoreSession()));
            restoreSessionCheckbox.getCheckBox().setText("Restore session (beta)");
            // The dialog opens only when the new state converts to true. An unchecked state, or
            // one that converts to null, passes silently.
            restoreSessionCheckbox.addChangeListener((Consumer<TriState>) newState -> {
                if (newState.toBoolean() != null && newState.toBoolean() == true) {
                    MessageDialog.openInformation(restoreSessionCheckbox.getShell(), "Please send feedback",
                            "Session Restore is currently an experimental feature and may lead to some unexpected behavior. "
                                  + "We welcome feedback and we look forward to hearing from you through the feedback toolbar button or via our support channels.");
                }
            });
            addRestartNotice(restoreSessionCheckbox.getParent(), restoreSessionCheckbox.getCheckBox());
        }

        {
            expandEmbeddedCheckbox = new Button(subcompositeRight, SWT.CHECK);
            expandEmbeddedCheckbox.setText("Show all embedded fields in table view");
            expandEmbeddedCheckbox.setLayoutData(GridDataBuilder.forButton().create());
            expandEmbeddedCheckbox.setSelection(AppSettings.get().isExpandEmbeddedFields());
            // The listener shows its explanatory dialog on every toggle, whether the box is being
            // checked or unchecked.
            expandEmbeddedCheckbox.addSelectionListener(new ExpandEmbeddedFieldsListener(this, shell));
        }
        {
            multipleTabsCheckbox = new Button(subcompositeRight, SWT.CHECK);
            multipleTabsCheckbox.setText("Allow multiple tabs per collection");
            multipleTabsCheckbox.setLayoutData(GridDataBuilder.forButton().create());
            multipleTabsCheckbox.setSelection(AppSettings.get().isAllowMultipleTabs());
        }
        {
            TwoColumnComposite containerComposite = new TwoColumnComposite(subcompositeRight);
            richContentCheckbox = new Button(containerComposite, SWT.CHECK);
            richContentCheckbox.setLayoutData(GridDataBuilder.forButton().span(1, 1).create());
            richContentCheckbox.setText("Enable rich content");
            richContentCheckbox.setToolTipText(
                    "When checked, you can use advanced features like schema explorer, server status charts, etc. This is not supported on all machines.");
            richContentCheckbox.setSelection(AppSettings.get().isRichContentEnabled());
            // Listeners fire in the order they were added. This one runs on real clicks and also
            // on clicks on the restart notice, which fire a Selection event by hand.
            richContentCheckbox.addSelectionListener(new RichContentListener(this, shell));
            addRestartNotice(richContentCheckbox.getParent(), richContentCheckbox);
        }

        // An empty label spanning both columns adds vertical space before the reset button.
        Label separator = new Label(composite, SWT.NONE);
        separator.setLayoutData(GridDataBuilder.forButton().span(2, 1).create());

        Composite buttonComposite = new Composite(composite, SWT.NONE);
        buttonComposite.setLayoutData(GridDataBuilder.forButton().span(2, 1).grab(true, false).create());
        GridLayout buttonLayout = LayoutBuilder.compact().numColumns(1).create();
        buttonComposite.setLayout(buttonLayout);

        Button resetDialogsButton = new Button(buttonComposite, SWT.PUSH);
        resetDialogsButton.setText("Reset \"Don't show this message again\" dialogs && warnings");
        // Acts at once when clicked, not when performOk runs.
        resetDialogsButton.addSelectionListener(new ResetDialogsListener(this));

        return composite;
    }

    @SuppressWarnings("checkstyle:avoidinlineconditionals")
    @Override
    public void dispose() {
        // Writes the stored page size, column count, child-node limit and tab width into their
        // controls, replacing any unsaved text. A stored limit of -1 is shown as
        // ALWAYS_LOAD_ALL_LABEL rather than "-1".
        initialPageSizeText.setText(String.valueOf(AppSettings.get().getInitialPageSize()));
        maxColumnsText.setText(String.valueOf(AppSettings.get().getMaxColumns()));
        if (AppSettings.get().getChildNodeLimit() == -1) {
            childNodesCombo.setText(ALWAYS_LOAD_ALL_LABEL);
        } else {
            childNodesCombo.setText(String.valueOf(AppSettings.get().getChildNodeLimit()));
        }
        tabWidthSpinner.setSelection(AppSettings.get().getTabWidth());
    }

    @Override
    public ValidationError performOk() {
        // Validators run in this order and each one saves its value when valid. If max columns
        // fails, an accepted page size is therefore already stored. The first error returned stops
        // the method before any other setting is written.
        ValidationError invalid = validateInitialPageSize();
        if (invalid != null) {
            return invalid;
        }
        invalid = validateMaxColumns();
        if (invalid != null) {
            return invalid;
        }
        invalid = validateChildNodeCount();
        if (invalid != null) {
            return invalid;
        }
        // Each check box is copied only if it was created. The combos further down are used
        // without a null check.
        if (expandEmbeddedCheckbox != null) {
            AppSettings.get().setExpandEmbeddedFields(expandEmbeddedCheckbox.getSelection());
        }
        if (autoExpandCheckbox != null) {
            AppSettings.get().setAutoExpand(autoExpandCheckbox.getSelection());
        }
        if (restoreSessionCheckbox != null) {
            // An indeterminate state can turn into null here, and that value is passed through
            // unchanged.
            Boolean newValue = restoreSessionCheckbox.getState().toBoolean();
            AppSettings.get().setRestoreSession(newValue);
        }
        if (multipleTabsCheckbox != null) {
            AppSettings.get().setMultipleTabs(multipleTabsCheckbox.getSelection());
        }
        if (showDatabaseCheckbox != null) {
            AppSettings.get().setShowDatabase(showDatabaseCheckbox.getSelection());
        }

        if (richContentCheckbox != null) {
            AppSettings.get().setRichContent(richContentCheckbox.getSelection());
        }

        // Compared before setTimeZone, because after it both sides would be equal. Example: stored
        // "UTC" and combo text "+02:00" give true.
        settingsChanged = !AppSettings.get().getTimeZone().equals(timeZoneCombo.getText());
        AppSettings.get().setTimeZone(timeZoneCombo.getText());
        // The old style is kept so the check after the id switch can raise settingsChanged. That
        // check only ever sets the flag to true, so it never clears a time-zone change.
        DateFormatStyle oldStyle = AppSettings.get().getDateFormatStyle();
        if (dateFormatCombo.getSelectionIndex() == 0) {
            AppSettings.get().setDateFormatStyle(DateFormatStyle.ISO);
        } else {
            AppSettings.get().setDateFormatStyle(DateFormatStyle.CURRENT_LOCALE);
        }
        // Reads back the item order from createControl: 0 None, 1 ObjectID, 2 UUID, 3 string
        // ObjectID, 4 string UUID. No selection (-1) falls to NONE.
        switch (idTypeCombo.getSelectionIndex()) {
        case 0:
            AppSettings.get().setIdGenerationType(IdGenerationType.NONE);
            break;
        case 1:
            AppSettings.get().setIdGenerationType(IdGenerationType.OBJECT_ID);
            break;
        case 2:
            AppSettings.get().setIdGenerationType(IdGenerationType.UUID);
            break;
        case 3:
            AppSettings.get().setIdGenerationType(IdGenerationType.STRING_OBJECT_ID);
            break;
        case 4:
            AppSettings.get().setIdGenerationType(IdGenerationType.STRING_UUID);
            break;
        default:
            AppSettings.get().setIdGenerationType(IdGenerationType.NONE);
            break;
        }
        if (AppSettings.get().getDateFormatStyle() != oldStyle) {
            settingsChanged = true;
        }
        // The font is pushed into FontRegistry and also saved as name, style and height, so both
        // the live registry and the settings change.
        if (editorFont != null) {
            FontRegistry.set(FontKey.EDITOR_FONT, editorFont);
            AppSettings.get().setEditorFontName(editorFont.getName());
            AppSettings.get().setEditorFontStyle(editorFont.getStyle());
            AppSettings.get().setEditorFontHeight(editorFont.getHeight());
        }

        if (tabWidthSpinner != null) {
            AppSettings.get().setTabWidth(tabWidthSpinner.getSelection());
        }

        // An unchecked box selects the native theme. The page marks this box with a restart
        // notice.
        AppSettings.get().setThemeMode(darkThemeCheckbox.getSelection() ? ThemeMode.dark_theme : ThemeMode.native_theme);

        // fromString receives the combo's displayed text, which createControl filled from each
        // view's toString.
        CollectionView view = CollectionView.fromString(defaultViewCombo.getText());
        AppSettings.get().setDefaultView(view);

        SchemaScanTarget scanTarget = (SchemaScanTarget) schemaScanCombo.getSelectedValue();
        AppSettings.get().setSchemaScanTarget(scanTarget);

        // Callers treat null as success and any ValidationError as the first failing field.
        return null; // everything went well
    }

    private ValidationError validateChildNodeCount() {
        // -100 marks text that is not a number. Like every value below 2 other than -1, it fails
        // the check below.
        int size = -100;
        String countStr = childNodesCombo.getText().trim();
        if (countStr.equals(ALWAYS_LOAD_ALL_LABEL)) {
            size = -1;
        } else {
            try {
                size = Integer.parseInt(countStr);
            } catch (NumberFormatException e) {
                // number is invalid, remain -100
                size = -100;
            }
        }
        // Accepts -1, meaning load all, or 2 and up. Example: "1" gives 1 and is rejected; "abc"
        // gives -100 and is rejected; "500" passes and is stored as 500.
        if (size <= 1 && size != -1) {
            return new ValidationError("Invalid Collection View Preference", "The number of initially loaded child nodes in the tree view must be 2 or more. Currently, it is "
                                                                                       + (countStr.isEmpty() ? "empty" : "'" + countStr + "'"),
                    () -> childNodesCombo.setFocus());
        }
        AppSettings.get().setChildNodeLimit(size);
        return null;
    }

    private ValidationError validateInitialPageSize() {
        // A failed parse leaves -1, which the size check rejects. Integer.parseInt does not trim,
        // so " 20" with a leading space is rejected here.
        int size = -1;
        try {
            size = Integer.parseInt(initialPageSizeText.getText());
        } catch (NumberFormatException e) {
            // number is invalid
        }

        if (size <= 0) {
            // In the message, empty text is reported as "empty" and other text is quoted after
            // trimming. The focus callback lets the caller move focus to this field.
            String text = Strings.nullToEmpty(initialPageSizeText.getText()).trim();
            return new ValidationError("Invalid Collection View Preference",
                    "The initial number of documents to load when opening a connection must be 1 or more. Currently, it is "
                                                                                       + (text.isEmpty() ? "empty" : "'" + text + "'"),
                    () -> initialPageSizeText.setFocus());
        }
        AppSettings.get().setInitialPageSize(size);
        return null;
    }

    private ValidationError validateMaxColumns() {
        // As in validateInitialPageSize, a failed parse leaves -1 so non-numbers fail the check
        // below. "0" is rejected too, because at least 1 column is required.
        int columns = -1;
        try {
            columns = Integer.parseInt(maxColumnsText.getText());
        } catch (NumberFormatException e) {
            // number is invalid
        }

        if (columns <= 0) {
            String text = Strings.nullToEmpty(maxColumnsText.getText()).trim();
            return new ValidationError("Invalid Collection View Preference",
                    "The maximum number of columns to display in a table must be 1 or more. Currently, it is "
                                                                                       + (text.isEmpty() ? "empty" : "'" + text + "'"),
                    () -> maxColumnsText.setFocus());
        }
        AppSettings.get().setMaxColumns(columns);
        return null;
    }

    /**
     * Reflects only the most recent performOk. It is false until performOk has run.
     */
    boolean isSettingsChanged() {
        return settingsChanged;
    }

    @SuppressWarnings("checkstyle:magicnumber")
    void updateFontButtonLabel(final FontData fontData, final Button fontButton) {
        String style = "";
        switch (fontData.getStyle()) {
        case 0:
            style = "(Regular)";
            break;
        case 1:
            style = "(Bold)";
            break;
        case 2:
            style = "(Italic)";
            break;
        case 3:
            style = "(Bold Italic)";
            break;
        default:
            break;
        }
        fontButton.setText(fontData.getName() + " " + style + " - " + fontData.getHeight());
    }

    /**
     * Adds a clickable "(Restart required)" hint next to the given button; clicking it toggles the button.
     */
    private void addRestartNotice(Composite parent, Button button) {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(GridDataBuilder.forButton().span(1, 1).align(SWT.LEFT, SWT.CENTER).grab(true, true).create());
        label.setText("(Restart required)");
        // Uses the button's face, two points smaller and italic. A Font created with new is an
        // operating-system resource, so the dispose listener frees it together with the label.
        final Font noticeFont = new Font(button.getFont().getDevice(), button.getFont().getFontData()[0].getName(), button.getFont().getFontData()[0].getHeight() - 2,
                SWT.ITALIC);
        label.setFont(noticeFont);
        label.addDisposeListener(e -> noticeFont.dispose());
        label.setForeground(computeNoticeColor(label));
        // A custom background is applied only off macOS. Elsewhere the label keeps its parent's
        // default background.
        if (ThemeSettings.current.hasCustomBackground() && !Platform.isMac()) {
            label.setBackground(backgroundColor);
        }
        // Clicking the hint flips the button and fires its Selection listeners, as a click on the
        // box itself would.
        label.addMouseListener(new RestartNoticeMouseListener(this, button));
    }

    private Color computeNoticeColor(Label label) {
        Color text = Theme.color("text");
        // The notice colour is a third of (background - sign × text) per channel. Light example:
        // background 255 and text 0 give 85. Dark example with sign -1: background 30 and text 220
        // give (30 + 220) / 3 = 83.
        int sign = (ThemeSettings.current.isDarkMode()) ? -1 : 1;
        return ColorUtils.rgb(
                (label.getBackground().getRed() - sign * text.getRed()) / 3,
                (label.getBackground().getGreen() - sign * text.getGreen()) / 3,
                (label.getBackground().getBlue() - sign * text.getBlue()) / 3);
    }
}
