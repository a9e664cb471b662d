/*
 * Adds or removes one export option in the page's export settings, following a checkbox, then runs
 * the apply callback.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.mongo.shell.ExportOption;

class ItemSelectionListener extends SelectionAdapter {
    final ExportOption option;
    final MongoExportPage page;

    ItemSelectionListener(MongoExportPage page, ExportOption option) {
        this.page = page;
        this.option = option;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The widget that fired the event is cast to Button. Checked adds the option and unchecked
        // removes it.
        boolean selected = ((Button)e.widget).getSelection();
        if(selected)
            page.exportSettings.addOption(option);
        else
            page.exportSettings.removeOption(option);
        page.onApply.run();
    }
}
