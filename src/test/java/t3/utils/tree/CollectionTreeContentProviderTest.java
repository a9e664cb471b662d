/*
 * Starts a MongoTestServer once for the class, fills database shop with an indexed orders
 * collection and the fs.files and fs.chunks collections of a bucket fs, and checks what
 * CollectionTreeContentProvider shows under a ConnectionNode in a real SWT TreeViewer. Children
 * arrive from a background load, so the helpers pump the SWT event loop until a node reports
 * loaded before reading its labels.
 */
package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;

import t3.utils.connman.Connection3;
import t3.utils.connman.MongoTestServer;

class CollectionTreeContentProviderTest
{
	static MongoTestServer server;
	static Connection3 connection;
	static Display display;

	@BeforeAll
	static void start() throws Exception
	{
		server = new MongoTestServer();
		connection = server.connection("Local").getConnection();
		MongoDatabase shop = connection.getDatabase("shop");
		shop.getCollection("orders").insertOne(new Document("item", "pen"));
		shop.getCollection("orders").createIndex(new Document("item", 1));
		shop.getCollection("fs.files").insertOne(new Document("filename", "a.txt"));
		shop.getCollection("fs.chunks").insertOne(new Document("n", 0));
		// Display.getDefault makes this thread the display thread, which must then be the one that
		// runs readAndDispatch and disposes the display.
		display = Display.getDefault();
	}

	@AfterAll
	static void stop()
	{
		connection.close();
		server.close();
		display.dispose();
	}

	/** The labels of the children, once the provider has read them in the background. */
	private static List<String> children(CollectionTreeContentProvider provider, Object parent)
	{
		// Waits at most 10 seconds: readAndDispatch runs the events the background load posts, and
		// when none is pending the thread sleeps until one comes. On timeout the labels read so
		// far are returned, so a slow load fails an assertion instead of hanging the test.
		long until = System.currentTimeMillis() + 10000;
		while (!((TreeNode) parent).isLoaded() && System.currentTimeMillis() < until)
		{
			provider.getChildren(parent);
			if (!display.readAndDispatch())
				display.sleep();
		}
		List<String> labels = new ArrayList<>();
		for (Object child : provider.getChildren(parent))
			labels.add(((TreeNode) child).getLabel());
		return labels;
	}

	/**
	 * Loads the parent first, and throws an AssertionError naming the label when no child carries
	 * it.
	 */
	private static TreeNode child(CollectionTreeContentProvider provider, Object parent, String label)
	{
		children(provider, parent);
		for (Object child : provider.getChildren(parent))
			if (((TreeNode) child).getLabel().equals(label))
				return (TreeNode) child;
		throw new AssertionError(label + " not found");
	}

	@Test
	void givesTheDatabasesAndCollectionsOfTheServer()
	{
		Shell shell = new Shell(display);
		TreeViewer viewer = new TreeViewer(shell);
		CollectionTreeContentProvider provider = new CollectionTreeContentProvider(viewer, display);
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(new CollectionTreeLabelProvider());
		ConnectionNode root = new ConnectionNode(connection);
		viewer.setInput(Collections.singletonList(root));

		assertEquals(1, provider.getElements(Collections.singletonList(root)).length);
		TreeNode shop = child(provider, root, "shop");
		assertEquals(Arrays.asList("Collections"), children(provider, shop));
		TreeNode collections = child(provider, shop, "Collections");
		// fs.files and fs.chunks are left out here; with SHOW_ALL they appear as the bucket fs
		// under GridFS Buckets.
		assertEquals(Arrays.asList("orders"), children(provider, collections));
		assertEquals(false, provider.hasChildren(child(provider, collections, "orders")));
		shell.dispose();
	}

	@Test
	void showsAllFoldersBucketsAndIndexesWhenAsked()
	{
		Shell shell = new Shell(display);
		TreeViewer viewer = new TreeViewer(shell);
		CollectionTreeContentProvider provider = new CollectionTreeContentProvider(viewer, display,
				CollectionTreeContentProvider.SHOW_ALL);
		viewer.setContentProvider(provider);
		ConnectionNode root = new ConnectionNode(connection);
		viewer.setInput(Collections.singletonList(root));

		TreeNode shop = child(provider, root, "shop");
		assertEquals(Arrays.asList("Collections", "Views", "GridFS Buckets", "System"), children(provider, shop));
		assertEquals(Arrays.asList("fs"), children(provider, child(provider, shop, "GridFS Buckets")));
		TreeNode orders = child(provider, child(provider, shop, "Collections"), "orders");
		// _id_ is the index every collection has and item_1 the one made in start, named by field
		// and direction.
		assertEquals(Arrays.asList("_id_", "item_1"), children(provider, orders));
		shell.dispose();
	}
}
