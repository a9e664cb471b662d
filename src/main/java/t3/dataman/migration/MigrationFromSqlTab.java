/*
 * Persisted state for the SQL migration tab, with default version 1 and tied to the SQL_MIGRATION
 * feature. Its storage is made by building a new SqlMigrationTab from this state and the given
 * parameters, so createStorage and createPage yield the same kind of page.
 */
package t3.dataman.migration;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * {@link #createPage(Parameters)} is the factory method for instantiating the {@link SqlMigrationTab} 
 */
public class MigrationFromSqlTab extends State
{
  
  public MigrationFromSqlTab()
  {
    super();
  }

  public MigrationFromSqlTab(Map m)
  {
    super(m);
  }

  @Override public int defaultVersion()
  {
    return 1;
  }

  @Override public String getType()
  {
    return "MigrationFromSqlTab";
  }

  @Override
  public Feature getBackup()
  {
    return Feature.SQL_MIGRATION;
  }
  
  public SqlMigrationTab createPage(Parameters h)
  {
    return new SqlMigrationTab(this, h);
  }

  @Override
  public Stateful createStorage(Parameters h)
  {
    return createPage(h); 
  }

}
