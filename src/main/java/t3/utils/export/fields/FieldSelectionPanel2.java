/*
 * Supplies the shared frame for field-selection panels. A StackLayout container switches between a
 * scan panel (spinner, status text, stop button) and a fields panel (title, scan summary with a
 * full-scan button, custom-field and move buttons, a sort combo, and subclass controls). Scans run
 * only when the source is a SchemaProvider and go through the scanner returned by
 * SchemaScanner.getInstance(). The scanner's callback hops to the UI thread through
 * TabFolderUtils.asyncExec, flattens the scanned document to its leaf fields, passes them to
 * applyScannedFields and shows a summary. Subclasses supply the field list itself through the
 * abstract template methods, which the button listeners call directly.
 */
package t3.utils.export.fields;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import app.utils.Platform;
import app.utils.StringUtils3;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.QueryResultSource;
import t3.utils.export.source.SchemaProvider;
import t3.utils.export.source.SchemaScanner;
import t3.utils.gui.Spinner2;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.SpinnerStyle;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public abstract class FieldSelectionPanel2 {

  private static final String SCANNING_MESSAGE = "Fieldwise is scanning the collection...";

  private static final String STOPPING = "Fieldwise is stopping the scan...";

  /**
   * Passed as the scan limit by startScan, and the full scan passes -1 in its place.
   */
  private static final int SCAN_DELAY = 500;

  private ExportSource source;
  /**
   * Package-private, like stackLayout, scanPanel, scanLabel, sortCombo and stopButton, because the
   * listener classes switch panels and change these widgets directly.
   */
  Composite container;
  StackLayout stackLayout;
  Composite scanPanel;
  private Composite fieldsPanel;
  Label scanLabel;
  private Label infoLabel;
  Combo sortCombo;
  protected Button addFieldButton;
  protected Button removeFieldButton;
  protected Button moveUpButton;
  protected Button moveDownButton;
  Button stopButton;


  protected List pendingFields = new ArrayList();


  /**
   * The fields panel is made the top control only after createContents has built it, because it is
   * still null while the widgets are being created.
   */
  protected FieldSelectionPanel2(Composite parent, ExportSource source) {
    this.source = source;
    createContents(parent);
    stackLayout.topControl = fieldsPanel;
  }

  private void createContents(Composite parent) {
    stackLayout = new StackLayout();
    container = new Composite(parent, SWT.NONE);
    container.setLayout(stackLayout);
    container.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    // Disposing the panel stops the scanner, so a scan does not keep running for a panel that no
    // longer exists.
    container.addDisposeListener(event -> stopScanning());
    createScanPanel(container);
    createFieldsPanel(container);
  }

  private void createScanPanel(Composite parent) {
    scanPanel = new Composite(parent, SWT.NONE);
    scanPanel.setLayout(LayoutBuilder.builder().margins(20, 20).spacing(0,0).create());
    scanPanel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    Composite spinnerComposite = new Composite(scanPanel, SWT.NONE);
    spinnerComposite.setLayout(LayoutBuilder.builder().spacing(0,0).create());
    spinnerComposite.setLayoutData(
        GridDataBuilder.builder().grab(true, true).align(SWT.CENTER, SWT.BOTTOM)
            .create());

    Spinner2 spinner = SpinnerFactory.create(spinnerComposite, SWT.NONE).withStyle(SpinnerStyle.Spinner32x32);
    // Lays out the spinner's composite before the scan label is added below it, and the spinner's
    // animation is started once the whole panel is built.
    spinnerComposite.layout();
    scanLabel = new Label(scanPanel, SWT.NONE);
    scanLabel.setText(SCANNING_MESSAGE);
    scanLabel
        .setLayoutData(
            GridDataBuilder.builder().grab(true, false).align(SWT.CENTER, SWT.TOP)
                .create());
    stopButton = new Button(scanPanel, SWT.PUSH);
    stopButton.setText("Stop scan");
    stopButton.addSelectionListener(new StopScanListener(this));

    stopButton
        .setLayoutData(GridDataBuilder.builder().grab(true, true).align(SWT.CENTER,
            SWT.TOP).create());
    spinner.start();
  }

  private void createFieldsPanel(Composite parent) {
    fieldsPanel = new Composite(parent, SWT.NONE);
    fieldsPanel.setLayout(LayoutBuilder.builder().margins(SWT.DEFAULT, 2).spacing(0, 0).create());
    fieldsPanel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    // Title label
    Label label = new Label(fieldsPanel, SWT.NONE);
    label.setText("Select fields");
    label.setLayoutData(GridDataBuilder.builder().grab(true, false).align(SWT.LEFT, SWT.CENTER).create());
    label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    createFullScanGroup(fieldsPanel);
    createButtonRow(fieldsPanel);
    createExtraControls(fieldsPanel);
  }

  private void createFullScanGroup(Composite parent) {
    Group fullScanGroup = new Group(parent, SWT.NONE);
    // Two columns: the wrapping info text on the left and the "Full scan" button beside it.
    fullScanGroup.setLayout(LayoutBuilder.builder().numColumns(2).create());
    fullScanGroup.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(true, false).create());
    infoLabel = new Label(fullScanGroup, SWT.WRAP);
    // The 450 width hint lets the SWT.WRAP label break long summary text instead of widening the
    // group.
    infoLabel
        .setLayoutData(GridDataBuilder.builder().hint(450, SWT.DEFAULT).align(SWT.FILL, SWT.CENTER)
            .grab(true, true).create());
    Button button = new Button(fullScanGroup, SWT.PUSH);
    button.setText("Full scan");
    button.addSelectionListener(new FullScanListener(this));
  }

  private void createButtonRow(Composite parent) {
    Composite buttonRow = new Composite(parent, SWT.NONE);
    // Six columns hold the six controls added below: two field buttons, two move buttons, the sort
    // label and the combo. The left and right margin is 2 on Windows and 0 elsewhere.
    buttonRow
        .setLayout(LayoutBuilder.builder().numColumns(6).equalWidth(false)
            .extendedMargins(0, 0, 3, 0).margins(Platform.isWindows() ? 2 : 0, 2).create());
    buttonRow.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).create());
    addFieldButton = new Button(buttonRow, SWT.NONE);
    addFieldButton.setText("Add custom field");
    addFieldButton.addSelectionListener(new AddCustomFieldListener(this));
    removeFieldButton = new Button(buttonRow, SWT.NONE);
    removeFieldButton.setText("Remove custom field");
    removeFieldButton.addSelectionListener(new RemoveCustomFieldListener(this));
    removeFieldButton.setEnabled(false);
    // Move button row
    moveUpButton = new Button(buttonRow, SWT.NONE);
    moveUpButton.setText("Move up");
    moveUpButton.setLayoutData(GridDataBuilder.builder().align(SWT.CENTER, SWT.CENTER).create());
    moveUpButton.addSelectionListener(new MoveUpListener(this));
    moveDownButton = new Button(buttonRow, SWT.NONE);
    moveDownButton.setText("Move down");
    moveDownButton.setLayoutData(GridDataBuilder.builder().align(SWT.CENTER, SWT.CENTER).create());
    moveDownButton.addSelectionListener(new MoveDownListener(this));
    // Sort label
    Label label = new Label(buttonRow, SWT.NONE);
    label.setText("Sort by:");
    // This label grabs the spare width and aligns right, which pushes the label and the combo to
    // the right end of the row.
    label.setLayoutData(GridDataBuilder.builder().grab(true, false).align(SWT.RIGHT, SWT.CENTER).create());
    // Sort combo
    sortCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(buttonRow);
    // The combo lists SortMode names in enum order, and selectSortOrder looks up the index by that
    // same name.
    for (SortMode mode : SortMode.values()) {
      sortCombo.add(mode.name());
    }
    sortCombo.addSelectionListener(new SortModeListener(this));
  }

  /**
   * Tells the subclass about the new order first, then shows it in the combo.
   */
  protected void selectSortOrder(SortMode sortOrder) {
    onSortChanged(sortOrder);
    sortCombo.select(sortCombo.indexOf(sortOrder.name()));
  }

  protected abstract void onSortChanged(SortMode sortOrder);

  public void startScan() {
    runScan(SCAN_DELAY);
  }

  final void startFullScan() {
    runScan(-1);
  }

  /**
   * Sources that are not a SchemaProvider return at once, and nothing else is changed.
   */
  private void runScan(int limit) {
    if (!(source instanceof SchemaProvider)) {
      return;
    }
    stackLayout.topControl = scanPanel;
    scanPanel.requestLayout();
    // Resets the status text, which StopScanListener replaces with the stopping message during an
    // earlier scan.
    scanLabel.setText(SCANNING_MESSAGE);
    // The scanner calls this with the scanned document and the document count, and the work is
    // moved onto the UI thread through asyncExec.
    BiConsumer<Document2, Integer> consumer = (doc, count) -> TabFolderUtils.asyncExec(() -> {
      // By the time the async block runs, the panel may already be disposed, and touching its
      // widgets would then fail.
      if (container.isDisposed()) {
        return;
      }
      stackLayout.topControl = fieldsPanel;
      // Re-enables the stop button, which StopScanListener disables when pressed.
      stopButton.setEnabled(true);
      List detectedFields = new ArrayList();
      // Flatten the fields (iteratively)
      Deque deque = new ArrayDeque(doc.getFields());
      while (!deque.isEmpty()) {
        DocumentField field = (DocumentField) deque.pop();
        if (!field.hasChildren()) {
          detectedFields.add(field);
        } else {
          // Push in reverse order so leftmost child ends up at the head
          List reversed = new ArrayList(field.getChildFields());
          Collections.reverse(reversed);
          for (Object o : reversed) deque.push(o);
        }
      }

      // The subclass receives the leaves before the summary is written, and container.layout()
      // then shows the fields panel that was made top above.
      applyScannedFields(detectedFields);
      showScanSummary(count, detectedFields.size());
      container.layout();
    });
    SchemaScanner.getInstance().scan((SchemaProvider) source, limit, consumer);
  }

  private void stopScanning() {
    SchemaScanner.getInstance().stop();
  }

  // Template methods
  protected abstract void createExtraControls(Composite parent);

  protected abstract void addCustomField();

  protected abstract void removeCustomField();

  /**
   * Passes null as the source to applySelection, with the same unchecked flag.
   */
  protected void refresh(boolean unchecked) {
    applySelection(null, unchecked);
  }

  protected abstract void applySelection(Object source, boolean unchecked);

  protected abstract void refreshFields();

  protected abstract void clearFields();

  /**
   * Query results get text about cached documents. Other sources name their own type in lower
   * case.
   */
  protected void showScanSummary(int docCount, int fieldCount) {
    String msg = "Automatic field detection scanned " + docCount + StringUtils3.pluralize(" document", docCount)
        + " and discovered " + fieldCount + StringUtils3.pluralize(" field", fieldCount) + ".\n";
    String text;
    if (source instanceof QueryResultSource) {
      text = msg
          + "Press \"Add custom field\" to add fields that were not automatically detected or perform a full scan to search for fields in all of the cached documents (this may take some time).\nFieldwise will only search for fields in cached documents.";
    } else {
      text = msg
          + "Press \"Add custom field\" to add fields that were not automatically detected or perform a full scan to search for fields in all of the "
          + source.getTypeString().toLowerCase() + " (this may take some time).";
    }

    infoLabel.setText(text);
    infoLabel.requestLayout();
  }

  /**
   * Same choice of text as showScanSummary, but it reports fields selected earlier instead of
   * fields found by a scan.
   */
  protected void showSelectedSummary(int selectedCount) {
    String msg = "You have previously selected " + selectedCount + StringUtils3.pluralize(" field", selectedCount) + ".\n";
    String text2;
    if (source instanceof QueryResultSource) {
      text2 = msg
          + "Press \"Add custom field\" to add fields that were not previously selected or perform a full scan to search for fields in all of the cached documents (this may take some time).\nFieldwise will only search for fields in cached documents.";
    } else {
      text2 = msg
          + "Press \"Add custom field\" to add fields that were not previously selected or perform a full scan to search for fields in all of the "
          + source.getTypeString().toLowerCase() + " (this may take some time).";
    }

    infoLabel.setText(text2);
    infoLabel.requestLayout();
  }

  protected abstract void applyScannedFields(List<DocumentField> fields);
}
