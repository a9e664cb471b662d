/*
 * Tallies how often each field type occurs at one merged schema field.
 */
package t3.utils.schema;

import java.util.HashMap;
import java.util.Map;

import t3.utils.document.FieldType;

public class FieldStats {
  public final Map<FieldType, Long> counts = new HashMap<>();
}
