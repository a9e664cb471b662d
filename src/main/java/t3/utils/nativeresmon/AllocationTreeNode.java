package t3.utils.nativeresmon;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of the allocation call tree built from a snapshot: a stack frame, the number of traces
 * through it, and its children by frame.
 */
public class AllocationTreeNode {

	private final StackTraceElement element;
	private final Map<StackTraceElement, AllocationTreeNode> children = new LinkedHashMap<>();
	int count;

	AllocationTreeNode(StackTraceElement element) {
		this.element = element;
	}

	AllocationTreeNode child(StackTraceElement frame) {
		return children.computeIfAbsent(frame, AllocationTreeNode::new);
	}

	public StackTraceElement getElement() {
		return element;
	}

	public int getCount() {
		return count;
	}

	public Map<StackTraceElement, AllocationTreeNode> getChildMap() {
		return children;
	}
}
