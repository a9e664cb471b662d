/*
 * Lets the user edit a BSON Code value as text in a resizable dialog with OK and Cancel buttons.
 * The value passed to setContent is shown in a syntax-highlighting source editor, and getContent
 * returns a new Code built from whatever text the editor holds when asked.
 */
package t3.utils.docsview.editors;

import org.bson.types.Code;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.l.editor.SourceEditor;
import app.utils.EditorContext;
import t3.utils.docsview.values.ValueEditorDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.syntax.EditorLanguage;

public class CodeEditorDialog extends ValueEditorDialog {

    private SourceEditor codeEditor;
    /**
     * Holds the last non-null value passed to setContent; updateEditor casts it to Code, so a
     * value of any other type fails with ClassCastException there.
     */
    private Object content;
    
    public CodeEditorDialog(Shell parentShell, EditorContext pipeline) {
        super(parentShell, pipeline);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Editor: Code");
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        dialogArea.setLayout(LayoutBuilder.builder().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).create());
        
        // The preferred size is 450 wide and about ten scaled line heights tall; the grab flags
        // let the editor grow with the dialog.
        codeEditor = new SourceEditor(dialogArea, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
        codeEditor.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true)
                .hint(450, TabFolderUtils.scale(codeEditor.getLineHeight()) * 10).create());
        
        // Content may have been set before the widgets existed, and this call shows it now, so
        // setContent works before or after the dialog opens.
        updateEditor();

        return dialogArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void setContent(Object content) {
        // Null is ignored, so the previous content and the editor text stay as they were.
        if (null == content) {
            return;
        }
        
        this.content = content;
        
        updateEditor();
    }
    
    private void updateEditor() {
        if (null == codeEditor || null == content) {
            return;
        }
        
        codeEditor.setText(((Code)content).getCode());
    }
    
    public Code getCode() {
        // Needs the dialog area to have been created, since codeEditor is null until then; each
        // call returns a fresh Code.
        return new Code(codeEditor.getText());
    }
    
    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // The size after the first layout becomes the minimum, so the dialog can be enlarged but
        // not shrunk below it.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    public Object getContent() {
        return getCode();
    }
}
