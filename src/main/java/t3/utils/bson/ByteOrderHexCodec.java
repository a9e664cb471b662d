/*
 * Converts between hex text and bytes as HexCodec does, but passes the bytes through
 * UuidByteOrder.swap after parsing and before formatting.
 */
package t3.utils.bson;

public class ByteOrderHexCodec extends HexCodec {
   @Override
   public byte[] parse(String hex) {
      byte[] data = super.parse(hex);
      return UuidByteOrder.swap(data);
   }

   @Override
   public String toString(byte[] data) {
      data = UuidByteOrder.swap(data);
      return super.toString(data);
   }
}
