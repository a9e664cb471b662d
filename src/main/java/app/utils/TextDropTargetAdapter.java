package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Passes what is dropped as text to a consumer: the object of an application drag token (see
 * DragPayload), or else the text.
 */
public class TextDropTargetAdapter extends DropTargetAdapter {
	private final Consumer consumer;

	public TextDropTargetAdapter(Consumer consumer) {
		this.consumer = consumer;
	}

	@Override
	public void drop(DropTargetEvent event) {
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String) {
			consumer.accept(DragPayload.deserialize((String) event.data));
		}
	}
}
