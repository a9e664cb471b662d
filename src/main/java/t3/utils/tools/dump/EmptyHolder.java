/*
 * Empty package-private class with no members.
 */
package t3.utils.tools.dump;

class EmptyHolder {
}
