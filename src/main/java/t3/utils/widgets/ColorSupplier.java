package t3.utils.widgets;

import org.eclipse.swt.graphics.Color;

/**
 * Functional interface supplying a color.
 */
@FunctionalInterface
public interface ColorSupplier {
    /**
     * The single abstract method, so a lambda or method reference can implement this interface.
     */
    Color getColor();
}
