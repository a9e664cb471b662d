/*
 * Adds a display name to a field's name and type.
 */
package t3.sqlnosql.schema;

public interface ColumnSpec extends FieldDescriptor     {

    String getDisplayName();

}
