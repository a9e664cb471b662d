/*
 * An empty package-private class with no members.
 */
package t3.dataman.ui;

class Placeholder {
}
