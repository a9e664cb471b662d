package t3.dataman.index;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.document.DocumentField;
import t3.utils.gui.fieldchooser.FieldChooserDialog;

// Listener for the "Add Weight(s)..." button - lets the user choose fields, each given a weight of 1
class AddWeightListener extends SelectionAdapter {

    final IndexEditor owner;

    AddWeightListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FieldChooserDialog dialog = new FieldChooserDialog(owner.getShell(), owner.indexDocument);
        if (dialog.open() != Window.OK) {
            return;
        }
        for (Object chosen : dialog.getChosenFields()) {
            String path = ((DocumentField) chosen).getPath();
            // the text wildcard and fields already weighted get no (second) weight
            if (!path.startsWith("$**") && !owner.index.hasWeight(path)) {
                owner.index.setWeight(path);
            }
        }
        owner.refreshWeights();
    }
}
