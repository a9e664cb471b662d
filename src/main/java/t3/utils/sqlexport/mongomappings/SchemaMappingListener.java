package t3.utils.sqlexport.mongomappings;

import java.util.List;

/**
 * Told when the tables or columns of a schema mapping have changed.
 */
public interface SchemaMappingListener {

    void mappingChanged(SchemaMapping source, List<TableMapping> tables);
}
