package t3.utils.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.TabFolderUtils;

/**
 * Builds small recurring pieces of dialogs: grid layouts, help pop-ups anchored to a control, and
 * bullet lists.
 */
public final class DialogFactory {

	private DialogFactory() {
	}

	/** A grid layout of the given column count with SWT's default margins. */
	public static GridLayout gridLayout(int columns) {
		return new GridLayout(columns, false);
	}

	public static GridLayout createGridLayout(int columns) {
		return gridLayout(columns);
	}

	/** A help pop-up showing text below the anchor; it closes when it loses focus. */
	public static Shell createDialog(Shell parent, String text, int width, int height, Control anchor) {
		return createPopup(parent, text, width, height, anchor);
	}

	public static Shell createInfoShell(Shell parent, String text, int width, int height, Control anchor) {
		return createPopup(parent, text, width, height, anchor);
	}

	/**
	 * A borderless pop-up with the (wrapped) text, at most width wide, placed below anchor and kept
	 * on the anchor's monitor. Hidden until the caller makes it visible; closes on deactivation
	 * and on Escape.
	 */
	public static Shell createPopup(Composite parent, String text, int width, int height, Control anchor) {
		Shell shell = new Shell(parent.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 8;
		layout.marginHeight = 8;
		shell.setLayout(layout);
		Link label = new Link(shell, SWT.WRAP);
		label.setText(text == null ? "" : text);
		TabFolderUtils.configureLink(label);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = TabFolderUtils.scale(width);
		label.setLayoutData(data);
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		size.y = Math.min(size.y, Math.max(TabFolderUtils.scale(height), size.y));
		shell.setSize(size);

		Point location;
		if (anchor != null && !anchor.isDisposed()) {
			Rectangle bounds = anchor.getBounds();
			location = anchor.getParent() != null
					? anchor.getParent().toDisplay(bounds.x, bounds.y + bounds.height)
					: anchor.toDisplay(0, bounds.height);
		} else {
			location = parent.getDisplay().getCursorLocation();
		}
		Rectangle area = (anchor != null && !anchor.isDisposed() ? anchor.getMonitor() : parent.getMonitor()).getClientArea();
		location.x = Math.max(area.x, Math.min(location.x, area.x + area.width - size.x));
		location.y = Math.max(area.y, Math.min(location.y, area.y + area.height - size.y));
		shell.setLocation(location);

		shell.addListener(SWT.Deactivate, e -> shell.getDisplay().asyncExec(() -> {
			if (!shell.isDisposed()) {
				shell.dispose();
			}
		}));
		shell.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				shell.dispose();
			}
		});
		return shell;
	}

	/** A bullet list of items; an item may hold links ({@code <a href="...">}). */
	public static <E> void createBulletList(Composite parent, List<E> items) {
		Composite list = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		list.setLayout(layout);
		if (parent.getLayout() instanceof GridLayout) {
			GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
			data.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
			list.setLayoutData(data);
		}
		for (E item : items) {
			Label bullet = new Label(list, SWT.NONE);
			bullet.setText("\u2022");
			bullet.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
			Link link = new Link(list, SWT.WRAP);
			link.setText(String.valueOf(item));
			TabFolderUtils.configureLink(link);
			GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
			data.widthHint = TabFolderUtils.scale(400);
			link.setLayoutData(data);
		}
	}
}
