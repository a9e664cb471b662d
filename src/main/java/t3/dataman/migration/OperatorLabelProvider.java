/*
 * Labels the middle cell of every join-condition row with an equals sign, the only operator the
 * table shows.
 */
package t3.dataman.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class OperatorLabelProvider extends ColumnLabelProvider {

    final RelationEditor owner;

    OperatorLabelProvider(RelationEditor owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return "=";
    }
}
