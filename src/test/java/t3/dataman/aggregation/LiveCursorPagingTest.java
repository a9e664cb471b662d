/*
 * Drives an AggregationStagePanel over a live aggregation cursor and checks which _id values its
 * ResultsGrid shows after each fetchRange call. The test inserts five orders and opens a sorted
 * aggregation with batch size 1. It builds the panel with 2 as its final argument, the same count
 * the later fetchRange calls ask for. It then steps forward to offsets 2 and 4 and goes back to
 * offset 0. Each step waits until the grid holds the expected ids, and the closing assertion
 * checks that the panel reports all five documents as its total.
 */
package t3.dataman.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;
import com.mongodb.DBObject;

import app.utils.docsview.ResultsGrid;
import t3.dataman.ui.ToolsWindow;
import t3.utils.document.Document2;
import t3.utils.query.model.AggregateQuery;
import t3.utils.settings.ViewConfig;

/**
 * The live cursor view that shows the output of an aggregation stage, on the MongoDB stand-in: it
 * reads its pages forward from the open cursor, shows pages it holds again without reading, and
 * goes back to the first page.
 */
class LiveCursorPagingTest {

	/**
	 * JUnit supplies a fresh directory for each test, and ToolsWindow.open uses it as the window's
	 * home.
	 */
	@TempDir
	Path home;

	/**
	 * Opened inside each test and closed by close() after it.
	 */
	ToolsWindow tools;

	@AfterEach
	void close() {
		tools.close();
	}

	/**
	 * Collects the _id of each document the grid currently lists, in grid order; each entry is
	 * cast to Document2, so the grid must hold only that type.
	 */
	private static List<Object> shown(ResultsGrid grid) {
		List<Object> ids = new ArrayList<>();
		for (Object document : grid.getDocumentList().getDocuments()) {
			ids.add(((Document2) document).getFieldValue("_id"));
		}
		return ids;
	}

	/**
	 * Depth-first search of the widget tree under parent: it returns the first ResultsGrid met in
	 * child order, or null when none is found.
	 */
	private static ResultsGrid grid(Composite parent) {
		for (Control control : parent.getChildren()) {
			if (control instanceof ResultsGrid) {
				return (ResultsGrid) control;
			}
			if (control instanceof Composite) {
				ResultsGrid found = grid((Composite) control);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void pagesForwardOverTheOpenCursor() {
		tools = ToolsWindow.open(home);
		tools.connection.getDatabase("shop").getCollection("orders").insertMany(Arrays.asList(new Document("_id", 1),
				new Document("_id", 2), new Document("_id", 3), new Document("_id", 4), new Document("_id", 5)));
		// Sorting by _id fixes the order, so each page's ids are known in advance: 1,2 then 3,4
		// then 5.
		List<DBObject> pipeline = Collections.singletonList(new BasicDBObject("$sort", new BasicDBObject("_id", 1)));
		// A batch size of 1 makes the cursor fetch one document per server round trip, so every
		// page spans several batches.
		Cursor cursor = tools.connection.getDB("shop").getCollection("orders").aggregate(pipeline,
				AggregationOptions.builder().batchSize(1).build());

		Shell shell = new Shell(tools.display);
		shell.setLayout(new FillLayout());
		AggregationStagePanel panel = new AggregationStagePanel(shell, AggregateQuery.create("shop", "orders"), cursor,
				tools.window.getSearchHost(), null, null, ViewConfig.TREE_VIEW, 2);
		ResultsGrid grid = grid(panel);
		// The first page appears without any fetchRange call, filled by the panel itself from the
		// first two cursor documents.
		tools.waitFor(() -> shown(grid).equals(Arrays.asList(1, 2)));

		panel.fetchRange(2, 2);
		tools.waitFor(() -> shown(grid).equals(Arrays.asList(3, 4)));
		// Starting at 4 with length 2 leaves only _id 5, so this is a short last page.
		panel.fetchRange(4, 2);
		tools.waitFor(() -> shown(grid).equals(Arrays.asList(5)));
		// Going back to offset 0 must show pages already read, since the cursor only moves
		// forward.
		panel.fetchRange(0, 2);
		tools.waitFor(() -> shown(grid).equals(Arrays.asList(1, 2)));
		// Five is only known once the cursor has been read to its end, which happened at the third
		// page.
		assertEquals(5, panel.getTotalCount());
		shell.dispose();
	}
}
