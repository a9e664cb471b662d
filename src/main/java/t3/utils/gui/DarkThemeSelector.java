package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * A panel offering the choice of the dark theme; registered with the theme under its own type
 * name.
 */
public class DarkThemeSelector extends Composite {

	public DarkThemeSelector(Composite parent, int style) {
		super(parent, style);
	}
}
