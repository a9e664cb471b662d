/*
 * Pairs a source database and collection with a target database and collection. Null names are
 * turned into empty strings, so the getters, toMap and the string forms never return null. toMap
 * and fromMap round-trip the descriptor through a map under four fixed keys.
 */
package t3.utils.export.formatoptions;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

public class SourceTargetDescriptor {
    private String sourceCollection;
    private String targetCollection;
    private String sourceDatabase;
    private String targetDatabase;

    public SourceTargetDescriptor(String sourceDatabase, String sourceCollection, String targetDatabase, String targetCollection) {
        // Every field goes through nullToEmpty, so a missing name becomes "" rather than null.
        this.sourceCollection = Strings.nullToEmpty(sourceCollection);
        this.targetCollection = Strings.nullToEmpty(targetCollection);
        this.sourceDatabase = Strings.nullToEmpty(sourceDatabase);
        this.targetDatabase = Strings.nullToEmpty(targetDatabase);
    }

    public String getSourceCollection() {
        return sourceCollection;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("sourceDatabase", sourceDatabase);
        map.put("sourceCollection", sourceCollection);
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);

        return map;
    }

    /**
     * Missing keys come back as empty strings; a value that is not a String makes the cast throw
     * ClassCastException.
     */
    public static SourceTargetDescriptor fromMap(Map map) {
        return new SourceTargetDescriptor(
            Strings.nullToEmpty((String) map.get("sourceDatabase")),
            Strings.nullToEmpty((String) map.get("sourceCollection")),
            Strings.nullToEmpty((String) map.get("targetDatabase")),
            Strings.nullToEmpty((String) map.get("targetCollection"))
        );
    }

    /**
     * Example: database shop and collection orders give shop.orders; an empty database gives
     * .orders.
     */
    public String getSourceNamespace() {
        return sourceDatabase + '.' + sourceCollection;
    }

    @Override public String toString() {
        return sourceDatabase + "." + sourceCollection + "→" + targetDatabase + "." + targetCollection;
    }
}
