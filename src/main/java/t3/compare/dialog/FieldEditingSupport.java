/*
 * Lets the user edit a row's path in place with a text cell editor that can propose paths taken
 * from a sample document. setDocument collects each distinct path in the document and passes them
 * to a content proposal provider. The proposal popup is attached only when the editor is first
 * created, so setDocument has to be called before the first edit for proposals to appear. Later
 * calls replace the provider's list in place, and the editor already attached uses it.
 */
package t3.compare.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import app.utils.docsview.FocusableTableViewer;
import t3.compare.model.FieldSpec;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;

/**
 * In-place editing of the path of a field row. With a sample document, the paths of its fields
 * are proposed while typing.
 */
class FieldEditingSupport extends EditingSupport {
    private final FocusableTableViewer viewer;
    /**
     * Created on first use and then shared by every row of the table.
     */
    private TextCellEditor editor;
    private SimpleContentProposalProvider proposals;

    FieldEditingSupport(FocusableTableViewer viewer) {
        super(viewer);
        this.viewer = viewer;
    }

    void setDocument(Document2 document) {
        List<String> paths = new ArrayList<>();
        if (document != null) {
            for (DocumentField field : document.getAllFields()) {
                // Leaves out the document itself and keeps each path once, in the order it is
                // first found.
                if (field != document && !paths.contains(field.getPath())) {
                    paths.add(field.getPath());
                }
            }
        }
        if (proposals == null) {
            proposals = new SimpleContentProposalProvider(paths.toArray(new String[0]));
            // With filtering on, only the proposals that match the text typed so far are offered.
            proposals.setFiltering(true);
        } else {
            proposals.setProposals(paths.toArray(new String[0]));
        }
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        if (editor == null) {
            editor = new TextCellEditor(viewer.getTable());
            if (proposals != null) {
                // With no key stroke and no activation characters, the popup opens as letters or
                // digits are typed.
                ContentProposalAdapter adapter = new ContentProposalAdapter(editor.getControl(), new TextContentAdapter(), proposals,
                        (KeyStroke) null, null);
                // An accepted proposal replaces the whole cell text instead of being inserted at
                // the cursor.
                adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
            }
        }
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof FieldSpec;
    }

    @Override
    protected Object getValue(Object element) {
        String name = ((FieldSpec) element).fieldName;
        // A null name is shown as an empty string, because the text editor needs a string.
        return name == null ? "" : name;
    }

    @Override
    protected void setValue(Object element, Object value) {
        ((FieldSpec) element).fieldName = ((String) value).trim();
        // A null property list makes the viewer refresh every column of this row.
        viewer.update(element, null);
    }
}
