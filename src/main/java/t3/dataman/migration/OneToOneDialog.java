package t3.dataman.migration;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * Links a table one-to-one to a row source: each row gets the one row of the child table that
 * matches the join conditions, whose fields go into a new nested object, into the current object or
 * nowhere yet.
 */
class OneToOneDialog extends RelationDialog<ChildPlacement> {

    OneToOneDialog(Shell parent, RelationContext context) {
        super(parent, context, ChildPlacement.values(), new String[]{
                "Add the fields of the child table as a new embedded object",
                "Add the fields of the child table at the same level",
                "Do not add any fields now"});
    }

    @Override
    String getNameLabel() {
        return "Embedded object name:";
    }

    @Override
    Set<String> getTakenNames() {
        return Collections.emptySet();
    }

    @Override
    boolean needsName(ChildPlacement kind) {
        return kind == ChildPlacement.NESTED_OBJECT;
    }

    String getName() {
        return getFieldName();
    }

    ChildPlacement getPlacement() {
        return getKind();
    }
}
