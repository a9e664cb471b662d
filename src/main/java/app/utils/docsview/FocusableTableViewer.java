/*
 * Extends TableViewer so that code can select a row and move the cell focus at the same time. It
 * reaches a non-public setFocusCell method through reflection. setFocusCellManager must be called
 * first; until it succeeds, selectCell does nothing. Out-of-range indices are clamped to the
 * nearest valid row and column.
 */
package app.utils.docsview;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

public class FocusableTableViewer extends TableViewer {
  private Method setFocusCellMethod = null;
  private TableViewerFocusCellManager focusCellManager = null;


  public FocusableTableViewer(Table table) {
    super(table);
  }


  /**
   * Exposes the protected row lookup, so FocusCellPainter can find the cell that an EraseItem
   * event refers to.
   */
  public ViewerCell getCellFromItem(Widget item, int columnIndex) {
    return getViewerRowFromItem(item).getCell(columnIndex);
  }

  public void setFocusCellManager(TableViewerFocusCellManager focusCellManager) {
    this.focusCellManager = focusCellManager;

    try {
      // The method is looked up on the manager's superclass; if the lookup fails, the field stays
      // null and selectCell does nothing.
      setFocusCellMethod = TableViewerFocusCellManager.class.getSuperclass().getDeclaredMethod("setFocusCell", ViewerCell.class);
    } catch (NoSuchMethodException e) {
      Logger.error("Failed to get handle on setFocusCell!");
      return;
    }

    setFocusCellMethod.setAccessible(true);
  }

  public void selectCell(int rowIndex, int columnIndex) {
    if (setFocusCellMethod == null) {
      return;
    }

    if (getTable().getColumnCount() == 0) {
      return;
    }

    if (getTable().getItemCount() == 0) {
      return;
    }

    // The index is clamped rather than rejected: with 4 rows, 10 becomes 3 and -2 becomes 0.
    if (rowIndex < 0) {
      rowIndex = 0;
    } else if (rowIndex >= getTable().getItemCount()) {
      rowIndex = getTable().getItemCount() - 1;
    }

    ViewerRow row = getViewerRowFromItem(getTable().getItem(rowIndex));
    // The second argument, true, scrolls the row into view before focus is set.
    setSelection(new StructuredSelection(row.getItem().getData()), true);

    if (columnIndex < 0) {
      columnIndex = 0;
    } else if (columnIndex >= getTable().getColumnCount()) {
      columnIndex = getTable().getColumnCount() - 1;
    }

    try {
      // Any failure of the reflective call is only logged, so the row stays selected without a
      // focus change.
      setFocusCellMethod.invoke(focusCellManager, row.getCell(columnIndex));
    } catch (IllegalAccessException ex) {
      Logger.error(ex.getMessage());
    } catch (InvocationTargetException ex) {
      Logger.error(ex.getMessage());
    } catch (Exception ex) {
      Logger.error(ex.getMessage());
    }
  }
}
