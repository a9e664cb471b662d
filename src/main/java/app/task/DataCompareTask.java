/*
 * Defines a data compare task built around a ComparisonUnit that names a source connection, a
 * target connection and a comparison. Enqueueing first checks the licence and then opens a data
 * compare tab. Running looks up both connection configurations, then on the UI shell connects the
 * source. Only inside the source callback does it connect the target, and only inside the target
 * callback does it call ComparisonRunner.compare. A failed connection shows an error dialog and
 * stops the chain there.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

import app.tasks.ui.ToolType;
import t3.compare.result.ComparisonResult;
import t3.compare.engine.ComparisonRunner;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.TabManager;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.Connection3;
import t3.utils.export.units2.ComparisonUnit;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.widgets.TabFolderUtils;

public class DataCompareTask extends Task {

	private static final int VERSION = 1;

	private ComparisonUnit comparisonSet;

	////////////////////////////////////////////////////////////////////////////////

	public DataCompareTask(String name, ComparisonUnit comparisonSet) {
		super(name, ToolType.DCS);
		this.comparisonSet = comparisonSet;
	}

	private DataCompareTask(UUID uuid, String name, ComparisonUnit comparisonSet) {
		super(uuid, name, ToolType.DCS);
		this.comparisonSet = comparisonSet;
	}

	public static DataCompareTask fromMap(UUID uuid, String name, Map map) {
		// A missing "VERSION" key throws NullPointerException. The rest of fromMap has no try
		// block either, so factory or cast failures propagate to the caller instead of returning
		// null.
		if (!map.get("VERSION").equals(VERSION)) {
			return null;
		}

		ComparisonUnit comparisonSet = (ComparisonUnit)
				UnitFactory.create("DCSUnit", (Map) map.get("comparisonSet"));

		return new DataCompareTask(uuid, name, comparisonSet);
	}

	//////////////////////////////////////////////////////////////////////

	public ComparisonResult getComparisonResult() {
		// This is the same comparison object that run passes to compare.
		return comparisonSet.getComparison();
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	protected List getConnectionIds() {
		// Both connection ids are required; ImmutableList.of throws on a null id.
		return ImmutableList.of(
				comparisonSet.getSourceConnectionId(),
				comparisonSet.getTargetConnectionId()
		);
	}

	@Override
	public void enqueue() {
		// Returns without opening a tab when isLicensedToRun reports false.
		if (!isLicensedToRun()) return;

		TabManager.getInstance().openDataCompareTab(this);
	}

	@Override
	public void run(LocalDateTime scheduledTime) {
		if (!canRunNow()) return;

		ComparisonRunner comparator = AppContext.getInstance().getComparisonRunner();

		Shell shell = AppContext.getInstance().getShell();
		// Both configurations are looked up before any connection is attempted; connecting happens
		// inside the UI callback below.
		Connection2 sourceConn = ConnectionManager2.getInstance().getConnection(comparisonSet.getSourceConnectionId());
		Connection2 targetConn = ConnectionManager2.getInstance().getConnection(comparisonSet.getTargetConnectionId());

		TabFolderUtils.runOnUi(shell, () -> {
			// The nesting fixes the order: source, then target, then compare. If the source fails,
			// the target is never contacted.
			connectSource(shell, sourceConn, source ->
					connectTarget(shell, targetConn, target ->
							comparator.compare(source, target, comparisonSet.getComparison(), false, getName(), scheduledTime)));
		});
	}
	private void connectSource(Shell shell, Connection2 sourceConn, Consumer<Connection3> callback) {
		try {
			Connection3 source = ConnectionManager2.getInstance().getConnector().connect(sourceConn);
			// The callback runs inside this try. However, connectTarget catches its own
			// exceptions, so in practice this catch sees failures from connecting the source.
			callback.accept(source);
		} catch (Exception e) {
			// The error dialog is scheduled with runAsync on the shell's display rather than shown
			// inline.
			TabFolderUtils.runAsync(shell.getDisplay(), () ->
					DialogUtils.showError(shell, "Failed to Connect", "Failed to Connect to Source", e));
		}
	}

	private void connectTarget(Shell shell, Connection2 targetConn, Consumer<Connection3> callback) {
		try {
			Connection3 target = ConnectionManager2.getInstance().getConnector().connect(targetConn);
			// Because comparator.compare runs inside this callback, an exception it throws is also
			// reported as "Failed to Connect to Target".
			callback.accept(target);
		} catch (Exception e) {
			TabFolderUtils.runAsync(shell.getDisplay(), () ->
					DialogUtils.showError(shell, "Failed to Connect", "Failed to Connect to Target", e));
		}
	}

	@Override
	protected Map toMap() {
		Map map = super.toMap();
		map.put("VERSION", VERSION);
		map.put("comparisonSet", comparisonSet.toMap());
		return map;
	}

	public DataCompareTask copyAsImport() {
		return (DataCompareTask) super.copy();
	}

	@Override
	public String getSummary() {
		return "Data Compare & Sync\n\n" +
				comparisonSet.getSummary();
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public Task copy() {
		// Delegates to copyAsImport, which calls super.copy(), so there is no recursion.
		return copyAsImport();
	}

}
