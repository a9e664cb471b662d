package t3.utils.gui.theming;

import java.util.Optional;

/**
 * Defines the interface for an object that provides {@link ThemeState} instances to a
 * {@link Theme}.
 * <p>
 * A theme resolver should examine the provided object and, if it is of a supported type, return
 * a {@link ThemeState} instance for that object.
 */
public interface ThemeResolver {

    /**
     * Returns empty for an unsupported object type, otherwise that object's state.
     */
    Optional findState(Object target);
}
