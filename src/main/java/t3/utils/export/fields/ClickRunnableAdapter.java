package t3.utils.export.fields;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double-click also delivers mouse-down events, so the action can run more than once per
 * gesture. Actions must give the same result when repeated.
 */
final class ClickRunnableAdapter extends MouseAdapter {
  final Runnable action;
  /**
   * Create a Runnable-accepting mouse adapter. The runnable is invoked on mouseDown and double-click
   * events.
   */
  ClickRunnableAdapter(Runnable action) {
    this.action = action;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {
    action.run();
  }

  public void mouseDown(MouseEvent event) {
    action.run();
  }
}
