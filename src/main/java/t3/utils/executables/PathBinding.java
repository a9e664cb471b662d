package t3.utils.executables;

/**
 * The executable of a tool found on the PATH.
 */
public class PathBinding extends Binding {
	PathBinding(String toolName) {
		super(toolName);
	}

	/**
	 * The first match on the PATH, or the bare name for the system to resolve.
	 */
	@Override
	public String getExecutable() {
		return EnvironmentUtils.findOnPath(getToolName());
	}

	@Override
	String getKind() {
		return "path";
	}
}
