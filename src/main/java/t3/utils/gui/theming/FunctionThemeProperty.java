/*
 * Wraps a getter function and a setter consumer as a ThemeProperty. resolve wraps the getter's
 * result in an Optional, turning null into empty, and apply unwraps the variant, handing null to
 * the setter when it is empty.
 */
package t3.utils.gui.theming;

import com.google.common.base.Function;

import java.util.Optional;
import java.util.function.BiConsumer;

final class FunctionThemeProperty implements ThemeProperty {

    final BiConsumer setter;
    final Function getter;
    final String name;

    FunctionThemeProperty(BiConsumer setter, Function getter, String name) {
        this.setter = setter;
        this.getter = getter;
        this.name = name;
    }

    @Override
    public void apply(Object target, Optional variant) {
        setter.accept(target, variant.orElse(null));
    }

    @Override
    public Optional resolve(Object target) {
        return Optional.ofNullable(getter.apply(target));
    }

    @Override
    public String getName() {
        return name;
    }
}
