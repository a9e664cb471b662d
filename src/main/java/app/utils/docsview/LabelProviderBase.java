package app.utils.docsview;

import org.eclipse.swt.graphics.Image;

import t3.utils.document.DocumentField;

/**
 * Base of the column label providers over document fields: a field shows the icon of its type;
 * subclasses give the text.
 */
public abstract class LabelProviderBase extends FieldTypeTableIcons {

  @Override
  public Image getImage(Object element) {
    return element instanceof DocumentField ? findImage(((DocumentField) element).getType()) : null;
  }
}
