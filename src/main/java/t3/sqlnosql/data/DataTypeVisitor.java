/*
 * One callback per DataType constant, each called by DataType.visit.
 */
package t3.sqlnosql.data;

public interface DataTypeVisitor<T> {
    T visitString();

    T visitBool();

    T visitBytes();

    T visitTimestamp();

    T visitDouble();

    T visitInt32();

    T visitJson();

    T visitInt64();

}
