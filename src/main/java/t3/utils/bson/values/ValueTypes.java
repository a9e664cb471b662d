package t3.utils.bson.values;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.bson.BSONObject;

/**
 * The ValueTypeInfo of a container class: documents (maps) give their entries, lists and arrays
 * their elements.
 */
public class ValueTypes {
   private static final ValueTypeInfo DOCUMENT = value -> new ValueList(value instanceof Map
         ? ((Map<?, ?>) value).entrySet() : ((BSONObject) value).toMap().entrySet());
   private static final ValueTypeInfo LIST = value -> new ValueList(value instanceof Collection
         ? (Collection<?>) value : Arrays.asList((Object[]) value));

   public static ValueTypeInfo forClass(Class<?> type) {
      return Map.class.isAssignableFrom(type) || BSONObject.class.isAssignableFrom(type) && !Collection.class.isAssignableFrom(type)
            ? DOCUMENT : LIST;
   }
}
