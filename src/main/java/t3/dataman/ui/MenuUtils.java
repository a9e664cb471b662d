/*
 * Static helpers that clear an SWT menu and fill it from a MenuBuilder, rendering each non-empty
 * section in order with a separator between neighbours.
 */
package t3.dataman.ui;

import com.google.common.base.Predicates;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuUtils {

    /**
     * Disposes every current item but leaves the menu itself alive, so it can be repopulated.
     */
    public static void disposeItems(Menu menu) {
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items) {
            item.dispose();
        }
    }

    public static void populateMenu(Menu menu, MenuBuilder menuBuilder) {
        addSections(menu, menuBuilder.sections);
    }

    // Non-empty sections are separated from each other by a separator item
    private static void addSections(Menu menu, List sections) {
        // Empty sections are dropped first, so sections [a], [], [b] produce a, separator, b
        // rather than two separators in a row.
        List sectionsWithNoEmptyList = (List) ((List<List>) sections).stream().filter(Predicates.not(List::isEmpty)).collect(Collectors.toList());
        for (int sectionNum = 0; sectionNum < sectionsWithNoEmptyList.size(); ++sectionNum) {
            if (sectionNum > 0) {
                new MenuItem(menu, SWT.SEPARATOR);
            }
            for (MenuEntry item : (List<MenuEntry>) sectionsWithNoEmptyList.get(sectionNum)) {
                item.addTo(menu);
            }
        }
    }

}
