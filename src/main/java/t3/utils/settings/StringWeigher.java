/*
 * Weighs cache entries by character count: key length plus value length.
 */
package t3.utils.settings;

import com.google.common.cache.Weigher;

import app.utils.StringUtils3;

final class StringWeigher implements Weigher<String, String> {
  public int weightOf(String key, String value) {
    // `"width"` mapped to `"800"` weighs 5 + 3 = 8.
    return StringUtils3.asString(key).length() + StringUtils3.asString(value).length();
  }

  @Override public int weigh(String key, String value) {
    return weightOf(key, value);
  }
}
