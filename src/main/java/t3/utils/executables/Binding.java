package t3.utils.executables;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which executable of a MongoDB tool ("mongo", "mongodump", "mongorestore") the application runs:
 * the bundled one, the one on the PATH or one at a path the user chose.
 */
public abstract class Binding {
	private final String toolName;

	Binding(String toolName) {
		this.toolName = toolName;
	}

	public String getToolName() {
		return toolName;
	}

	/**
	 * The path of the executable to run.
	 */
	public abstract String getExecutable();

	/**
	 * The path the user chose; empty unless the user chose one.
	 */
	public String getPath() {
		return "";
	}

	/**
	 * The version of the tools this executable belongs to when it is known, else null.
	 */
	public String getVersionString() {
		return null;
	}

	abstract String getKind();

	/**
	 * The binding as a map for the settings file.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("kind", getKind());
		map.put("path", getPath());
		map.put("version", getVersionString());
		return map;
	}

	/**
	 * The binding stored in a settings map, or null when there is none.
	 */
	public static Binding fromMap(String toolName, Map map) {
		if (map == null) {
			return null;
		}
		Object kind = map.get("kind");
		if ("bundled".equals(kind)) {
			ToolVersion version = ToolVersion.AUTO;
			for (ToolVersion v : ToolVersion.values()) {
				if (v != ToolVersion.AUTO && v.getFolder().equals(map.get("version"))) {
					version = v;
				}
			}
			return EnvironmentUtils.bundledBinding(toolName, version);
		}
		if ("path".equals(kind)) {
			return EnvironmentUtils.pathBinding(toolName);
		}
		if ("custom".equals(kind)) {
			Object path = map.get("path");
			return EnvironmentUtils.customPathBinding(toolName, path == null ? "" : path.toString());
		}
		return null;
	}

	@Override
	public String toString() {
		return toolName + " -> " + getExecutable();
	}
}
