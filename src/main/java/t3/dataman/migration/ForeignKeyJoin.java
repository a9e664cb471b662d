/*
 * Holds one direction of a foreign key as a join: a parent table name, a child table name and the
 * column-pair conditions between them.
 */
package t3.dataman.migration;

import java.util.List;

class ForeignKeyJoin {

    final String parentTableName;
    final String childTableName;

    final List joinConditions;

    public ForeignKeyJoin(String parentTableName, String childTableName, List joinConditions) {
        this.parentTableName = parentTableName;
        this.childTableName = childTableName;
        this.joinConditions = joinConditions;
    }
}
