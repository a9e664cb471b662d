/*
 * A foreign key between two tables whose column lists pair up by index; describe renders it as
 * name [ foreignTable (cols) → primaryTable (cols) ].
 */
package t3.sqlnosql.jdbc;

import java.util.List;

import db.sqlnosql.TableIdentifier;

public interface ForeignKey {
    TableIdentifier getPrimaryTable();

    List getPrimaryColumns();

    TableIdentifier getForeignTable();

    List getForeignColumns();
    String getName();

    default String describe() {
        return String.format("%s [ %s (%s) → %s (%s) ]", getName(), getForeignTable().getTable(), String.join(", ", getForeignColumns()), getPrimaryTable().getTable(), String.join(", ", getPrimaryColumns()));
    }
}
