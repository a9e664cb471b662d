package app.utils;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags the items a supplier gives (such as the selected cells of a table) as text, one item per
 * line.
 */
public class ListDragSourceListener extends DragSourceAdapter {
	private final Supplier<List> items;

	public ListDragSourceListener(Supplier<List> items) {
		this.items = items;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		event.doit = !items.get().isEmpty();
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		StringBuilder text = new StringBuilder();
		for (Object item : items.get()) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(item);
		}
		event.data = text.toString();
	}
}
