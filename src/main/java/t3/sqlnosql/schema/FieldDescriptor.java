package t3.sqlnosql.schema;

import t3.utils.document.FieldType;

/**
 *
 * <p>
 *     A field with a name and a field type.
 * </p>
 */
public interface FieldDescriptor {


    /**
     * @return the field type
     *
     */
    FieldType getFieldType();

    String getFieldName();
}
