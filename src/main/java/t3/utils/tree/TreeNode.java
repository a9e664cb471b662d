package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the connection tree. A node made with a parent adds itself to that parent. The
 * children of a node are read from the server the first time they are asked for; nodes added by
 * hand that the server does not know stay after a reload.
 */
public abstract class TreeNode
{
	private final TreeNode parent;
	private String name;
	private final List<TreeNode> children = new ArrayList<>();
	private boolean loaded;
	private String error;
	/** Held while the children are read, so that two threads never read them at once. */
	private final Object loadLock = new Object();

	protected TreeNode(String name, TreeNode parent)
	{
		this.name = name;
		this.parent = parent;
		if (parent != null)
			parent.attach(this);
	}

	/** Makes the children of this node, each made with this node as its parent. */
	protected abstract void loadChildren();

	/** The path of the icon of this node. */
	public abstract String getIconPath();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/** The text the tree shows for this node. */
	public String getLabel()
	{
		return error == null ? name : name + " (" + error + ")";
	}

	public TreeNode getParent()
	{
		return parent;
	}

	/** False for nodes that never have children. */
	public boolean hasChildren()
	{
		return true;
	}

	private synchronized void attach(TreeNode child)
	{
		children.add(child);
	}

	public synchronized boolean isLoaded()
	{
		return loaded || !hasChildren();
	}

	/**
	 * The children of this node, read from the server on the first call. A failure to read them
	 * is shown on the node's label and gives no children.
	 */
	public List<TreeNode> getChildren()
	{
		if (!isLoaded())
			synchronized (loadLock)
			{
				if (!isLoaded())
					load();
			}
		synchronized (this)
		{
			return new ArrayList<>(children);
		}
	}

	/** Reads the children from the server again, keeping nodes added by hand. */
	public void reload()
	{
		synchronized (loadLock)
		{
			synchronized (this)
			{
				loaded = false;
			}
			load();
		}
	}

	private void load()
	{
		List<TreeNode> kept;
		synchronized (this)
		{
			kept = new ArrayList<>();
			for (TreeNode child : children)
				if (child.isAddedByHand())
					kept.add(child);
			children.clear();
			error = null;
		}
		try
		{
			loadChildren();
		}
		catch (RuntimeException e)
		{
			org.pmw.tinylog.Logger.warn(e, "Could not read the children of {0}", name);
			synchronized (this)
			{
				children.clear();
				error = e.getMessage();
			}
		}
		synchronized (this)
		{
			for (TreeNode child : kept)
				if (getChild(child.getName()) == null)
					children.add(child);
			loaded = true;
		}
	}

	/** True for a node that was added in the program and is not yet on the server. */
	protected boolean isAddedByHand()
	{
		return false;
	}

	/** The loaded child with the given name, or null. */
	@SuppressWarnings("unchecked")
	public synchronized <T extends TreeNode> T getChild(String childName)
	{
		for (TreeNode child : children)
			if (child.getName().equals(childName))
				return (T) child;
		return null;
	}

	public boolean hasChild(String childName)
	{
		return getChild(childName) != null;
	}

	/** Takes this node out of its parent. */
	public void remove()
	{
		if (parent != null)
			parent.removeChild(this);
	}

	protected synchronized void removeChild(TreeNode child)
	{
		children.remove(child);
	}

	/** The connection node at the top of this node's branch. */
	public ConnectionNode getServer()
	{
		TreeNode node = this;
		while (node != null && !(node instanceof ConnectionNode))
			node = node.getParent();
		return (ConnectionNode) node;
	}

	/** The connection node whose live connection this node's data comes from. */
	public ConnectionNode getNodeData()
	{
		return getServer();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
