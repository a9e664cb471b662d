/*
 * Builds a checkable, editable single-column table of export fields and keeps its ExportField
 * model list, entries, in step with it. Every change is reported to the onChange callback as the
 * list of checked field names. The table exists only once createExtraControls has run, and
 * setFields or applyScannedFields then build entries, all checked, and select the natural sort.
 * Checking, sorting, moving, adding and removing are driven by table listeners, the popup menu,
 * key actions and the inherited buttons, whose enabled states updateButtonStates derives from the
 * selection and the locked flag.
 */
package t3.utils.export.fields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.CheckTableViewer;
import app.utils.Platform;
import app.utils.docsview.ActionRegistry;
import app.utils.docsview.FocusCellPainter;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.document.DocumentField;
import t3.utils.export.source.ExportSource;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ColumnViewerEditorActivationFilter;
import t3.utils.widgets.GridDataBuilder;

/**
 * Handles displaying, selecting, and editing export fields.
 */
public class FieldSelectionPanel extends FieldSelectionPanel2 {

  /**
   * Field names in their source order. The natural comparator ranks entries by their index here,
   * so this is replaced whenever a new field list is applied.
   */
  private List<String> fieldNames;

  /**
   * All three comparators put custom fields after non-custom ones and order only ties within each
   * group, here by display text; e.g. non-custom b, a and custom c sort to a, b, c.
   */
  private Comparator<ExportField> ascendingComparator = (ef1, ef2) -> {
    if (ef1.custom && !ef2.custom) {
      return 1;
    } else if (!ef1.custom && ef2.custom) {
      return -1;
    } else {
      return ef1.getDisplayText().compareTo(ef2.getDisplayText());
    }
  };

  /**
   * Only the text comparison is negated, so custom fields still come last rather than first.
   */
  private Comparator<ExportField> descendingComparator = (ef1, ef2) -> {
    if (ef1.custom && !ef2.custom) {
      return 1;
    } else if (!ef1.custom && ef2.custom) {
      return -1;
    } else {
      return ef1.getDisplayText().compareTo(ef2.getDisplayText()) * -1;
    }
  };

  /**
   * Orders by position in fieldNames. Custom names absent from it both give -1 and tie, so they
   * keep their current relative order, because List.sort is stable.
   */
  private Comparator<ExportField> naturalComparator = (ef1, ef2) -> {
    if (ef1.custom && !ef2.custom) {
      return 1;
    } else if (!ef1.custom && ef2.custom) {
      return -1;
    } else {
      return Integer.compare(fieldNames.indexOf(ef1.fieldName), fieldNames.indexOf(ef2.fieldName));
    }
  };

  /**
   * Model list in display order; the sort and move methods reorder it in place and then hand it to
   * the table as input.
   */
  List<ExportField> entries;

  /**
   * When set, the add, remove and move controls are disabled.
   */
  boolean locked = false;

  /**
   * Receives the checked field names after each change. applyFields instead passes all the new
   * names, which matches because every new entry starts checked.
   */
  Consumer<List<String>> onChange;
  CheckTableViewer table;

  /**
   * Create a panel for a given document format.
   *
   * @param parent Panel that has this object nested inside it.
   * @param source Source format to export from.
   * @param onChange When the selection state of the panel is updated, calls the provided function
   *                 with the new list of exportable fields.
   */
  public FieldSelectionPanel(Composite parent, ExportSource source, Consumer<List<String>> onChange) {
    super(parent, source);
    this.onChange = onChange;
  }

  @Override
  protected void createExtraControls(Composite parent) {
    Composite treeComposite = new Composite(parent, SWT.BORDER);
    treeComposite.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, true).hint(-1, 175).create());

    table = CheckTableViewer.create(treeComposite, SWT.BORDER | SWT.MULTI);
    table.getTable().setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
    Table tbl = table.getTable();

    // With only one column, its weight gives it the whole width under the TableColumnLayout set on
    // the enclosing composite.
    final TableColumn column = new TableColumn(tbl, SWT.NONE);
    column.setText("Fields");
    TableColumnLayout tableColumnLayout = new TableColumnLayout();
    tableColumnLayout.setColumnData(column, new ColumnWeightData(30));

    treeComposite.setLayout(tableColumnLayout);

    tbl.pack();

    // On macOS and Linux, starting a drag gives the table keyboard focus.
    if (Platform.isMac() || Platform.isLinux()) {
      tbl.addDragDetectListener(event -> tbl.setFocus());
    }
    tbl.addListener(SWT.EraseItem, new DetailFlagClearListener(this));

    FocusCellPainter focusCellPainter = new FocusCellPainter(table);
    TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(table, focusCellPainter);

    table.setFocusCellManager(focusCellManager);

    ColumnViewerEditorActivationFilter activationStrategy = new ColumnViewerEditorActivationFilter(table);
    TableViewerEditor.create(table, focusCellManager, activationStrategy, 40);

    table.setContentProvider(new FieldTreeContentProvider(this));
    // Selection changes recompute the button states; check toggles go through applySelection,
    // which can spread the new state over the whole selection.
    table.addSelectionChangedListener(event -> updateButtonStates());
    table.addCheckStateListener(event -> applySelection(event.getElement(), event.getChecked()));

    TableViewerColumn valueColumn = new TableViewerColumn(table, column);
    valueColumn.setLabelProvider(new FieldLabelProvider(this));
    valueColumn.setEditingSupport(new FieldNameEditingSupport2(this, table, treeComposite));

    tbl.setMenu(createMenu(treeComposite));

    // Key bindings: add a custom field, call refresh with true when any selected entry is
    // unchecked, select every entry, and remove the selected custom fields.
    ActionRegistry actionRegistry = new ActionRegistry();
    actionRegistry.onKeyWithModifier(SWT.MOD1, 102).perform(() -> addCustomField());
    actionRegistry.onKeyWithModifier(SWT.MOD1, 116).perform(() -> refresh(!allSelectedChecked()));
    actionRegistry.onKeyWithModifier(SWT.MOD1, 97).perform(() -> table.setSelection(new StructuredSelection(entries)));
    actionRegistry.onKey(127).perform(() -> removeCustomField());
    tbl.addKeyListener(new FieldKeyListener2(this, actionRegistry));
  }

  /**
   * Returns true for an empty selection, since the loop then never finds an unchecked entry.
   */
  final boolean allSelectedChecked() {
    boolean allSelectedChecked = true;
    for (Iterator iterator = table.getStructuredSelection().iterator(); iterator.hasNext();) {
      ExportField selectedItem = (ExportField) iterator.next();
      if (!selectedItem.checked) {
        allSelectedChecked = false;
        break;
      }
    }
    return allSelectedChecked;
  }

  /**
   * Like allSelectedChecked, this is true for an empty selection; it turns false as soon as one
   * selected entry is not custom.
   */
  final boolean allSelectedRemovable() {
    boolean allRemovable = true;
    for (Iterator iterator = table.getStructuredSelection().iterator(); iterator.hasNext();) {
      ExportField selectedItem = (ExportField) iterator.next();
      if (!selectedItem.custom) {
        allRemovable = false;
        break;
      }
    }
    return allRemovable;
  }

  /**
   * The menu is created on the shell rather than the table, so it is disposed explicitly together
   * with the parent composite.
   */
  private Menu createMenu(Composite parent) {
    Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
    parent.addDisposeListener(event -> menu.dispose());

    ActionMenuItem itemF = new ActionMenuItem(menu, 0);
    itemF.setText("Add custom field");
    itemF.setAccelerator(SWT.MOD1 | 'F');
    itemF.addSelectionListener(new FieldsSelectionListener(this));

    ActionMenuItem itemD = new ActionMenuItem(menu, 0);
    itemD.setText("Remove custom field");
    itemD.setAccelerator(SWT.DEL);
    itemD.addSelectionListener(new FieldsActionListener(this));

    new MenuItem(menu, SWT.SEPARATOR);

    ActionMenuItem item1 = new ActionMenuItem(menu, 0);
    item1.setText("Move up");
    item1.setAccelerator(SWT.MOD1 | SWT.ARROW_UP);
    item1.addSelectionListener(new MoveUpListener3(this));

    ActionMenuItem item2 = new ActionMenuItem(menu, 0);
    item2.setText("Move down");
    item2.setAccelerator(SWT.MOD1 | SWT.ARROW_DOWN);
    item2.addSelectionListener(new MoveDownListener3(this));

    new MenuItem(menu, SWT.SEPARATOR);

    ActionMenuItem item3 = new ActionMenuItem(menu, 0);
    item3.setAccelerator(SWT.MOD1 | 'T');
    item3.addSelectionListener(new ToggleTickListener(this));

    // FieldsMenuListener is given the remove, move up, move down and toggle items; the add item is
    // not passed to it.
    menu.addMenuListener(new FieldsMenuListener(this, itemD, item1, item2, item3));
    return menu;
  }

  /**
   * Everything is disabled while locked. Otherwise add is always enabled and the other buttons
   * depend on the selection.
   */
  final void updateButtonStates() {
    if (locked) {
      addFieldButton.setEnabled(false);
      removeFieldButton.setEnabled(false);
      moveUpButton.setEnabled(false);
      moveDownButton.setEnabled(false);
    } else {
      addFieldButton.setEnabled(true);
      IStructuredSelection selected = table.getStructuredSelection();
      if (selected.isEmpty()) {
        removeFieldButton.setEnabled(false);
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
      } else {
        removeFieldButton.setEnabled(allSelectedRemovable());
        ExportField first = (ExportField)selected.getFirstElement();
        // Move up needs the first selected entry below the top. Move down needs room after the
        // selection; e.g. 5 entries with 3 selected from index 2 gives 2 + 3 = 5, which is not
        // below 5, so it is disabled.
        moveUpButton.setEnabled(entries.indexOf(first) > 0);
        moveDownButton.setEnabled(entries.indexOf(first) + selected.size() < entries.size());
      }
    }
  }

  /**
   * If the toggled element is in the selection, the new state goes to every selected entry;
   * otherwise it goes only to that element. A null element falls back to the first selected entry,
   * and with nothing selected only onChange runs.
   */
  @Override
  protected void applySelection(Object element, boolean checked) {
    IStructuredSelection selection = table.getStructuredSelection();
    if (element == null) element = selection.getFirstElement();

    List selectedEntries = selection.toList();
    if (selectedEntries.contains(element)) {
      for (ExportField e : (List<ExportField>)selectedEntries) {
        e.setChecked(checked);
        table.setChecked(e, checked);
      }
    } else if (element != null) {
      ((ExportField)element).setChecked(checked);
      table.setChecked(element, checked);
    }

    onChange.accept(ExportField.getCheckedNames(entries));
  }

  /**
   * Sorts entries in place, gives the table a copy as input, and reports the checked names in
   * their new order.
   */
  @Override
  protected void onSortChanged(SortMode sortMode) {
    switch (sortMode) {
      case Ascending:
        entries.sort(ascendingComparator);
        break;
      case Natural:
        entries.sort(naturalComparator);
        break;
      case Descending:
        entries.sort(descendingComparator);
        break;
    }

    table.setInput(new ArrayList<>(entries));
    table.refresh();
    onChange.accept(ExportField.getCheckedNames(entries));
  }

  /**
   * Uses the scanned fields' names as the field list. fieldNames is set before selectSortOrder so
   * that a natural sort ranks entries by the newly scanned order.
   */
  @Override
  protected void applyScannedFields(List<DocumentField> results) {
    List<String> fields = results.stream().map(DocumentField::getName).collect(Collectors.toList());
    applyFields(fields);

    // apply natural sort order
    fieldNames = fields;
    selectSortOrder(SortMode.Natural);
  }

  /**
   * Sets a list of fields controlled by this panel.
   *
   * @param fields List of field name strings.
   */
  public void setFields(List<String> fields) {
    applyFields(fields);
    // Set after applyFields and before selectSortOrder, as in applyScannedFields.
    fieldNames = fields;
    selectSortOrder(SortMode.Natural);
    showSelectedSummary(fields.size());
  }

  /**
   * Replaces the model with fresh entries, all checked. onChange runs first with every name, since
   * all of them will be checked.
   */
  private void applyFields(List<String> newFields) {
    onChange.accept(newFields);

    entries = ExportField.fromNames(newFields);
    table.setInput(entries);
    table.setAllChecked(true);
    table.refresh();
  }

  /**
   * Adds a new custom field and starts editing its name.
   */
  @Override
  public void addCustomField() {
    // The new entry is custom with an empty name; it is added to the table, selected, and its
    // column 0 is opened for editing.
    ExportField entry = new ExportField("", true);
    table.add(entry);
    table.setSelection(new StructuredSelection(entry));
    table.editElement(entry, 0);
  }

  /**
   * Removes the selected custom fields.
   */
  @Override
  public void removeCustomField() {
    // Non-custom entries in the selection are skipped, so a mixed selection removes only its
    // custom fields.
    for (Iterator iterator = table.getStructuredSelection().iterator(); iterator.hasNext();) {
      ExportField selectedItem = (ExportField) iterator.next();
      if (selectedItem.isCustom()) {
        table.remove(selectedItem);
        entries.remove(selectedItem);
      }
    }
    onChange.accept(ExportField.getCheckedNames(entries));
  }

  /**
   * Moves the selection up one place by swapping each selected entry with its predecessor. E.g.
   * entries a, b, c, d with b and c selected: b swaps with a, giving b, a, c, d, then c swaps with
   * a, giving b, c, a, d. Nothing moves when the first selected entry is already at index 0.
   */
  @Override
  protected void refreshFields() {
    IStructuredSelection selection = table.getStructuredSelection();
    ExportField first = (ExportField)selection.getFirstElement();
    int index = entries.indexOf(first);
    if (index > 0) {
      List<ExportField> selectedEntries = selection.toList();
      for (ExportField entry : selectedEntries) {
        int toIndex = entries.indexOf(entry);
        Collections.swap(entries, toIndex, toIndex - 1);
      }

      // The selection now starts at index - 1, so move up stays enabled only if that is above 0.
      // There is now room below, so move down is enabled.
      moveUpButton.setEnabled(index - 1 > 0);
      moveDownButton.setEnabled(true);

      table.setInput(entries);
    }
    onChange.accept(ExportField.getCheckedNames(entries));
  }

  /**
   * Moves the selection down one place by walking it in reverse, so the lowest entry moves first
   * and each swaps with its successor. E.g. a, b, c, d with b and c selected: c swaps with d,
   * giving a, b, d, c, then b swaps with d, giving a, d, b, c.
   */
  @Override
  protected void clearFields() {
    List<ExportField> selectedEntries = table.getStructuredSelection().toList();
    Collections.reverse(selectedEntries);
    ExportField first = selectedEntries.get(0);
    int index = entries.indexOf(first);
    // Nothing moves when the lowest selected entry is already last.
    if (index < entries.size() - 1) {
      for (ExportField entry : selectedEntries) {
        int toIndex = entries.indexOf(entry);
        Collections.swap(entries, toIndex, toIndex + 1);
      }

      moveUpButton.setEnabled(true);
      // The lowest selected entry is now at index + 1. In the example, index 2 is not below 4 - 2,
      // so move down is disabled.
      moveDownButton.setEnabled(index < entries.size() - 2);

      table.setInput(entries);
    }
    onChange.accept(ExportField.getCheckedNames(entries));
  }
}
