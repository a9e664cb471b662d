/*
 * Rebuilds the export-unit table's context menu each time it opens, so the items match the current
 * selection and the state of the source connection. Old items are disposed, a MenuBuilder collects
 * the new ones in sections, and MenuUtils fills the menu. Each action calls back into the editor
 * reached through the tab.
 */
package t3.dataman.sqlexport.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.dataman.ui.MenuBuilder;
import t3.dataman.ui.MenuUtils;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.widgets.TabFolderUtils;

class ContextMenuListener extends MenuAdapter {

    final ExportEditor editor;
    final Menu menu;
    final ExportMainTab tab;

    ContextMenuListener(final ExportMainTab tab,
                        final ExportEditor editor,
                        final Menu menu) {
        this.tab = tab;
        this.editor = editor;
        this.menu = menu;
    }

    @Override
    public void menuShown(final MenuEvent e) {
        if (TabFolderUtils.isDisposed(menu)) return;
        // Items are recreated on every show, so the earlier ones must be removed first or they
        // would pile up.
        MenuUtils.disposeItems(menu);
        List<ExportUnit> units = tab.editor.getSelectedUnits();

        MenuBuilder mb = new MenuBuilder();
        // Adding units needs a connected source; without one the item is still added but disabled.
        boolean con = tab.editor.getSourceConnection() != null &&
                tab.editor.getSourceConnection().isConnected();
        mb.addItem("&Add export units", con,
                () -> tab.editor.addUnits());
        mb.startSection();
        if (!units.isEmpty()) {

            // A single selected unit gets a singular label with a mnemonic. Two or more units get
            // the "selected" wording.
            String editName = units.size() == 1 ?
                    "&Edit mappings" : "Edit selected";
            mb.addItem(editName, () -> tab.editor.editMappings());
            String name = units.size() == 1 ?
                    "&Remove export unit" : "Remove selected";
            mb.addItem(name, SWT.DEL, () -> tab.editor.removeSelectedUnits());
        }
        mb.startSection();
        // Include is offered while any selected unit is excluded, and exclude while any is
        // included, so a mixed selection shows both. With no selection allMatch is true and
        // anyMatch is false, so neither item is added.
        if (!units.stream().allMatch(ExportUnit::isIncluded))
            mb.addItem("&Include in job", () -> {
                units.forEach(u -> u.setIncluded(true));
                // Refresh redraws the check boxes, and validate rechecks the job after the
                // included flags change.
                tab.editor.unitsViewer.refresh();
                tab.editor.validate();
            });

        if (units.stream().anyMatch(ExportUnit::isIncluded))
            mb.addItem("E&xclude from job", () -> {
                units.forEach(u -> u.setIncluded(false));
                tab.editor.unitsViewer.refresh();
                tab.editor.validate();
            });
        mb.startSection();
        if (!units.isEmpty()) {

            String run = units.size() == 1 ? "Run this unit" : "Run selected units";
            mb.addItem(run, () -> tab.editor.runSelectedUnits());
        }
        MenuUtils.populateMenu(menu, mb);
    }
}
