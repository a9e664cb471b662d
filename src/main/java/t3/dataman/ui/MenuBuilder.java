/*
 * Collects menu entries into ordered sections for MenuUtils.populateMenu to render. Entries always
 * go into the most recently started section, and the constructor opens the first section so items
 * can be added immediately.
 */
package t3.dataman.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MenuBuilder {

    final List sections = new ArrayList();
    private List currentSection = new ArrayList();

    public MenuBuilder() {
        sections.add(currentSection);
    }

    public void addItem(String str, boolean enabled, Integer integer, Runnable action) {
        currentSection.add(new ActionMenuEntry(str, enabled, integer, action));
    }

    public void addItem(String str, Runnable action) {
        addItem(str, true, null, action);
    }

    public void addItem(String str, boolean enabled, Runnable action) {
        addItem(str, enabled, null, action);
    }

    /**
     * The int accelerator is boxed here, so this overload always binds a key, unlike the overloads
     * that pass null.
     */
    public void addItem(String str, int accelerator, Runnable action) {
        addItem(str, true, Integer.valueOf(accelerator), action);
    }

    public void addAction(Consumer consumer) {
        currentSection.add(new ConsumerMenuEntry(consumer));
    }

    /**
     * Later items go into this new list; if it stays empty, it is dropped when the menu is
     * populated.
     */
    public void startSection() {
        currentSection = new ArrayList<>();
        sections.add(currentSection);
    }

}
