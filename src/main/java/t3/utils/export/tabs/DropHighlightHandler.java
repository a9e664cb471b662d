/*
 * Drag-and-drop handler that gives a drop zone the highlight colours while text is dragged over
 * it, then restores the parent's colours when the drag leaves. The control and consumer go to the
 * DropHandler superclass.
 */
package t3.utils.export.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;

import app.utils.DropHandler;
import t3.utils.gui.ColorUtils;

class DropHighlightHandler extends DropHandler {

    final DropZoneComposite target;

    final ExportUnitsTab owner;

    DropHighlightHandler(ExportUnitsTab owner, Control ccl, Consumer handler, DropZoneComposite target) {
        super(ccl, handler);
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // Only text transfers trigger the highlight, so drags of other data types leave the zone's
        // colours as they are.
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {

            // control is the field inherited from DropHandler, and the colour calls are skipped
            // once it is disposed.
            if (!control.isDisposed()) {
                target.setBackground(ColorUtils.getHighlightBackground());
                target.setForeground(ColorUtils.getHighlightForeground());
            }
        }
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        // Leaving resets the colours without checking the data type, so the reset also runs for
        // drags that never highlighted.
        if (!control.isDisposed()) {
            // The colours are copied from the parent at leave time rather than saved on enter, so
            // the zone matches whatever the parent shows then.
            target.setBackground(target.getParent().getBackground());
            target.setForeground(target.getParent().getForeground());
        }
    }
}
