/*
 * Feeds a JFace tree viewer from TreeNode objects. getChildren answers at once for a loaded node;
 * otherwise it starts one background thread per node to read the children and later refreshes that
 * node on the display thread. The flag bits hide folder kinds and, without SHOW_INDEXES, the
 * expander of collections.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;
import t3.utils.tree.containers.GridFsBucketsContainer;
import t3.utils.tree.containers.SystemCollectionsContainer;
import t3.utils.tree.containers.ViewsContainer;

/**
 * Gives a tree viewer the nodes of one or more connections. The children of a node are read from
 * the server in the background the first time it is expanded; meanwhile the node shows
 * "Loading...". The flags choose which folders and nodes besides the collections are shown.
 */
public class CollectionTreeContentProvider implements ITreeContentProvider
{
	/**
	 * Bit flags combined with |: SHOW_VIEWS | SHOW_INDEXES is 10. With 0, the system, view and
	 * GridFS folders and the indexes are all hidden.
	 */
	public static final int SHOW_SYSTEM_COLLECTIONS = 1;
	public static final int SHOW_VIEWS = 2;
	public static final int SHOW_GRIDFS_BUCKETS = 4;
	public static final int SHOW_INDEXES = 8;
	public static final int SHOW_ALL = SHOW_SYSTEM_COLLECTIONS | SHOW_VIEWS | SHOW_GRIDFS_BUCKETS | SHOW_INDEXES;

	private final TreeViewer viewer;
	private final Display display;
	private final int flags;
	/**
	 * Nodes whose load thread is running. The set is concurrent because the UI thread adds and the
	 * loader thread removes.
	 */
	private final Set<TreeNode> loading = ConcurrentHashMap.newKeySet();

	public CollectionTreeContentProvider(TreeViewer viewer, Display display)
	{
		this(viewer, display, 0);
	}

	public CollectionTreeContentProvider(TreeViewer viewer, Display display, int flags)
	{
		this.viewer = viewer;
		this.display = display;
		this.flags = flags;
	}

	@Override
	public Object[] getElements(Object input)
	{
		if (input instanceof Collection)
			return ((Collection<?>) input).toArray();
		if (input instanceof Object[])
			return (Object[]) input;
		return getChildren(input);
	}

	@Override
	public Object[] getChildren(Object parent)
	{
		if (!(parent instanceof TreeNode) || !hasChildren(parent))
			return new Object[0];
		TreeNode node = (TreeNode) parent;
		if (node.isLoaded())
			return shown(node.getChildren()).toArray();
		// add returns false while a thread for this node is still running, so repeated requests
		// start no second thread and get the placeholder.
		if (loading.add(node))
		{
			new NamedThread(() -> {
				node.getChildren();
				loading.remove(node);
				// The display or the viewer's control may be disposed while loading, so both are
				// checked before scheduling and before refreshing.
				if (!display.isDisposed())
					display.asyncExec(() -> {
						if (!viewer.getControl().isDisposed())
							viewer.refresh(node);
					});
			}, "Connection tree - load " + node.getName()).start();
		}
		// A placeholder with no parent. The later refresh asks for the node's children again, and
		// the loaded branch then replaces it.
		return new Object[] { new MessageNode("Loading...") };
	}

	private List<TreeNode> shown(List<TreeNode> children)
	{
		List<TreeNode> result = new ArrayList<>();
		for (TreeNode child : children)
			if (isShown(child))
				result.add(child);
		return result;
	}

	private boolean isShown(TreeNode node)
	{
		if (node instanceof SystemCollectionsContainer)
			return (flags & SHOW_SYSTEM_COLLECTIONS) != 0;
		if (node instanceof ViewsContainer)
			return (flags & SHOW_VIEWS) != 0;
		if (node instanceof GridFsBucketsContainer)
			return (flags & SHOW_GRIDFS_BUCKETS) != 0;
		return true;
	}

	@Override
	public Object getParent(Object element)
	{
		return element instanceof TreeNode ? ((TreeNode) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element)
	{
		// Collections then have no expander, so getChildren returns an empty array for them.
		if (element instanceof CollectionNode && (flags & SHOW_INDEXES) == 0)
			return false;
		return element instanceof TreeNode && ((TreeNode) element).hasChildren();
	}
}
