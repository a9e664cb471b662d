/*
 * Custom-paints selected table cells by hooking the table's EraseItem event. For a selected row,
 * the listener fills the focus cell with a selection color and every other cell of that row with a
 * softer background. It then clears the SELECTED flag so the native selection is not drawn. When
 * the focus moves, both the old and the new cell are redrawn, so the highlight follows the focus.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.FocusCellHighlighter;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.pmw.tinylog.Logger;

import app.utils.CheckTableViewer;
import app.utils.Platform;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.theming.ThemeSettings;

public class FocusCellPainter extends FocusCellHighlighter {
  /**
   * Set only on Windows, as a copy of the system list-selection color; it is read only in the
   * Windows branch of paintSelectedCell.
   */
  private Color backgroundColor;
  /**
   * False by default, so on macOS the focus cell keeps the native selection look until the setter
   * enables it.
   */
  private boolean macHighlightEnabled = false;


  /**
   * Both constructors do the same setup and differ only in the viewer type, which is needed for
   * getCellFromItem.
   */
  public FocusCellPainter(FocusableTableViewer viewer) {
    super(viewer);
    installEraseListener(viewer);

    if (Platform.isWindows()) {
      backgroundColor = ColorUtils.copy(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
    }
  }


  public FocusCellPainter(CheckTableViewer viewer) {
    super(viewer);
    installEraseListener(viewer);

    if (Platform.isWindows()) {
      backgroundColor = ColorUtils.copy(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
    }
  }

  private void paintFocusCell(Event event, ViewerCell cell) {
    // Returning before the SELECTED bit is cleared leaves the platform to draw its normal
    // selection for this cell.
    if (Platform.isMac() && !macHighlightEnabled) {
      return;
    }

    GC gc = event.gc;
    Color selectionBackground;
    Color selectionForeground;

    if (Platform.isMac()) {
      selectionBackground = cell.getItem().getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
      selectionForeground = cell.getItem().getDisplay().getSystemColor(SWT.COLOR_WHITE);

    } else {
      selectionBackground = cell.getItem().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
      selectionForeground = cell.getItem().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
    }

    gc.setBackground(selectionBackground);
    gc.setForeground(selectionForeground);

    gc.fillRectangle(event.getBounds());
    // Clearing SELECTED during EraseItem stops SWT from drawing its own selection background over
    // this fill.
    event.detail &= ~SWT.SELECTED;
  }

  private void paintSelectedCell(Event event, ViewerCell cell) {
    GC gc = event.gc;

    if (Platform.isWindows()) {
      gc.setBackground(backgroundColor);

    } else {
      gc.setBackground(event.display.getSystemColor(SWT.COLOR_GRAY));
    }

    gc.setForeground(cell.getViewerRow().getForeground(cell.getColumnIndex()));

    // With a Windows theme that enables focus highlighting, the whole event area is filled;
    // otherwise only the cell's own bounds are filled.
    gc.fillRectangle(Platform.isWindows() && ThemeSettings.current.isFocusHighlightEnabled() ? event.getBounds() : cell.getBounds());
    event.detail &= ~SWT.SELECTED;
  }

  private void installEraseListener(FocusableTableViewer viewer) {
    Listener listener = event -> {
      // Rows that are not selected are left to the default drawing.
      if ((event.detail & SWT.SELECTED) > 0) {
        ViewerCell focusCell = getFocusCell();
        ViewerCell cell = viewer.getCellFromItem(event.item, event.index);

        if (focusCell != null && cell.equals(focusCell)) {
          paintFocusCell(event, cell);

        } else {
          paintSelectedCell(event, cell);
        }
      }
    };

    viewer.getControl().addListener(SWT.EraseItem, listener);
  }

  private void installEraseListener(CheckTableViewer viewer) {
    Listener listener = event -> {
      if ((event.detail & SWT.SELECTED) > 0) {
        ViewerCell focusCell = getFocusCell();
        ViewerCell cell = viewer.getCellFromItem(event.item, event.index);

        if (focusCell != null && cell.equals(focusCell)) {
          paintFocusCell(event, cell);

        } else {
          paintSelectedCell(event, cell);
        }
      }
    };

    viewer.getControl().addListener(SWT.EraseItem, listener);
  }

  @Override
  protected void focusCellChanged(ViewerCell currentCell, ViewerCell previousCell) {
    // Either cell may be null, for example when there was no earlier focus; redrawCell ignores
    // null.
    super.focusCellChanged(currentCell, previousCell);

    redrawCell(currentCell);
    redrawCell(previousCell);
  }

  private void redrawCell(ViewerCell cell) {
    if (cell != null) {
      try {
        Rectangle bounds = cell.getBounds();
        // The first column is redrawn from the left edge of the control
        int x = cell.getColumnIndex() == 0 ? 0 : bounds.x;
        // For column 0, the width reaches from the control's left edge to the cell's right edge.
        // Bounds x=20 and width=100 give a redraw from 0 with width 120.
        int width = cell.getColumnIndex() == 0 ? bounds.x + bounds.width : bounds.width;
        // Starting one pixel higher and growing the height by one also repaints the line just
        // above the cell.
        cell.getControl().redraw(x, bounds.y - 1, width, bounds.height + 1, true);
      } catch (IllegalArgumentException e) {
        // Fall back to redrawing the whole control
        cell.getControl().redraw();
        Logger.error(e, "Caught error redrawing table cell.");
      }
    }
  }


  /**
   * No redraw is triggered here, so the change shows on the next paint.
   */
  public void setMacHighlightEnabled(boolean macHighlightEnabled) {
    this.macHighlightEnabled = macHighlightEnabled;
  }
}
