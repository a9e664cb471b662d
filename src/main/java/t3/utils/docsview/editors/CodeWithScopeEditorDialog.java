/*
 * Edits a BSON code-with-scope value in a resizable dialog with two tabs, one for the code text
 * and one for the scope document as JSON. setContent stores the value, and updateEditors copies
 * its code and formatted scope into the two editor documents once they exist. On OK the scope text
 * is parsed into a document; a parse error keeps the dialog open on the Scope tab. getContent
 * pairs the current code text with that parsed scope, so it is meant to be read after OK has
 * succeeded.
 */
package t3.utils.docsview.editors;

import org.bson.BSONObject;
import org.bson.BasicBSONObject;
import org.bson.types.CodeWScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.TabContainer;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.l.editor.SourceEditor;
import app.utils.EditorContext;
import app.utils.ExportRecord;
import t3.utils.docsview.values.ValueEditorDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.syntax.EditorLanguage;
import t3.utils.json.JsonParseException;
import t3.utils.bson2.JsonParser2;

public class CodeWithScopeEditorDialog extends ValueEditorDialog {

    private Object content;
    private SourceEditor codeEditor;
    private SourceEditor scopeEditor;
    private IDocument codeDocument;
    private IDocument scopeDocument;
    /**
     * Set only by okPressed; until then it stays null, and getCodeWithScope passes that null on.
     */
    private BSONObject scope = null;
    /**
     * Kept together with scopeComposite so okPressed can bring the Scope tab forward when its JSON
     * is rejected.
     */
    TabContainer tabFolder;
    Composite scopeComposite;
    
    public CodeWithScopeEditorDialog(Shell parentShell, EditorContext pipeline) {
        super(parentShell, pipeline);
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Editor: Code with Scope");
    }
    
    @Override
    protected boolean isResizable() {
        return true;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        dialogArea.setLayout(LayoutBuilder.builder().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).create());
        
        tabFolder = new TabContainer(dialogArea);
        tabFolder.getTabFolder().setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL)
                .grab(true, true).create());
        
        Composite codeComposite = new Composite(tabFolder.getTabFolder(), SWT.NONE);
        codeComposite.setLayout(LayoutBuilder.builder().numColumns(1).equalWidth(false).create());
        codeEditor = new SourceEditor(codeComposite, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
        codeEditor.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true)
                .hint(450, TabFolderUtils.scale(codeEditor.getLineHeight() * 10)).create());
        // These document references are what updateEditors writes and what okPressed and
        // getCodeWithScope read; they stay null until this method runs.
        codeDocument = codeEditor.getDocument();
        tabFolder.addTab("Code", codeComposite);
        
        scopeComposite = new Composite(tabFolder.getTabFolder(), SWT.NONE);
        scopeComposite.setLayout(LayoutBuilder.builder().numColumns(1).equalWidth(false).create());
        scopeEditor = new SourceEditor(scopeComposite, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
        scopeEditor.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true)
                .hint(450, TabFolderUtils.scale(scopeEditor.getLineHeight() * 10)).create());
        scopeDocument = scopeEditor.getDocument();
        tabFolder.addTab("Scope", scopeComposite);
        
        // Shows content set before the dialog opened; the null checks in updateEditors make this a
        // no-op when no content was given.
        updateEditors();

        return dialogArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void setContent(Object content) {
        if (null == content) {
            return;
        }
        
        this.content = content;
        
        updateEditors();
    }
    
    private void updateEditors() {
        if (null == codeDocument || null == scopeDocument || null == content) {
            return;
        }
        
        CodeWScope codeWs = (CodeWScope)this.content;
        codeDocument.set(codeWs.getCode());
        BSONObject docScope = codeWs.getScope();
        // A missing scope is shown as an empty document, so the Scope tab gets formatted JSON
        // instead of being left blank.
        final BSONObject scope = null == docScope ? new BasicBSONObject() : docScope;
        // Only the text of the formatter's result is used.
        ExportRecord exportRecord = editorContext.getJsonFormatter().format(scope);
        scopeDocument.set(exportRecord.text);
    }
    
    public CodeWScope getCodeWithScope() {
        return new CodeWScope(codeDocument.get(), scope);
    }
    
    @Override
    protected void okPressed() {
        try {
            // Empty scope text becomes an empty document without parsing, so clearing the tab and
            // pressing OK yields the code with {} as its scope; whitespace-only text is not empty
            // and goes to the parser.
            if (scopeDocument.get().length() > 0) {
                scope = new JsonParser2().parse(scopeDocument.get());
            }
            else {
                scope = new BasicBSONObject();
            }
        } catch (JsonParseException ex) {
            DialogUtils.showErrorDetails(getShell(), "Error", 
                    String.format("The provided Scope seems not to be a valid JSON document.%n%n" +
                         "Please update the content of the Scope"), ex);
            // Returning before super.okPressed keeps the dialog open and leaves the scope field
            // unchanged, with the Scope tab selected so the user can correct the JSON.
            tabFolder.selectControl(scopeComposite);
            return;
        }
        super.okPressed();
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // As in the other editors, the initial laid-out size becomes the minimum size.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    public Object getContent() {
        return getCodeWithScope();
    }
}
