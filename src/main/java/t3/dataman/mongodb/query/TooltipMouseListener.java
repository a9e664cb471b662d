/*
 * When the mouse button is released, it opens a 200 by 200 popup anchored at the group's drag icon
 * with that icon's tooltip text, then shows and focuses it.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.DialogFactory;

class TooltipMouseListener extends MouseAdapter {
	final QueryGroup panel;

	TooltipMouseListener(QueryGroup panel) {
		this.panel = panel;

	}

	@Override
	public void mouseUp(MouseEvent e) {
		Shell shell = DialogFactory.createPopup(panel.getShell(),
				panel.dragIcon.getToolTipText(), 200, 200, panel.dragIcon);
		shell.setVisible(true);
		shell.setFocus();
	}
}
