/*
 * Defines a scheduled task that imports one mongodump archive through a single BsonImportUnit,
 * whose format options receive "--db" and "--collection" arguments when a target database or
 * collection is given. Enqueueing opens a collection tab. Running hands the task itself to
 * AppContext once canRunNow allows it. toMap and fromMap round-trip the connection UUID, the unit
 * and the target names under a "version" key. fromMap returns null when that version differs or
 * when reading the map throws.
 */
package app.task;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.CliArgument;
import app.utils.StringUtils3;
import app.tasks.ui.ToolType;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.TabManager;
import t3.utils.connman.Connection3;
import t3.utils.export.units2.BsonImportUnit;

public class BsonArchiveImportTask extends BsonImportTask {

	private static final int VERSION = 1;

	/**
	 * Created eagerly so that the four-argument constructor's setDatabase and setCollection calls
	 * have a unit to add arguments to; setImportUnit later replaces it, and any arguments added to
	 * the old unit go with it.
	 */
	private BsonImportUnit importUnit = new BsonImportUnit();

	protected String targetDatabase = "", targetCollection = "";

	////////////////////////////////////////////////////////////////////////////////

	public BsonArchiveImportTask(String name) {
		super(name, ToolType.BSON_ARCHIVE_IMPORT);
	}

	public BsonArchiveImportTask(String name, Connection3 connection,
	                             String database, String collection) {

		this(name);

		// A null connection leaves the inherited connection UUID unset, and toMap then omits the
		// "connectionUUID" key.
		if (connection != null) setConnectionUuid(connection.getUuid());

		setDatabase(database);
		setCollection(collection);
	}

	private BsonArchiveImportTask(UUID uuid, String name) {
		super(uuid, name, ToolType.BSON_ARCHIVE_IMPORT);
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void enqueue() {
		TabManager.getInstance().openCollectionTab(this);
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

	public void setImportUnit(BsonImportUnit importUnit) {
		this.importUnit = importUnit;
	}

	public BsonImportUnit getImportUnit() {
		return importUnit;
	}

	////////////////////////////////////////////////////////////////////////////////

	public void setDatabase(String database) {
		// Input is trimmed before use. An empty result still becomes the target database but adds
		// no argument. Each non-empty call appends another "--db" argument and never removes an
		// earlier one.
		database = StringUtils3.trimToEmpty(database);
		if (!database.isEmpty()) {
			importUnit.getFormatOptions().add(new CliArgument("--db", database));
		}
		setTargetDatabase(database);
	}

	public void setCollection(String collection) {
		// Same handling as setDatabase: the trimmed value is always stored, and only a non-empty
		// one appends a "--collection" argument.
		collection = StringUtils3.trimToEmpty(collection);
		if (!collection.isEmpty()) {
			importUnit.getFormatOptions().add(new CliArgument("--collection", collection));
		}
		setTargetCollection(collection);
	}

	////////////////////////////////////////////////////////////////////////////////

	public String getTargetDatabase() {
		return targetDatabase;
	}

	public void setTargetDatabase(String targetDatabase) {
		this.targetDatabase = targetDatabase;
	}

	public String getTargetCollection() {
		return targetCollection;
	}

	public void setTargetCollection(String targetCollection) {
		this.targetCollection = targetCollection;
	}

	////////////////////////////////////////////////////////////////////////////////

	public BsonArchiveImportTask copyAsImport() {
		// Casts whatever Task.copy returns; if it returned another class the cast would throw
		// ClassCastException.
		return (BsonArchiveImportTask) super.copy();
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean isValid() {
		// Validity depends only on the unit's format options; the target database and collection
		// names are not checked here.
		return importUnit.getFormatOptions().isValid();
	}

	@Override
	public String getTypeName() {
		return "Import mongodump archive";
	}

	@Override
	public List getImportUnits() {
		return Collections.singletonList(importUnit);
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public Map toMap() {
		Map map = super.toMap();

		map.put("version", VERSION);
		if (getConnectionUuid() != null) {
			map.put("connectionUUID", getConnectionUuid().toString());
		}
		map.put("importUnit", importUnit.toMap());

		map.put("targetDatabase", targetDatabase);
		map.put("targetCollection", targetCollection);

		return map;
	}

	public static BsonArchiveImportTask fromMap(UUID uuid, String name, Map map) {
		// Compares against the boxed Integer 1. A map without "version" throws
		// NullPointerException here, before the try block, so that case is not logged.
		if (!map.get("version").equals(VERSION)) {
			return null;
		}

		try {
			BsonArchiveImportTask task = new BsonArchiveImportTask(uuid, name);

			String connectionUuidString = (String) map.get("connectionUUID");
			// A missing key yields a null UUID. A malformed string makes UUID.fromString throw,
			// which the catch below logs before returning null.
			task.setConnectionUuid(connectionUuidString == null ? null : UUID.fromString(connectionUuidString));

			Map importUnitMap = (Map) map.get("importUnit");
			// Without a stored unit map the task keeps the empty default unit created by the field
			// initializer.
			if (importUnitMap != null) {
				task.setImportUnit((BsonImportUnit)
						UnitFactory.create("BSONImportUnit", importUnitMap));
			}

			// Assigned directly rather than through setDatabase and setCollection, so no extra
			// "--db" or "--collection" argument is appended to the restored unit.
			task.targetDatabase = StringUtils3.trimToEmpty(map.get("targetDatabase"));
			task.targetCollection = StringUtils3.trimToEmpty(map.get("targetCollection"));

			return task;
		} catch (Exception e) {
			Logger.error(e, "Error when deserializing \"BSON Archive Import\" task");
		}

		return null;
	}

	@Override
	public Task copy() {
		// Delegates to copyAsImport, which calls super.copy() rather than this method, so the two
		// do not recurse into each other.
		return copyAsImport();
	}

}
