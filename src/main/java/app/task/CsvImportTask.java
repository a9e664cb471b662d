/*
 * Imports a CSV file by wrapping one CsvImportUnit. The unit is stored under "csvImportUnit" with
 * an uppercase "VERSION" key and rebuilt through UnitFactory. Running sends the unit to
 * AppContext.runImport after canRunNow passes. Enqueueing opens a document tab.
 */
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
import t3.utils.export.units2.CsvImportUnit;

public class CsvImportTask extends Task {

	private static final int VERSION = 1;

	/**
	 * Final and set only by the constructors; copies come from super.copy().
	 */
	private final CsvImportUnit csvImportUnit;

	////////////////////////////////////////////////////////////////////////////////

	public CsvImportTask(String name, CsvImportUnit csvImportUnit) {
		super(name, ToolType.CSV_IMPORT);
		this.csvImportUnit = csvImportUnit;
	}

	private CsvImportTask(UUID uuid, String name, CsvImportUnit csvImportUnit) {
		super(uuid, name, ToolType.CSV_IMPORT);
		this.csvImportUnit = csvImportUnit;
	}

	protected static CsvImportTask fromMap(UUID uuid, String name, Map map) {
		// A missing "VERSION" key throws NullPointerException before the try block, so it is not
		// logged.
		if (!map.get("VERSION").equals(VERSION)) {
			return null;
		}

		try {
			Map importUnitMap = (Map) map.get("csvImportUnit");
			// Any failure while building or casting the unit is logged below and produces null.
			CsvImportUnit importUnit = (CsvImportUnit)
					UnitFactory.create("CSVImportUnit", importUnitMap);

			return new CsvImportTask(uuid, name, importUnit);
		} catch (Exception e) {
			Logger.error(e, "Error when deserializing \"CSVImport\" task");
		}

		return null;
	}

	////////////////////////////////////////////////////////////////////////////////

	public CsvImportUnit getCsvImportUnit() {
		return csvImportUnit;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	protected List getConnectionIds() {
		// Only the descriptor's connection counts as a dependency. ImmutableList.of throws if that
		// id is null.
		return ImmutableList.of(
				csvImportUnit.getDescriptor().getConnectionId()
		);
	}

	@Override
	public void enqueue() {
		TabManager.getInstance().openDocumentTab(this);
	}

	@Override
	public void run(LocalDateTime scheduledTime) {
		if (!canRunNow()) return;

		// The unit is run directly; this task object is not passed on.
		AppContext.getInstance().runImport(csvImportUnit);
	}

	@Override
	protected Map toMap() {
		Map map = super.toMap();
		map.put("VERSION", VERSION);
		map.put("csvImportUnit", csvImportUnit.toMap());
		return map;
	}

	public CsvImportTask copyAsImport() {
		return (CsvImportTask) super.copy();
	}

	@Override
	public String getSummary() {
		// The summary is a fixed heading, a blank line, then the unit's summary text.
		return "Import from CSV\n\n" +
				csvImportUnit.getSummary();
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public Task copy() {
		// Goes through copyAsImport to super.copy(), so this does not recurse.
		return copyAsImport();
	}

}
