package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of a schema mapping: the root table first, then the tables of its arrays.
 */
public class MappingTree {

    private final List<TableMapping> tables = new ArrayList<>();

    public List<TableMapping> getTables() {
        return tables;
    }
}
