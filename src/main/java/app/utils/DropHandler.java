package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;

/**
 * Drop listener for a control that accepts dragged text: the dropped payload is decoded and passed
 * to the consumer.
 */
public class DropHandler extends DropTargetAdapter {

	protected final Control control;
	protected final Consumer consumer;

	public DropHandler(Control control, Consumer consumer) {
		this.control = control;
		this.consumer = consumer;
	}

	@Override
	public void drop(DropTargetEvent event) {
		if (control.isDisposed() || consumer == null) {
			return;
		}
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String) {
			consumer.accept(DragPayload.deserialize((String) event.data));
		}
	}
}
