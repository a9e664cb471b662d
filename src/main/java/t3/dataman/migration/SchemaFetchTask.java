/*
 * Background task that loads schema metadata for each table in a list into a MetadataCache,
 * sending per-table status text, success or failure to a progress listener. A table that fails is
 * logged and counted as failed without stopping the loop.
 */
package t3.dataman.migration;

import java.util.List;
import java.util.concurrent.Callable;

import org.pmw.tinylog.Logger;

import db.sqlnosql.TableIdentifier;
import t3.utils.connman.Listener2;
import t3.utils.migration.MetadataCache;

class SchemaFetchTask implements Callable<Void>
{
  private final MetadataCache schemaLoader;
  private final List tables;
  private final Listener2 progress;
  /**
   * Volatile so a write from another thread is seen by the loop; it is checked only after each
   * table finishes, so a load already running completes first.
   */
  volatile boolean cancelled = false;
  
  public SchemaFetchTask(
      MetadataCache schemaLoader,
      List db,
      Listener2 progress)
  {
    this.schemaLoader = schemaLoader;
    this.tables = db;
    this.progress = progress;
  }
  
  @Override
  public Void call() throws InterruptedException
  {
    for (TableIdentifier tid : (List<TableIdentifier>) tables)
    {
      progress.setStatus("Fetching schema for table " + tid.toDottedString());
      try
      {
        schemaLoader.loadTable(tid);
        progress.itemCompleted();
      }
      catch (Exception ex)
      {
        Logger.error(ex);
        progress.itemFailed();
      }
      if (cancelled)
      {
        // Cancelling ends the task with InterruptedException, so done is not reported.
        throw new InterruptedException();
      }
    }
    progress.done();
    return null;
  }

}
