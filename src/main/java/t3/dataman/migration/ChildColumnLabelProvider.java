/*
 * Shows the child-column cell of a join-condition row as the chosen column name, or as a prompt
 * while the column is still null, as in a freshly added row.
 */
package t3.dataman.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.migration.JoinCondition;

class ChildColumnLabelProvider extends ColumnLabelProvider {

    final RelationEditor owner;

    ChildColumnLabelProvider(RelationEditor owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        JoinCondition condition = (JoinCondition) element;

        String child = condition.getChildColumn();

        return child != null ? child : "(click here to select column)";
    }
}
