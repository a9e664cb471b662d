/*
 * Parses and validates like HexCodec, but formats bytes as plain upper-case hex with no dashes.
 * generate returns a random UUID with its dashes removed, which is 32 digits.
 */
package t3.utils.bson;

import com.google.common.io.BaseEncoding;

import java.util.UUID;

public class UndashedUuidCodec extends UuidCodec {
   @Override
   public byte[] parse(String uuid) {
      // Dashes and any other non-hex characters are dropped, so dashed and undashed input both
      // parse.
      String toParse = uuid.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
      if(toParse.length() != 32) {
         throw new IllegalArgumentException("data");
      } else {
         return BaseEncoding.base16().decode(toParse);
      }
   }

   @Override
   public String generate() {
      return UUID.randomUUID().toString().replace("-", "").toUpperCase();
   }

   @Override
   public String validate(String uuid) {
      uuid = uuid.toUpperCase().replaceAll("[^0123456789ABCDEF]", "");
      return String.format("Expected 32 valid characters, detected %d.", new Object[]{Integer.valueOf(uuid.length())});
   }

   @Override
   public String toString(byte[] data) {
      return BaseEncoding.base16().encode(data);
   }
}
