/*
 * Deprecated container that fills its parent with a zero-margin layout and creates a
 * DefaultCollectionEditor as its child, also keeping a Control reference set by callers.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.dataman.ui.editor.CollectionEditor;
import t3.dataman.ui.editor.DefaultCollectionEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

@Deprecated
class LegacyComposite extends Composite {

    /**
     * Stays null until setControl is called; nothing here creates it.
     */
    private Control control;
    private CollectionEditor editor;

    public LegacyComposite(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.builder().margins(0,0).create());
        setLayoutData(GridDataBuilder.builder().grab(true, true).create());
        // The editor is built in the constructor, so getEditor returns it from the moment the
        // composite exists.
        editor = new DefaultCollectionEditor(this, SWT.NONE);
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    public CollectionEditor getEditor() {
        return editor;
    }
}
