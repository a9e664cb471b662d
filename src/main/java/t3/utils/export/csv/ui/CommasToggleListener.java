/*
 * Mirror of the array toggle: checking commas-between-documents clears the array button and its
 * setting, then the commas state is stored in the pane's settings and the preview and apply
 * callback run.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommasToggleListener extends SelectionAdapter
{

  final JsonOptionsPane owner;

  CommasToggleListener( JsonOptionsPane owner )
  {
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected( SelectionEvent evt )
  {
    if ( owner.commasButton.getSelection() )
    {
      owner.arrayButton.setSelection( false );
      owner.settings.setExportAsArray( false );
    }
    owner.settings.setCommasBetweenDocuments( owner.commasButton.getSelection() );
    owner.refreshPreview();
    owner.onApply.run();
  }
}
