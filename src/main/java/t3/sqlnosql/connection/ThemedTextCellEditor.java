/*
 * Plain text cell editor for the property table, except that on macOS with a dark theme its text
 * widget gets a gray background.
 */
package t3.sqlnosql.connection;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.ThemeUtils;

class ThemedTextCellEditor extends TextCellEditor {

	ThemedTextCellEditor(Composite composite) {
		super(composite);
		if (Platform.isMac()) {
			if (ThemeSettings.current.isDarkTheme())
				text.setBackground(ThemeUtils.getGrayColor());
		}
	}

}
