package t3.sqlnosql.data;

/**
 * One callback per DataType constant, called by DataType.visit.
 */
public interface DataTypeVisitor {
    Object visitString();

    Object visitBool();

    Object visitBytes();

    Object visitTimestamp();

    Object visitDouble();

    Object visitInt32();

    Object visitJson();

    Object visitInt64();

}
