package t3.utils.widgets;

import com.google.common.collect.Lists;

import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

public class TreeSelectionHelper {

	/**
	 * Returns the data of the item to select next, or null when the selection is empty, mixed or
	 * gapped. The item after the selected block is preferred, then the one before it.
	 */
	public static Object findNextSelectedData(TreeViewer viewer) {
		var selected = Lists.newArrayList(viewer.getTree().getSelection());
		// No selection handling
		if (selected.isEmpty()) {
			return null;
		}
		// cannot have both top nodes and non-top nodes selected - cannot handle
		if (selected.stream().anyMatch(item -> item.getParentItem() == null)
				&& selected.stream().anyMatch(item -> item.getParentItem() != null)) {
			return null;
		}
		TreeItem parent = null;
		if (selected.stream().anyMatch(item -> item.getParentItem() == null)) {
			// multiple top nodes are ok - parent really null
		} else {
			var parents = selected.stream().map(TreeItem::getParentItem).distinct().collect(Collectors.toList());
			if (parents.size() > 1) {
				// different parent nodes, cannot handle
				return null;
			}
			parent = parents.get(0);
		}

		TreeItem itemToSelectNext = null;

		if (parent != null) {
			// item has at least one parent item

			var firstSelectedIndex = selected.stream().mapToInt(parent::indexOf).min().getAsInt();
			var lastSelectedIndex = selected.stream().mapToInt(parent::indexOf).max().getAsInt();
			// selection isn't pure, e.g. expanded item selected and another not directly
			//  under it
			if (firstSelectedIndex == -1) {
				return null;
			}
			// The selection must be one unbroken run, e.g. indices 2, 3 and 4 give 4 - 2 + 1 = 3.
			if ((lastSelectedIndex - firstSelectedIndex + 1) != selected.size()) {
				return null;
			}
			if (parent.getItemCount() > (lastSelectedIndex + 1)) {
				// if after last selected item there's a node, select that
				itemToSelectNext = parent.getItem(lastSelectedIndex + 1);
			} else if (firstSelectedIndex > 0) {
				// if not, select item before selection
				itemToSelectNext = parent.getItem(firstSelectedIndex - 1);
			} else {
				// no items before or after selection, select parent
				itemToSelectNext = parent;
			}
		} else {
			// top nodes, parent is null
			var firstItem = selected.get(0).getParent();

			var firstSelectedIndex = selected.stream().mapToInt(firstItem::indexOf).min().getAsInt();
			var lastSelectedIndex = selected.stream().mapToInt(firstItem::indexOf).max().getAsInt();
			// selection isn't pure, e.g. expanded item selected and another not
			// directly under it
			if (firstSelectedIndex == -1) {
				return null;
			}
			if ((lastSelectedIndex - firstSelectedIndex + 1) != selected.size()) {
				return null;
			}
			if (firstItem.getItemCount() > (lastSelectedIndex + 1)) {
				// if after last selected item there's a node, select that
				itemToSelectNext = firstItem.getItem(lastSelectedIndex + 1);
			} else if (firstSelectedIndex > 0) {
				// if not, select item before selection
				itemToSelectNext = firstItem.getItem(firstSelectedIndex - 1);
			} else {
				// no items before or after selection, parent is basically div/root, don't
				// select that
				return null;
			}
		}

		return itemToSelectNext.getData();
	}

}
