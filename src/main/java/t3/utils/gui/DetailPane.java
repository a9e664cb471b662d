package t3.utils.gui;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * A breadcrumb bar above a table: the path of the view the user has drilled into, one entry per
 * level. Every level but the current one is a link that goes back to it.
 */
public class DetailPane extends Composite {

	public DetailPane(Composite parent) {
		super(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.center = true;
		layout.marginTop = 2;
		layout.marginBottom = 2;
		setLayout(layout);
	}

	/** Shows path (outermost level first); choosing a level passes it to onSelect. */
	public <T> void update(List<T> path, Consumer<T> onSelect) {
		for (Control child : getChildren()) {
			child.dispose();
		}
		if (path != null) {
			for (int i = 0; i < path.size(); i++) {
				T level = path.get(i);
				if (i > 0) {
					new Label(this, SWT.NONE).setText("\u203A");
				}
				if (i < path.size() - 1) {
					Link link = new Link(this, SWT.NONE);
					link.setText("<a>" + escape(String.valueOf(level)) + "</a>");
					link.addListener(SWT.Selection, e -> onSelect.accept(level));
				} else {
					new Label(this, SWT.NONE).setText(String.valueOf(level));
				}
			}
		}
		getParent().layout(true, true);
	}

	private static String escape(String text) {
		return text.replace("&", "&&").replace("<", "&lt;");
	}
}
