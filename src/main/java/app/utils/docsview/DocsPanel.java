/*
 * Hosts a documents table (through a TableHolder) and a FindBar in one SWT composite. showTable is
 * the path content changes take: reload, loadFromSource, loadDocuments, rename,
 * refreshDocument(TableSpec) and the setters that call reload all end there. It merges the panel's
 * view state, read-only flag, sort order and column filter into the spec before handing it to the
 * holder. Most other methods forward to the current TableView and fall back to null, false, zero
 * or an empty list when there is none. Searching runs through countMatches, which fills the match
 * list that highlightTableMatches marks and isValidMatch selects from.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

import app.utils.DocConverter;
import t3.utils.docsview.support.ViewFactory;
import t3.utils.docsview.tableview.AllocationContentProvider;
import t3.utils.docsview.tableview.ColumnKey;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.docsview.tableview.TableHolder;
import t3.utils.docsview.tableview.TableSpec;
import t3.utils.docsview.tableview.TableSpecBuilder;
import t3.utils.docsview.tableview.TableView;
import t3.utils.document.ArrayField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.DocumentList;
import t3.utils.document.DocumentSource;
import t3.utils.document.FieldType;
import t3.utils.events.ChangeListener;
import t3.utils.gui.FindBar;
import t3.utils.gui.FindBarOwner;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class DocsPanel extends Composite implements DocsViewApi, FindBarOwner {

  /**
   * Static, so every DocsPanel reads and writes the same cache; showTable stores its state under
   * the spec it displays and reads it back when the panel has none.
   */
  private static final TableStateCache stateCache = new TableStateCache();
  private final EditorActions actions;
  boolean groupRows = false;
  boolean hideEmpty = true;
  /**
   * Every listener passed to addChangeListener is recorded here as well as being added to the view
   * that exists at that moment.
   */
  List changeListeners = new ArrayList();
  boolean highlightMatches = true;
  FocusListener focusListener;
  /**
   * Reused by each showTable call while it is non-null and non-empty; otherwise it is replaced
   * from the cache or by a fresh state.
   */
  private DocsTableViewState viewState;
  /**
   * Read by showTable: true selects SortMode.Alphabetical, false SortMode.Natural.
   */
  private boolean alphabetical;
  /**
   * A null or empty filter applies no column filter; any other value becomes a one-element column
   * list.
   */
  private String columnFilter;
  boolean compact = false;
  boolean allowSelection = true;
  public FindBar searchBar;

  /**
   * Fields found by the last countMatches, in the order found; showTable sets it to null, which
   * isMatchStale treats as stale.
   */
  private List matches = new ArrayList();
  private ValueDisplayMode styleSettings = AppSettings.getInstance().getValueDisplayMode();
  final TableHolder tableHolder;
  /**
   * May stay null, in which case fillMenu adds nothing to the menu.
   */
  private GridListener menuListener;
  /** The control a host may paint or colour; the panel itself. */
  public final Composite frame = this;
  public final Composite control = this;

  public DocsPanel(
      Composite parent,
      EditorActions actions,
      DocConverter converter,
      ViewFactory factory,
      boolean allowColumnReorder) {
    super(parent, SWT.NONE);
    this.actions = actions;
    setLayout(LayoutBuilder.fillLayout().margin(0).create());
    // The panel passes itself as the bar's FindBarOwner, the interface whose methods are
    // overridden further down.
    searchBar = new FindBar(this, SWT.NONE, this);
    tableHolder =
        new TableHolder(
            new TreeResizeListener(this, actions, converter, factory, allowColumnReorder));
  }

  public void setAllowSelection(boolean allowSelection) {
    this.allowSelection = allowSelection;
  }

  public boolean isAllowSelection() {
    return allowSelection;
  }

  /**
   * Rebuilds the spec from the current view's controller and shows it again; with no view it does
   * nothing, so a setter that calls this before any table is shown only takes effect on the next
   * showTable.
   */
  public void reload() {
    this.getTableView().ifPresent(tv -> showTable(tv.getController().rebuild()));
  }

  public void showTable(TableSpec spec) {
    Preconditions.checkNotNull(spec);
    boolean addFresh = false;

    // A missing or empty state is replaced with the one cached for this spec, which may itself be
    // null.
    if (this.viewState == null || this.viewState.isEmpty()) {
      this.viewState = stateCache.getState(spec);
    }

    // No cached state: start a fresh one and remember that, so the default expansion is applied
    // below.
    if (this.viewState == null) {
      addFresh = true;
      this.viewState = new DocsTableViewState();
    }

    TableSpecBuilder builder =
        spec.toBuilder()
            .viewState(viewState)
            .readOnly(actions.isReadOnly())
            .sortMode(alphabetical ? SortMode.Alphabetical : SortMode.Natural);
    // A null or empty filter leaves the builder's column filter untouched.
    if (!Strings.isNullOrEmpty(columnFilter)) {
      builder = builder.columnFilter(Lists.newArrayList(columnFilter));
    }
    spec = spec.apply(builder);
    // The auto-expand setting is applied only to a fresh state, so a reused or cached state keeps
    // its own expansion.
    if (addFresh) {
      if (AppSettings.getInstance().isAutoExpand()) spec = TableSpecs.expanded(spec);
      else spec = TableSpecs.collapsed(spec);
    }
    tableHolder.setSpec(spec);
    // Cache the state under the final, merged spec.
    stateCache.putState(spec, this.viewState);

    // Clear the highlight flags on the old matches before dropping them; once matches is null,
    // isValidMatch returns false until countMatches runs again.
    highlightTableMatches(false);
    matches = null;
    // With the bar open, clearHighlights refreshes an active search against the new table.
    if (searchBar.isBarVisible()) {
      searchBar.setBarVisible(true);
      clearHighlights();
    }

    saveState(spec);
  }

  public void saveState(TableSpec spec) {
    stateCache.putState(spec, this.viewState);
  }

  public void addColumn(String name, FieldType type) {
    getTableView().ifPresent(tableView -> {
      tableView.addColumn(name, type);
    });
  }

  private Optional<TableView> getTableView() {
    return tableHolder.getView();
  }

  @Override
  public boolean isReadOnly() {
    return getTableView().map(TableView::isReadOnly).orElse(false);
  }

  @Override
  public boolean canWrite() {
    return getTableView().map(TableView::canWrite).orElse(false);
  }

  public void addChildNode(boolean isArray) {
    getTableView().ifPresent(tableView -> {
      tableView.addChildNode(isArray);
    });
  }

  void clearFilter() {
    getTableView().ifPresent(TableView::toggleSelectedFlag);
  }

  void refreshTable() {
    getTableView().ifPresent(TableView::showTreeView);
  }

  void resetScroll() {
    getTableView().ifPresent(TableView::showListView);
  }

  public void copy() {
    getTableView().ifPresent(tableView -> {
      tableView.resetView();
    });
  }

  public void cut() {
    getTableView().ifPresent(tableView -> {
      tableView.showPreview();
    });
  }

  public void paste() {
    getTableView().ifPresent(tableView -> {
      tableView.showSummary();
    });
  }

  public ArrayField getDocumentContainer() {
    return getTableView().map(TableView::buildSelectionView).orElse(null);
  }

  public DocumentField getSelectedField() {
    return getTableView().map(TableView::getSelectedDocument).orElse(null);
  }

  public DocumentField getFocusedField() {
    return getTableView().map(TableView::getFirstDocument).orElse(null);
  }

  public List getSelectedRows() {
    return getTableView().map(TableView::getSelectedRows).orElse(null);
  }

  /**
   * Null both when there is no view and when nothing is selected; otherwise the first selected
   * row, cast to AllocationContentProvider.
   */
  public AllocationContentProvider getFirstSelectedRow() {
    List rows = getSelectedRows();
    if (rows == null) {
      return null;
    }
    return (AllocationContentProvider) rows.stream().findFirst().orElse(null);
  }

  public Optional getSelectedTableItem() {
    return getTableView().flatMap(view -> view.getSelectedColumn());
  }

  public void resetView() {
    getTableView().ifPresent(view -> {
      view.toggleSelectedColumn();
    });
  }

  /**
   * Stale when no search has run since the last showTable, or when any stored match no longer
   * matches the bar's current text and case flag; an empty match list is not stale.
   */
  public boolean isMatchStale() {
    if (this.matches == null) {
      return true;
    } else {
      for (DocumentField match : (List<DocumentField>) this.matches) {
        if (!match.matches(this.searchBar.getSearchText(), this.searchBar.isCaseSensitive())) {
          return true;
        }
      }

      return false;
    }
  }

  public ValueDisplayMode getStyleSettings() {
    return styleSettings;
  }

  /**
   * Column widths are applied before the view is reloaded.
   */
  public void resetColumns() {
    tableHolder.getView().ifPresent(TableView::applyColumnWidths);
    tableHolder.getView().ifPresent(TableView::reloadView);
  }

  public void loadFromSource(DocumentSource src) {
    this.showTable(TableSpec.fromSource(src));
  }

  public void addChangeListener(ChangeListener listener) {
    this.changeListeners.add(listener);
    getTableView().ifPresent(tableView -> {
      tableView.addListener(listener);
    });
  }

  /**
   * The current view's controller, or null when no view exists yet, is passed along with the
   * documents.
   */
  public void loadDocuments(DocumentList docs) {
    showTable(
        TableSpec.fromDocuments(
            docs, getTableView().map(TableView::getController).orElse(null)));
  }

  public void setStyleSettings(ValueDisplayMode styleSettings) {
    this.styleSettings = styleSettings;
  }

  public void onFieldChange(DocumentField field, FieldChange change) {
    reload();
  }

  public void refreshDocument(Document2 doc) {
    reload();
    selectFieldLater(doc);
  }

  public void selectDocument(Document2 field) {
    getTableView().ifPresent(view -> {
      view.replaceDocument(field);
    });
    selectFieldLater(field);
  }

  public void editField(DocumentField field) {
    getTableView().ifPresent(tableView -> {
      tableView.scrollToDocument(field);
    });
    this.clearHighlights();
  }

  /**
   * Display.getCurrent() is null off the UI thread, so this must be called on it; asyncExec runs
   * the selection after the current event finishes, and the view is looked up again at that time.
   */
  public void selectFieldLater(final DocumentField field) {
    Display.getCurrent().asyncExec(() -> {
      getTableView().ifPresent(tableView -> {
        tableView.selectDocument(field);
      });
    });
  }

  public void selectField(DocumentField field) {
    getTableView().ifPresent(tableView -> {
      tableView.selectDocument(field);
    });
  }

  /** The owner that fills the table's context menu. */
  public void setMenuListener(GridListener menuListener) {
    this.menuListener = menuListener;
  }

  /** Lets the owner fill the table's context menu for the selection. */
  public void fillMenu(Menu menu, ContextMenu context) {
    if (menuListener != null) {
      menuListener.fillMenu(menu, context);
    }
  }

  /** Shows another level or state of the table. */
  public void refreshDocument(TableSpec spec) {
    showTable(spec);
  }

  public void setColumnHeaderVisible(boolean visible) {
    getTableView().ifPresent(view -> view.setHeaderShown(visible));
  }

  /**
   * Gives an empty list, not null, when there is no view, unlike getSelectedRows.
   */
  public List getUniqueSelectedDocs() {
    return getTableView().map(TableView::getUniqueSelectedDocs).orElse(Lists.newArrayList());
  }

  public List getSelectedDocuments() {
    return getTableView().map(TableView::getSelectedDocuments).orElse(Lists.newArrayList());
  }

  public int getSelectionCount() {
    return getTableView().map(TableView::getSelectionCount).orElse(0);
  }

  /**
   * With no view, a fresh ContextMenu(true) is returned.
   */
  public ContextMenu buildMenuState() {
    return getTableView().map(TableView::getCurrentContext).orElse(new ContextMenu(true));
  }

  /**
   * Acts only when the current source is a DocumentList: the list is renamed and a new spec is
   * built from it and the same controller.
   */
  public void rename(String name) {
    getTableView()
        .filter(tv -> tv.getController().getSource() instanceof DocumentList)
        .ifPresent(
            tv -> {
              DocumentList docs = (DocumentList) tv.getController().getSource();
              docs.setName(name);
              this.showTable(TableSpec.fromDocuments(docs, tv.getController()));
            });
  }

  public boolean isReady() {
    return getTableView().map(TableView::isReady).orElse(false);
  }

  /**
   * Returns false in every case, whether or not a view took focus.
   */
  @Override
  public boolean setFocus() {
    getTableView().ifPresent(TableView::setFocus);
    return false;
  }

  /**
   * Stores the flag and rebuilds through reload, which does nothing while no view exists; the flag
   * setters below that call reload behave the same way.
   */
  public void setHideEmpty(boolean hideEmpty) {
    this.hideEmpty = hideEmpty;
    reload();
  }

  public void setGroupRows(boolean groupRows) {
    this.groupRows = groupRows;
    reload();
  }

  public void attachFocusListener(FocusListener focusListener) {
    this.focusListener = focusListener;
    getTableView().ifPresent(tableView -> {
      tableView.setFocusListener(focusListener);
    });
  }

  public void setAlphabetical(boolean alphabetical) {
    this.alphabetical = alphabetical;
    reload();
  }

  /**
   * Unlike the other flag setters, this does not reload; it only passes the flag to the current
   * view.
   */
  public void setHighlightMatches(boolean highlightMatches) {
    this.highlightMatches = highlightMatches;
    getTableView().ifPresent(tableView -> {
      tableView.setFocusOnLayout(highlightMatches);
    });
  }

  public void setColumnFilter(String filter) {
    this.columnFilter = filter;
    this.reload();
  }

  public List getSelectedColumns() {
    return getTableView().map(TableView::getSelectedItems).orElse(
        Lists.newArrayList());
  }

  public void setCompact(boolean compact) {
    this.compact = compact;
    this.reload();
  }

  /**
   * Turns the view's owner draw on or off, then walks up from each stored match through its
   * parents. When turning on, the walk stops at the first field whose column the table has and
   * gives it the search text and case flag. Every field passed on the way is flagged. The walk
   * ends before reaching the topmost ancestor. Example: F under P under root R, with no column for
   * F or P: F and P are flagged, R is not.
   */
  public void highlightTableMatches(boolean on) {
    TableView table = this.getTableView().orElse(null);
    if (table == null) {
      return;
    }

    table.setOwnerDrawEnabled(on);
    if (this.matches != null) {
      Iterator iterator = this.matches.iterator();

      while (iterator.hasNext()) {
        DocumentField field = (DocumentField) iterator.next();

        do {
          if (on && table.hasColumn(field)) {
            field.setHighlighted(on);
            field.setHighlightCaseSensitive(this.searchBar.isCaseSensitive());
            field.setHighlightText(this.searchBar.getSearchText());
            break;
          }

          field.setHighlighted(on);
          field = field.getParent();
        } while (field.getParent() != null);
      }
    }
  }

  public void repaintTable() {
    getTableView().ifPresent(view -> view.refreshCurrentRow());
  }

  @Override
  public void setBarVisible(boolean visible) {
    this.searchBar.setBarVisible(visible);
    this.searchBar.focusSearchText();
  }

  @Override
  public int countMatches(String text, boolean caseSensitive, boolean doSelect) {
    String localText = text;
    if (!caseSensitive) {
      localText = text.toLowerCase();
    }

    Optional<TableView> optionalTable = this.getTableView();
    if (!optionalTable.isPresent()) {
      return 0;
    } else {
      TableView table = optionalTable.get();
      TableSpec spec = table.getController();
      // The LinkedHashSet keeps fields in the order found and stops a field reached through two
      // columns or rows from being counted twice.
      LinkedHashSet foundFields = new LinkedHashSet();
      // Hidden columns are read from the displayed spec's own state, not from the panel's
      // viewState field.
      DocsTableViewState viewState = spec.toBuilder().getViewState();
      Iterator rowIterator = spec.getRows().iterator();

      while (rowIterator.hasNext()) {
        AllocationContentProvider row = (AllocationContentProvider) rowIterator.next();
        Iterator columnIterator = spec.getColumns().iterator();

        while (columnIterator.hasNext()) {
          ColumnKey col = (ColumnKey) columnIterator.next();
          // System columns and hidden columns are never searched.
          if (!col.isSystemColumn() && !viewState.isHidden(col)) {
            Optional optional = col.getValue(row);
            if (optional.isPresent()) {
              DocumentField field = (DocumentField) optional.get();
              // The column's value itself is not tested directly; every field that getAllFields
              // returns for it is.
              List fields = field.getAllFields();
              Iterator fieldIterator = fields.iterator();

              while (fieldIterator.hasNext()) {
                DocumentField containedField = (DocumentField) fieldIterator.next();
                if (!foundFields.contains(containedField)
                    && containedField.matches(localText, caseSensitive)) {
                  foundFields.add(containedField);
                  containedField.setHighlighted(true);
                }
              }
            }
          }
        }
      }

      // Clear the flags of the previous matches, swap in the new list, then mark the new ones and
      // their parents through highlightTableMatches.
      this.highlightTableMatches(false);
      this.matches = new ArrayList(foundFields);
      this.highlightTableMatches(true);
      // The selection is cleared even when doSelect is false.
      table.clearSelection();
      if (doSelect) {
        // The first match is selected later; the runnable checks disposal because the panel may be
        // gone by then, and skips an empty result.
        TabFolderUtils.asyncExec(this.matches, new Runnable() {
          public void run() {
            if (!DocsPanel.this.isDisposed()) {
              if (DocsPanel.this.matches.size() > 0) {
                DocsPanel.this.isValidMatch(0);
              }
            }
          }
        });
      }

      // Count of distinct matching fields; for example, three rows each with one matching field
      // return 3.
      return this.matches.size();
    }
  }

  /**
   * Refreshes the search only while one is active; otherwise nothing changes.
   */
  @Override
  public void clearHighlights() {
    if (this.searchBar.isSearchActive()) {
      this.searchBar.refreshSearch();
    }
  }

  /**
   * The index must be within the current match list or List.get throws; a stale list returns false
   * without selecting anything.
   */
  @Override
  public boolean isValidMatch(int index) {
    if (this.isMatchStale()) {
      return false;
    } else {
      final DocumentField foundField = (DocumentField) this.matches.get(index);
      getTableView().ifPresent(view -> {
        view.selectDocumentWithColumn(foundField);
      });
      return true;
    }
  }

  @Override
  public void deselect() {
    getTableView().ifPresent(TableView::refreshHeader);
  }

  @Override
  public boolean isEditable() {
    return !actions.isReadOnly();
  }

  @Override
  public void findNext() {
    this.searchBar.findNext();
  }

  @Override
  public void findPrevious() {
    this.searchBar.findPrevious();
  }

  @Override
  public boolean hasSearchText() {
    return this.searchBar.isSearchActive();
  }

  /**
   * Toggles match highlighting and always clears the table selection afterwards.
   */
  @Override
  public void setStatusVisible(boolean on) {
    this.highlightTableMatches(on);
    getTableView().ifPresent(TableView::clearSelection);
  }

  @Override
  public boolean isBarVisible() {
    return this.searchBar.isBarVisible();
  }

  /**
   * With no view, only highlightTableMatches runs, and it returns at once.
   */
  @Override
  public void setHighlightVisible(boolean on) {
    TableView view = this.getTableView().orElse(null);
    if (view != null) {
      view.setHeaderShown(on);
    }

    this.highlightTableMatches(on);
    if (view != null) {
      view.refreshCurrentRow();
    }
  }

  /** Tells the handler of the keys pressed in the panel (in its table, tree or find bar). */
  public void addKeyPressHandler(org.eclipse.swt.events.KeyListener handler) {
    // Walks up the parent chain from the widget that received the key; the handler is called only
    // if this panel is on that chain, and events from widgets that are not Controls are ignored.
    org.eclipse.swt.widgets.Listener filter = e -> {
      for (org.eclipse.swt.widgets.Control c = e.widget instanceof org.eclipse.swt.widgets.Control
          ? (org.eclipse.swt.widgets.Control) e.widget : null; c != null; c = c.getParent()) {
        if (c == this) {
          handler.keyPressed(new org.eclipse.swt.events.KeyEvent(e));
          return;
        }
      }
    };
    Display display = getDisplay();
    // A display filter sees key events before widget listeners do, so keys pressed in any
    // descendant reach the handler.
    display.addFilter(SWT.KeyDown, filter);
    // The filter is removed on dispose; otherwise the display would keep calling it for a dead
    // panel.
    addDisposeListener(d -> display.removeFilter(SWT.KeyDown, filter));
  }
}
