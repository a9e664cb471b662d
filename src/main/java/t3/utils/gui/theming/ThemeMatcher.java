package t3.utils.gui.theming;

/**
 * Decides whether a theme rule applies to a node of the widget tree.
 */
public interface ThemeMatcher {

	boolean matches(ThemeNode node);
}
