/*
 * Dialog for choosing and ordering document fields. A discovered-field tree fed from the
 * document's field tree sits beside a chosen-field list, and buttons, keys and a manual text entry
 * move names between them. Every edit goes through chosenFields, after which the chosen viewer's
 * input is reset from that list, so the list alone decides what is shown and what is returned.
 * onDataLoaded fills both viewers, and getChosenFields hands back the live list.
 */
package t3.utils.gui.fieldchooser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.docsview.FieldContentProvider;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.gui.DialogFactory;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class FieldChooserDialog extends BaseDialog {

  /**
   * Ordered selection; it may hold the same DocumentField more than once, since none of the add
   * paths checks for duplicates.
   */
  protected List chosenFields = new ArrayList();
  protected Document2 document;
  protected Text manualFieldText;
  protected Label discoveredLabel;
  /**
   * Null until createDiscoveredPane runs; setDocument relies on this to skip viewer updates before
   * the controls exist.
   */
  protected Tree discoveredTree = null;
  protected TreeViewer discoveredViewer = null;
  protected Tree chosenTree;
  protected TreeViewer chosenViewer;

  public FieldChooserDialog(Shell parentShell, Document2 document) {
    super(parentShell);
    setDialogTitle("Choose Fields");

    this.document = document;
  }

  /*
   * @see Dialog#createDialogArea(Composite)
   */
  protected Control createDialogArea(Composite parent) {
    // Two-column grid: createLabels fills the heading row, the two panes share the next row and
    // the manual entry row follows, so the call order matters.
    Composite dialogArea = (Composite) super.createDialogArea(parent);
    dialogArea.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).hint(600, 300).grab(true, true).create());
    dialogArea.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(10, 10).create());

    createLabels(dialogArea);
    createDiscoveredPane(dialogArea);
    createChosenPane(dialogArea);
    createManualEntry(dialogArea);

    return dialogArea;
  }

  protected void createLabels(Composite dialogArea) {
    discoveredLabel = new Label(dialogArea, SWT.NONE);
    discoveredLabel.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(false, false).create());
    discoveredLabel.setText("Discovered Fields:");

    Label chosenLabel = new Label(dialogArea, SWT.NONE);
    chosenLabel.setText("Chosen Fields:");
  }

  /**
   * Builds the multi-select discovered tree with one weighted column inside its own composite,
   * because TreeColumnLayout has to own that composite, and adds a column of add buttons beside
   * it.
   */
  protected Composite createDiscoveredPane(Composite dialogArea) {
    Composite discoveredComposite = new Composite(dialogArea, SWT.NONE);
    discoveredComposite.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
    discoveredComposite.setLayout(DialogFactory.createGridLayout(2));

    Composite discoveredTreeComposite = new Composite(discoveredComposite, SWT.NONE);
    discoveredTreeComposite.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
    discoveredTree = (Tree) ControlFactory.TREE_MULTI_SELECT.createWidget(discoveredTreeComposite);
    TreeColumn firstColumn = new TreeColumn(discoveredTree, SWT.NONE);
    firstColumn.setText("Fields");
    TreeColumnLayout layout = new TreeColumnLayout();
    layout.setColumnData(firstColumn, new ColumnWeightData(20));
    discoveredTreeComposite.setLayout(layout);

    discoveredViewer = new TreeViewer(discoveredTree);
    TreeViewerColumn firstColumnViewer = new TreeViewerColumn(discoveredViewer, firstColumn);

    FieldContentProvider contentProvider = new FieldContentProvider();
    contentProvider.setShowNestedFields(true);
    discoveredViewer.setContentProvider(contentProvider);
    firstColumnViewer.setLabelProvider(new FieldLabelProvider(this));

    discoveredTree.addMouseListener(new DiscoveredMouseListener(this));
    discoveredTree.addKeyListener(new DiscoveredKeyListener(this));
    discoveredTree.setFocus();

    Composite buttonComposite = new Composite(discoveredComposite, SWT.NONE);
    buttonComposite.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(false, true).create());
    buttonComposite.setLayout(DialogFactory.createGridLayout(1));

    Button addSelectedFieldButton = new Button(buttonComposite, SWT.PUSH);
    addSelectedFieldButton.setText(" > ");
    addSelectedFieldButton.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.BOTTOM).grab(false, false).create());
    addSelectedFieldButton.addSelectionListener(new AddSelectedFieldsListener(this));

    Button addAllFieldsButton = new Button(buttonComposite, SWT.PUSH);
    addAllFieldsButton.setText(">>");
    addAllFieldsButton.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.TOP).grab(false, false).create());
    addAllFieldsButton.addSelectionListener(new AddAllFieldsListener(this, addAllFieldsButton));

    return discoveredComposite;
  }

  /**
   * Builds the chosen list: the tree spans three rows so that the up, remove and down buttons
   * stack in the second column beside it.
   */
  protected Composite createChosenPane(Composite dialogArea) {
    Composite chosenComposite = new Composite(dialogArea, SWT.NONE);
    chosenComposite.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
    chosenComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

    Composite chosenTreeComposite = new Composite(chosenComposite, SWT.NONE);
    chosenTreeComposite.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).span(1, 3).grab(true, true).create());
    chosenTree = (Tree) ControlFactory.TREE_MULTI_SELECT.createWidget(chosenTreeComposite);

    chosenTree.addKeyListener(new ChosenKeyListener(this));

    TreeColumn firstColumn = new TreeColumn(chosenTree, SWT.NONE);
    firstColumn.setText("Field");
    TreeColumnLayout layout = new TreeColumnLayout();
    layout.setColumnData(firstColumn, new ColumnWeightData(20));
    chosenTreeComposite.setLayout(layout);

    chosenViewer = new TreeViewer(chosenTree);
    new TreeViewerColumn(chosenViewer, firstColumn);
    chosenViewer.setLabelProvider(new ChosenLabelProvider(this));
    chosenViewer.setContentProvider(new ChosenContentProvider(this));

    Button moveUpButton = new Button(chosenComposite, SWT.PUSH);
    moveUpButton.setText("\u2191");
    moveUpButton.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.BOTTOM).grab(false, true).create());
    moveUpButton.addSelectionListener(new MoveUpListener(this));

    Button removeButton = new Button(chosenComposite, SWT.PUSH);
    removeButton.setText(" \u2715 ");
    removeButton.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(false, false).create());
    removeButton.addSelectionListener(new RemoveFieldListener(this));

    Button moveDownButton = new Button(chosenComposite, SWT.PUSH);
    moveDownButton.setText("\u2193");
    moveDownButton.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.TOP).grab(false, true).create());
    moveDownButton.addSelectionListener(new MoveDownListener(this));

    return chosenTreeComposite;
  }

  /**
   * Row of label, text field and Add button; both Enter in the field and the button lead to
   * addManualField.
   */
  private void createManualEntry(Composite dialogArea) {
    Composite manualComposite = new Composite(dialogArea, SWT.NONE);
    manualComposite.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).span(3, 1).grab(true, false).create());
    manualComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(3).extendedMargins(0, 0, 16, 0).spacing(0, 0).create());

    Label label = new Label(manualComposite, SWT.NONE);
    label.setText("Add a field manually: ");

    manualFieldText = (Text) ControlFactory.FLAT_TABLE.createWidget(manualComposite);
    manualFieldText.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(true, false).create());

    manualFieldText.addKeyListener(new ManualFieldKeyListener(this));

    Button addButton = new Button(manualComposite, SWT.PUSH);
    addButton.setText("Add");
    addButton.addSelectionListener(new AddManualFieldListener(this));
  }

  @Override
  protected void onDataLoaded() {
    discoveredViewer.setInput(document == null ? null : document.getFieldTree());
    chosenViewer.setInput(chosenFields);
    chosenViewer.refresh(true);
    discoveredViewer.refresh(true);
  }

  final void addManualField() {
    // Blank or whitespace-only text adds nothing, but the name kept is the untrimmed text, so " a"
    // stays " a".
    if (manualFieldText.getText().trim().isEmpty()) {
      return;
    }

    // Manually typed names have no known type, so they are tagged UNKNOWN; the new row is then
    // selected and scrolled into view.
    DocumentField newField = new DocumentField(manualFieldText.getText(), FieldType.UNKNOWN);
    chosenFields.add(newField);
    chosenViewer.setInput(chosenFields);
    chosenViewer.setSelection(new StructuredSelection(newField), true);
  }

  final void addSelectedFields() {
    // Only rows whose data is a DocumentField are copied, and they are appended after the existing
    // choices.
    TreeItem[] items = discoveredTree.getSelection();
    if (items == null || items.length == 0) {
      return;
    }

    for (TreeItem item : items) {
      if (item.getData() instanceof DocumentField) {
        chosenFields.add((DocumentField) item.getData());
      }
    }

    chosenViewer.setInput(chosenFields);
    chosenViewer.refresh(true);
  }

  /**
   * Appends every field from document.collectFields(expand) after the current choices; document
   * must be set here, since it is dereferenced without a check.
   */
  final void addDocumentFields(boolean expand) {
    for (DocumentField field : (List<DocumentField>) document.collectFields(expand)) {
      chosenFields.add(field);
    }
    chosenViewer.setInput(chosenFields);
  }

  /**
   * Works like addDocumentFields but takes document.getFields(); document must be non-null here as
   * well.
   */
  final void addAllFields() {
    for (DocumentField field : (List<DocumentField>) document.getFields()) {
      chosenFields.add(field);
    }
    chosenViewer.setInput(chosenFields);
  }

  /**
   * Each selected row removes the first equal entry from chosenFields, so when there are
   * duplicates one copy goes per selected row.
   */
  final void removeSelectedFields() {
    TreeItem[] items = chosenTree.getSelection();

    for (TreeItem item : items) {
      chosenFields.remove(item.getData());
    }

    chosenViewer.setInput(chosenFields);
  }

  /**
   * Finds the first selected row's position by identity rather than equals, so a duplicated field
   * object resolves to its first occurrence; returns -1 when nothing is selected or nothing
   * matches.
   */
  private int getSelectionIndex() {
    TreeItem[] items = chosenTree.getSelection();
    if (items == null || items.length == 0) {
      return -1;
    }
    DocumentField item = (DocumentField) items[0].getData();
    for (int i = 0; i < chosenFields.size(); i++) {
      if (chosenFields.get(i) == item) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Swaps the first selected field with the one above it: [a, b, c] with c selected becomes [a, c,
   * b]. Nothing happens at the top or when nothing is selected.
   */
  final void moveUp() {

    int selectionIndex = getSelectionIndex();

    if (selectionIndex < 0) {
      return;
    }

    if (selectionIndex == 0) {
      return;
    }

    DocumentField item = (DocumentField) chosenFields.get(selectionIndex);
    chosenFields.remove(selectionIndex);
    chosenFields.add(selectionIndex - 1, item);
    chosenViewer.setInput(chosenFields);

  }

  /**
   * Mirror of moveUp: [a, b, c] with a selected becomes [b, a, c]. The last entry and an empty
   * selection are left as they are.
   */
  final void moveDown() {
    int selectionIndex = getSelectionIndex();

    if (selectionIndex < 0) {
      return;
    }

    if (selectionIndex == chosenFields.size() - 1) {
      return;
    }

    DocumentField item = (DocumentField) chosenFields.get(selectionIndex);
    chosenFields.remove(selectionIndex);
    chosenFields.add(selectionIndex + 1, item);
    chosenViewer.setInput(chosenFields);
  }

  /**
   * Replaces the choices with UNKNOWN-typed fields built from the given names without touching the
   * viewer; the new entries appear the next time its input is set, as onDataLoaded does.
   */
  public void setChosenFields(List fields) {
    this.chosenFields.clear();
    for (String field : (List<String>) fields) {
      this.chosenFields.add(new DocumentField(field, FieldType.UNKNOWN));
    }
  }

  /**
   * Stores the document for later loading; once the discovered tree exists and is not disposed,
   * the viewer is re-fed at once with the new document's field tree.
   */
  public void setDocument(Document2 document) {
    this.document = document;
    if (discoveredTree == null || discoveredTree.isDisposed()) {
      return;
    }
    discoveredViewer.setInput(document.getFieldTree());
  }

  /**
   * OK is created as the default button, next to Cancel.
   */
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  /**
   * Returns the live list rather than a copy, so later changes made by the caller or by the dialog
   * show through.
   */
  public List getChosenFields() {
    return chosenFields;
  }
}
