package t3.utils.gui.theming;

/**
 * A {@link ThemeState} implementation that does not do anything or keep any state.
 */
final class NullThemeState implements ThemeState {

    @Override
    public void clearProperty(String name) {
    }

    @Override
    public void setValue(String name, Integer value) {
    }

    @Override
    public void refresh() {
    }

    /**
     * Returning null ends any parent walk here, and every other call does nothing.
     */
    @Override
    public Object getParent() {
        return null;
    }
}
