/*
 * Tracks fields created by a limited schema merge against its limit.
 */
package t3.utils.schema;

class MergeState
{
  int limit;
  int count;
}
