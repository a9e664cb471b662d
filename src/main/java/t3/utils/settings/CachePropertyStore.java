/*
 * Keeps string properties in a Guava `Cache`, with every read, write, removal and copy running
 * inside `callLocked` on one private lock object. Because the cache can drop entries by itself, a
 * key that was set earlier may later read as missing. `getProperty` passes whatever `getIfPresent`
 * returns through `StringUtils3.asString`. `toMap` returns a separate `HashMap` snapshot of the
 * cache's map view, taken while the lock is held.
 */
package t3.utils.settings;

import com.google.common.cache.Cache;
import com.google.common.collect.Maps;

import java.util.Map;

import app.utils.StringUtils3;
import app.utils.ThrowingSupplier;

final class CachePropertyStore extends PropertyStore {
  /**
   * Monitor for `callLocked`; the methods of this class reach the cache through that lock.
   */
  private final Object lock = new Object();
  final Cache cache;

  CachePropertyStore(Cache cache) {
    this.cache = cache;
  }

  @Override
  public void setProperty(String key, String value) {
    try {
      runLocked(() -> {
        cache.put(key, value);
      });
    } catch (Throwable throwable) {
      // The type parameter is inferred as `RuntimeException` here, so a checked `Throwable` from
      // the locked block passes through undeclared; writing `throw` tells the compiler the method
      // ends.
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public String getProperty(String key) {
    try {
      return (String) callLocked(() -> StringUtils3.asString(cache.getIfPresent(key)));
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public void remove(String key) {
    try {
      runLocked(() -> {
        cache.invalidate(key);
      });
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  void clear() {
    try {
      runLocked(() -> {
        cache.invalidateAll();
      });
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public Map toMap() {
    try {
      // Copying under the lock lets callers iterate the result without holding the lock.
      return (Map) callLocked(() -> Maps.newHashMap(cache.asMap()));
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public Object callLocked(ThrowingSupplier supplier) throws Throwable {
    // Only calls made through this object take this monitor; any work the cache does on its own
    // does not.
    synchronized (lock) {
      return supplier.get();
    }
  }

  // rethrows the throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
