package t3.utils.bson;

/**
 * Byte orders of the legacy UUID binaries (subtype 3). Each method turns the 16 bytes of a UUID in
 * written order into the order a driver stored them in, and back, since each order is its own
 * inverse. Other lengths are left as they are.
 */
public final class UuidByteOrder {

   private UuidByteOrder() {
   }

   /**
    * The Java driver reversed each 8-byte half. Changes the array in place.
    */
   public static void fromJavaLegacy(byte[] data) {
      if(data.length == 16) {
         reverse(data, 0, 8);
         reverse(data, 8, 8);
      }
   }

   /**
    * The C# driver reversed the first three groups (4, 2 and 2 bytes). Changes the array in place.
    */
   public static void fromCSharpLegacy(byte[] data) {
      if(data.length == 16) {
         reverse(data, 0, 4);
         reverse(data, 4, 2);
         reverse(data, 6, 2);
      }
   }

   /**
    * The Python driver kept the written order, so nothing changes.
    */
   public static void fromPythonLegacy(byte[] data) {
   }

   /**
    * A copy of the bytes in the Java legacy order.
    */
   public static byte[] swap(byte[] data) {
      byte[] copy = data.clone();
      fromJavaLegacy(copy);
      return copy;
   }

   private static void reverse(byte[] data, int start, int length) {
      for(int i = 0; i < length / 2; ++i) {
         byte b = data[start + i];
         data[start + i] = data[start + length - 1 - i];
         data[start + length - 1 - i] = b;
      }
   }
}
