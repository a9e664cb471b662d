package t3.compare.model;

/**
 * A field of a comparison: its dotted path (e.g. "address.city") and how it is found.
 */
public class FieldSpec {

    public String fieldName;

    public FieldType2 fieldType;

    public FieldSpec(String fieldName, FieldType2 fieldType) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public FieldSpec(FieldSpec other) {
        this(other.fieldName, other.fieldType);
    }
}
