package t3.utils.table;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Listener;

/**
 * A named column of a DataTable. It keeps user data (e.g. the key it shows), its editing support
 * and handlers that hear of its resizing, moving and header clicks.
 */
public class DataColumn extends TableColumnBase {

	private final String name;
	private Object userData;
	private Object editorSupport;
	private final List<EventListener> handlers = new ArrayList<>();
	private final List<int[]> handlerEvents = new ArrayList<>();

	public DataColumn(String name) {
		this.name = name;
		setText(name);
	}

	public String getName() {
		return name;
	}

	public void setUserData(Object data) {
		this.userData = data;
	}

	public Object getUserData() {
		return userData;
	}

	/** The user data as the given type; null when it is of another type. */
	public <T> T getUserDataAs(Class<T> type) {
		return type.isInstance(userData) ? type.cast(userData) : null;
	}

	/** How the cells are edited (a JFace EditingSupport) and, if it also is one, shown (a CellLabelProvider). */
	public void setEditorSupport(Object support) {
		this.editorSupport = support;
		if (support instanceof CellLabelProvider) {
			setLabelProvider((CellLabelProvider) support);
		}
	}

	@Override
	EditingSupport createEditing(TableViewer2 owner) {
		return editorSupport instanceof EditingSupport ? (EditingSupport) editorSupport : super.createEditing(owner);
	}

	/** A handler of the column's size (a control listener or SWT listener). */
	public void addWidthHandler(EventListener handler) {
		addHandler(handler, org.eclipse.swt.SWT.Resize);
	}

	/** A handler of the column's state changes (moved, resized). */
	public void addStateHandler(EventListener handler) {
		addHandler(handler, org.eclipse.swt.SWT.Resize, org.eclipse.swt.SWT.Move);
	}

	/** A handler of clicks on the column's header (a selection listener or SWT listener). */
	public void addHeaderHandler(EventListener handler) {
		addHandler(handler, org.eclipse.swt.SWT.Selection);
	}

	private void addHandler(EventListener handler, int... events) {
		handlers.add(handler);
		handlerEvents.add(events);
		if (widget != null && !widget.isDisposed()) {
			install(handler, events);
		}
	}

	@Override
	void attach(org.eclipse.swt.widgets.TableColumn column) {
		super.attach(column);
		for (int i = 0; i < handlers.size(); i++) {
			install(handlers.get(i), handlerEvents.get(i));
		}
	}

	private void install(EventListener handler, int[] events) {
		if (handler instanceof ControlListener) {
			widget.addControlListener((ControlListener) handler);
		}
		if (handler instanceof SelectionListener) {
			widget.addSelectionListener((SelectionListener) handler);
		}
		if (handler instanceof Listener) {
			for (int event : events) {
				widget.addListener(event, (Listener) handler);
			}
		}
	}
}
