/*
 * Shows a read-only combo of tables by dotted name. The list tables and the combo items are kept
 * in the same order, so an item index is a list index. When a supplier is given, one extra item
 * after the last table asks it for a table. A chosen table is stored in selected, appended to the
 * list if it is new, and passed to the selection handler. setSelectedTable stores and selects a
 * table set from code in the same way, but does not call the handler.
 */
package t3.dataman.migration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import db.sqlnosql.TableIdentifier;
import t3.utils.widgets.LayoutBuilder;

/**
 * Drop-down of the tables a relation can read, with a last entry "Other table..." that asks the
 * supplier for any other table of the connection (null when the user cancels).
 */
class ChildTableCombo extends Composite {

    private static final String OTHER = "Other table...";

    private final List<TableIdentifier> tables = new ArrayList<>();
    private final Supplier<TableIdentifier> otherTableSupplier;
    private final Combo combo;
    /**
     * The current choice. It is selected again when the other-table prompt is cancelled.
     */
    private TableIdentifier selected;
    /**
     * A no-op default, so onSelect can call the handler even if setTableSelectionHandler was never
     * used.
     */
    private Consumer<TableIdentifier> selectionHandler = t -> {
    };

    ChildTableCombo(Composite parent, List tables, TableIdentifier initial, Supplier otherTableSupplier) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.fillDefaults().create());
        this.tables.addAll(tables);
        this.otherTableSupplier = otherTableSupplier;
        combo = new Combo(this, SWT.READ_ONLY);
        combo.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false));
        fillItems();
        setSelectedTable(initial);
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onSelect(combo.getSelectionIndex());
            }
        });
    }

    private void fillItems() {
        List<String> items = new ArrayList<>();
        for (TableIdentifier table : tables) {
            items.add(table.toDottedString());
        }
        if (otherTableSupplier != null) {
            items.add(OTHER);
        }
        // setItems replaces every item, so after each refill the callers select an index again.
        combo.setItems(items.toArray(new String[0]));
    }

    private void onSelect(int index) {
        TableIdentifier table;
        // The index one past the last table can only be the "Other table..." item, which exists
        // only when a supplier was given. For example, with three tables, index 3 asks the
        // supplier.
        if (index == tables.size()) {
            table = otherTableSupplier.get();
            if (table == null) {
                // cancelled: the previous choice stays
                setSelectedTable(selected);
                return;
            }
            // A supplied table that is already listed is not added again; setSelectedTable below
            // then selects its existing index.
            if (!tables.contains(table)) {
                tables.add(table);
                fillItems();
            }
        } else if (index >= 0) {
            table = tables.get(index);
        } else {
            // A negative index means nothing is selected, and the handler is not called.
            return;
        }
        setSelectedTable(table);
        selectionHandler.accept(table);
    }

    void setSelectedTable(TableIdentifier table) {
        selected = table;
        int index = table == null ? -1 : tables.indexOf(table);
        // A table missing from the list, such as an initial table outside the candidates, is
        // appended. fillItems puts it last among the tables, just before "Other table...", so its
        // index is tables.size() - 1.
        if (index < 0 && table != null) {
            tables.add(table);
            fillItems();
            index = tables.size() - 1;
        }
        // A null table deselects everything and leaves selected null.
        if (index < 0) {
            combo.deselectAll();
        } else {
            combo.select(index);
        }
    }

    void setTableSelectionHandler(Consumer<TableIdentifier> handler) {
        this.selectionHandler = handler;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
