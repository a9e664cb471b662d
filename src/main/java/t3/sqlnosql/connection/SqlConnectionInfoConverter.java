/*
 * Persists SqlConnectionInfo with XStream. marshal writes the base fields through the superclass,
 * then writes database, service name, format, role and custom properties as child nodes.
 * unmarshalField reads them back one named field at a time, letting the superclass try each name
 * first and returning false for names neither level knows. The base converter gets its per-read
 * element through createNode, which here yields a SqlConnectionInfoElement whose fresh
 * SqlConnectionInfo receives the fields.
 */
package t3.sqlnosql.connection;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import db.sqlnosql.SqlFormat;
import t3.utils.connman.ConnectionInfoConverter;
import t3.utils.connman.ConnectionInfoElement;

public class SqlConnectionInfoConverter extends ConnectionInfoConverter {

    protected SqlConnectionInfoConverter() {
    }


    public boolean canConvert(Class type) {
        return type.equals(SqlConnectionInfo.class);
    }

    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext marshallingContext) {
        SqlConnectionInfo ci = (SqlConnectionInfo) o;
        super.marshal(ci, writer, marshallingContext);
        writer.startNode("database");
        // The database is written as plain text, while the other fields go through the marshalling
        // context, so their node content depends on the converters XStream has registered for
        // those types.
        writer.setValue(ci.database);
        writer.endNode();
        writer.startNode("serviceName");
        marshallingContext.convertAnother(ci.serviceName);
        writer.endNode();
        writer.startNode("sqlFormat");
        marshallingContext.convertAnother(ci.sqlFormat);
        writer.endNode();
        writer.startNode("role");
        marshallingContext.convertAnother(ci.role);
        writer.endNode();
        writer.startNode("customProperties");
        marshallingContext.convertAnother(ci.customProperties);
        writer.endNode();


    }

    @Override
    protected boolean unmarshalField(final String fieldName, final HierarchicalStreamReader reader, final UnmarshallingContext context, final ConnectionInfoElement element) {

        // Base fields take precedence: a name the superclass consumed is never treated as a SQL
        // field.
        if (super.unmarshalField(fieldName, reader, context, element)) {
            return true;
        }
        SqlConnectionInfo ci = (SqlConnectionInfo) element.getConnectionInfo();
        switch (fieldName) {

            case "database":
                ci.database = reader.getValue();
                break;
            case "serviceName":
                ci.serviceName = reader.getValue();
                break;
            case "sqlFormat":
                ci.sqlFormat = SqlFormat.fromString(reader.getValue());
                break;
            case "role":
                ci.role = reader.getValue();
                break;
            case "customProperties":
                ci.customProperties = (Map) context.convertAnother(context, Map.class);
                break;

            default:
                return false;
        }
        return true;
    }

    protected SqlConnectionInfoElement newElement(String fieldName) {
        return new SqlConnectionInfoElement(this, fieldName);
    }

    @Override
    protected ConnectionInfoElement createNode(String fieldName) {
        return newElement(fieldName);
    }
}
