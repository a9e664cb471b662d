/*
 * Describes a query that renders its SQL text and binds argument lists into BoundQuery objects.
 */
package db.sqlnosql;

import java.util.Collections;
import java.util.List;

public interface ParameterizedQuery{
    default BoundQuery buildEmpty(){ return build(Collections.emptyList());}

    String toSqlString();

    BoundQuery build(List arguments);
}
