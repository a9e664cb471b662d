/*
 * Modal JFace dialog that, while its area is built, asks the connection for the collection names
 * of every database and lists them as checkable "database.collection" rows. Pressing OK copies the
 * checked rows into a list before the dialog closes, so getSelectedCollections is only filled
 * after open returned OK and stays empty on cancel. Each element is a two-item array: database
 * name, then collection name.
 */
package t3.dataman.sqlexport.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.Connection3;
import t3.utils.widgets.GridDataBuilder;

/**
 * Lists the collections of every database of a MongoDB connection, to check the ones to export.
 */
class CollectionPickerDialog extends Dialog {

    private final Connection3 connection;
    private CheckboxTableViewer viewer;
    /**
     * Filled in okPressed because the table is disposed once the dialog closes and can no longer
     * be asked for its checked rows.
     */
    private final List<String[]> selected = new ArrayList<>();

    CollectionPickerDialog(Shell parent, Connection3 connection) {
        super(parent);
        this.connection = connection;
        // Resizable so the table, which grabs the spare space, grows with the shell.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Add export units");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Select the collections to export:");
        viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
        // The hint gives the list an initial size of 400 by 300 pixels.
        viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(400, 300).create());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                String[] collection = (String[]) element;
                // Example: the element {"shop", "orders"} is listed as "shop.orders".
                return collection[0] + "." + collection[1];
            }
        });
        List<String[]> collections = new ArrayList<>();
        // All names are read while the dialog area is being built, so the dialog appears only
        // after every database has been listed.
        for (String database : connection.getDatabaseNames()) {
            for (String collection : connection.getCollectionNames(database, false, false)) {
                collections.add(new String[]{database, collection});
            }
        }
        viewer.setInput(collections);
        return area;
    }

    @Override
    protected void okPressed() {
        for (Object element : viewer.getCheckedElements()) {
            // Read before super.okPressed, which closes the dialog and disposes the table.
            selected.add((String[]) element);
        }
        super.okPressed();
    }

    /**
     * The checked collections, each as database and collection name.
     */
    List<String[]> getSelectedCollections() {
        return selected;
    }
}
