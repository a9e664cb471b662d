/*
 * Storage backend that discards every write and reads back an empty byte array.
 */
package t3.utils.settings;

import java.io.IOException;

public class EmptyStorage implements StorageBackend {
  @Override public void write(byte[] buffer) throws IOException {
    // do nothing
  }

  @Override public byte[] read() throws IOException {
    return new byte[0];
  }
}
