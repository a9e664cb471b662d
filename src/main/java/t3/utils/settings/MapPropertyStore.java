/*
 * Property store over a caller-supplied `Map`. Every operation runs through `callLocked` on a
 * private lock object, so each update happens as a whole. Missing keys read as the empty string,
 * and `toMap` returns a copy.
 */
package t3.utils.settings;

import com.google.common.collect.Maps;

import java.util.Map;

import app.utils.ThrowingSupplier;

final class MapPropertyStore extends PropertyStore {
  private final Object lock = new Object();
  final Map map;

  MapPropertyStore(Map map) {
    this.map = map;
  }

  @Override
  public void setProperty(String key, String value) {
    try {
      // `callLocked` takes a supplier, so the previous value returned by `put` is produced and
      // then discarded.
      callLocked(() -> (String) map.put(key, value));
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public String getProperty(String key) {
    try {
      // A missing key yields `""`, which the base class's fallback getters treat the same as
      // absent.
      return (String) callLocked(() -> (String) map.getOrDefault(key, ""));
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public void remove(String key) {
    try {
      callLocked(() -> (String) map.remove(key));
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  void clear() {
    try {
      runLocked(map::clear);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public Map toMap() {
    try {
      // The copy is taken under the lock, so callers can iterate it without holding the lock.
      return (Map) callLocked(() -> Maps.newHashMap(map));
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public Object callLocked(ThrowingSupplier supplier) throws Throwable {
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
