/*
 * Receives a scan's schema document together with its deep flag.
 */
package t3.utils.schema;

import t3.utils.document.Document2;

public interface ScanListener
{
  public void schemaScanDone(Document2 document, boolean deep);
}
