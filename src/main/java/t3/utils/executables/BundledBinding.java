package t3.utils.executables;

import java.nio.file.Path;

/**
 * The executable of a tool bundled with the application, of one tools version.
 */
public class BundledBinding extends Binding {
	private final ToolVersion version;
	private final Path executable;

	BundledBinding(String toolName, ToolVersion version, Path executable) {
		super(toolName);
		this.version = version;
		this.executable = executable;
	}

	@Override
	public String getExecutable() {
		return executable.toString();
	}

	@Override
	public String getVersionString() {
		return version.getFolder();
	}

	@Override
	String getKind() {
		return "bundled";
	}
}
