package t3.dataman.mongodb.query;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TriState;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * A node of the visual query builder: a condition on a field, or a group of nodes. Each node sits
 * in the body of its group, next to the label on which the group draws its connector line.
 */
public abstract class QueryNode extends BaseComposite {
	/** The group that holds this node; null for the root group. */
	QueryGroup parent;
	private Label label;

	protected QueryNode(Composite parent, int style, QueryGroup container) {
		super(parent, style);
		this.parent = container;
	}

	/** The query text of the node: "field: value" for a condition. */
	public abstract String buildQueryText();

	public abstract boolean isEmpty();

	public abstract TriState getInclusion();

	public abstract void setIncluded(boolean included);

	/** The name under which the node joins its group's query (the field name of a condition). */
	public String getGlueName() {
		return null;
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	/** Removes the connector label of the node. */
	public void detachLabel() {
		if (label != null && !label.isDisposed()) {
			label.dispose();
		}
		label = null;
	}

	public QueryGroup getOwnerGroup() {
		return parent;
	}

	QueryGroup getRootGroup() {
		return parent == null ? null : parent.getRootGroup();
	}

	public boolean isDescendantOf(QueryGroup group) {
		for (QueryGroup g = parent; g != null; g = g.parent) {
			if (g == group) {
				return true;
			}
		}
		return false;
	}

	public void applyBackground(Color color) {
		setBackground(color);
	}

	/** Gives the node's widgets the background of its group. */
	protected void refreshBackground() {
		if (parent != null) {
			setBackground(parent.getBackground());
		}
	}

	/** Shows the field names of the builder's schema again in the node's name inputs. */
	public void refreshFieldChoices() {
	}

	/** Lets go of the helpers (such as suggestion lists) the node registered. */
	void releaseHelpers() {
	}

	/** A reference to the node's state, stored in the state of its group. */
	public Map toMap(SavedQueryState state) {
		return createRef(state);
	}
}
