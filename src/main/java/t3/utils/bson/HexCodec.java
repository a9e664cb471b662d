/*
 * Hex codec for 16-byte values. Parsing upper-cases the input, strips every non-hex character and
 * requires exactly 32 digits. Formatting writes upper-case hex, split into dashed 8-4-4-4-rest
 * groups when longer than 20 digits. Generation returns a random dashed UUID in upper case.
 */
package t3.utils.bson;

import com.google.common.io.BaseEncoding;

import java.util.UUID;

public class HexCodec extends UuidCodec {
   @Override
   public byte[] parse(String uuid) {
      String toParse = uuid.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
      if(toParse.length() != 32) {
         throw new IllegalArgumentException("data");
      } else {
         return BaseEncoding.base16().decode(toParse);
      }
   }

   @Override
   public String validate(String uuid) {
      uuid = uuid.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
      // Reports how many hex digits remain after filtering; for example "ab-cd" reports 4.
      return String.format("Expected 32 valid characters, detected %d.", new Object[]{Integer.valueOf(uuid.length())});
   }

   @Override
   public String generate() {
      return UUID.randomUUID().toString().toUpperCase();
   }

   @Override
   public String toString(byte[] data) {
      // Null data formats as an empty string.
      if(null == data) {
         return "";
      } else {
         String s = BaseEncoding.base16().encode(data);
         // Example: 16 bytes give 32 digits in 8-4-4-4-12 groups, while 10 bytes (20 digits) stay
         // undashed.
         return s.length() <= 20?s:String.format("%s-%s-%s-%s-%s", new Object[]{s.substring(0, 8), s.substring(8, 12), s.substring(12, 16), s.substring(16, 20), s.substring(20)});
      }
   }
}
