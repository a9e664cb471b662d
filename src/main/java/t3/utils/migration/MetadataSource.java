/*
 * Declares a lookup returning the key list for a table identifier.
 */
package t3.utils.migration;

import java.util.List;

import db.sqlnosql.TableIdentifier;

public interface MetadataSource {
    List getKeys(TableIdentifier identifier);
}
