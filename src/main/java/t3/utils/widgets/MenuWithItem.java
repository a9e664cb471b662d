/*
 * Immutable pairing of a Menu with a MenuItem; the constructor rejects null for either one with a
 * NullPointerException from Guava's Preconditions.
 */
package t3.utils.widgets;

import com.google.common.base.Preconditions;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuWithItem {

	public final Menu menu;
	public final MenuItem menuItem;

	public MenuWithItem(Menu menu, MenuItem menuItem) {
		Preconditions.checkNotNull(menu);
		Preconditions.checkNotNull(menuItem);
		this.menu = menu;
		this.menuItem = menuItem;
	}

}
