package app.utils;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags the object a supplier gives within the application, as a text token (see DragPayload).
 */
public class TextDragSourceAdapter extends DragSourceAdapter {
	private final Supplier payload;

	public TextDragSourceAdapter(Supplier payload) {
		this.payload = payload;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		event.data = DragPayload.serialize(payload.get());
	}
}
