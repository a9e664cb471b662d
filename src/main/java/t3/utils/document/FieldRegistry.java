package t3.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the field specifications of an import for the settings they are read with.
 */
public class FieldRegistry {
	private final DocumentContext context;
	private final List<Object> specs = new ArrayList<>();

	public FieldRegistry(DocumentContext context) {
		this.context = context;
	}

	public void register(Object spec) {
		specs.add(spec);
	}
}
