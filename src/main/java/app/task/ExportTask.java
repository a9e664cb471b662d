/*
 * Defines an export task holding a list of ExportUnits plus three run options: cursor timeout,
 * simplified progress and an invalid-character replacement. Enqueueing opens a database tab.
 * Running passes the options and units straight to AppContext.runExport. Licence checks apply only
 * when some unit exports SQL. toMap and fromMap use the same four keys and no version key.
 */
package app.task;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.tasks.ui.ToolType;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.StringUtils3;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.TabManager;
import t3.utils.export.options.ExportFormat;

public class ExportTask extends Task {

	private boolean disableCursorTimeout;
	private boolean displaySimplifiedProgress;

	private String invalidCharReplacement;

	/**
	 * Stored as given by the constructor and returned as-is by getExportUnits, so changes made
	 * through either reference affect the task.
	 */
	private List<t3.utils.export.units.ExportUnit> exportUnits;

	////////////////////////////////////////////////////////////////////////////////

	/**
	 * New task constructor
	 */
	public ExportTask(String name,
	                  boolean disableCursorTimeout,
	                  boolean displaySimplifiedProgress,
	                  String invalidCharReplacement,
	                  List<t3.utils.export.units.ExportUnit> exportUnits) {

		super(name, ToolType.EXPORT);

		this.disableCursorTimeout = disableCursorTimeout;
		this.displaySimplifiedProgress = displaySimplifiedProgress;

		this.invalidCharReplacement = invalidCharReplacement;

		this.exportUnits = exportUnits;
	}

	/**
	 * Constructor for a task with an existing id
	 */
	public ExportTask(UUID uuid, String name,
	                  boolean disableCursorTimeout,
	                  boolean displaySimplifiedProgress,
	                  String invalidCharReplacement,
	                  List<t3.utils.export.units.ExportUnit> exportUnits) {

		super(uuid, name, ToolType.EXPORT);

		this.disableCursorTimeout = disableCursorTimeout;
		this.displaySimplifiedProgress = displaySimplifiedProgress;

		this.invalidCharReplacement = invalidCharReplacement;

		this.exportUnits = exportUnits;
	}

	////////////////////////////////////////////////////////////////////////////////

	public boolean isDisableCursorTimeout() {
		return disableCursorTimeout;
	}

	public boolean isDisplaySimplifiedProgress() {
		return displaySimplifiedProgress;
	}

	public String getInvalidCharReplacement() {
		return invalidCharReplacement;
	}

	public List<t3.utils.export.units.ExportUnit> getExportUnits() {
		return exportUnits;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void enqueue() {
		TabManager.getInstance().openDatabaseTab(this);
	}

	@Override
	public boolean isLicensedToRun() {
		// If any unit uses the SQL format, the result comes from a prompt for the SQL export
		// feature. Otherwise the task is always licensed.
		if (exportUnits.stream().anyMatch(unit -> unit.getFormat().equals(ExportFormat.SQL))) {
			return AppInfo.promptForFeature(AppContext.getInstance().getShell(), Feature.SQL_EXPORT);
		}

		return true;
	}

	@Override
	public boolean isLicensedForTrial() {
		// Same SQL test as isLicensedToRun, but it asks hasFeature without prompting.
		if (exportUnits.stream().anyMatch(unit -> unit.getFormat().equals(ExportFormat.SQL))) {
			return AppInfo.hasFeature(Feature.SQL_EXPORT);
		}

		return true;
	}

	@Override
	protected List getConnectionIds() {
		// Each unit's source is cast to SerializableExportSource; a unit with any other source
		// type throws ClassCastException here. The list has one entry per unit, in unit order.
		return (List) exportUnits.stream()
				.map(unit -> ((t3.utils.export.source.SerializableExportSource) unit.getSource()).getConnectionId())
				.collect(Collectors.toList());
	}

	@Override
	public void run(LocalDateTime scheduledTime) {
		AppContext.getInstance().runExport(disableCursorTimeout, displaySimplifiedProgress,
				invalidCharReplacement, exportUnits);
	}

	@Override
	public String getSummary() {
		StringBuilder sb = new StringBuilder();
		// The header gives the unit count followed by StringUtils3.plural applied to " unit" with
		// that count.
		sb.append("Export - " + exportUnits.size() + StringUtils3.plural(" unit", exportUnits.size()) + "\n");

		for (t3.utils.export.units.ExportUnit unit : exportUnits) {
			sb.append("\n");
			// Each line shows the source string and the target summary, each truncated to 75
			// characters and joined by an arrow.
			sb.append(StringUtils3.truncate(unit.getSource().getSourceString(), 75) + " \u2192 "
					+ StringUtils3.truncate(unit.getTarget().getSummary(), 75));
		}

		return sb.toString();
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	protected Map toMap() {
		Map map = super.toMap();
		map.put("disableCursorTimeout", disableCursorTimeout);
		map.put("displaySimplifiedProgress", displaySimplifiedProgress);
		map.put("invalidCharReplacement", invalidCharReplacement);
		map.put("exportUnits", exportUnits.stream()
				.map(t3.utils.export.units.ExportUnit::toMap).collect(Collectors.toList()));
		return map;
	}

	protected static ExportTask fromMap(UUID uuid, String name, Map map) {
		// A missing "exportUnits" key throws NullPointerException in the loop; nothing here
		// catches it.
		List<Map<String, Object>> exportUnitMaps = (List) map.get("exportUnits");
		List<t3.utils.export.units.ExportUnit> exportUnits = new ArrayList<>();
		for (Map<String, Object> exportUnitMap : exportUnitMaps) {
			exportUnits.add(t3.utils.export.units.ExportUnit.fromMap(exportUnitMap));
		}

		// These unboxing casts throw NullPointerException if either key is absent, so the keys
		// must match those written by toMap.
		boolean disableCursorTimeout = (boolean) map.get("disableCursorTimeout");
		boolean displaySimplifiedProgress = (boolean) map.get("displaySimplifiedProgress");

		String invalidCharReplacement = (String) map.get("invalidCharReplacement");

		return new ExportTask(uuid, name, disableCursorTimeout, displaySimplifiedProgress,
				invalidCharReplacement, exportUnits);
	}

}
