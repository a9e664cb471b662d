/*
 * Lists the target types a column can be mapped to. visit dispatches each constant to the matching
 * visitor method, so callers can choose per-type behaviour without writing their own switch.
 */
package t3.sqlnosql.data;

/**
 * Data types a column value can be mapped to.
 */
public enum DataType {

    STRING,
    BYTES,
    TIMESTAMP,
    BOOL,
    JSON,
    DOUBLE,
    INT32,
    INT64;

    public <T> T visit(DataTypeVisitor<T> visitor) {

        switch (this) {
            case BOOL:
                return visitor.visitBool();
            case BYTES:
                return visitor.visitBytes();
            case DOUBLE:
                return visitor.visitDouble();
            case INT32:
                return visitor.visitInt32();
            case INT64:
                return visitor.visitInt64();
            case JSON:

                return visitor.visitJson();
            case STRING:

                return visitor.visitString();

            case TIMESTAMP:
                return visitor.visitTimestamp();

        }

        // Reached only if a constant had no case above; all eight constants currently return
        // earlier.
        throw new IllegalArgumentException();
    }

}
