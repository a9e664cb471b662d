/*
 * Contract for persisting a whole serialized store as one byte array.
 */
package t3.utils.settings;

import java.io.IOException;

public interface StorageBackend {
  void write(byte[] buffer) throws IOException;

  byte[] read() throws IOException;
}
