package t3.dataman.migration;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * Adds a one-to-many relation: an array with one element for each row of the child table that
 * matches the join conditions. With existing names it also asks for the name of the array field.
 */
class OneToManyDialog extends RelationDialog<ArrayContentKind> {

    private final ExistingNames existingNames;

    OneToManyDialog(Shell parent, RelationContext context) {
        this(parent, context, null);
    }

    OneToManyDialog(Shell parent, RelationContext context, ExistingNames existingNames) {
        super(parent, context, new ArrayContentKind[]{ArrayContentKind.OBJECT_WITH_AUTO_FIELDS,
                ArrayContentKind.EMPTY_OBJECT, ArrayContentKind.FINAL_VALUE}, new String[]{
                "Objects with a field for every column of the child table",
                "Empty objects (fields are added later)",
                "The value of a single column"});
        this.existingNames = existingNames;
    }

    @Override
    String getNameLabel() {
        return existingNames == null ? null : "Array field name:";
    }

    @Override
    Set<String> getTakenNames() {
        return existingNames == null ? Collections.emptySet() : existingNames.names;
    }

    String getChildName() {
        return getFieldName();
    }

    ArrayContentKind getContentKind() {
        return getKind();
    }
}
