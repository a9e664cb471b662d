package app.utils.docsview;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.document.DocumentField;

/**
 * Tree content over a list of document fields. Nested fields show as children only when
 * setShowNestedFields(true) was called; otherwise the list is flat.
 */
public class FieldContentProvider implements ITreeContentProvider {
  private boolean showNestedFields;

  public void setShowNestedFields(boolean showNestedFields) {
    this.showNestedFields = showNestedFields;
  }

  @Override
  public Object[] getElements(Object input) {
    return input instanceof Collection ? ((Collection<?>) input).toArray() : new Object[0];
  }

  @Override
  public Object[] getChildren(Object parent) {
    if (showNestedFields && parent instanceof DocumentField) {
      return ((DocumentField) parent).getChildFields().toArray();
    }
    return new Object[0];
  }

  @Override
  public Object getParent(Object element) {
    return element instanceof DocumentField ? ((DocumentField) element).getParent() : null;
  }

  @Override
  public boolean hasChildren(Object element) {
    return showNestedFields && element instanceof DocumentField && ((DocumentField) element).hasChildren();
  }
}
