/*
 * Declares an empty package-private class with no fields or methods.
 */
package db.sqlnosql;

class EmptyMarker{

}
