package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.ImageLoader;

/**
 * Widget factories of the index editor: check boxes and help icons.
 */
public final class Widgets {

	private Widgets() {
	}

	public static Button createCheckBox(Composite parent) {
		return TabFolderUtils.createCheckbox(parent);
	}

	/** A help icon that shows text (width wide) in a pop-up when clicked; returns the icon's control. */
	public static Control createHelpIcon(Composite parent, String text, int width) {
		ToolBar bar = new ToolBar(parent, SWT.FLAT);
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/help.png"));
		item.setToolTipText(text);
		item.addSelectionListener(new ToolItemHelpListener(bar, text, width, item, text));
		return bar;
	}

	public static int scale(int size) {
		return TabFolderUtils.scale(size);
	}
}
