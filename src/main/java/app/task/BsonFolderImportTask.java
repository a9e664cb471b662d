/*
 * Defines a scheduled task that imports a mongodump folder as a list of BsonImportUnits plus a
 * source folder path and a connection UUID. Enqueueing opens a view tab. Running passes the task
 * to AppContext when canRunNow allows it. toMap writes the version, the connection, the folder and
 * one map per unit. fromMap rebuilds each unit through UnitFactory and returns null on a version
 * mismatch or any exception.
 */
package app.task;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.tasks.ui.ToolType;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.TabManager;
import t3.utils.export.units2.BsonImportUnit;

public class BsonFolderImportTask extends BsonImportTask {

	private static final int VERSION = 1;

	/**
	 * Raw list whose elements toMap and isValid cast to BsonImportUnit, so only units of that type
	 * may be stored.
	 */
	private List importUnits = new ArrayList();

	private String sourceFolder = "";

	////////////////////////////////////////////////////////////////////////////////

	public BsonFolderImportTask(String name) {
		super(name, ToolType.BSON_FOLDER_IMPORT);
	}

	private BsonFolderImportTask(UUID uuid, String name) {
		super(uuid, name, ToolType.BSON_FOLDER_IMPORT);
	}

	public BsonFolderImportTask(String name, UUID connectionId) {
		this(name);
		setConnectionUuid(connectionId);
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void enqueue() {
		TabManager.getInstance().openViewTab(this);
	}

	@Override
	public void run(LocalDateTime scheduledTime) {
		if (!canRunNow()) return;

		AppContext.getInstance().runTask(this);
	}

	@Override
	public String getSummary() {
		return null;  // not implemented
	}

	////////////////////////////////////////////////////////////////////////////////

	public void setImportUnits(Collection units) {
		// Refills the existing list, so references earlier obtained from getImportUnits see the
		// new contents. Passing that same list in empties it, because it is cleared before the
		// copy.
		importUnits.clear();
		importUnits.addAll(units);
	}

	@Override
	public List getImportUnits() {
		// Returns the live list, not a copy; changes made through it alter the task directly.
		return importUnits;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public String getTypeName() {
		return "Import mongodump folder";
	}

	@Override
	public Map toMap() {
		Map<String, Object> map = super.toMap();

		map.put("version", VERSION);
		if (getConnectionUuid() != null) {
			map.put("connectionUUID", getConnectionUuid().toString());
		}
		map.put("sourceFolder", sourceFolder);

		List<Map<String, Object>> importUnitMaps = new ArrayList();
		for (BsonImportUnit importUnit : (List<BsonImportUnit>) importUnits) {
			importUnitMaps.add(importUnit.toMap());
		}

		map.put("importUnits", importUnitMaps);

		return map;
	}

	@SuppressWarnings("Duplicates")
	public static BsonImportTask fromMap(UUID uuid, String name, Map map) {
		// Uses the lowercase "version" key written by toMap. A missing key throws
		// NullPointerException outside the try block.
		if (!map.get("version").equals(VERSION)) {
			return null;
		}

		try {
			String connectionUuidString = (String) map.get("connectionUUID");
			String sourceFolderString = (String) map.get("sourceFolder");

			List<Map<String, Object>> importUnitMaps =
					(List<Map<String, Object>>) map.get("importUnits");

			List importUnits = new ArrayList();
			// A missing "importUnits" entry makes this loop throw NullPointerException, which the
			// catch logs before returning null.
			for (Map<String, Object> importUnitMap : importUnitMaps) {
				importUnits.add(UnitFactory.create("BSONImportUnit", importUnitMap));
			}

			BsonFolderImportTask task = new BsonFolderImportTask(uuid, name);

			task.setImportUnits(importUnits);
			task.setConnectionUuid(connectionUuidString == null ? null : UUID.fromString(connectionUuidString));
			// Unlike the "" default, this becomes null when the map has no "sourceFolder" key.
			task.sourceFolder = sourceFolderString;

			return task;
		} catch (Exception e) {
			Logger.error(e, "Error when deserializing \"BSON Folder Import\" task");
		}

		return null;
	}

	public BsonFolderImportTask copyAsImport() {
		return (BsonFolderImportTask) super.copy();
	}

	@Override
	public boolean isValid() {
		// Only the first unit's format options decide validity; a task with no units is never
		// valid.
		if (importUnits.size() == 0) return false;
		return ((BsonImportUnit) importUnits.get(0)).getFormatOptions().isValid();
	}

	////////////////////////////////////////////////////////////////////////////////

	public String getSourceFolder() {
		return sourceFolder;
	}

	public void setSourceFolder(String sourceFolder) {
		this.sourceFolder = sourceFolder;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public Task copy() {
		// Goes through copyAsImport, which calls super.copy(), so there is no recursion.
		return copyAsImport();
	}

}
