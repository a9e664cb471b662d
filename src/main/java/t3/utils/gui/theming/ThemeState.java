package t3.utils.gui.theming;

/**
 * Defines the interface of a theme state that can be queried and manipulated by the {@link Theme}
 * class.
 */
public interface ThemeState {

    void clearProperty(String name);

    void setValue(String name, Integer variant);

    void refresh();

    /**
     * Parent object of the themed target, or null at the top.
     */
    Object getParent();
}
