/*
 * Package-private class with no members or behaviour.
 */
package t3.dataman.quickstart;

class QuickstartTabRegistry
{
}
