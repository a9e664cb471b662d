package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item with the application's conventions: an optional shortcut shown after the text,
 * and a reserved icon space so that items with and without icons line up.
 */
public class ActionMenuItem extends MenuItem {

	private static final int ICON_SIZE = 16;

	private String baseText = "";
	private String shortcutText;

	public ActionMenuItem(Menu parent, int style) {
		super(parent, style);
	}

	public ActionMenuItem(Menu parent, int style, int index) {
		super(parent, style, index);
	}

	/** A push item with the text that runs action when selected. */
	public static MenuItem create(String text, Menu parent, Consumer<SelectionEvent> action) {
		ActionMenuItem item = new ActionMenuItem(parent, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(action));
		return item;
	}

	@Override
	protected void checkSubclass() {
		// subclassing MenuItem is intended here
	}

	@Override
	public void setText(String text) {
		baseText = text == null ? "" : text;
		super.setText(shortcutText == null ? baseText : baseText + "\t" + shortcutText);
	}

	/** Sets the accelerator and, when showText, shows its key combination after the text. */
	public void setShortcut(int accelerator, boolean showText) {
		setAccelerator(accelerator);
		shortcutText = showText ? LegacyActionTools.convertAccelerator(accelerator) : null;
		setText(baseText);
	}

	/** Reserves the space of an icon, so the text lines up with items that have one. */
	public void reserveImageSpace() {
		if (getImage() == null) {
			setImage(ImageLoader.getBlankImage(ICON_SIZE, ICON_SIZE));
		}
	}

	public void setEmptyImage() {
		setImage(ImageLoader.getBlankImage(ICON_SIZE, ICON_SIZE));
	}

	/** The application's default look of a menu item: an aligned, icon-less entry. */
	public void applyDefaultStyle() {
		reserveImageSpace();
	}

	public void applyDefaults() {
		applyDefaultStyle();
	}
}
