package t3.utils.nativeresmon;

import java.util.ArrayList;
import java.util.List;

/**
 * A node shown in the monitor's tree: a stack frame with its allocation count. Its children are
 * merged with each new snapshot, so the tree keeps its expansion. A highlighted node is a frame
 * of the classes the monitor was asked to look at.
 */
public class AllocationNode {

	private final AllocationNode parent;
	private final StackTraceElement element;
	private final boolean highlighted;
	private final List<AllocationNode> children = new ArrayList<>();
	private int count;

	/** The root of the view. */
	public AllocationNode() {
		this(null, null, 0, false);
	}

	public AllocationNode(AllocationNode parent, StackTraceElement element, int count, boolean highlighted) {
		this.parent = parent;
		this.element = element;
		this.count = count;
		this.highlighted = highlighted;
	}

	public AllocationNode getParent() {
		return parent;
	}

	public StackTraceElement getElement() {
		return element;
	}

	public List<AllocationNode> getChildren() {
		return children;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isHighlighted() {
		return highlighted;
	}
}
