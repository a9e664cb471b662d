package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.Document2;

/**
 * The documents of a query that a view has read so far: one run of consecutive result positions
 * (first index to last index), and whether it reaches the end of the results.
 */
public class PageCache {
	private final List<Document2> documents = new ArrayList<>();
	private int first;
	private boolean complete;

	public void clear() {
		documents.clear();
		first = 0;
		complete = false;
	}

	/**
	 * Adds documents read from the given result position. They extend the run when they follow it,
	 * and replace it otherwise. atEnd says that no documents follow them.
	 */
	public void add(int offset, List<Document2> read, boolean atEnd) {
		if (documents.isEmpty() || offset != getLastIndex() + 1) {
			documents.clear();
			first = offset;
		}
		documents.addAll(read);
		complete = atEnd;
	}

	public int getFirstIndex() {
		return first;
	}

	public int getLoadedStart() {
		return first;
	}

	/** The position of the last document read; first index - 1 when none is read. */
	public int getLastIndex() {
		return first + documents.size() - 1;
	}

	public boolean isEmpty() {
		return documents.isEmpty();
	}

	/** Whether the documents read reach the end of the results. */
	public boolean isComplete() {
		return complete;
	}

	/** Whether the page is read: all of it, or all that the results hold of it. */
	public boolean contains(int index, int size) {
		if (index < first) {
			return false;
		}
		return index + size - 1 <= getLastIndex() || complete && index <= getLastIndex() + 1;
	}

	public boolean containsRange(int index, int size) {
		return contains(index, size);
	}

	/** How many documents of the page are read (from its start on). */
	public int countCached(int index, int size) {
		if (index < first || index > getLastIndex()) {
			return 0;
		}
		return Math.min(size, getLastIndex() - index + 1);
	}

	public int getMissingCount(int index, int size) {
		return countCached(index, size);
	}

	/** How many documents must still be read to fill the page. */
	public int clampCount(int index, int size) {
		return size - countCached(index, size);
	}

	/** The read documents of the page. */
	public List<Document2> get(int index, int size) {
		int from = Math.max(0, index - first);
		int to = Math.min(documents.size(), index - first + size);
		return from >= to ? new ArrayList<>() : new ArrayList<>(documents.subList(from, to));
	}

	/** Replaces a document by its changed version, if it is read. */
	public void replace(Document2 old, Document2 changed) {
		int i = documents.indexOf(old);
		if (i >= 0) {
			documents.set(i, changed);
		}
	}
}
