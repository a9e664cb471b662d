/*
 * Keeps the JSON pane's array and commas-between-documents choices mutually exclusive. Checking
 * array clears commas in both button and settings, then the array state is stored and the preview
 * and apply callback run.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArrayToggleListener extends SelectionAdapter
{

  final JsonOptionsPane owner;

  ArrayToggleListener( JsonOptionsPane owner )
  {
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected( SelectionEvent evt )
  {
    if ( owner.arrayButton.getSelection() )
    {
      owner.commasButton.setSelection( false );
      owner.settings.setCommasBetweenDocuments( false );
    }
    owner.settings.setExportAsArray( owner.arrayButton.getSelection() );
    owner.refreshPreview();
    owner.onApply.run();
  }
}
