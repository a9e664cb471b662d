/*
 * Declares an empty package-private class with no members.
 */
package t3.dataman.aggregation;

class StageEntryPlaceholder {
}
