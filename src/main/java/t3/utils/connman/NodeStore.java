package t3.utils.connman;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * The saved connections of one kind that a {@link ConnectionManagerDialog} lists and changes.
 */
public interface NodeStore
{
	/** The saved connections, in the order they were added. */
	List<? extends ConnectionInfo> getNodes();

	/**
	 * Opens the editor of this kind of connection on the given entry, or on a new one when
	 * original is null. Gives the edited entry, or null when the editor was cancelled.
	 */
	ConnectionInfo editNode(Shell shell, ConnectionInfo original);

	/** A copy of the entry with a new id, named as a copy; it is not saved yet. */
	ConnectionInfo copyNode(ConnectionInfo original);

	/** Adds the entry, or replaces the saved entry with the same id, and writes the store. */
	void saveNode(ConnectionInfo info);

	/** Removes the entry and writes the store. */
	void removeNode(ConnectionInfo info);
}
