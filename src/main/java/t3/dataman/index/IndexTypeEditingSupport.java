package t3.dataman.index;

import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.document.DocumentField;
import t3.utils.index.IndexInfo;
import t3.utils.widgets.ComboEditingSupport;

/**
 * Chooses the index type of a field in the indexed fields table; the choice is handed to the
 * editor, which stores it in the field and keeps the text weights in step.
 */
class IndexTypeEditingSupport extends ComboEditingSupport {

    private static final Object[] TYPES = {IndexInfo.ASCENDING, IndexInfo.DESCENDING, IndexInfo.HASHED,
            IndexInfo.TEXT, IndexInfo.SPHERE_2D, IndexInfo.GEO_2D, IndexInfo.GEO_HAYSTACK};

    private final BiConsumer<DocumentField, String> onChange;

    IndexTypeEditingSupport(TableViewer viewer, BiConsumer<DocumentField, String> onChange) {
        super(viewer);
        this.onChange = onChange;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof DocumentField;
    }

    @Override
    protected Object[] getValues() {
        return TYPES;
    }

    @Override
    protected Object toValue(Object element) {
        return IndexTypeLabelProvider.typeOf(((DocumentField) element).getValue());
    }

    @Override
    protected void setModelValue(Object element, Object value) {
        onChange.accept((DocumentField) element, (String) value);
        getViewer().update(element, null);
    }
}
