package t3.utils.gui.theming;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A common base class for {@link ThemedObject} classes that contain generic {@link ThemeProperty}
 * instances.
 */
public abstract class PropertyThemeBase extends ThemedObject {

    /**
     * Keyed by property name. Two properties with the same name make the constructor throw,
     * because Collectors.toMap rejects duplicate keys.
     */
    protected final Map properties;
    /**
     * Holds the value each property resolved to before it was first set, so a later empty value
     * can restore it.
     */
    private final Map createdValues = new HashMap<>();

    public PropertyThemeBase(Object target, ThemeProperty... properties) {
        this(target, Lists.newArrayList(properties));
    }

    public PropertyThemeBase(Object target, List properties) {
        super(target);

        this.properties = (Map) properties.stream().collect(
            Collectors.toMap(property -> ((ThemeProperty) property).getName(), property -> property));
    }

    @Override
    protected final Optional getProperty(String name) {
        ThemeProperty property = (ThemeProperty) properties.get(name);

        if (property == null) return Optional.empty();
        // A target that is gone resolves to empty instead of failing.
        if (target.get() == null) return Optional.empty();

        return property.resolve(target.get());
    }

    @Override
    protected final void setProperty(String name, Optional value) {
        ThemeProperty property = (ThemeProperty) properties.get(name);
        if (property == null) return;
        if (target.get() == null) return;

        // Remember the original value the first time that the property is set
        if (!createdValues.containsKey(name)) {
            // getProperty runs before any apply, so the recorded value is the untouched one.
            createdValues.put(name, getProperty(name));
        }

        //
        // If the property to set is valued, use it. If it is valueless then use
        // the original value, which might also be valueless.
        //
        Integer argb = (Integer) value.orElse(((Optional) createdValues.get(name)).orElse(null));
        property.apply(target.get(), Optional.ofNullable(argb));
    }

    @Override
    public void reset() {

    }
}
