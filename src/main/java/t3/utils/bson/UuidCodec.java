/*
 * Contract for UUID text codecs: parse text to bytes, format bytes as text, generate new text and
 * describe validation.
 */
package t3.utils.bson;

public abstract class UuidCodec {
   public abstract byte[] parse(String text);

   public abstract String toString(byte[] data);

   public abstract String generate();

   public abstract String validate(String text);
}
