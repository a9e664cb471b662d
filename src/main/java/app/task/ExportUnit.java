package app.task;

import java.util.Map;

/**
 * One unit of work of a saved task (an import, a comparison ...). It is stored as a map with its
 * "type", from which {@link UnitFactory} builds it again.
 */
public abstract class ExportUnit {

	public abstract Map toMap();

	/** Lines describing the unit for the summary of its task. */
	public abstract String getSummary();

}
