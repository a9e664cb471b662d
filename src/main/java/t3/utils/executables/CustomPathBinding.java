package t3.utils.executables;

/**
 * An executable at a path the user chose.
 */
public class CustomPathBinding extends Binding {
	private final String path;

	CustomPathBinding(String toolName, String path) {
		super(toolName);
		this.path = path;
	}

	@Override
	public String getExecutable() {
		return path;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	String getKind() {
		return "custom";
	}
}
