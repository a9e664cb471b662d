/*
 * State type reporting the fixed type name MainTab and holding its overview panel.
 */
package t3.dataman.migration;

import t3.utils.state.SimpleState;

class MainTabType extends SimpleState
{
  @Override public String getType()
  {
    return "MainTab";
  }

  final OverviewPanel owner;
  MainTabType(OverviewPanel owner)
  {
    this.owner = owner;
  }
}
