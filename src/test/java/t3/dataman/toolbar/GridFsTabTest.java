/*
 * Each test opens a fresh main window on a temporary home, and @AfterEach closes it through the
 * tools field. The test uploads a.txt through the GridFS driver, reloads and refreshes the
 * connection node, selects the photos bucket, and double-clicks to open the GridFsTab. After every
 * operation, settle waits until the tab is no longer busy before the file list is read.
 */
package t3.dataman.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.gridfs.GridFSBuckets;

import t3.dataman.ui.ToolsWindow;
import t3.utils.gridfs.GridFsFile;
import t3.utils.settings.AppSettings;
import t3.utils.tree.TreeNode;

/**
 * The GridFS tab, opened from the bucket in the connection tree on the MongoDB stand-in: it lists
 * the files, uploads (replacing files of the same name when that option is on), downloads,
 * renames and deletes them.
 */
class GridFsTabTest {

	@TempDir
	Path home;

	@TempDir
	Path files;

	ToolsWindow tools;

	@AfterEach
	void close() {
		tools.close();
	}

	private List<String> names(GridFsTab tab) {
		return tab.getFiles().stream().map(GridFsFile::getName).collect(Collectors.toList());
	}

	/**
	 * The tab's operations leave it busy until they finish; reading the list earlier could give
	 * the old files.
	 */
	private void settle(GridFsTab tab) {
		tools.waitFor(() -> !tab.isBusy());
	}

	@Test
	void listUploadDownloadRenameAndDelete() throws Exception {
		tools = ToolsWindow.open(home);
		GridFSBuckets.create(tools.connection.getDatabase("shop"), "photos").uploadFromStream("a.txt",
				new ByteArrayInputStream("first".getBytes(StandardCharsets.UTF_8)));

		TreeNode connection = tools.node();
		// The bucket was made after the tree had read the server, so the node is reloaded and
		// refreshed in the viewer.
		connection.reload();
		org.eclipse.jface.viewers.TreeViewer viewer = tools.window.getDataManagerWindow().getViewer();
		viewer.refresh(connection);
		TreeNode node = tools.node("shop", "GridFS Buckets", "photos");
		// Expanding and selecting are repeated until the selection holds, so the bucket node can
		// be selected once it appears.
		tools.waitFor(() -> {
			viewer.expandAll();
			viewer.setSelection(new StructuredSelection(node), true);
			return !viewer.getStructuredSelection().isEmpty();
		});
		// The double-click acts on the tree's current selection, the bucket, and the tab it opens
		// becomes the folder's selection.
		tools.window.getDataManagerWindow().getTree().notifyListeners(SWT.MouseDoubleClick, new Event());
		GridFsTab tab = (GridFsTab) tools.window.getFolderComposite().getTabFolder().getSelection().getControl();
		settle(tab);
		assertEquals(Arrays.asList("a.txt"), names(tab));

		// upload two files; without the replace option a file of the same name is added beside
		File a = files.resolve("a.txt").toFile();
		Files.writeString(a.toPath(), "second");
		File b = files.resolve("b.txt").toFile();
		Files.writeString(b.toPath(), "bee");
		tab.upload(Arrays.asList(a, b));
		settle(tab);
		// Two a.txt entries: the new upload sits beside the original.
		assertEquals(Arrays.asList("a.txt", "a.txt", "b.txt"), names(tab));

		// the replace option (kept in the preferences) replaces them
		Menu options = new Menu(tab.getShell(), SWT.POP_UP);
		MenuItem replace = new MenuItem(options, SWT.CHECK);
		replace.setSelection(true);
		// The listener is called directly with a null event; it reads the check item's state and
		// stores 1 under PREF_REPLACE.
		new GridFsReplaceListener(tab, replace).widgetSelected(null);
		assertEquals(1, AppSettings.getInstance().getPreferences().getInteger(GridFsTab.PREF_REPLACE, 0));
		tab.upload(Arrays.asList(a));
		settle(tab);
		// With replace on, both earlier a.txt files give way to one new file, leaving a.txt and
		// b.txt.
		assertEquals(Arrays.asList("a.txt", "b.txt"), names(tab));

		// download into a folder
		File target = files.resolve("out").toFile();
		target.mkdirs();
		tab.download(tab.getFiles(), target);
		settle(tab);
		assertEquals("second", Files.readString(new File(target, "a.txt").toPath()));
		assertEquals("bee", Files.readString(new File(target, "b.txt").toPath()));

		// rename and delete
		tab.rename(tab.getFiles().get(1), "c.txt");
		settle(tab);
		assertEquals(Arrays.asList("a.txt", "c.txt"), names(tab));
		// After index 1 (b.txt) has been renamed to c.txt, the first file, a.txt, is selected and
		// deleted. That leaves one file and a status starting with '1 file'.
		tab.setSelectedFiles(tab.getFiles().subList(0, 1));
		tab.delete(tab.getSelectedFiles());
		settle(tab);
		assertEquals(Arrays.asList("c.txt"), names(tab));
		assertTrue(tab.getStatus().startsWith("1 file"), tab.getStatus());
		options.dispose();
	}
}
