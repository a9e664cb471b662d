/*
 * Shows a page of documents as JSON text in a SourceEditor and maps text selections back to
 * documents. setDocuments exports each document with the converter in the chosen format and joins
 * the results. It records each document's start offset, its start–end range and the text regions
 * of its ObjectId fields. getSelectedDocument, getSelectedDocuments, selectRangeInDocument and
 * revealDocument read those maps. The constructor wires key, selection and mouse handlers to the
 * text widget; key bindings are checked against the ContextMenu that buildMenuState builds at each
 * key press.
 */
package app.utils.docsview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.eclipse.jface.text.Region;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.pmw.tinylog.Logger;

import app.utils.DocConverter;
import app.utils.ExportRecord;
import app.utils.SerializationMode;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.DocumentList;
import t3.utils.document.FieldType;
import t3.utils.export.ExportFormat;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class DocsView extends Composite implements DocsViewApi {
  final SourceEditor editor;
  private String content;
  protected final EditorActions actions;
  protected DocConverter converter;
  /**
   * Maps each document's start offset in the text, counting its new-document hint, to the
   * document; the TreeMap keeps them in text order.
   */
  protected TreeMap docOffsets = new TreeMap();
  /**
   * Maps a document to Point(start, end): x equals its key in docOffsets and y is the offset just
   * past its trailing newline.
   */
  protected HashMap docRanges = new HashMap();
  private ExportFormat exportFormat = ExportFormat.JSON_MONGO_SHELL;
  /**
   * Reflective handle to StyledText's private doMouseLocationChange, used only by adjustCaret.
   */
  private Method mouseLocationMethod;

  @Override
  public boolean isReadOnly() {
    return actions.isReadOnly();
  }

  public DocsView(Composite parent, int style, EditorActions actions, DocConverter converter) {
    super(parent, style);
    this.actions = actions;
    this.converter = converter;

    // setAccessible is needed because the method is private; if SWT no longer declares it,
    // construction fails with a RuntimeException instead of failing at the first right click.
    try {
      mouseLocationMethod =
          StyledText.class.getDeclaredMethod(
              "doMouseLocationChange", int.class, int.class, boolean.class);
      mouseLocationMethod.setAccessible(true);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(
          "Could not obtain accessor to private SWT method"
              + " 'StyledText.doMouseLocationChange(int,int,boolean)'."
              + " Please update the method doMouseLocationChange() accordingly to reflect the latest changes in SWT.",
          e);
    }

    this.setLayout(
        LayoutBuilder.gridLayout()
            .numColumns(1)
            .equalWidth(false)
            .spacing(0, 0)
            .extendedMargins(0, 0, 0, 0)
            .create());

    editor = new EditorPane(this, this, SWT.BORDER, EditorLanguage.JAVA_JSON, 10);
    // SWT.FILL is 4, so the editor fills its single grid cell in both directions and grabs all
    // extra space.
    editor.setLayoutData((GridDataBuilder.defaults()).align(4, 4).grab(true, true).create());

    // content is still null here, so this does nothing until setDocuments supplies text.
    updateText();
    ActionRegistry bindings = bindKeys(actions);
    editor.getViewer().getTextWidget().addKeyListener(new KeyHandler(this, bindings));
    editor
        .getViewer()
        .getTextWidget()
        .addSelectionListener(new SelectionHandler(this, actions));
    editor.getViewer().getTextWidget().addMouseListener(new MouseHandler(this, actions));
  }

  /*
   * Moves the caret to the given widget coordinates through StyledText's private
   * doMouseLocationChange method, so that a right click places the caret like in other text
   * widgets.
   */
  final void adjustCaret(int x, int y, boolean extend) {
    try {
      mouseLocationMethod.invoke(editor.getViewer().getTextWidget(), x, y, extend);
    } catch (Exception e) {
      Logger.error(e, "Could not adjust caret based on mouse coordinates.");
    }
  }

  public Menu getContextMenu() {
    return editor.getContextMenu();
  }

  private void setContent(String content) {
    this.content = content;
    updateText();
  }

  /**
   * Null content means nothing has been loaded yet; the editor is reset only with real text.
   */
  private void updateText() {
    if (editor == null) return;
    if (content == null) return;
    editor.resetDocument(content);
  }

  public void attachFocusListener(FocusListener listener) {
    StyledText styledText = editor.getViewer().getTextWidget();
    if (styledText != null && !styledText.isDisposed()) {
      styledText.addFocusListener(listener);
    }
  }

  public SourceEditor getEditor() {
    return editor;
  }

  /**
   * Example: a stored document exporting as "{a}" adds "{a}\n", so it gets offset 0 and range (0,
   * 4). A following new document starts at 4, and its range and ObjectId regions also count the
   * 24-character hint line before its JSON.
   */
  public void setDocuments(DocumentList docs, boolean saveScroll) {
    int scroll = 0;
    StringBuilder text = new StringBuilder();
    int index = 0;
    docOffsets.clear();
    docRanges.clear();
    Map regions = new HashMap();

    try {
      for (int i = 0; i < docs.getDocuments().size(); ++i) {
        Document2 doc = (Document2) docs.getDocuments().get(i);
        String newDocHint = doc.isNew ? "// Newly added document\n" : "";
        text.append(newDocHint);
        ExportRecord json =
            this.converter
                .getExporter(this.exportFormat)
                .export(doc, SerializationMode.CUT_OFF_BINARY_BLOBS);
        String jsonText = json.text + "\n";
        text.append(jsonText);
        docOffsets.put(Integer.valueOf(index), doc);
        docRanges.put(doc, new Point(index, index + newDocHint.length() + jsonText.length()));
        List objectIds = doc.findFields(FieldType.OBJECT_ID, true);
        Iterator iterator = objectIds.iterator();

        while (iterator.hasNext()) {
          DocumentField objectId = (DocumentField) iterator.next();
          Integer start = (Integer) json.startOffsets.get(objectId);
          Integer end = (Integer) json.endOffsets.get(objectId);
          // Only ObjectIds for which the exporter reported both offsets get a region; positions
          // are shifted by the document's offset plus its hint length.
          if (start != null && end != null) {
            regions.put(new Region(index + newDocHint.length() + start, end - start), objectId);
          }
        }

        // The next document starts after this one's hint, JSON and newline.
        index += newDocHint.length() + jsonText.length();
      }
    } catch (OutOfMemoryError e) {
      text = null;
      System.gc();
      text =
          new StringBuilder(
              "Current page is too large for JSON view.\n\nPlease switch to tree or table view.");
      docOffsets.clear();
      docRanges.clear();
      regions.clear();
    }

    String newText = text.toString();
    // Identical text returns early, leaving the scroll position, separators and regions as they
    // are.
    if (newText.equals(content)) return;
    // The top visible line is read before the text is replaced, so it can be restored when
    // saveScroll is set.
    scroll = editor.getViewer().getTopIndex();
    Set separatorLines;
    // There are no separators for the mongoexport format or for an empty page; otherwise the set
    // holds the start offset of every document after the first.
    if (exportFormat.equals(ExportFormat.JSON_MONGOEXPORT)) {
      separatorLines = Collections.emptySet();
    } else if (docOffsets.isEmpty()) {
      separatorLines = Collections.emptySet();
    } else {
      int firstOffset = ((Integer) docOffsets.firstKey()).intValue();
      separatorLines =
          new HashSet(docOffsets.navigableKeySet().tailSet(Integer.valueOf(firstOffset), false));
    }

    editor.setSeparatorLines(separatorLines);
    setContent(newText);
    editor.setSeparatorLines(separatorLines);
    editor.setProperties(regions);
    if (saveScroll) editor.getViewer().setTopIndex(scroll);
  }

  public void setExportFormat(ExportFormat format) {
    exportFormat = format;
  }

  /**
   * Returns the first document in text order that the selection touches. It matches when the
   * selection starts before the document and ends past its start, starts before its end and ends
   * past its end, or starts inside [start, end). Example: with documents at (0, 4) and (4, 30),
   * the selection (2, 10) returns the first one.
   */
  public Document2 getSelectedDocument() {
    Point selection = editor.getViewer().getTextWidget().getSelection();
    Iterator iterator = docOffsets.entrySet().iterator();

    while (iterator.hasNext()) {
      Entry entry = (Entry) iterator.next();
      int start = ((Integer) entry.getKey()).intValue();
      int end = ((Point) docRanges.get(entry.getValue())).y;
      if (selection.x < start && selection.y > start
          || selection.y > end && selection.x < end
          || selection.x >= start && selection.x < end) {
        return (Document2) entry.getValue();
      }
    }

    // The selection does not overlap with any document.
    return null;
  }

  /**
   * Uses the same overlap test as getSelectedDocument but collects every document touched;
   * selection (2, 10) over documents at (0, 4) and (4, 30) gives both, in text order.
   */
  public List getSelectedDocuments() {
    List documents = new ArrayList();
    Point selection = editor.getViewer().getTextWidget().getSelection();
    Iterator iterator = docOffsets.entrySet().iterator();

    while (iterator.hasNext()) {
      Entry entry = (Entry) iterator.next();
      int start = ((Integer) entry.getKey()).intValue();
      Point currentDocRange = (Point) docRanges.get(entry.getValue());
      int end = currentDocRange.y;
      boolean isOverlapStart = selection.x < start && selection.y > start;
      boolean isOverlapEnd = selection.y > end && selection.x < end;
      if (isOverlapStart
          || isOverlapEnd
          || selection.x >= start && selection.x < end) {
        documents.add(entry.getValue());
      }
    }

    return documents;
  }

  /**
   * A new list holding the same document objects in the same order.
   */
  public List copySelectedDocuments() {
    List docs = new ArrayList();
    Iterator iterator = getSelectedDocuments().iterator();

    while (iterator.hasNext()) {
      Document2 field = (Document2) iterator.next();
      docs.add(field);
    }

    return docs;
  }

  /**
   * Always an empty list; this view reports no field selection.
   */
  public List getSelectedFields() {
    ArrayList fields = new ArrayList();
    return fields;
  }

  public int getSelectionCount() {
    return getSelectedDocuments().size();
  }

  private boolean hasMultipleSelection() {
    return getSelectionCount() > 1;
  }

  /**
   * Copy and export are always on and import always off. More than one selected document enables
   * the multi-delete and multi-copy items. Exactly one enables delete, edit, view and duplicate.
   * With none, edit stays off.
   */
  ContextMenu buildMenuState() {
    ContextMenu menu = new ContextMenu(this);
    boolean multipleSelection = this.hasMultipleSelection();
    menu.setHasDocuments(!docOffsets.isEmpty());
    menu.setCopyEnabled(true);
    menu.setExportEnabled(true);
    menu.setImportEnabled(false);
    menu.setEditEnabled(false);
    menu.setFieldEditEnabled(false);
    if (multipleSelection) {
      menu.setMultiDeleteEnabled(true);
      menu.setMultiCopyEnabled(true);
    } else if (getSelectedDocument() != null) {
      menu.setDeleteEnabled(true);
      menu.setEditEnabled(true);
      menu.setViewEnabled(true);
      menu.setDuplicateEnabled(true);
    }

    return menu;
  }

  /**
   * MOD1 is Ctrl, or Command on macOS. The two DEL bindings are split by selection count, so only
   * one of them can pass its condition for a given press; Ctrl+A has no condition.
   */
  private ActionRegistry bindKeys(EditorActions actions) {
    ActionRegistry bindings = new ActionRegistry();
    bindings
        .bind(SWT.MOD1 | SWT.ALT, '1')
        .perform(actions::showTreeView);
    bindings
        .bind(SWT.MOD1 | SWT.ALT, '2')
        .perform(actions::showTableView);
    bindings
        .bind(SWT.MOD1 | SWT.ALT, '3')
        .perform(actions::showJsonView);
    bindings
        .bind(SWT.MOD1, 'j')
        .when((Predicate<ContextMenu>) menuState -> menuState.canEdit() && !hasMultipleSelection())
        .perform(this::selectRangeInDocument);
    bindings
        .bindKey(SWT.F3)
        .when((Predicate<ContextMenu>) menuState -> menuState.canView() && !hasMultipleSelection())
        .perform(actions::viewDocument);
    bindings
        .bind(SWT.MOD1, 'd')
        .when((Predicate<ContextMenu>) ContextMenu::canDuplicate)
        .perform(actions::duplicateDocument);
    bindings
        .bind(SWT.MOD1 | SWT.SHIFT, 'c')
        .when(
            (Predicate<ContextMenu>)
                menuState -> menuState.canCopyDocument() || menuState.canCopyDocuments())
        .perform(actions::copyDocuments);
    bindings
        .bind(SWT.MOD1, 'u')
        .when((Predicate<ContextMenu>) ContextMenu::canUpdate)
        .perform(() -> actions.updateDocuments(false));
    bindings
        .bind(SWT.MOD1, 'v')
        .when((Predicate<ContextMenu>) ContextMenu::canInsert)
        .perform(actions::pasteDocuments);
    bindings
        .bindKey(SWT.F8)
        .when((Predicate<ContextMenu>) ContextMenu::canInsert)
        .perform(() -> actions.insertDocuments(false));
    bindings
        .bindKey(SWT.DEL)
        .when(
            (Predicate<ContextMenu>)
                menuState -> menuState.canDeleteDocuments() && hasMultipleSelection())
        .perform(actions::deleteDocuments);
    bindings
        .bindKey(SWT.DEL)
        .when(
            (Predicate<ContextMenu>)
                menuState -> menuState.canDeleteDocument() && !hasMultipleSelection())
        .perform(actions::deleteDocument);
    bindings.bind(SWT.MOD1, 'a').perform(actions::selectionChanged);
    return bindings;
  }

  /**
   * The doc argument is not used; the whole page is re-rendered with the scroll position kept.
   */
  void refreshDocuments(DocumentList docs, Document2 doc) {
    this.setDocuments(docs, true);
  }

  private void selectRangeInDocument() {
    Document2 doc = getSelectedDocument();
    if (doc == null) {
      return;
    }

    Point range = (Point) docRanges.get(doc);
    if (range == null) {
      return;
    }

    // Selection offsets relative to the start of the document.
    int docStart = range.x;

    // Example: a document with range (100, 160) and a selection at 110 of length 5 gives 10 to 15;
    // a selection starting before the document clamps to 0. Offsets count from the start of the
    // hint line when the document has one.
    Point globalSelection = editor.getViewer().getSelectedRange();
    int docSelectionStart = Math.max(globalSelection.x - docStart, 0);
    int docSelectionEnd = Math.max(globalSelection.x + globalSelection.y - docStart, 0);

    actions.editDocument(docSelectionStart, docSelectionEnd);
  }

  /**
   * Nothing happens for a document that is not on the current page.
   */
  public void revealDocument(Document2 doc) {
    Point range = (Point) docRanges.get(doc);
    if (range == null) {
      return;
    }

    editor.getViewer().revealRange(range.x, range.y - range.x);
  }

  /**
   * Ready only while both this composite and its editor exist and are not disposed.
   */
  public boolean isReady() {
    return !TabFolderUtils.isNullOrDisposed(this)
        && !TabFolderUtils.isNullOrDisposed(editor);
  }

  public ExportFormat getExportFormat() {
    return exportFormat;
  }
}
