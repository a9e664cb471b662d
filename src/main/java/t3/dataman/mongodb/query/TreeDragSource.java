package t3.dataman.mongodb.query;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.TextDragSourceAdapter;
import t3.utils.gui.ImageLoader;

/**
 * Drag source for a condition node; the payload text comes from the supplier passed to the base
 * adapter.
 */
class TreeDragSource extends TextDragSourceAdapter {
	/**
	 * Handler for drag operations for a condition node
	 */
        final FieldCondition owner;

	/**
	 * C'ctor
	 * 
	 * @param owner
	 * @param initTextTransfer
	 */
	TreeDragSource(
			final FieldCondition owner, 
			final Supplier initTextTransfer) { 
		// The supplier is handed to the base adapter.
		super(initTextTransfer);
                this.owner = owner;
	}

	/**
	 * The start of the actual drag operation.
	 */
	@Override
	public void dragStart(
			final DragSourceEvent event) {

		// set flag so that other components ignore the mouseUp event
		// that ends the drag gesture
		owner.group.getCallbacks().setReadOnly(true);

		// use the rename icon as drag image
		event.image = ImageLoader.getImage("/t3/utils/fc/16x16/textfield_rename.png");

		// forward highlighting to the group
		owner.group.setHighlightNode(owner);
                // Cleared at start and end, so a drag from a node never leaves a drag source set.
                owner.group.setDragSource(null);
		owner.group.redrawAll();
	}

	/**
	 * The end of the drag operation, whether it's a successful one or aborted.
	 * Cleanup necessary drop-hint highlighting done during drag operation.
	 */
	@Override
	public void dragFinished(
			final DragSourceEvent event) {
		// reset flag to enable handling of mouseUp events
		owner.group.getCallbacks().setReadOnly(false);

		// remove source drop indicators, restore original node style
		owner.group.setHighlightNode(null);
                // Must mirror dragStart; the read-only flag and highlight would otherwise stay set
                // after an aborted drag.
                owner.group.setDragSource(null);
		owner.group.redrawAll();
	}

}
