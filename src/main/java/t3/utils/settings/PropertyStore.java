/*
 * Abstract base for string-keyed settings stores. Subclasses supply raw get, set, remove, clear
 * and a `callLocked` that runs code under their own lock. The base class builds typed accessors
 * with fallbacks on top of those, and binds SWT checkboxes, text fields and combos to keys. The
 * static factories pick which implementation backs a store.
 */
package t3.utils.settings;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;

import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import app.utils.StringUtils3;
import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;

public abstract class PropertyStore {
  public static PropertyStore ofMap(Map store) {
    return new MapPropertyStore(store);
  }

  public static PropertyStore ofCache(Cache cache) {
    return new CachePropertyStore(cache);
  }

  public static PropertyStore ofCacheView(Cache cache) {
    return new AllocationNode(cache);
  }

  public static PropertyStore ofMemory() {
    return new ResourceMonitor();
  }

  public abstract Map toMap();

  public abstract void setProperty(String key, String value);

  public abstract String getProperty(String key);

  public abstract void remove(String key);

  /**
   * Package-private, so code outside the package cannot wipe a store.
   */
  abstract void clear();

  public abstract Object callLocked(ThrowingSupplier supplier) throws Throwable;

  public final void runLocked(ThrowingRunnable runnable) throws Throwable {
    // Routed through `callLocked`, so `runLocked` uses whatever lock the subclass provides.
    callLocked(new RunnableSupplier(this, runnable));
  }

  public final void setProperty(String key, Object value) {
    setProperty(key, StringUtils3.asString(value));
  }

  public final String getProperty(String key, String fallback) {
    String value = getProperty(key);
    // Both null and `""` mean absent: a stored `""` with fallback `"x"` returns `"x"`.
    return Strings.isNullOrEmpty(value) ? fallback : value;
  }

  public final int getInteger(String key, int fallback) {
    try {
      // `"-3"` returns -3; null, `""` or `"12x"` make `parseInt` throw, and the fallback is
      // returned.
      return Integer.parseInt(getProperty(key));
    } catch (Exception e) {
      return fallback;
    }
  }

  public final void setInteger(String key, int value) {
    setProperty(key, Integer.toString(value));
  }

  public final char getChar(String key, char fallback) {
    String value = getProperty(key);
    // Only the first character is kept: `"abc"` returns `'a'`.
    return Strings.isNullOrEmpty(value) ? fallback : value.charAt(0);
  }

  public final void setChar(String key, char value) {
    setProperty(key, Character.toString(value));
  }

  public final boolean getBoolean(String key, boolean fallback) {
    String value = getProperty(key);
    // Any non-empty value other than `"true"` (in any letter case) gives false: `"yes"` returns
    // false, not the fallback.
    return Strings.isNullOrEmpty(value) ? fallback : Boolean.parseBoolean(value);
  }

  public final void setBoolean(String key, boolean value) {
    setProperty(key, Boolean.toString(value));
  }

  public final Object transform(String key, Function function) {
    // The function receives the raw stored value exactly as this store's `getProperty` returns it.
    return function.apply(getProperty(key));
  }

  public final void bindCheckbox(Button checkbox, String key) {
    checkbox.addSelectionListener(new ButtonSelectionListener(this, key, checkbox));
    // A stored value wins; the widget's current selection is used only when the key is missing or
    // empty.
    checkbox.setSelection(getBoolean(key, checkbox.getSelection()));
  }

  public final void bindText(Text text, String key) {
    text.addModifyListener(new TextModifyListener(this, key, text));
    // In SWT, `setText` fires modify events, so the listener added just above also sees this
    // initial text.
    text.setText(getProperty(key, ""));
  }

  public final void bindCombo(Combo combo, String key) {
    combo.addSelectionListener(new ComboSelectionListener(this, key, combo));
    // A stored index that does not parse as an integer selects item 0.
    combo.select(getInteger(key, 0));
  }
}
