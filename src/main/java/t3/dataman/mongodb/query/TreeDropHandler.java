package t3.dataman.mongodb.query;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.TextDropTargetAdapter;

/**
 * Drop handler for the group header; the consumer passed in is handed to the base adapter.
 */
class TreeDropHandler extends TextDropTargetAdapter {
	/**
	 * Handler for drag-over operations. Handles issues with highlighting on
	 * tree and control drop targets
	 * 
	 * 
	 */
        final QueryGroup panel;

	/**
	 * C'ctor
	 * 
	 * @param owner
	 * @param initTextTransfer
	 */
	TreeDropHandler(QueryGroup owner, Consumer initTextTransfer) {
		super(initTextTransfer);
                this.panel = owner;
	}

	/**
	 * Accept the dragged elements and set current to first node
	 */
	@Override
	public void dragEnter(
			final DropTargetEvent event) {
		// ignore drag & drop for empty group panels
		if (panel.children.isEmpty())
			return;

		// use 1st node as base for "before" drop
		panel.hoverNode = (QueryNode) panel.children.get(0);
                // Drag source and hover node both point at the first child, making it the "before"
                // reference for the drop.
                panel.dragSource = panel.hoverNode;

                // The header token pairs this enter with the leave below; without it dragLeave
                // returns early and keeps the hover node.
                panel.expectedTokens.add(panel.header);
		panel.redrawAll();
	}

	/**
	 * The cursor left drop area
	 */
	@Override
	public void dragLeave(
			final DropTargetEvent event) {

		// Also returns here for an empty group, since dragEnter then adds no token.
		if (!panel.consumeExpected(panel.header))
			return;

		panel.hoverNode = null;
		panel.redrawAll();
	}
};
