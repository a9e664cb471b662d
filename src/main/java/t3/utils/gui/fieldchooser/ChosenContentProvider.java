package t3.utils.gui.fieldchooser;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The chosen fields as a flat list: the input is the dialog's list of chosen fields.
 */
class ChosenContentProvider implements ITreeContentProvider {

  final FieldChooserDialog dialog;

  ChosenContentProvider(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public Object[] getElements(Object input) {
    return input instanceof List ? ((List) input).toArray() : new Object[0];
  }

  @Override
  public Object[] getChildren(Object parent) {
    return new Object[0];
  }

  @Override
  public Object getParent(Object element) {
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    return false;
  }
}
