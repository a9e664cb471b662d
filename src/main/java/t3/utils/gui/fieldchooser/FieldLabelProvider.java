/*
 * Labels discovered-field tree rows with the field name passed through Escapers.DEFAULT_ESCAPER;
 * null elements and anything that is not a DocumentField get an empty label.
 */
package t3.utils.gui.fieldchooser;

import app.utils.docsview.LabelProviderBase;
import t3.utils.document.DocumentField;
import t3.utils.text.Escapers;

class FieldLabelProvider extends LabelProviderBase {

  final FieldChooserDialog dialog;

  FieldLabelProvider(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  public String getText(Object element) {
    if (element == null) {
      return "";
    }

    if (element instanceof DocumentField) {
      String name = ((DocumentField) element).getName();
      return Escapers.DEFAULT_ESCAPER.escape(name);
    }

    return "";
  }
}
