/*
 * Stands in for a task that could not be loaded and keeps only the path it came from. It reports
 * that its connections do not exist and that it cannot run now. Its enqueue and run methods do
 * nothing, and both toMap and copy return null.
 */
package app.task;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Map;

import app.tasks.ui.ToolType;

public class FailedTask extends Task {

	private Path sourcePath;

	////////////////////////////////////////////////////////////////////////////////

	public FailedTask(String name, Path sourcePath) {
		super(name, ToolType.FAILED_TO_LOAD);
		this.sourcePath = sourcePath;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean connectionsExist() {
		// Always false, so this task is never treated as having its connections available.
		return false;
	}

	@Override
	public boolean canRunNow() {
		// Always false; inherited run logic that checks canRunNow stops here.
		return false;
	}

	@Override
	public void enqueue() {
		// do nothing
	}

	@Override
	public void run(LocalDateTime scheduledTime) {
		// do nothing
	}

	@Override
	protected Map toMap() {
		// There is no serialized form, unlike the other tasks, which extend super.toMap().
		return null;
	}

	public FailedTask copyAsImport() {
		return null;
	}

	@Override
	public String getSummary() {
		return "The task could not be loaded.";
	}

	////////////////////////////////////////////////////////////////////////////////

	public Path getSourcePath() {
		return sourcePath;
	}

	@Override
	public Task copy() {
		// Returns the null from copyAsImport, so copying this task yields null.
		return copyAsImport();
	}

}
