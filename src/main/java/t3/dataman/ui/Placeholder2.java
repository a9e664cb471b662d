/*
 * Declares an empty package-private class with no fields or methods.
 */
package t3.dataman.ui;

class Placeholder2 {
}
