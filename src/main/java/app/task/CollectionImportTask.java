package app.task;

import com.google.common.collect.ImmutableList;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.tasks.ui.ToolType;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.TabManager;
import t3.utils.export.units2.CollectionImportUnit;

/**
 * Imports one collection into another by wrapping a CollectionImportUnit. The unit is serialized
 * under the uppercase "VERSION" key and rebuilt through UnitFactory. Running hands the unit, not
 * the task, to AppContext.runImport after canRunNow passes. The task depends on two connections:
 * the unit's descriptor connection and its source connection.
 */
public class CollectionImportTask extends Task {

	private static final int VERSION = 1;

	private CollectionImportUnit collectionImportUnit;

	////////////////////////////////////////////////////////////////////////////////

	public CollectionImportTask(String name, CollectionImportUnit importUnit) {
		super(name, ToolType.COLLECTION_IMPORT);
		collectionImportUnit = importUnit;
	}

	private CollectionImportTask(UUID uuid, String name, CollectionImportUnit importUnit) {
		super(uuid, name, ToolType.COLLECTION_IMPORT);
		collectionImportUnit = importUnit;
	}

	public static CollectionImportTask fromMap(UUID uuid, String name, Map map) {
		// This task type uses the uppercase "VERSION" key, unlike the BSON tasks. A missing key
		// throws NullPointerException before the try block.
		if (!map.get("VERSION").equals(VERSION)) {
			return null;
		}

		try {
			Map importUnitMap = (Map) map.get("collectionImportUnit");
			// A cast or factory failure is caught below, logged, and turned into a null result.
			CollectionImportUnit importUnit = (CollectionImportUnit)
					UnitFactory.create("CollectionImportUnit", importUnitMap);

			return new CollectionImportTask(uuid, name, importUnit);
		} catch (Exception e) {
			Logger.error(e, "Error when deserializing \"Collection Import\" task");
		}

		return null;
	}

	////////////////////////////////////////////////////////////////////////////////

	public CollectionImportUnit getCollectionImportUnit() {
		return collectionImportUnit;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	protected List getConnectionIds() {
		// Reports both the descriptor's and the source's connection ids. ImmutableList.of throws
		// if either is null.
		return ImmutableList.of(
				collectionImportUnit.getDescriptor().getConnectionId(),
				collectionImportUnit.getSource().getConnectionId()
		);
	}

	@Override
	public void enqueue() {
		TabManager.getInstance().openQueryTab(this);
	}

	@Override
	public void run(LocalDateTime scheduledTime) {
		if (!canRunNow()) return;

		// Passes the unit to runImport rather than passing the task itself.
		AppContext.getInstance().runImport(collectionImportUnit);
	}

	@Override
	protected Map toMap() {
		Map map = super.toMap();
		map.put("VERSION", VERSION);
		map.put("collectionImportUnit", collectionImportUnit.toMap());
		return map;
	}

	public CollectionImportTask copyAsImport() {
		return (CollectionImportTask) super.copy();
	}

	@Override
	public String getSummary() {
		// The summary is a fixed heading, a blank line, then the unit's own summary.
		return "Import from Another Collection\n\n" +
				collectionImportUnit.getSummary();
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public Task copy() {
		// Delegates through copyAsImport to super.copy(), so this does not recurse.
		return copyAsImport();
	}

}
