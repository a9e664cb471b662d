/*
 * Helpers for dotted version strings: a format check and a comparison on major and minor numbers.
 */
package t3.utils.bson;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.regex.Pattern;

public class VersionUtils {
   /**
    * Needs two numeric parts and then something after a second dot. "4.0.1" and "3.6.0-rc1" match;
    * "4.0" does not.
    */
   public static final Pattern VERSION_PATTERN = Pattern.compile("\\d+\\.\\d+\\..+");

   public static boolean isVersionString(String versionString) {
      if(versionString == null) {
         return false;
      } else {
         return VERSION_PATTERN.matcher(versionString).matches();
      }
   }

   // Compares only the major and minor parts
   public static boolean isVersionAtLeast(String versionString, int major, int minor) {
      if(versionString == null) {
         return false;
      } else {
         List parts = Splitter.on('.').trimResults().splitToList(versionString);
         int vMajor = Integer.parseInt((String)parts.get(0));
         int vMinor = Integer.parseInt((String)parts.get(1));
         // Example: "3.6.2" checked against (3, 4) is true and against (4, 0) is false. The first
         // two parts must be numeric, or parseInt throws.
         return vMajor > major || vMajor == major && vMinor >= minor;
      }
   }
}
