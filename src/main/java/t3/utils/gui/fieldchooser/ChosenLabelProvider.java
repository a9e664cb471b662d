package t3.utils.gui.fieldchooser;

import org.eclipse.jface.viewers.LabelProvider;

import t3.utils.document.DocumentField;

/**
 * Shows a chosen field by its path (its name for a top-level field).
 */
class ChosenLabelProvider extends LabelProvider {

  final FieldChooserDialog dialog;

  ChosenLabelProvider(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public String getText(Object element) {
    if (element instanceof DocumentField) {
      DocumentField field = (DocumentField) element;
      String path = field.getPath();
      return path == null || path.isEmpty() ? field.getName() : path;
    }
    return "";
  }
}
