package t3.utils.l.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colours of the editor's line number ruler, shared by RGB value for the editor's life.
 */
final class LineNumberHoverProvider implements ISharedTextColors {

	private final Map<RGB, Color> colors = new HashMap<>();

	LineNumberHoverProvider(SourceEditor editor) {
		editor.addDisposeListener(e -> dispose());
	}

	@Override
	public Color getColor(RGB rgb) {
		return rgb == null ? null : colors.computeIfAbsent(rgb, Color::new);
	}

	@Override
	public void dispose() {
		colors.clear();
	}
}
