/*
 * One named, themeable value: resolve reads it from a target, apply writes it, and of builds one
 * from a getter and a setter.
 */
package t3.utils.gui.theming;

import com.google.common.base.Function;

import java.util.Optional;
import java.util.function.BiConsumer;

public interface ThemeProperty {

    void apply(Object target, Optional value);

    Optional resolve(Object target);

    String getName();

    static ThemeProperty of(
        String name,
        Function get,
        BiConsumer set
    ) {
        return new FunctionThemeProperty(set, get, name);
    }
}
