package app.utils.docsview;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import t3.utils.docsview.tableview.ColumnKey;
import t3.utils.docsview.tableview.TableSpec;

/**
 * What the user changed in a table view's columns: their widths, which are collapsed to a narrow
 * strip, marked or hidden. It outlives the table it came from, so a table shown again keeps it.
 */
public class DocsTableViewState {
	private static final int DEFAULT_WIDTH = 150;

	/** The width of a collapsed column, in pixels. */
	public int collapsedWidth = 20;
	private final Map<String, Integer> widths = new HashMap<>();
	private final Set<String> collapsed = new HashSet<>();
	private final Set<String> marked = new HashSet<>();
	private final Set<String> hidden = new HashSet<>();

	public boolean isEmpty() {
		return widths.isEmpty() && collapsed.isEmpty() && marked.isEmpty() && hidden.isEmpty();
	}

	public void clear() {
		widths.clear();
		collapsed.clear();
		marked.clear();
		hidden.clear();
	}

	public int getWidth(ColumnKey key) {
		return widths.getOrDefault(key.getName(), DEFAULT_WIDTH);
	}

	public void setWidth(ColumnKey key, int width) {
		widths.put(key.getName(), width);
	}

	public boolean isCollapsed(ColumnKey key) {
		return collapsed.contains(key.getName());
	}

	public void collapse(ColumnKey key) {
		collapsed.add(key.getName());
	}

	public void expand(ColumnKey key) {
		collapsed.remove(key.getName());
	}

	/** Marks are kept per table level, so a column marked in one level is not marked in another. */
	public boolean isMarked(TableSpec spec, ColumnKey key) {
		return marked.contains(spec + "\u0000" + key.getName());
	}

	public void setMarked(TableSpec spec, ColumnKey key, boolean mark) {
		if (mark) {
			marked.add(spec + "\u0000" + key.getName());
		} else {
			marked.remove(spec + "\u0000" + key.getName());
		}
	}

	public boolean isHidden(ColumnKey key) {
		return hidden.contains(key.getName());
	}
}
