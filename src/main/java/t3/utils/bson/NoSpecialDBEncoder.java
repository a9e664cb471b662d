/*
 * DefaultDBEncoder whose putSpecial hook returns true for every name and value.
 */
package t3.utils.bson;

import com.mongodb.DefaultDBEncoder;

final class NoSpecialDBEncoder extends DefaultDBEncoder {
   @Override
   protected boolean putSpecial(String name, Object value) {
      return true;
   }
}
