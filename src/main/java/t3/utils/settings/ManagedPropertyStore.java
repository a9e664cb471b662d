/*
 * Wraps a delegate `PropertyStore`, prefixing each key with a node name, and adds persistence
 * through a `StorageBackend` and a `PropertySerializer`. `read` clears the delegate and refills it
 * from storage while holding the delegate's lock. `write` serializes the whole delegate into one
 * byte array and hands it to storage, on a `TaskExecutor` when `writeAsync` is set. The factories
 * choose the delegate (plain map, weighted cache view or in-memory) and the backend (file, named
 * path or `EmptyStorage`). `subStore` makes children that share the delegate and its lock and that
 * flush through this store.
 */
package t3.utils.settings;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import app.utils.StringUtils3;
import app.utils.ThrowingSupplier;
import t3.utils.concurrent.TaskExecutor;

public class ManagedPropertyStore extends PropertyStore {
  /**
   * The regex matches a single backslash character in a key.
   */
  private static Pattern BACKSLASH_PATTERN = Pattern.compile("\\\\");

  private final PropertyStore delegate;
  private final String nodeName;
  private final PropertySerializer serializer;
  private final StorageBackend storage;
  private final boolean writeAsync;

  private TaskExecutor writeExecutor;

  ManagedPropertyStore(String nodeName, PropertyStore delegate) {
    // In this form writes go to `EmptyStorage` and are dropped, and `write` runs synchronously.
    this(nodeName, delegate, PropertySerializer.createDefault(), new EmptyStorage(), false);

  }

  private ManagedPropertyStore(
      String nodeName,
      PropertyStore delegate,
      PropertySerializer dataSerializerStrategy,
      StorageBackend storage,
      boolean writeAsync
  ) {
    Preconditions.checkNotNull(delegate);
    Preconditions.checkNotNull(dataSerializerStrategy);
    Preconditions.checkNotNull(storage);

    this.delegate = delegate;
    this.nodeName = StringUtils3.normalize(nodeName);
    this.serializer = dataSerializerStrategy;
    this.storage = storage;
    this.writeAsync = writeAsync;
    // An executor is created even when `writeAsync` is false; in that case it stays unused.
    this.writeExecutor = new TaskExecutor();
  }

  public static ManagedPropertyStore openCached(int cacheSize, File storeFile) {
    // `cacheSize` limits the total number of key and value characters, as `StringWeigher` measures
    // them, not the number of entries.
    return open(ofCacheView(createCache(cacheSize)), PropertySerializer.createPersistent(), storeFile, true);
  }

  public static ManagedPropertyStore openFile(File storeFile) {
    return open(ofMap(Maps.newHashMap()), PropertySerializer.createPersistent(), storeFile, true);
  }

  public static ManagedPropertyStore openPath(String path) {
    return openNamed(ofMap(Maps.newHashMap()), PropertySerializer.createPersistent(), path, true);
  }

  public static ManagedPropertyStore wrap(PropertyStore store) {
    return new ManagedPropertyStore("", store);
  }

  public static ManagedPropertyStore open(
      PropertyStore underlying,
      PropertySerializer serializer,
      File file,
      boolean writeAsync
  ) {
    StorageBackend storage = new FileStorage(file);
    ManagedPropertyStore store = new ManagedPropertyStore("", underlying, serializer, storage, writeAsync);
    // Loads only an existing, non-empty file; otherwise the store starts empty until something is
    // set and written.
    if (file.exists() && file.length() != 0) {
      store.read();
    } else {
      Logger.debug("first time reading {0}: file does not exist or is empty", file);
    }

    return store;
  }

  public static ManagedPropertyStore openNamed(
      PropertyStore underlying,
      PropertySerializer serializer,
      String path,
      boolean writeAsync
  ) {
    StorageBackend storage = new NamedStorage(path);
    ManagedPropertyStore store = new ManagedPropertyStore("", underlying, serializer, storage, writeAsync);
    // Always reads; a failure is logged inside `read` and leaves the store empty.
    store.read();
    return store;
  }

  // returns a store that is completely in memory
  public static ManagedPropertyStore createInMemory() {
    return new ManagedPropertyStore("", ofMemory());
  }

  public static Cache createCache(int maxSize) {
    // Guava evicts entries once the summed weights of all entries exceed `maxSize`.
    return CacheBuilder.newBuilder()
        .maximumWeight(maxSize)
        .weigher(new StringWeigher())
        .build();
  }

  @Override
  public Map toMap() {
    return delegate.toMap();
  }

  // prefixes the key with this store's node name
  private String prefixKey(String key) {
    // Node name, then a backslash, then the key, then a trailing space. With a node name `n`, the
    // key `width` is stored as `n\width ` in the shared delegate.
    return nodeName + "\\" + BACKSLASH_PATTERN.matcher(key).replaceAll("\\\\") + " ";
  }

  public ManagedPropertyStore subStore(String node) {
    // The child's node name is this store's prefixed node, so nested stores stack their prefixes.
    // The shared delegate keeps every node's entries in one place and one serialized output.
    return new ScopedPropertyStore(this, prefixKey(node), delegate);
  }

  @Override
  public void setProperty(String key, String value) {
    delegate.setProperty(prefixKey(key), value);
  }

  @Override
  public String getProperty(String key) {
    return delegate.getProperty(prefixKey(key));
  }

  @Override
  public void remove(String key) {
    delegate.remove(prefixKey(key));
  }

  @Override
  void clear() {
    // No prefix is applied here, so this clears the entries of every node that shares the
    // delegate.
    delegate.clear();
  }

  public void write() {
    Runnable writeFunc = () -> {
      try {
        // Serializing into memory first means storage gets one complete buffer, and a serializer
        // failure never reaches `storage.write`.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
          serializer.write(delegate, baos);
          storage.write(baos.toByteArray());
        }
      } catch (Exception e) {
        // Failures are only logged; an asynchronous caller has no way to receive them anyway.
        Logger.error(e, "Failed to write managed property store to disk");
      }
    };

    if (writeAsync) {
      writeExecutor.submit(writeFunc);
    } else {
      writeFunc.run();
    }
  }

  public void read() {
    try {
      // Holding the delegate's lock during the clear and load keeps other locked calls from seeing
      // a half-loaded store.
      delegate.runLocked(() -> {
        // Clearing first means a failed read leaves the store empty rather than mixed with old
        // values.
        delegate.clear();
        try {
          byte[] buffer = storage.read();
          try (ByteArrayInputStream bais = new ByteArrayInputStream(buffer)) {
            serializer.read(delegate, bais);
          }
        } catch (Exception e) {
          Logger.warn(e, "Cannot read managed property store from disk");
        }
      });
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public Object callLocked(ThrowingSupplier supplier) throws Throwable {
    // The lock belongs to the delegate, so every wrapper over the same delegate, including scoped
    // children, shares one monitor.
    return delegate.callLocked(supplier);
  }

  // rethrows the throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
