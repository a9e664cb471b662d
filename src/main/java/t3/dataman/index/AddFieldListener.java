package t3.dataman.index;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.document.DocumentField;
import t3.utils.gui.fieldchooser.FieldChooserDialog;
import t3.utils.index.IndexInfo;

// Listener for the "Add Field(s)..." button - lets the user choose fields, which are indexed ascending
class AddFieldListener extends SelectionAdapter {

    final IndexEditor owner;

    AddFieldListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FieldChooserDialog dialog = new FieldChooserDialog(owner.getShell(), owner.indexDocument);
        if (dialog.open() != Window.OK) {
            return;
        }
        for (Object chosen : dialog.getChosenFields()) {
            DocumentField field = (DocumentField) chosen;
            // the "all text fields" entry is the text index wildcard
            if ("$** (all text fields)".equals(field.getName())) {
                owner.setFieldType("$**", IndexInfo.TEXT);
            } else {
                owner.setFieldType(field.getPath(), IndexInfo.ASCENDING);
            }
        }
    }
}
