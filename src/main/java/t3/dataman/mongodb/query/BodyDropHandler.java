package t3.dataman.mongodb.query;

import java.util.function.Consumer;

import app.utils.TextDropTargetAdapter;

/**
 * Drops a dragged node into the body of a group, before the node the drag is over.
 */
class BodyDropHandler extends TextDropTargetAdapter {
	final QueryGroup group;

	BodyDropHandler(QueryGroup group, Consumer<QueryNode> onDrop) {
		super(payload -> {
			if (payload instanceof QueryNode) {
				onDrop.accept((QueryNode) payload);
			}
		});
		this.group = group;
	}
}
