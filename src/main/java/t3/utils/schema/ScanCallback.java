/*
 * Declares how a running schema scan is paused, cancelled, awaited and given each schema document.
 */
package t3.utils.schema;

import t3.utils.document.Document2;

public interface ScanCallback
{
  public void setPaused(boolean paused);

  public void setCancelled(boolean b);

  public boolean awaitResult() throws InterruptedException;

  public void onSchema(Document2 doc);

  public Object getResult();

  public boolean isFinished();
}
