package t3.utils.gui;

import com.google.common.primitives.Ints;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

/**
 * Activation strategy that can ignore right clicks and only activates
 * editors for a single selection.
 */
public class ColumnViewerEditorActivationFilter extends ColumnViewerEditorActivationStrategy {

	protected boolean ignoreRightClick = true;
	protected boolean activateOnSelection = true;
	protected boolean activateOnDoubleClick = true;
	/**
	 * Holds boxed Integer key codes that are compared with the event's keyCode.
	 */
	protected Set activationKeyCodes = new HashSet();

	/**
	 * Activation by F2 and Enter
	 *
	 * @param viewer
	 */
	public ColumnViewerEditorActivationFilter(ColumnViewer viewer) {
		this(viewer, SWT.F2, SWT.CR);
	}

	public ColumnViewerEditorActivationFilter(ColumnViewer viewer, int ... activationCodes) {
		this(viewer, true /* ignoreRightClick */, true /* activateOnDoubleClick */, activationCodes);
	}

	public ColumnViewerEditorActivationFilter(
			ColumnViewer viewer,
			boolean ignoreRightClick,
			boolean onDoubleClick,
			int ... activationCodes
	) {
		this(viewer, ignoreRightClick, onDoubleClick, true /* activateOnSelection */, activationCodes);
	}

	public ColumnViewerEditorActivationFilter(
			ColumnViewer viewer,
			boolean ignoreRightClick,
			boolean onDoubleClick,
			boolean onSelect,
			int ... activationCodes) {
		super(viewer);
		this.ignoreRightClick = ignoreRightClick;
		this.activateOnDoubleClick = onDoubleClick;
		this.activateOnSelection = onSelect;
		// Ints.asList boxes the varargs so that each code enters the set as an Integer; duplicate
		// codes collapse.
		Ints.asList(activationCodes).forEach(this.activationKeyCodes ::add);
	}

	@Override
	protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent activationEvent) {

		// With ignoreRightClick, a double click is decided here alone: it activates unless it
		// is a mouse event with button 3, and the single-selection rule is skipped.
		if (ignoreRightClick && activationEvent.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) {
			return !(activationEvent.sourceEvent instanceof MouseEvent)
					|| ((MouseEvent) activationEvent.sourceEvent).button != 3;
		}

		// Every remaining activation needs exactly one selected element; the cast expects a
		// structured selection.
		boolean requiresSingleSelect =
				((IStructuredSelection) (getViewer().getSelection())).size() == 1;

		// A programmatic activation needs activateOnSelection, a key press needs a listed key code,
		// and a traversal needs activateOnDoubleClick.
		return requiresSingleSelect && (
				(activateOnSelection
						&&
				activationEvent.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
				)
				||
				(activationEvent.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED
				&&
				activationKeyCodes.contains(activationEvent.keyCode)
				)
				||
				(activateOnDoubleClick && activationEvent.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL)

				);
	}
}
