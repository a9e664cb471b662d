/*
 * Renders one level of a MongoDB-style query tree as an SWT composite, and builds its query text.
 * A header holds the connector combo, and a body holds child conditions and nested groups plus a
 * trailing add row, each preceded by a Label on which connector lines are painted. The children
 * list keeps display order: the add row is appended at construction, insertion helpers place new
 * rows before it, and query generation stops one short of the end to skip it. Drag and drop
 * reorders rows within or across groups through hoverNode, dragSource and acceptDrop. Most edits
 * end in relayout, which calls syncState to roll inclusion up to the root and save state.
 */
package t3.dataman.mongodb.query;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.DropHandler;
import app.utils.Platform;
import app.utils.TriState;
import t3.utils.document.DocumentField;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.TriStateCheckBox;

/**
 * Implements Stateful: createState produces a SavedQueryState of glue and members, and the
 * (SavedQueryState, Parameters) constructor rebuilds a group from one.
 */
public final class QueryGroup extends QueryNode implements Stateful {
    /**
     * Passed to every nested group created here, and used for field suggestions, the validity
     * check on drag painting, and change notifications.
     */
    ValueEditorCallbacks callbacks;
    /**
     * Current logical connector; buildQueryText picks the output form from it, and its elemMatch
     * flag decides whether the array row exists.
     */
    private QueryConnector glue;

    //  The body area of the group contains the child nodes.
    Composite body;

    //  This is the ordered list of nodes that are children of this group.
    List children=new ArrayList();

    //  When doing a drag and drop, the source node is referenced from this member of the parent group.
    QueryNode dragSource;

    //  As the drag passes over nodes, the hover node position reflects this node, and an indicator is added
    //  to the position that the hover node occupies.  The indicator indicates where a new node will be inserted
    //  if dropped.
    QueryNode hoverNode;
    //  Tokens pushed for later matching by consumeExpected.
    List expectedTokens=new ArrayList();

    //  While dragging, this node, if set, will be outlined with a dotted rectangle.
    QueryNode highlightNode;

    /**
     * Trailing row created by addPlaceholderRow; layoutFieldRow and layoutGroupRow position new
     * rows above its label.
     */
    private AddConditionRow addRow;

    /**
     * Spans both body columns; the root gets combo, spacer, Clear and Run, and nested groups get
     * drag icon, combo, spacer, remove tool bar and include checkbox.
     */
    final Composite header;
    private final Label headerSpacer;
    Label dragIcon;

    /**
     * The array row and its label, combo and suggestions are non-null only while the glue is an
     * elemMatch kind; updateArrayRow creates and disposes them together.
     */
    private Composite arrayRow;
    private Label arrayLabel;
    private Combo arrayCombo;
    private ToolBar toolBar;
    Combo operatorCombo;
    private FieldNameSuggestions arraySuggestions;
    /**
     * Nested groups create their own includeButton, while the root receives rootIncludeButton from
     * its creator; getIncludeButton prefers the passed-in one.
     */
    private TriStateCheckBox includeButton;
    private TriStateCheckBox rootIncludeButton;

    private static final String GROUP_CONTAINER_NAME="GroupContainer";

    /**
     * Asks Stateful.instantiateSubordinate first, which can rebuild the group from saved state
     * using these named parameters; only when it returns null is a fresh group constructed and
     * initialized.
     */
    public static QueryGroup create(Composite parent, QueryGroup container, QueryConnector glue, ValueEditorCallbacks callbacks,
                                    TriStateCheckBox rootBtnInclude) {
        Parameters parms=new Parameters("parent",parent,"container",container,"glue",glue,"callbacks",callbacks,
                                        "rootBtnInclude",rootBtnInclude);
        QueryGroup testComp=(QueryGroup) Stateful.instantiateSubordinate(QueryGroup.class,parms);

        if (testComp==null) {
            testComp=createInstance(parent,container,glue,callbacks,rootBtnInclude);
        }
        return testComp;
    }

    /**
     * Create a fresh instance of this class.
     */
    private static QueryGroup createInstance(Composite parent, QueryGroup container, QueryConnector glue, ValueEditorCallbacks callbacks,
                                    TriStateCheckBox rootBtnInclude) {
        // Construction and initialize are separate steps; addSubGroup calls this directly, so new
        // subgroups skip the saved-state lookup.
        QueryGroup testComp=new QueryGroup(parent,container,glue,callbacks,rootBtnInclude);
        testComp.initialize();
        return testComp;
    }
    /**
     * Construct a query group.
     * @param parent	The parent composite.
     */
    private QueryGroup(Composite parent, QueryGroup container, QueryConnector glue, ValueEditorCallbacks callbacks,
                       TriStateCheckBox rootBtnInclude) {
        // Only nested groups get a border; the root, which has no container, uses style 0.
        super(parent,container==null?0:SWT.BORDER,container);

        this.glue=glue;
        this.callbacks=callbacks;
        rootIncludeButton=rootBtnInclude;

        // Column one holds each child's connector label and column two the child itself; header,
        // body and array row span both.
        setLayout(LayoutBuilder.builder().columns(2).equalWidth(false).padding(0,0,0,0).spacing(5,0).create());
        header=new GroupHeader(this);
        header.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).grab(true,false).span(2,1).create());
        // Four header columns for the root (combo, spacer, Clear, Run) and five for nested groups
        // (drag icon, combo, spacer, tool bar, include checkbox).
        header.setLayout(LayoutBuilder.builder().columns(isRoot()?4:5).equalWidth(false).margin(0,0).spacing(5,-1)
                                      .padding(0,5,0,0).create());
        DropTarget dropTarget=new DropTarget(header,DND.DROP_DEFAULT|DND.DROP_MOVE|DND.DROP_COPY);
        dropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});

        // A drop on the header inserts at the top: hoverNode becomes the first child so acceptDrop
        // places the dropped node before it; with no children there is no target and the drop is
        // ignored.
        dropTarget.addDropListener(new TreeDropHandler(this,(Consumer<QueryNode>) (dropNode)-> {
            if (children.isEmpty()) {
                return;
            }
            hoverNode=(QueryNode) children.get(0);
            acceptDrop(dropNode);
            }));
        // Only nested groups can be dragged by the header and icon; the root is never made a
        // header drag source.
        if (!isRoot()) {
            makeDraggable(header);
            dragIcon=new Label(header,SWT.NONE);
            dragIcon.setBackground(header.getBackground());
            dragIcon.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/if_transform_move.png"));
            dragIcon.setToolTipText("Drag this icon to move this query group");
            dragIcon.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).indent(3,-1).create());
            if (!Platform.isLinux()) {
            dragIcon.addMouseListener(new TooltipMouseListener(this));
            }
            makeDraggable(dragIcon);
        }
        operatorCombo= (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(header);
        GridData data=GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).create();
        operatorCombo.setLayoutData(data);
        // Entries are added in QueryConnector.values() order, so combo index equals the
        // connector's position, and the entry matching the initial glue is selected.
        int index=0;
        for (QueryConnector conn: QueryConnector.values()) {
            operatorCombo.add(conn.toString());
            if (conn==glue) {
                operatorCombo.select(index);
            }
            index++;
        }
        operatorCombo.addSelectionListener(new TypeSelectionListener(this));
        bindControl(operatorCombo,"logicalOps");
        headerSpacer=new Label(header,SWT.NONE);
        headerSpacer.setLayoutData(GridDataBuilder.builder().align(SWT.CENTER,SWT.CENTER).grab(true,false).create());
        if (isRoot()) {
            Button clear=new Button(header,SWT.PUSH);
            clear.setText("Clear");
            clear.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).create());
            clear.addSelectionListener(new FirstActionListener(this,callbacks));
            Button go=new Button(header,SWT.PUSH);
            go.setText("Run");
            // Run sits 5 pixels from Clear except on Mac, where the indent is 0.
            GridData goData=GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).indent(Platform.isMac()?0:5,0).create();
            go.setLayoutData(goData);
            go.addSelectionListener(new SecondActionListener(this,callbacks));
        } else {
            makeDraggable(headerSpacer);
            toolBar=new ToolBar(header,SWT.FLAT|SWT.RIGHT);
            toolBar.setBackground(header.getBackground());
            GridData font=GridDataBuilder.builder().align(SWT.RIGHT,SWT.CENTER).indent(5, -1).grab(false, false).create();
            toolBar.setLayoutData(font);
            ToolItem remove=new ToolItem(toolBar,SWT.PUSH);
            remove.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/cancel.png"));
            remove.addSelectionListener(new CancelButtonListener(this));

            includeButton=new TriStateCheckBox(header);
            includeButton.setLayoutData(GridDataBuilder.builder().grab(false,false).align(SWT.CENTER,SWT.CENTER).indent(5,0).create());
            includeButton.setState(TriState.TRUE);
            includeButton.setToolTipText("Include this group");
            // Any state other than FALSE counts as included and is pushed down to all children by
            // setIncluded; syncState then recomputes the aggregate upward and saves.
            includeButton.addChangeListener(state -> {
                if (state==TriState.FALSE) {
                    setIncluded(false);
                } else {
                    setIncluded(true);
                }
                syncState();
                });
        }
        // Connector painting is registered before the placeholder row is added, so the trailing
        // add row is the first entry of children.
        body=new GroupBody(this);
        body.setBackground(getBackground());
        body.addPaintListener(paintEvent -> {
            paintConnectors(paintEvent.gc);
        });
        addPlaceholderRow();
        makeDraggable(body);
        body.addPaintListener(paintEvent -> {
            paintEvent.gc.setAntialias(SWT.ON);
            // The insertion line is drawn only while callbacks report the query valid.
            if (hoverNode!=null && callbacks.isValid()) {
                Rectangle bounds=hoverNode.getBounds();
                Point ulDisplay=hoverNode.toDisplay(0,0);
                Point urDisplay=hoverNode.toDisplay(bounds.width,0);
                Point upperLeft=body.toControl(ulDisplay);
                Point upperRight=body.toControl(urDisplay);
                upperLeft.y-=4;
                upperRight.y-=4;
                paintEvent.gc.setLineWidth(2);
                paintEvent.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
                paintEvent.gc.drawLine(upperLeft.x,upperLeft.y,upperRight.x,upperRight.y);
            }
            if (highlightNode!=null) {
                Rectangle bounds=highlightNode.getBounds();
                Point ulDisplay=highlightNode.toDisplay(0,0);
                Point brDisplay=highlightNode.toDisplay(bounds.width, bounds.height);
                Point upperLeft=body.toControl(ulDisplay);
                upperLeft.x=Math.max(0,upperLeft.x-3);
                upperLeft.y=Math.max(0,upperLeft.y-3);
                Point lowerRight=body.toControl(brDisplay);
                paintEvent.gc.setLineWidth(1);
                paintEvent.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
                paintEvent.gc.setLineStyle(SWT.LINE_DOT);
                paintEvent.gc.drawRectangle(upperLeft.x,upperLeft.y,lowerRight.x-upperLeft.x,
                                            lowerRight.y-upperLeft.y);
            }
        });
        DropTarget bodyTarget=new DropTarget(body,DND.DROP_DEFAULT|DND.DROP_MOVE|DND.DROP_COPY);
        bodyTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        // A drop on the body targets the node recorded by setDragSource, placing the dropped node
        // before it; if both are the same node, acceptDrop does nothing.
        bodyTarget.addDropListener(new BodyDropHandler(this,(Consumer<QueryNode>) (dropNode)->{
            hoverNode=dragSource;
            acceptDrop(dropNode);
            }));
        // Runs last so every header widget already exists when backgrounds are applied.
        refreshBackground();
    }

    //
// ------------------------------------------------------------------------------------------------
    //
// Stateful Implementation
    //
// ------------------------------------------------------------------------------------------------
    //
    QueryGroup(SavedQueryState state,Parameters parms) {
        // The group is built with AND and then switched to the saved glue through applyGlue, so
        // the array row is created when the saved glue is an elemMatch kind. At this point
        // children holds only the add row, so the elemMatch conversion touches nothing, and the
        // restored members arrive afterwards.
        this((Composite)parms.get("parent"),(QueryGroup)parms.get("container"), QueryConnector.AND,
             (ValueEditorCallbacks)parms.get("callbacks"),(TriStateCheckBox) parms.get("rootBtnInclude"));
        applyGlue(state.getGlue());
        captureControls();
        restoreMembers(state);
    }

    /**
     * glue is assigned first because updateArrayRow and isElemMatchGlue read the field, while
     * syncElemMatch gets the old value to detect the transition.
     */
    void applyGlue(QueryConnector newGlue) {
        QueryConnector oldGlue=glue;
        glue=newGlue;
        updateArrayRow();
        syncElemMatch(oldGlue,newGlue);
        relayout();
    }

    /**
     * Acts only when the elemMatch flag flips. Both directions walk breadth-first through
     * conditions and nested groups, but do not descend into a nested group whose own glue is
     * elemMatch, so its conditions keep their array form. Entering gives blank conditions a
     * placeholder name and converts all of them to array fields; leaving clears that placeholder
     * name and converts back.
     */
    private void syncElemMatch(QueryConnector oldGlue,QueryConnector newGlue) {
        if (oldGlue.isElemMatch()!=newGlue.isElemMatch()) {
            if (!oldGlue.isElemMatch() && newGlue.isElemMatch()) {
                Deque deque=new ArrayDeque();
                deque.addAll(children);
                while (!deque.isEmpty()) {
                    QueryNode checkVal=(QueryNode) deque.removeFirst();
                    if (checkVal instanceof FieldCondition) {
                        FieldCondition cond=(FieldCondition) checkVal;
                        if (cond.isEmpty()) {
                            cond.setFieldName("<Array Element>");
                        }
                        if (!cond.isArrayField()) {
                            cond.convertToArrayField();
                        }
                    } else if (checkVal instanceof QueryGroup) {
                        QueryGroup subGroup=(QueryGroup) checkVal;
                        if (!subGroup.isElemMatchGlue()) {
                            deque.addAll(subGroup.children);
                        }
                    }
                }
            } else {
                if (oldGlue.isElemMatch() && !newGlue.isElemMatch()) {
                    Deque deque=new ArrayDeque();
                    // Starting from this group works because its glue is already non-elemMatch, so
                    // its children are queued on the first pass.
                    deque.add(this);
                    while (!deque.isEmpty()) {
                        QueryNode checkVal=(QueryNode) deque.removeFirst();
                        if (checkVal instanceof FieldCondition) {
                            FieldCondition cond=(FieldCondition) checkVal;
                            if (cond.isArrayElementName()) {
                                cond.setFieldName("");
                            }
                            if (cond.isArrayField()) {
                                cond.convertFromArrayField();
                            }
                        } else if (checkVal instanceof QueryGroup) {
                            QueryGroup subGroup=(QueryGroup) checkVal;
                            if (!subGroup.isElemMatchGlue()) {
                                deque.addAll(subGroup.children);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts this group itself, then follows parent links up to the root.
     */
    public boolean hasElemMatchAncestor() {
        QueryGroup testVal=this;
        while (testVal!=null) {
            if (testVal.isElemMatchGlue()) {
                return true;
            }
            testVal=testVal.parent;
        }
        return false;
    }

    private boolean isElemMatchGlue() {
        return glue.isElemMatch();
    }

    /**
     * Idempotent both ways: creating returns if a live row exists, and removing returns if there
     * is none. The row is moved above the header, and focus is requested asynchronously so it
     * lands after the pending layout.
     */
    private void updateArrayRow() {
        if (glue.isElemMatch()) {
            if (!TabFolderUtils.isNullOrDisposed(arrayRow)) {
                return;
            }
            arrayRow=new Composite(this,SWT.NONE);
            arrayRow.setBackground(getBackground());
            arrayRow.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).grab(true,false).span(2,1).create());
            arrayRow.setLayout(LayoutBuilder.builder().columns(2).equalWidth(false).margin(0,5).spacing(5,-1)
                                            .padding(5, 5, 0, 0).create());
            arrayLabel=new Label(arrayRow,SWT.NONE);
            arrayLabel.setBackground(getBackground());
            arrayLabel.setText("Array:");
            arrayLabel.setLayoutData(GridDataBuilder.builder().align(SWT.LEFT,SWT.CENTER).grab(false,false).create());
            arrayCombo=(Combo) ControlFactory.COMBO.createWidget(arrayRow);
            arrayCombo.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).grab(true,false).create());
            arrayCombo.addModifyListener(modifyEvent->callbacks.onValueChanged());
            arrayCombo.addKeyListener(new ArrayKeyListener(this));
            // The strings from getValidationMessages serve as both combo items and field-name
            // suggestions here.
            for (String suggest: callbacks.getValidationMessages()) {
                arrayCombo.add(suggest);
            }

            arraySuggestions=new FieldNameSuggestions(arrayCombo,callbacks.getValidationMessages());
            DropTarget target=new DropTarget(arrayCombo,DND.DROP_DEFAULT|DND.DROP_MOVE|DND.DROP_COPY);
            target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
            // Dropping document fields onto the combo takes the first field's name; an empty list
            // changes nothing.
            target.addDropListener(new DropHandler(arrayCombo,(Consumer<List>) (fields)->{
                if (fields.size()>0) {
                    DocumentField field=(DocumentField) fields.get(0);
                    arrayCombo.setText(field.getName());
                }
                }));
            bindControl(arrayCombo,"arrayField");
            getDisplay().asyncExec(()-> {
                arrayCombo.setFocus();
            });
            arrayRow.moveAbove(header);
            relayout();
        } else {
            if (arrayRow==null) {
                return;
            }
            arrayRow.dispose();
            arrayRow=null;
            arraySuggestions=null;
            arrayLabel=null;
            arrayCombo=null;
            relayout();
        }
    }

    /**
     * Accept a dropped node from a drag operation.
     * @param dropNode	  - Node that is being dropped.  This can belong to this group or to another group.
     */
    public void acceptDrop(QueryNode dropNode) {
        // Guards skip a null node, a missing insertion target, dropping a node on itself, dropping
        // this group into itself, dropping into a group that isDescendantOf reports lies inside
        // the dropped group, and nodes with no connector label.
        try {
            if (dropNode==null) {
                return;
            }
            if (hoverNode==null) {
                return;
            }
            if (dropNode==hoverNode) {
                return;
            }
            if (dropNode==this) {
                return;
            }
            if (dropNode instanceof QueryGroup && isDescendantOf((QueryGroup) dropNode)) {
                return;
            }
            Label container=dropNode.getLabel();
            if (container==null) {
                return;
            }
            // Moving from another group disposes the old connector label and makes a new one in
            // this body. The node is reparented both as a widget (setParent) and in the tree
            // (parent field) and appended, and the old owner clears its highlight, recomputes
            // inclusion, lays out and redraws.
            if (dropNode.getOwnerGroup() != this) {
                container.dispose();
                QueryGroup oldOwner=dropNode.getOwnerGroup();
                oldOwner.children.remove(dropNode);
                Label newLabel=new Label(body, SWT.NONE);
                GridData cnData = GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).hint(20, -1).create();
                newLabel.setLayoutData(cnData);
                newLabel.addPaintListener(paintEvent -> paintHighlight(paintEvent.gc,newLabel, dropNode));
                container=newLabel;
                dropNode.setLabel(newLabel);
                dropNode.setParent(body);
                dropNode.parent = this;
                children.add(dropNode);
                dropNode.refreshBackground();
                refreshBackground();
                oldOwner.highlightNode = null;
                oldOwner.updateInclusion();
                oldOwner.layout(true, true);
                oldOwner.redrawAll();
            }

            // Removing before looking up the index keeps downward moves right. Example:
            // [A,B,C,add], dropping A on C removes A to give [B,C,add], C is now at 1, and
            // inserting there gives [B,A,C,add].
            children.remove(dropNode);
            int hoverIndex=children.indexOf(hoverNode);
            children.add(hoverIndex,dropNode);
            // Widget z-order is matched to list order: the label goes just above the hover node's
            // label, and the node directly after its label.
            container.moveAbove(hoverNode.getLabel());
            dropNode.moveBelow(container);
            relayout();
        } catch (Exception e) {
            // Failures are only logged; the finally block still clears all drag state and redraws
            // so the line and rectangle disappear.
            Logger.error(e);
        } finally {
            highlightNode=null;
            hoverNode=null;
            dragSource=null;
            redrawAll();
        }
    }


    /**
     * Is this the root group?
     * @return	true for root group, false otherwise.
     */
    public boolean isRoot() {
        return this.parent==null;
    }

    /**
     * Redraw the header and group itself.
     */
    public void redrawAll() {
        header.redraw();
        body.redraw();
    }

    /**
     * Check the state of this group and see if the glue type is AND but there are duplicate field names.  If that
     * is the case, the query will need to use the "$and" form and not just concatenate the two values by themselves.
     * @return     - true for duplicate, false otherwise.
     */
    private boolean hasDuplicateField() {
        // Keys on getGlueName, so two nested groups with the same connector also count as
        // duplicates. Null names and excluded children are skipped, so a duplicate that is
        // unchecked does not force the $and form.
        Set fieldNames=new HashSet();
        for (QueryNode checkNode: (List<QueryNode>) children) {
            String fieldName=checkNode.getGlueName();
            if (fieldName!=null && checkNode.getInclusion()!=TriState.FALSE) {
                if (fieldNames.contains(fieldName)) {
                    return true;
                }
                fieldNames.add(fieldName);
            }
        }
        return false;
    }

    private TriStateCheckBox getIncludeButton() {
        return rootIncludeButton!=null?rootIncludeButton : includeButton;
    }

    /**
     * Inserts a new condition after exItem, copying its document, field name and operator. The
     * scan stops one past exItem, or at size if it is not found, and clamping to size-1 keeps the
     * row above the add row. Example: [A,B,add] with exItem A gives index 1, so [A,new,B,add];
     * with exItem B it gives 2, so [A,B,new,add].
     */
    public void addField(FieldCondition exItem) {
        Label container=new Label(body,SWT.NONE);
        GridData cnData=GridDataBuilder.builder().align(SWT.FILL,SWT.FILL).hint(20,-1).create();
        container.setLayoutData(cnData);
        FieldCondition field=FieldCondition.create(body, this);
        GridData fieldData=GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).grab(true,false).create();
        field.setLayoutData(fieldData);
        field.setLabel(container);
        field.setDocument(exItem.getDocument());
        field.setFieldName(exItem.getFieldName());
        field.setOperator(exItem.getOperator());
        String[] messages=callbacks.getValidationMessages();
        for (String message: messages) {
            field.addSuggestion(message);
        }

        field.finishSetup();
        //  Find the insertion index.
        int index=0;
        while (index< children.size()) {
            if (children.get(index)==exItem) {
                ++index;
                break;
            }
            ++index;
        }
        index=index<children.size()?index:children.size()-1;
        children.add(index,field);
        container.addPaintListener(paintEvent -> paintHighlight(paintEvent.gc,container, field));
        container.moveBelow(exItem);
        container.setBackground(getBackground());
        field.moveBelow(container);
        // Deferred so the editor takes focus after the layout below has sized the new row.
        getDisplay().asyncExec(() ->
            field.focusEditor()
        );
        relayout();
    }

    /**
     * Add a blank field which has no document.
     */
    public void addBlankField() {
        addFieldFromDocument(null);
    }

    /**
     * Add a field representing the passed document.  This may be null, in which case a blank field is added which
     * is suitable for adding a field name.
     * @param document	The document field, or null.
     */
    public void addFieldFromDocument(DocumentField document) {
        // With a null document the field-name editor gets focus; otherwise the value editor does.
        Label container=new Label(body,SWT.NONE);
        FieldCondition field=FieldCondition.create(body, this);
        field.setDocument(document);
        String[] messages=callbacks.getValidationMessages();
        for (String message: messages) {
            field.addSuggestion(message);
        }

        layoutFieldRow(container,field);
        getDisplay().asyncExec(() -> {
            if (document==null) {
                field.focusFieldName();
            } else {
                field.focusEditor();
            }
        });
        relayout();
    }

    /**
     * Requires addRow to exist. The field goes into the list at size-1 and into z-order above the
     * add row's label, so the list order and on-screen order stay in step.
     */
    private void layoutFieldRow(Label label, FieldCondition field) {
        GridData cnData=GridDataBuilder.builder().align(SWT.FILL,SWT.FILL).hint(20,-1).create();
        label.setLayoutData(cnData);
        GridData fieldData=GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).grab(true,false).create();
        field.setLayoutData(fieldData);
        field.setLabel(label);
        children.add(children.size()-1,field);
        label.addPaintListener(paintEvent -> paintHighlight(paintEvent.gc,label, field));
        label.moveAbove(addRow.getLabel());
        label.setBackground(getBackground());
        field.moveBelow(label);
    }

    /**
     * Trigger a relayout of the component which will cause a complete recalculation of all sizes of all components,
     * including this one.  Then sync the state.
     */
    public void relayout() {
        // layout(true,true) resizes every descendant; callbacks are told via onClear, and
        // syncState then rolls up inclusion and saves.
        layout(true,true);
        callbacks.onClear();
        syncState();
    }

    /**
     * Sync inclusion and save state.
     */
    public void syncState() {
        // updateInclusion recurses to the root before the change notification, so observers see
        // final checkbox states.
        updateInclusion();
        callbacks.onValueChanged();
        saveState();
    }

    /**
     * Add the trailing row that holds the add controls.
     */
    private void addPlaceholderRow() {
        // Must run before any other child is added, because the insertion helpers index from
        // size-1.
        Label container=new Label(body,SWT.NONE);
        GridData cnData=GridDataBuilder.builder().align(SWT.FILL,SWT.FILL).hint(20,-1).create();
        container.setLayoutData(cnData);
        addRow=new AddConditionRow(body, this);
        addRow.setLayoutData(GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).grab(true,false).create());
        addRow.setLabel(container);
        children.add(addRow);
        container.addPaintListener(paintEvent -> paintHighlight(paintEvent.gc,container, addRow));
    }

    /**
     * Paint the connector lines for a child.
     * @param gc         The gc we're drawing onto for a child.
     * @param container		The parenting {@link Label}.
     * @param child         Child component we're painting for.
     */
    private void paintHighlight(GC gc, Label container, QueryNode child) {
        // Draws one row's tree connector: a vertical line at the label's centre, full height or
        // ending just past the middle for the last child, plus a stub from centre to right edge.
        // Example: a 20x30 label gets x=10 from 0 to 30 (0 to 16 if last) and a stub at y=15 from
        // x=10 to 20.
        if (child==null || children.size()<1) {
            return;
        }
        boolean isLast=child== children.get(children.size()-1);
        Rectangle bounds=container.getBounds();
        gc.setAntialias(SWT.ON);
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        gc.setBackground(getBackground());
        gc.setLineWidth(2);
        gc.drawLine(bounds.width/2,0,bounds.width/2,isLast?bounds.height/2+1:bounds.height);
        gc.drawLine(bounds.width/2,bounds.height/2,bounds.width,bounds.height/2);
    }

    /**
     * Remove a child node.
     * @param node  - Node to remove.
     */
    public void removeNode(QueryNode node) {
        ((Stateful) node).discardState();
        // Saved state is discarded before the node leaves the list; no layout or state sync
        // happens here, so callers such as clear relayout afterwards.
        children.remove(node);
        node.detachLabel();
        node.dispose();
    }

    public void addSubGroup(QueryConnector glue) {
        Label container=new Label(body,SWT.NONE);
        // A null include button makes the subgroup build its own checkbox; the callbacks are
        // shared with this group.
        QueryGroup testComp=QueryGroup.createInstance(body, this,glue,callbacks,null);
        layoutGroupRow(container,testComp);
        relayout();
    }

    /**
     * Same placement rule as layoutFieldRow: the group goes into the list at size-1 and is
     * positioned above the add row's label.
     */
    private void layoutGroupRow(Label label, QueryGroup testComp) {
        GridData cnData=GridDataBuilder.builder().align(SWT.FILL,SWT.FILL).hint(20,-1).create();
        label.setLayoutData(cnData);
        GridData fieldData=GridDataBuilder.builder().align(SWT.FILL,SWT.CENTER).grab(true,false).create();
        testComp.setLayoutData(fieldData);
        testComp.setLabel(label);
        children.add(children.size()-1,testComp);
        label.addPaintListener(paintEvent -> paintHighlight(paintEvent.gc,label, testComp));
        label.moveAbove(addRow.getLabel());
        label.setBackground(getBackground());
        testComp.moveBelow(label);
    }

    /**
     * Paint event for connectors.
     *
     * @param gc         The gc we're drawing onto for a child.
     *
     */
    void paintConnectors(GC gc) {
        // For the first child it draws a 16-pixel stub from the body's top, and through a
        // temporary GC on the group itself a 20-pixel line upward from the body's top, reaching
        // into the area above the body. For each later child it draws from 16 pixels above that
        // child's label top down to it. The temporary GC is disposed right after use.
        QueryNode lastNode= null;
        QueryNode currNode;
        gc.setAntialias(SWT.ON);
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        gc.setBackground(getBackground());
        gc.setLineWidth(2);
        for (Object child: children) {
            currNode=(QueryNode) child;
            if (lastNode==null) {
                lastNode=currNode;
                //  First node: draw the line from the top of the body down to its label.
                Label lastLabel=lastNode.getLabel();
                Point locPoint=lastLabel.toDisplay(lastLabel.getBounds().width/2,0);
                //  Clamp the y-coordinate at zero.
                locPoint.y=Math.max(0,locPoint.y);
                Point localPoint=body.toControl(locPoint);
                gc.drawLine(localPoint.x,16,localPoint.x,0);
                //  Create a GC for this group and draw the vertical line that
                //  extends above the body.
                Point rootNode=toControl(body.toDisplay(localPoint.x,0));
                GC rootGc=new GC(this);
                rootGc.setAntialias(SWT.ON);
                rootGc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
                rootGc.setBackground(getBackground());
                rootGc.setLineWidth(2);
                rootGc.drawLine(rootNode.x,rootNode.y,rootNode.x,rootNode.y-20);
                rootGc.dispose();
            } else {
                Label upperLabel=lastNode.getLabel();
                Label lowerLabel=currNode.getLabel();
                Rectangle urBounds=upperLabel.getBounds();
                Rectangle brBounds=lowerLabel.getBounds();
                // Endpoints are taken in display space and converted into body coordinates, so
                // nested label offsets do not matter.
                Point upperPt=upperLabel.toDisplay(urBounds.width/2,urBounds.height);
                Point lowerPt=lowerLabel.toDisplay(brBounds.width/2,0);
                upperPt.y=Math.max(0,upperPt.y-1);
                lowerPt.y+=1;
                Point pt1=body.toControl(upperPt);
                Point pt2=body.toControl(lowerPt);
                gc.drawLine(pt1.x,pt2.y-16,pt2.x,pt2.y);
                lastNode=currNode;
            }
        }
    }


    /**
     * Make a component draggable.
     * @param sourceComp   Component to make draggable.
     */
    private void makeDraggable(Control sourceComp) {
        // The listener always supplies this group as the dragged node, so dragging the header,
        // icon, spacer or body moves the whole group.
        DragSource source=new DragSource(sourceComp,DND.DROP_MOVE|DND.DROP_COPY);
        source.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        source.addDragListener(new NodeDragListener(this,()-> QueryGroup.this));
    }

    /**
     * Treats expectedTokens as a stack compared by identity: an empty stack accepts anything, and
     * a match with the top pops it. Otherwise the first equal entry anywhere is removed and false
     * returned. Example: with [a,b], consuming b returns true and leaves [a]; consuming a instead
     * returns false and leaves [b].
     */
    boolean consumeExpected(Object expected) {
        if (expectedTokens.isEmpty()) {
            return true;
        }
        if (expectedTokens.get(expectedTokens.size()-1)==expected) {
            expectedTokens.remove(expectedTokens.size()-1);
            return true;
        }
        expectedTokens.remove(expected);
        return false;
    }

    /**
     * Clear all child nodes from the group.
     */
    void clear() {
        // Removes every child except the last, which is the add row.
        while (children.size()>1) {
            removeNode((QueryNode) children.get(0));
        }
        // Resetting to AND removes the array row and converts conditions out of array form if the
        // group was elemMatch; the first combo entry is then selected.
        applyGlue(QueryConnector.AND);
        if (!TabFolderUtils.isNullOrDisposed(operatorCombo)) {
            operatorCombo.select(0);
        }
        relayout();
    }

    /**
     * Counts parent links: 0 for the root, 1 for its direct subgroups, and so on.
     */
    private int getLevel() {
        int level=0;
        QueryGroup parent=this.parent;
        while (parent!=null) {
            ++level;
            parent=parent.parent;
        }
        return level;
    }

    /**
     * The shade offset repeats every four levels: levels 1 to 4 give 10, 20, 30, 40, and level 5
     * gives 10 again. It is negated in a dark theme so nested groups lighten instead of darken.
     */
    private int getIndentOffset() {
        int indent;
        if (ThemeSettings.INSTANCE.isDarkTheme()) {
            indent=-((((getLevel()-1)%4)+1)*10);
        } else {
            indent=(((getLevel()-1)%4)+1)*10;
        }
        return indent;
    }

    /**
     * Subtracts the offset from each channel, clamping at 0 when darkening or 255 when lightening.
     * Example: white at level 2 in a light theme gives 235 per channel; black at level 2 in a dark
     * theme (offset -20) gives 20.
     */
    private Color shadeColor(Color source) {
        int offset=getIndentOffset();
        int red=source.getRed()-offset;
        int green=source.getGreen()-offset;
        int blue=source.getBlue()-offset;
        Color newVal;
        if (offset>0) {
            newVal=ColorUtils.create(Math.max(red,0),Math.max(green,0),Math.max(blue,0));
        } else {
            newVal=ColorUtils.create(Math.min(red,255),Math.min(green,255),Math.min(blue,255));
        }
        return newVal;
    }

    @Override
    protected void refreshBackground() {
        // Shading always starts from the theme background, or white without theme colors, rather
        // than from the parent's color, so a group's shade depends only on its depth.
        Color parentColor=ThemeSettings.INSTANCE.hasThemeColors()?Theme.getColor("primary-background")
                                                                 : getDisplay().getSystemColor(SWT.COLOR_WHITE);
        if (isRoot()) {
            setBackground(parentColor);
        } else {
            setBackground(shadeColor(parentColor));
        }
        header.setBackground(header.getParent().getBackground());
        if (dragIcon!=null) {
            dragIcon.setBackground(header.getBackground());
        }
        if (toolBar!=null) {
            toolBar.setBackground(header.getBackground());
        }
        if (!TabFolderUtils.isNullOrDisposed(arrayRow)) {
            arrayRow.setBackground(getBackground());
        }
        if (!TabFolderUtils.isNullOrDisposed(arrayLabel)) {
            arrayLabel.setBackground(getBackground());
        }
        if (!TabFolderUtils.isNullOrDisposed(includeButton)) {
            includeButton.setBackground(getBackground());
        }
        headerSpacer.setBackground(header.getBackground());
        body.setBackground(getBackground());
        // Each child first receives this group's color and then recomputes its own, so nested
        // groups reshade from their own level.
        for (QueryNode node: (List<QueryNode>) children) {
            node.applyBackground(getBackground());
            node.refreshBackground();
        }

    }

    @Override
    public void refreshFieldChoices() {
        // Rebuilds the array combo's items while keeping the typed text, and replaces the
        // suggestion helper after unregistering the old one so only one stays attached.
        if (!TabFolderUtils.isNullOrDisposed(arrayCombo)) {
            String oldVal=arrayCombo.getText();
            arrayCombo.removeAll();
            for (String val: callbacks.getValidationMessages()) {
                arrayCombo.add(val);
            }
            arrayCombo.setText(oldVal);
            if (arraySuggestions!=null) {
                arraySuggestions.unregister();
                arraySuggestions=new FieldNameSuggestions(arrayCombo,callbacks.getValidationMessages());
            }
        }
        for (QueryNode node: (List<QueryNode>) children) {
            node.refreshFieldChoices();
        }
    }

    @Override
    public boolean isEmpty() {
        if (isRoot() || !glue.isElemMatch()) {
            // Only the add row left means the group is empty. A non-root elemMatch group never
            // reports empty, so an included elemMatch subgroup is always emitted.
            return children.size()<=1;
        }
        return false;
    }

    @Override
    void releaseHelpers() {
        for (QueryNode node: (List<QueryNode>) children) {
            node.releaseHelpers();
        }
    }

    @Override
    QueryGroup getRootGroup() {
        if (isRoot()) {
            return this;
        }
        return super.getRootGroup();
    }

    @Override
    public TriState getInclusion() {
        // A missing or disposed checkbox reads as excluded.
        TriStateCheckBox button=(getIncludeButton());
        if (TabFolderUtils.isNullOrDisposed(button)) {
            return TriState.FALSE;
        }
        return button.getState();
    }

    @Override
    public void setIncluded(boolean included) {
        // The cascade to children happens even when this group has no usable checkbox.
        TriStateCheckBox button=(getIncludeButton());
        if (!TabFolderUtils.isNullOrDisposed(button)) {
            button.setState(included?TriState.TRUE:TriState.FALSE);
            updateEnabledState();
        }
        for (QueryNode node: (List<QueryNode>) children) {
            node.setIncluded(included);
        }
    }

    public void updateInclusion() {
        // Combines child states with TriState.and, skipping the add row. With no real children
        // accum stays null and the checkbox is left alone. It then recurses into the parent, so
        // one change near a leaf recomputes every ancestor.
        TriState accum=null;
        for (QueryNode node: (List<QueryNode>) children) {
            if (!(node instanceof AddConditionRow)) {
                accum=TriState.and(node.getInclusion(),accum);
            }
        }
        TriStateCheckBox button=(getIncludeButton());
        if (accum!=null && !TabFolderUtils.isNullOrDisposed(button)) {
            button.setState(accum);
            updateEnabledState();
        }
        if (!TabFolderUtils.isNullOrDisposed(parent)) {
            parent.updateInclusion();
        }
    }

    private void updateEnabledState() {
        // Connector and array combos are disabled while the group is excluded.
        boolean enabled=getInclusion()!=TriState.FALSE;
        if (!TabFolderUtils.isNullOrDisposed(arrayCombo)) {
            arrayCombo.setEnabled(enabled);
        }
        if (!TabFolderUtils.isNullOrDisposed(operatorCombo)) {
            operatorCombo.setEnabled(enabled);
        }
    }

    @Override
    public String buildQueryText() {
        // Nested groups that are excluded yield an empty string, while an excluded or empty root
        // yields "{}", so the root output is always an object. Every loop below stops at size-1 to
        // skip the add row and omits children that are empty or excluded.
        if (isDisposed()) {
            return "";
        }
        if (isEmpty()) {
            return "{}";
        }
        if (getInclusion()==TriState.FALSE) {
            if (isRoot()) {
                return "{}";
            } else {
                return "";
            }
        }
        StringBuilder builder=new StringBuilder();
        if (isRoot()) {
            builder.append("{ ");
        }
        // Only the root, without duplicate names, joins children bare inside its braces. Nested
        // AND groups, or roots with a repeated name, use the $and array. Example: children
        // rendering a: 1 and b: 2 give "{ a: 1, b: 2 }" at the root, or "$and: [ { a: 1 }, { b: 2
        // } ]".
        if (glue== QueryConnector.AND) {
            boolean firstNode=true;
            if (isRoot() && !hasDuplicateField()) {
                for (int i=0;i<children.size()-1;++i) {
                    if (!((QueryNode) children.get(i)).isEmpty() && ((QueryNode) children.get(i)).getInclusion()!= TriState.FALSE) {
                        if (!firstNode) {
                            builder.append(", ");
                        }
                        builder.append(((QueryNode) children.get(i)).buildQueryText());
                        firstNode=false;
                    }
                }
            } else {
                builder.append("$and: [ ");
                for (int i=0;i<children.size()-1;++i) {
                    if (!((QueryNode) children.get(i)).isEmpty() && ((QueryNode) children.get(i)).getInclusion()!= TriState.FALSE) {
                        if (!firstNode) {
                            builder.append(", ");
                        }
                        builder.append("{ ");
                        builder.append(((QueryNode) children.get(i)).buildQueryText());
                        builder.append(" }");
                        firstNode=false;
                    }
                }
                builder.append(" ]");
            }
        } else if (glue== QueryConnector.OR) {
            boolean firstNode=true;
            builder.append("$or: [ ");
            for (int i=0;i<children.size()-1;++i) {
                if (!((QueryNode) children.get(i)).isEmpty() && ((QueryNode) children.get(i)).getInclusion()!= TriState.FALSE) {
                    if (!firstNode) {
                        builder.append(", ");
                    }
                    builder.append("{ ");
                    builder.append(((QueryNode) children.get(i)).buildQueryText());
                    builder.append(" }");
                    firstNode=false;
                }
            }
            builder.append(" ]");
        } else if (glue== QueryConnector.NOR) {
            boolean firstNode=true;
            builder.append("$nor: [ ");
            for (int i=0;i<children.size()-1;++i) {
                if (!((QueryNode) children.get(i)).isEmpty() && ((QueryNode) children.get(i)).getInclusion()!= TriState.FALSE) {
                    if (!firstNode) {
                        builder.append(", ");
                    }
                    builder.append("{ ");
                    builder.append(((QueryNode) children.get(i)).buildQueryText());
                    builder.append(" }");
                    firstNode=false;
                }
            }
            builder.append(" ]");
        } else if (glue== QueryConnector.ELEM_MATCH) {
            boolean firstNode=true;
            // Uses the trimmed, escaped array name with children joined bare. Example: a name that
            // escapes to tags and one child x: 1 give "tags: { $elemMatch: {x: 1 } }".
            builder.append(QueryTextFormatter.escapeFieldName(arrayCombo.getText().trim()));
            builder.append(": { $elemMatch: {");
            for (int i=0;i<children.size()-1;++i) {
                if (!((QueryNode) children.get(i)).isEmpty() && ((QueryNode) children.get(i)).getInclusion()!= TriState.FALSE) {
                    if (!firstNode) {
                        builder.append(", ");
                    }
                    builder.append(((QueryNode) children.get(i)).buildQueryText());
                    firstNode=false;
                }
            }
            builder.append(" } }");
        } else if (glue== QueryConnector.NOT_ELEM_MATCH) {
            boolean firstNode=true;
            // Same layout wrapped in $not, giving "tags: { $not: { $elemMatch: {x: 1 } } }" for
            // the same example.
            builder.append(QueryTextFormatter.escapeFieldName(arrayCombo.getText().trim()));
            builder.append(": { $not: { $elemMatch: {");
            for (int i=0;i<children.size()-1;++i) {
                if (!((QueryNode) children.get(i)).isEmpty() && ((QueryNode) children.get(i)).getInclusion()!= TriState.FALSE) {
                    if (!firstNode) {
                        builder.append(", ");
                    }
                    builder.append(((QueryNode) children.get(i)).buildQueryText());
                    firstNode=false;
                }
            }
            builder.append(" } } }");
        }
        if (isRoot()) {
            builder.append(" }");
        }
        return builder.toString();
    }

    @Override
    public String getGlueName() {
        // Returns the connector's internal name, which is also the key hasDuplicateField compares
        // for nested groups.
        if (glue!=null) {
            return glue.getInternalName();
        } else {
            return null;
        }
    }

    public ValueEditorCallbacks getCallbacks() {
        return callbacks;
    }

    public void setDragSource(QueryNode dragSource) {
        this.dragSource = dragSource;
    }

    public QueryNode getHoverNode() {
        return hoverNode;
    }

    public void setHoverNode(QueryNode hoverNode) {
        this.hoverNode = hoverNode;
    }

    /**
     * Pushes onto the stack whose top consumeExpected checks.
     */
    public void pushExpected(Object child) {
        expectedTokens.add(child);
    }

    public void clearExpected() {
        expectedTokens.clear();
    }

    public void setHighlightNode(QueryNode highlightNode) {
        this.highlightNode = highlightNode;
    }

    //
// ------------------------------------------------------------------------------------------------
    //
// Stateful Implementation
    //
// ------------------------------------------------------------------------------------------------
    //
    public static String getSubordinateStateKey() {
        return "query";
    }

    /**
     * createState delegates here: the state gets the glue's internal name under "glue" and the
     * ordered child maps under "members", which restoreMembers reads back.
     */
    public final SavedQueryState saveState2() {
        SavedQueryState state=new SavedQueryState();
        saveGlue(state);
        saveMembers(state);
        restoreControls(state);
        return state;
    }


    private void saveGlue(SavedQueryState state) {
        state.set("glue",glue.getInternalName());
    }

    /**
     * Only FieldCondition and QueryGroup children are saved, each through its toMap, so the add
     * row is skipped and display order is preserved.
     */
    private void saveMembers(SavedQueryState state) {
        List children=new ArrayList();
        for (QueryNode node: (List<QueryNode>) this.children) {
            Map child;
            if (node instanceof FieldCondition) {
                child=((FieldCondition) node).toMap(state);
            } else if (node instanceof QueryGroup) {
                child=((QueryGroup) node).toMap(state);
            } else {
                continue;
            }
            children.add(child);
        }
        state.set("members",children);
    }

    private void restoreMembers(SavedQueryState state) {
        // Every child is rebuilt with this body and group as parent and container and a null root
        // button. Nested groups start as AND, and their state constructor applies their saved
        // glue.
        Parameters parms=new Parameters("parent",body,"container",this,"glue",QueryConnector.AND,"callbacks",callbacks,
                                        "rootBtnInclude",null);
        List children=(List) state.get("members");
        // Rows go through the same placement helpers as interactive adds, so each lands before the
        // add row in saved order, and one relayout follows at the end.
        children.forEach(child->{
            Label container=new Label(body,SWT.NONE);
            Stateful testComp=Stateful.instantiateFromMap(Stateful.class,(Map) child,parms);
            if (testComp instanceof FieldCondition) {
                layoutFieldRow(container,(FieldCondition) testComp);
            } else if (testComp instanceof QueryGroup) {
                layoutGroupRow(container,(QueryGroup) testComp);
            }
        });
        relayout();
    }

    @Override
    public State createState() {
        return saveState2();
    }

}
