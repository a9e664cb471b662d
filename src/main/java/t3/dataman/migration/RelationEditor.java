/*
 * Builds and drives a panel that defines a relation between a parent dataset and a child table. A
 * radio pair chooses between entering join conditions by hand and taking them from a foreign key,
 * combos pick the key, the dataset and the table, and a three-column table edits the condition
 * pairs. Every control and listener writes into one RelationState, then calls updateControls to
 * push that state back onto all widgets, then passes the state to the onChange consumer. The
 * conditions viewer is bound to the model's own list object, so changes made to that list in place
 * show up on refresh. The static joinsOf helper is also used by RelationState to match keys.
 */
package t3.dataman.migration;

import static t3.utils.widgets.GridDataBuilder.gridData;
import static t3.utils.widgets.LayoutBuilder.gridLayout;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

import db.sqlnosql.TableIdentifier;
import t3.sqlnosql.jdbc.ForeignKey;
import app.utils.Consumers;
import t3.utils.gui.ChoiceCombo;
import t3.utils.gui.ImageLoader;
import t3.utils.migration.Dataset;
import t3.utils.migration.JoinCondition;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.TabFolderUtils;

class RelationEditor extends Composite {

    /**
     * Single state shared with every listener and editing support; they change it directly and
     * rely on updateControls to redraw.
     */
    final RelationState model;

    /**
     * Receives the model after each user change; setOnChange turns null into a no-op, so listeners
     * can call it without a null check.
     */
    Consumer onChange = Consumers.noOp();

    Button manualButton;
    Button foreignKeyButton;

    private Composite foreignKeyPanel;

    /**
     * Stays null when the context has no foreign keys, which updateControls and
     * ForeignKeySelectListener check before use.
     */
    ChoiceCombo foreignKeyCombo;

    private ChoiceCombo parentCombo;
    private ChildTableCombo childCombo;

    private Button addButton;
    private Button removeButton;

    /**
     * Package-visible because the editing supports create their combo editors on its table.
     */
    TableViewer conditionsViewer;

    public RelationEditor(Composite parent, int style, RelationContext context) {
        super(parent, style);

        // The state is built before any widget so the combos below can start on its initial parent
        // and child.
        this.model = new RelationState(context);

        setLayout(gridLayout().create());

        // Radio button group for selection of manual / foreign key based definition

        Composite radioGroup = new Composite(this, SWT.NONE);
        radioGroup.setLayoutData(gridData().grab(true, false).create());
        radioGroup.setLayout(gridLayout().numColumns(2).equalWidth(true).create());

        manualButton = new Button(radioGroup, SWT.RADIO);
        manualButton.setLayoutData(gridData().grab(true, false).create());
        manualButton.setText("Specify relationship manually");
        manualButton.addSelectionListener(new ManualSelectListener(this));

        foreignKeyButton = new Button(radioGroup, SWT.RADIO);
        foreignKeyButton.setLayoutData(gridData().grab(true, false).create());
        foreignKeyButton.setText("Get relationship from foreign key");
        foreignKeyButton.addSelectionListener(new ForeignKeySelectListener(this, context));

        // With no keys, the foreign-key radio button can't be chosen, and the panel below holds
        // only a message.
        foreignKeyButton.setEnabled(!context.foreignKeys.isEmpty());

        // Composite for foreign key selection

        foreignKeyPanel = new Composite(this, SWT.NONE);
        foreignKeyPanel.setLayoutData(gridData().grab(true, false).create());
        foreignKeyPanel.setLayout(gridLayout().numColumns(2).create());

        if (context.foreignKeys.isEmpty()) {
            Label noKeyMessage = new Label(foreignKeyPanel, SWT.NONE);
            noKeyMessage.setLayoutData(gridData().span(2, 1).align(SWT.BEGINNING, SWT.CENTER).create());
            noKeyMessage.setText("No foreign keys have been found");
        } else {
            Label label = new Label(foreignKeyPanel, SWT.NONE);
            label.setLayoutData(gridData().align(SWT.BEGINNING, SWT.CENTER).create());
            label.setText("Foreign key:");

            foreignKeyCombo = new ChoiceCombo(foreignKeyPanel, context.foreignKeys, (Function<ForeignKey, String>) ForeignKey::describe);
            foreignKeyCombo.setLayoutData(gridData().align(SWT.BEGINNING, SWT.CENTER).create());
            // Choosing a key replaces parent, child and conditions with those taken from the key,
            // then redraws and notifies.
            foreignKeyCombo.setSelectionHandler((Consumer<ForeignKey>) selectedFk -> {
                        model.selectForeignKey(context, selectedFk);
                        updateControls(model);
                        onChange.accept(model);
                    }
            );
        }

        // Composite for relationship definition

        Composite relationshipPanel = new Composite(this, SWT.NONE);
        relationshipPanel.setLayoutData(gridData().grab(true, false).create());
        relationshipPanel.setLayout(gridLayout().numColumns(2).create());

        Composite parentPart = new Composite(relationshipPanel, SWT.NONE);
        parentPart.setLayoutData(gridData().grab(true, false).create());
        parentPart.setLayout(gridLayout().numColumns(2).create());

        Composite childPart = new Composite(relationshipPanel, SWT.NONE);
        childPart.setLayoutData(gridData().grab(true, false).create());
        childPart.setLayout(gridLayout().numColumns(2).create());

        Label label = new Label(parentPart, SWT.NONE);
        label.setLayoutData(gridData().align(SWT.BEGINNING, SWT.CENTER).create());
        label.setText("Parent dataset:");

        parentCombo = new ChoiceCombo(parentPart, context.datasets, model.parent, (Function<Dataset, String>) Dataset::getName);
        parentCombo.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        // A new parent discards all conditions and leaves one empty row, because parent columns
        // are listed from the parent's table and old choices would name another table's keys.
        parentCombo.setSelectionHandler((Consumer<Dataset>) selectedParent -> {
            model.parent = selectedParent;
            model.resetJoinConditions();
            updateControls(model);
            onChange.accept(model);
        });

        Label tableLabel = new Label(childPart, SWT.NONE);
        tableLabel.setLayoutData(gridData().align(SWT.BEGINNING, SWT.CENTER).create());
        tableLabel.setText("Child table:");

        childCombo = new ChildTableCombo(childPart, context.tables, model.child, context.childTableSupplier);
        childCombo.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        // A new child table likewise discards all conditions and leaves one empty row, since child
        // columns are listed from the child table.
        childCombo.setTableSelectionHandler((Consumer<TableIdentifier>) selectedChild -> {
            model.child = selectedChild;
            model.resetJoinConditions();
            updateControls(model);
            onChange.accept(model);
        });

        // Composite for join condition editing

        Composite conditionsPanel = new Composite(this, SWT.NONE);
        conditionsPanel.setLayoutData(gridData().grab(true, false).create());

        conditionsPanel.setLayout(gridLayout().numColumns(3).create());

        Label onLabel = new Label(conditionsPanel, SWT.NONE);
        onLabel.setLayoutData(gridData().create());
        onLabel.setText("On");

        // The table

        Composite tableComposite = new Composite(conditionsPanel, SWT.NONE);
        tableComposite.setLayoutData(gridData().grab(true, true).hint(SWT.DEFAULT, 100).create());

        // The table comes from a shared factory, and its headers and grid lines are turned off
        // here.
        Table table = (Table) ControlFactory.HEADER_LINES_CHECK_TABLE.createWidget(tableComposite);
        table.setHeaderVisible(false);
        table.setLinesVisible(false);

        conditionsViewer = new TableViewer(table);

        TableViewerColumn parentColumn = new TableViewerColumn(conditionsViewer, SWT.NONE);
        parentColumn.setLabelProvider(new ParentColumnLabelProvider(this));
        parentColumn.setEditingSupport(new ParentColumnEditingSupport(this, conditionsViewer, context));

        TableViewerColumn operatorColumn = new TableViewerColumn(conditionsViewer, SWT.NONE);
        operatorColumn.setLabelProvider(new OperatorLabelProvider(this));

        TableViewerColumn childColumn = new TableViewerColumn(conditionsViewer, SWT.NONE);
        childColumn.setLabelProvider(new ChildColumnLabelProvider(this));
        childColumn.setEditingSupport(new ChildColumnEditingSupport(this, conditionsViewer, context));

        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(parentColumn.getColumn(), new ColumnWeightData(1));
        // Weight 0 gives the operator column no share of the spare width, while the two column
        // cells split it 1:1.
        layout.setColumnData(operatorColumn.getColumn(), new ColumnWeightData(0));
        layout.setColumnData(childColumn.getColumn(), new ColumnWeightData(1));

        tableComposite.setLayout(layout);

        // The input is the model's list, and rows follow list order, so a table row index equals a
        // list index, which removeSelectedConditions relies on.
        conditionsViewer.setContentProvider((IStructuredContentProvider) inputElement -> ((List) inputElement).toArray());

        Table conditionTableCtl = conditionsViewer.getTable();
        Menu menu = new Menu(conditionTableCtl);
        conditionTableCtl.setMenu(menu);

        // The menu starts empty and is filled each time it opens.
        menu.addMenuListener(new ContextMenuListener(this, menu));

        final int EXTRA_WIDTH = 8;

        // Adds EXTRA_WIDTH, 8 pixels, to each measured item; the switch only ever sees MeasureItem
        // because the listener is registered for that event alone.
        conditionsViewer.getTable().addListener(SWT.MeasureItem, event -> {
            switch (event.type) {
                case SWT.MeasureItem: {
                    // Widen each measured item by a fixed margin
                    event.width += EXTRA_WIDTH;
                    break;
                }
            }
        } );

        // Additions / removals

        Composite addRemoveContainer = new Composite(conditionsPanel, SWT.NONE);
        addRemoveContainer.setLayoutData(gridData().create());
        addRemoveContainer.setLayout(gridLayout().create());

        addButton = new Button(addRemoveContainer, SWT.PUSH);
        addButton.setLayoutData(gridData().align(SWT.CENTER, SWT.BEGINNING).create());
        addButton.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/add_gt.png"));
        addButton.setToolTipText("Add a join condition");

        addButton.addSelectionListener(new AddConditionListener(this));

        removeButton = new Button(addRemoveContainer, SWT.PUSH);
        removeButton.setLayoutData(gridData().align(SWT.CENTER, SWT.BEGINNING).create());
        removeButton.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/delete_gt.png"));
        removeButton.setToolTipText("Remove selected condition(s)");

        removeButton.addSelectionListener(new RemoveButtonListener(this));

        conditionsViewer.getTable().pack();

        // Binds the viewer to the model's list object itself; RelationState clears and refills
        // that list rather than replacing it, so this binding stays valid.
        conditionsViewer.setInput(model.joinConditions);
        // Brings radio selections, combos, panel visibility and enabled states in line with the
        // initial state.
        updateControls(model);
    }

    /**
     * Removes each selected row from the model, puts one blank condition back into an emptied
     * list, and redraws and notifies only if something was removed. Indices are removed from
     * highest to lowest so that no removal shifts a later one: with rows 1 and 3 selected in a
     * four-row list, removing 3 then 1 takes the right rows, while removing 1 first would move the
     * old row 3 to index 2.
     */
    final void removeSelectedConditions() {
        // Get selected indices from table, and sort highest to lowest

        List selected = Arrays.stream(conditionsViewer.getTable().getSelectionIndices()).boxed().collect(Collectors.toList());
        selected.sort(Comparator.reverseOrder());

        boolean fire = false;

        // Remove results

        for (int selection: (List<Integer>) selected) {
            // Skips any index the list does not hold, in case the table and the model disagree.
            if (selection < 0 || selection >= model.joinConditions.size()) {
                continue;
            }

            // The loop variable is an int, so this calls remove(int) and deletes by position
            // rather than by equality.
            model.joinConditions.remove(selection);
            fire = true;
        }

        // Don't leave a blank table

        if (fire) {
            if (model.joinConditions.isEmpty()) {
                model.joinConditions.add(new JoinCondition(null, null));
            }

            updateControls(model);
            onChange.accept(model);
        }
    }

    /**
     * Runs each time the menu opens; old items are disposed first so that repeated openings don't
     * pile up duplicate entries.
     */
    final void fillContextMenu(Menu menu) {
        // Remove existing content

        for (MenuItem item: menu.getItems()) {
            item.dispose();
        }

        // Create new content which is just a delete option

        MenuItem removeItem = new MenuItem(menu, SWT.NONE);
        removeItem.setText("Remove selected condition(s)");

        removeItem.addSelectionListener(new RemoveMenuItemListener(this));
    }

    // API

    RelationState getModel() {
        return model;
    }

    void setOnChange(Consumer consumer) {
        this.onChange = ObjectUtils.defaultIfNull(consumer, Consumers.noOp());
    }

    // Synchronize display with state

    final void updateControls(RelationState model) {
        // If foreign key mode is active and the selected key is no longer
        // available (as a result of another control being changed), switch
        // to manual mode

        if (model.manual && model.foreignKey != null) {
            // A null combo counts as the key being unavailable, so the setSelectedItem call below
            // only runs when a combo exists.
            if (foreignKeyCombo == null || !foreignKeyCombo.getChoices().contains(model.foreignKey)) {
                model.manual = false;
                model.foreignKey = null;
            }
        }

        // Synchronize all controls with model

        manualButton.setSelection(!model.manual);
        // The two radio buttons always show opposite states, with manual true selecting
        // foreignKeyButton; setting a selection from code fires no SWT selection event, so this
        // does not re-enter the listeners.
        foreignKeyButton.setSelection(model.manual);

        if (model.manual && model.foreignKey != null) {
            foreignKeyCombo.setSelectedItem(model.foreignKey);
        }

        parentCombo.setSelectedItem(model.parent);
        childCombo.setSelectedTable(model.child);

        // Skipped once the table is disposed, since a refresh would touch a destroyed widget.
        if (conditionsViewer != null && !TabFolderUtils.isDisposed(conditionsViewer.getTable())) {
            conditionsViewer.refresh();
        }

        // While manual is true, the key panel is shown and the dataset, table and add/remove
        // controls are disabled, so the relation changes only by picking another key.
        foreignKeyPanel.setVisible(model.manual);
        parentCombo.setEnabled(!model.manual);
        childCombo.setEnabled(!model.manual);

        addButton.setEnabled(!model.manual);
        removeButton.setEnabled(!model.manual);
    }

    // Support methods

    static List<ForeignKeyJoin> joinsOf(ForeignKey fk) {
        // Returns the key in both directions, primary table as parent first and the reverse
        // second; RelationState tries them in this order. With primary columns [a, b] and foreign
        // columns [x, y], the first join holds (a, x), (b, y) and the second holds (x, a), (y, b).
        List<ForeignKeyJoin> joins = Lists.newArrayList(
            new ForeignKeyJoin(
                fk.getPrimaryTable().getTable(),
                fk.getForeignTable().getTable(),
                zipPairs(fk.getPrimaryColumns(), fk.getForeignColumns())
            ),
            new ForeignKeyJoin(
                fk.getForeignTable().getTable(),
                fk.getPrimaryTable().getTable(),
                zipPairs(fk.getForeignColumns(), fk.getPrimaryColumns())
            )
        );

        return joins;
    }

    /**
     * Pairs lefts and rights by position; Guava's Streams.zip stops at the shorter stream, so
     * extra columns on the longer side are dropped.
     */
    private static List<JoinCondition> zipPairs(List<String> lefts, List<String> rights) {
        return Streams.zip(lefts.stream(), rights.stream(), JoinCondition::new).collect(Collectors.toList());
    }
}
