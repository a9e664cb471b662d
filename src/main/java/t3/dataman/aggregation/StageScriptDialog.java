/*
 * A TextDetailsDialog that places a script editor above the details text when it is given initial
 * text. createDialogArea builds a two-column grid with the image and message on top, followed by
 * the editor and the details text, each spanning both columns. populateText fills the base text
 * and copies initialText into the editor. With null initialText no editor is built, and the dialog
 * shows only the image, the message and the details.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.gui.dialogs.TextDetailsDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class StageScriptDialog extends TextDetailsDialog {
    private SourceEditor scriptEditor;
    private String initialText;

    public StageScriptDialog(Shell parentShell, String dialogTitle,
            String dialogMessage, String initialText) {
        // defaultKind() is evaluated inside the super call, before this object's fields are set,
        // so it cannot use initialText.
        super(parentShell, dialogTitle, dialogMessage, defaultKind());
        this.initialText = initialText;
    }

    @Override
    protected void populateText() {
        super.populateText();
        // Both checks are needed, because the editor exists only when initialText was non-null
        // when the dialog area was built.
        if (initialText != null && scriptEditor != null) {
            scriptEditor.setText(initialText);
        }
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // colspan is the width of the message cell; the grid has one more column for the image,
        // which is why the full-width rows span 2.
        int colspan = 1;
        Composite dialogArea = new Composite(parent, 0);
        dialogArea.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).hint(600,0).create());
        dialogArea.setLayout(
                LayoutBuilder.swtDefaults().numColumns(colspan + 1).spacing(10, 10).create());

        Label imageLabel = new Label(dialogArea, 0);
        imageLabel.setImage(image);
        imageLabel.setLayoutData(
                GridDataBuilder.swtDefaults().align(1, 16777216).indent(10, 0).create());

        // messageLabel and detailsText are not declared in this class, so assigning them here
        // gives the inherited code the widgets built by this layout.
        messageLabel = new Label(dialogArea, 0);
        messageLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(1, 16777216).create());
        
        if (initialText != null) {
            scriptEditor = new SourceEditor(dialogArea, 2822,
                    EditorLanguage.MEGASHELL, 8);
            scriptEditor.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).span(2, 1)
                    .hint(0, 150).create());
        }
        detailsText = new Text(dialogArea, 2634);
        detailsText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).sizeHint(getDetailsSizeHint()).span(2, 1).create());
        return dialogArea;
    }
}
