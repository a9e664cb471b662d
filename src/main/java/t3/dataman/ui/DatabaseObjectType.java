/*
 * Kinds of database object; DatabaseInfoBar chooses its collection icon from these.
 */
package t3.dataman.ui;

public enum DatabaseObjectType {
    Collection,
    View,
    Bucket,
}
