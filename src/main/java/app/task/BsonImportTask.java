/*
 * Abstract base for the archive and folder BSON import tasks. It holds the single connection UUID
 * both serialize, and it requires subclasses to report validity, a type name and their import
 * units. Both constructors assert that the tool type is one of the two BSON import kinds; that
 * check runs only when assertions are enabled.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.UUID;

import app.tasks.ui.ToolType;

public abstract class BsonImportTask extends Task {

	private UUID connectionUuid;

	////////////////////////////////////////////////////////////////////////////////

	BsonImportTask(String name, ToolType toolType) {
		super(name, toolType);
		assert toolType == ToolType.BSON_FOLDER_IMPORT ||
				toolType == ToolType.BSON_ARCHIVE_IMPORT;
	}

	protected BsonImportTask(UUID uuid, String name, ToolType toolType) {
		super(uuid, name, toolType);
		assert toolType == ToolType.BSON_FOLDER_IMPORT ||
				toolType == ToolType.BSON_ARCHIVE_IMPORT;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	protected List getConnectionIds() {
		// Guava's ImmutableList.of rejects a null element with NullPointerException, so this needs
		// the connection UUID to be set.
		return ImmutableList.of(connectionUuid);
	}

	public UUID getConnectionUuid() {
		return connectionUuid;
	}

	public void setConnectionUuid(UUID uuid) {
		connectionUuid = uuid;
	}

	public abstract boolean isValid();

	public abstract String getTypeName();

	public abstract List getImportUnits();

}
