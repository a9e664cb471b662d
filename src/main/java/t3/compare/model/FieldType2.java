package t3.compare.model;

/**
 * How a compare or ignored field is found in a document: by its absolute path. Match fields have
 * no such choice (N_A).
 */
public enum FieldType2 {
    N_A("n/a"),
    ABSOLUTE_PATH("Absolute path");

    private final String label;

    FieldType2(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
