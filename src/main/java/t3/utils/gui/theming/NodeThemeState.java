/*
 * Records the colours set through the theme code for one JavaFX node and writes them into the
 * node's inline style. getProperty reports only values set here, never values read back from the
 * node.
 */
package t3.utils.gui.theming;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.scene.Node;

/**
 * Theme state of a JavaFX node: colours are applied as the node's inline style
 * (-fx-background-color, -fx-text-fill).
 */
final class NodeThemeState extends ThemedObject {

	private final Map<String, Integer> applied = new HashMap<>();
	private final String originalStyle;

	NodeThemeState(Node node) {
		super(node);
		this.originalStyle = node.getStyle();
	}

	@Override
	protected Optional getProperty(String name) {
		return Optional.ofNullable(applied.get(name));
	}

	@Override
	protected void setProperty(String name, Optional value) {
		Node node = (Node) target.get();
		if (node == null) {
			return;
		}
		if (value.isPresent()) {
			applied.put(name, (Integer) value.get());
		} else {
			applied.remove(name);
		}
		// The style is rebuilt from the captured original every time, so earlier colours never
		// pile up; for example, "-fx-padding: 2" with background 0x2b2b2b gives "-fx-padding:
		// 2;-fx-background-color: #2b2b2b;".
		StringBuilder style = new StringBuilder(originalStyle == null ? "" : originalStyle);
		String trimmedStyle = style.toString().trim();
		if (!trimmedStyle.isEmpty() && !trimmedStyle.endsWith(";")) {
			style.append(';');
		}
		applied.forEach((property, rgb) -> {
			// Every property name other than "background" becomes -fx-text-fill.
			String css = "background".equals(property) ? "-fx-background-color" : "-fx-text-fill";
			style.append(String.format("%s: #%06x;", css, rgb));
		});
		node.setStyle(style.toString());
	}

	@Override
	public Object getParent() {
		Node node = (Node) target.get();
		return node == null ? null : node.getParent();
	}
}
