package t3.dataman.mongodb.query;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.TextDragSourceAdapter;

/**
 * Drags a query group to another place in the builder: while it is dragged, its group shows the
 * drop position.
 */
class NodeDragListener extends TextDragSourceAdapter {
	final QueryGroup group;

	NodeDragListener(QueryGroup group, Supplier<QueryNode> node) {
		super(node);
		this.group = group;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		if (group.isRoot()) {
			event.doit = false;
			return;
		}
		group.getCallbacks().setReadOnly(true);
		QueryGroup owner = group.getOwnerGroup();
		owner.setHighlightNode(group);
		owner.setDragSource(group);
		owner.redrawAll();
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		group.getCallbacks().setReadOnly(false);
		QueryGroup owner = group.getOwnerGroup();
		if (owner != null && !owner.isDisposed()) {
			owner.setHighlightNode(null);
			owner.setDragSource(null);
			owner.redrawAll();
		}
	}
}
