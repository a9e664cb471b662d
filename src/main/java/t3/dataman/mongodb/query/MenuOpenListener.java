/*
 * Makes the stored menu visible each time the widget this listener is attached to fires a
 * selection event, so one click opens the menu.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

class MenuOpenListener extends SelectionAdapter {
	final Menu 				  menu;
	final ValueEditorBase owner;
	
	MenuOpenListener(ValueEditorBase editor, Menu menu) {
		this.owner = editor;
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		menu.setVisible(true);
	}
}
