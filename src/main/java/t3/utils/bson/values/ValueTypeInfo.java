package t3.utils.bson.values;

/**
 * How the code generators take a container value apart.
 */
public interface ValueTypeInfo {
   ValueList toValueList(Object value);
}
