/*
 * Builds or edits a MongoDB DBRef through a form with a required collection name, a required id
 * whose editor is chosen by type from a combo, and an optional database name. setContent stores
 * the reference before the dialog area is built, and createDialogArea pre-fills the fields and the
 * type from it. Changing the combo makes TypeSelectionListener call refreshValueEditor, which
 * replaces the value control inside valueHolder. okPressed checks the required fields and replaces
 * dbRef with a new DBRef, which getContent and getDbRef return; after Cancel they return the
 * reference that was passed in.
 */
package t3.utils.docsview.editors;

import com.google.common.base.Strings;
import com.mongodb.DBRef;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.ControlFactory;
import t3.utils.document.FieldType;
import t3.utils.gui.fieldchooser.DialogUtils;
import app.utils.EditorContext;
import t3.utils.bson.DbObjectConverter;
import t3.utils.docsview.values.ValueControlFactory;
import t3.utils.docsview.values.ValueEditorDialog;
import t3.utils.docsview.values.controls.ValueControl;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class DbRefEditorDialog extends ValueEditorDialog {

    /**
     * Filled once from the editor context; combo items are added in this array's order, so a combo
     * selection index is also an index into this array.
     */
    FieldType[] fieldTypes = null;

    Text refNameField;
    Combo typeCombo;
    Composite valueHolder;
    /**
     * The current id editor, or null when no type is selected or the factory made no control for
     * the selected type.
     */
    ValueControl valueEditor;
    Text dbNameField;

    /**
     * The input from setContent until OK succeeds, then the newly built reference.
     */
    DBRef dbRef;
    protected final ValueControlFactory controlFactory;

    private final DbObjectConverter typeResolver =
            new DbObjectConverter();

    public DbRefEditorDialog(Shell parentShell, EditorContext pipeline, ValueControlFactory controlFactory) {
        super(parentShell, pipeline);
        this.controlFactory = controlFactory;
        fieldTypes = editorContext.getFieldTypes();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Editor: Database Reference (DBRef)");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        String refName = "";
        String dbName = "";
        FieldType typeId = FieldType.OBJECT_ID;

        // Without a reference the form starts empty with ObjectId as the preselected type; an id
        // that resolves to FieldType.NULL also keeps ObjectId.
        if (null != dbRef) {
            refName = dbRef.getCollectionName();
            if (null != dbRef.getDatabaseName()) {
                dbName = dbRef.getDatabaseName();
            }

            FieldType dbRefType = typeResolver.getFieldType(dbRef.getId());
            if (FieldType.NULL != dbRefType) {
                typeId = dbRefType;
            }
        }

        Composite dialogArea = (Composite) super.createDialogArea(parent);
        dialogArea.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL)
                .hint(500, -1).grab(true, true).create());
        dialogArea.setLayout(LayoutBuilder.builder().numColumns(2)
                .equalWidth(false).margins(10, 10).spacing(10, 10).create());

        // Keep <Return> from closing the dialog unless Ctrl is held
        dialogArea.addTraverseListener(new TabTraverseBlocker(this));

        Label lblRfr = new Label(dialogArea, SWT.NONE);
        FontData[] fD = lblRfr.getFont().getFontData();
        Font font;
        // A bold copy of the label font is made for the two section headings; FontDisposeListener
        // releases it when the shell is disposed. When there is no font data the plain label font
        // is reused, and nothing extra has to be disposed.
        if (fD.length > 0) {
            String fontName = fD[0].getName();
            int fontSize = fD[0].getHeight();
            font = new Font(getShell().getDisplay(), fontName, fontSize, SWT.BOLD);
            getShell().addDisposeListener(new FontDisposeListener(this, font));
        } else {
            font = lblRfr.getFont();
        }
        lblRfr.setFont(font);
        lblRfr.setText("Required fields");
        lblRfr.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).create());

        Label lblRefName = new Label(dialogArea, SWT.NONE);
        lblRefName.setLayoutData(GridDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).span(2, 1).grab(false, false).create());
        lblRefName.setText("Name of the collection ($ref):");

        refNameField = (Text) ControlFactory.FLAT_TABLE.createWidget(dialogArea);
        refNameField.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, true).create());
        refNameField.setText(refName);

        Label lblIdFld = new Label(dialogArea, SWT.NONE);
        lblIdFld.setLayoutData(GridDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).span(2, 1).grab(false, false).create());
        lblIdFld.setText("The Id field in the referenced document ($id):");

        Label lblType = new Label(dialogArea, SWT.NONE);
        lblType.setLayoutData(GridDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());
        lblType.setText("Type:");

        typeCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(dialogArea);
        typeCombo.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
        // Selects the item that matches the initial type; if that type is not in fieldTypes
        // nothing is selected, so no value editor is created.
        for (FieldType t : fieldTypes) {
            typeCombo.add(t.toString());
            if (t.equals(typeId)) {
                typeCombo.select(typeCombo.getItemCount() - 1);
            }
        }
        typeCombo.addSelectionListener(new TypeSelectionListener(this));

        Label lblValue = new Label(dialogArea, SWT.NONE);
        lblValue.setLayoutData(GridDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());
        lblValue.setText("Value:");

        // The container that id editors are swapped in and out of; refreshValueEditor needs both
        // typeCombo and valueHolder to exist before it runs.
        valueHolder = new Composite(dialogArea, SWT.NONE);
        valueHolder.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).
                hint(-1, 40).grab(true, true).create());
        valueHolder.setLayout(LayoutBuilder.builder().numColumns(1)
                .equalWidth(false).spacing(0, 0).create());

        // Add default value
        refreshValueEditor();

        Label sep1 = new Label(dialogArea, SWT.SEPARATOR | SWT.HORIZONTAL);
        sep1.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).create());

        Label lblOpt = new Label(dialogArea, SWT.NONE);
        lblOpt.setFont(font);
        lblOpt.setText("Optional field");
        lblOpt.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).create());

        Label lblDbName = new Label(dialogArea, SWT.NONE);
        lblDbName.setLayoutData(GridDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).span(2, 1).grab(false, false).create());
        lblDbName.setText("Name of the database ($db):");

        dbNameField = (Text) ControlFactory.FLAT_TABLE.createWidget(dialogArea);
        dbNameField.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, true).create());
        dbNameField.setText(dbName);

        return dialogArea;
    }

    /**
     * Disposes the previous id editor first so valueHolder never holds two, then builds one for
     * the selected type. The original id is shown only when the selected type equals the id's
     * resolved type: switching to another type shows that type's default from the editor context,
     * and switching back shows the original id again, because dbRef is not changed until OK.
     */
    final void refreshValueEditor() {
        if (null != valueEditor) {
            valueEditor.dispose();
            valueEditor = null;
        }

        int typeIndex = typeCombo.getSelectionIndex();

        if (typeIndex < 0) {
            return;
        }

        FieldType t = fieldTypes[typeIndex];
        valueEditor = controlFactory.createControl(t, valueHolder);
        if (null != valueEditor) {
            valueEditor.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER)
                    .hint(-1, 40).grab(true, true).create());

            if (null != dbRef &&
                    t.equals(typeResolver.getFieldType(dbRef.getId()))) {
                valueEditor.setValue(dbRef.getId());
            } else {
                valueEditor.setValue(editorContext.getDefaultValue(t));
            }
        }

        // Lays out the whole shell, nested children included, so the new control takes its space.
        getShell().layout(true, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void setContent(Object content) {
        // The cast is unchecked, so any value other than a DBRef or null fails here; null gives an
        // empty form. The value only affects the form when set before the dialog area is built,
        // since createDialogArea reads dbRef once.
        dbRef = (DBRef) content;
    }

    @Override
    protected void okPressed() {

        String collectionName = refNameField.getText();

        // Only null or empty text is rejected; focus moves to the field and the dialog stays open.
        if (Strings.isNullOrEmpty(collectionName)) {
            DialogUtils.showError(getShell(), "Error", "The $ref field was not set.");
            refNameField.setFocus();
            return;
        }

        String databaseName = dbNameField.getText();

        // Covers both a missing control, when no type is selected, and a control whose value is
        // null.
        if (null == valueEditor || null == valueEditor.getValue()) {
            DialogUtils.showError(getShell(), "Error", "The $id field was not set.");
            return;
        }

        final Object value = valueEditor.getValue();

        // An empty database name builds the two-argument DBRef, which carries no $db; otherwise
        // all three parts are used.
        if (Strings.nullToEmpty(databaseName).isEmpty()) {
            dbRef = new DBRef(collectionName, value);
        } else {
            dbRef = new DBRef(databaseName, collectionName, value);
        }

        super.okPressed();
    }

    public DBRef getDbRef() {
        return dbRef;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    public Object getContent() {
        return getDbRef();
    }
}
