/*
 * Holds the relation being edited: the parent dataset, the child table, the join-condition list
 * and a flag telling whether a foreign key drives them. The constructor picks a starting point
 * from the context. selectForeignKey and resetJoinConditions replace the conditions in place, and
 * getCompleteConditions and validate judge the result for callers. The condition list is final and
 * is never reassigned, so the editor's table viewer, which holds it as input, keeps seeing its
 * current contents.
 */
package t3.dataman.migration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import db.sqlnosql.TableIdentifier;
import t3.sqlnosql.jdbc.ForeignKey;
import t3.utils.migration.Dataset;
import t3.utils.migration.JoinCondition;

class RelationState {

    /**
     * True while the relation comes from a foreign key: the foreign-key radio button is selected,
     * the key panel is shown and manual editing is disabled.
     */
    boolean manual;

    Dataset parent;
    TableIdentifier child;

    final List joinConditions = new ArrayList();

    /**
     * Set only when the constructor matches existing conditions to a key; updateControls clears it
     * again if the combo no longer offers that key.
     */
    ForeignKey foreignKey;

    RelationState(RelationContext context) {
        // If dataset and relationship are provided, look for a matching foreign key

        if (context.parentDataset != null) {
            this.parent = context.parentDataset;
            this.child = context.childTable;

            // Fills the model's own list first, because the matching lambda below compares against
            // this field.
            this.joinConditions.addAll(context.joinConditions);

            // Looks for a key whose join in either direction has the same parent table name, the
            // same child table name and an equal condition list; List.equals compares position by
            // position, so the same pairs in another order do not match.
            Optional<ForeignKey> fk = context.foreignKeys.stream().filter(
                    foreignKey -> {
                        List<ForeignKeyJoin> joins = RelationEditor.joinsOf((ForeignKey) foreignKey);

                        return joins
                                .stream()
                                .anyMatch(
                                        join -> parent.getTableName().equals(join.parentTableName) &&
                                                child.getTable().equals(join.childTableName) &&
                                                joinConditions.equals(join.joinConditions));
                    })
                    .findFirst();

            // Without a match, manual keeps its default false and the conditions stay editable by
            // hand.
            if (fk.isPresent()) {
                this.manual = true;
                this.foreignKey = fk.get();
            }

        // Otherwise, use the first foreign key if there is one, else the manual option

        } else if (context.foreignKeys.isEmpty()) {
            this.manual = false;

            // With no keys, the first dataset and the first table become the defaults; get(0)
            // throws IndexOutOfBoundsException if either list is empty.
            this.parent = (Dataset) context.datasets.get(0);
            this.child = (TableIdentifier) context.tables.get(0);

            this.resetJoinConditions();

        } else {
            this.manual = true;

            // Otherwise the first key decides parent, child and conditions, with manual true.
            this.selectForeignKey(context, (ForeignKey) context.foreignKeys.get(0));
        }
    }

    /**
     * Leaves exactly one blank row, so the table has a row to click after a reset.
     */
    final void resetJoinConditions() {
        joinConditions.clear();
        joinConditions.add(new JoinCondition(null, null));
    }

    final void selectForeignKey(RelationContext context, ForeignKey selectedFk) {
        // Uses the first direction of the key whose parent table name matches a dataset's table
        // name and whose child table name matches a listed table.
        ForeignKeyJoin join =
                RelationEditor.joinsOf(selectedFk)
                        .stream()
                        // Limit to joins where both datasets and tables are in scope
                        .filter(join3 -> {
                                return
                                        context.datasets.stream().anyMatch(dataset -> ((Dataset) dataset).getTableName().equals(join3.parentTableName)) &&
                                        context.tables.stream().anyMatch(tbl -> ((TableIdentifier) tbl).getTable().equals(join3.childTableName));
                            }
                        )
                        .findFirst()
                        .orElse(null);

        // When neither direction fits, the state is left unchanged apart from the logged error.
        if (join == null) {
            Logger.error("One of the datasets involved in the selected foreign key was not found. This should not happen, as only foreign keys involving the currently loaded datasets should be available");
            return;
        }

        // Turns the matched names back into the first matching dataset and table objects; the
        // filter above ensures both exist.
        Dataset parentDataset = (Dataset) context.datasets.stream().filter(dataset -> ((Dataset) dataset).getTableName().equals(join.parentTableName)).findFirst().orElse(null);
        TableIdentifier table = (TableIdentifier) context.tables.stream().filter(tbl -> ((TableIdentifier) tbl).getTable().equals(join.childTableName)).findFirst().orElse(null);

        List joinConditions = join.joinConditions;

        this.parent = parentDataset;
        this.child = table;

        // Clears and refills the list instead of reassigning it, which keeps the viewer's input
        // reference; the key's conditions are copied into this list.
        this.joinConditions.clear();
        this.joinConditions.addAll(joinConditions);
    }

    public Dataset getParent() {
        return parent;
    }

    public TableIdentifier getChild() {
        return child;
    }

    /**
     * Drops rows whose columns are both null, so blank rows left by adding or resetting don't
     * count; a row with only one side set is kept so that validate rejects it.
     */
    public List getCompleteConditions() {
        return (List) joinConditions.stream().
                filter(
                        condition -> ((JoinCondition) condition).getParentColumn() != null || ((JoinCondition) condition).getChildColumn() != null
                )
                .collect(Collectors.toList());
    }

    public boolean isValid() {
        return validate() == null;
    }

    /**
     * Returns a title and message pair when the conditions are unusable, else null. Rows (a, x)
     * and (null, null) leave [(a, x)] and pass; a lone (a, null) fails, and so does a list made
     * only of blank rows.
     */
    public Pair<String, String> validate() {
        // Can have entire missing conditions (i.e. nothing at all on either side) by ignoring them

        List completeConditions = getCompleteConditions();
        if (completeConditions.isEmpty() || completeConditions.stream().anyMatch(condition -> ((JoinCondition) condition).getParentColumn() == null || ((JoinCondition) condition).getChildColumn() == null)) {
            return new Pair<>(
                    "Missing join conditions",
                    "You must specify one or more join conditions, either manually or by selecting an existing foreign key.\n" +
                            "\n" +
                            "Every join condition must consist of two columns, one from each table."
            );
        }

        return null;
    }
}
