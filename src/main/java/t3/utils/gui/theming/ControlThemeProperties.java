/*
 * Builds, for one SWT widget, the colour properties a theme may read and write, choosing them once
 * from the widget's runtime class, the platform and the current ThemeSettings. Each property's
 * getter turns the widget's SWT Color into an Integer and its setter turns an Integer back into a
 * Color, so PropertyThemeBase can remember and restore original values as Integers.
 * PropertyThemeBase keys the list by name. WidgetThemeResolver uses removeProperty to prune
 * entries before it attaches the state, and getParent exposes the SWT parent for walking up the
 * widget tree.
 */
package t3.utils.gui.theming;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import app.utils.ErrorConsumer;
import app.utils.Platform;
import t3.utils.gui.PlaceholderText;
import t3.utils.l.editor.SourceEditor;
import t3.utils.widgets.TabFolderUtils;

/**
 * An Eclipse/SWT-based implementation of {@link ThemeState} that handles control nodes and stores
 * a built-in list of properties.
 */
class ControlThemeProperties extends PropertyThemeBase {

    /**
     * The property set is fixed here from view's class; if the platform or settings change later,
     * the widget keeps the list computed now.
     */
    public ControlThemeProperties(Widget view) {
        super(view, createPropertyList(view.getClass()));
    }

    /**
     * Works like createProperty, but the getter and setter also receive a per-widget value stored
     * in the widget's data under ThemeUtils.valueDataKey and created from defaultValue on first
     * use; the setter passes the widget, that stored value and the converted Color to set.
     */
    private static ThemeProperty createStatefulProperty(
        String name,
        Supplier defaultValue,
        BiFunction get,
        ErrorConsumer set
    ) {
        return ThemeProperty.of(
            name,
            v -> {
                Widget w = (Widget) v;

                // A disposed widget reports no value, so FunctionThemeProperty.resolve yields an
                // empty Optional and the disposed control is never touched.
                if (w.isDisposed()) return null; // Not valuable
                // The stored value is read or created before get runs, so get receives it even on
                // the very first read.
                Object defaultValueResult = getOrCreateValue(w, defaultValue);
                return TabFolderUtils.toInteger(
                    TabFolderUtils.fromColor(
                        (Color) get.apply(w, defaultValueResult)
                    )
                );
            },
            (v, value) -> {
                Widget w = (Widget) v;

                if (w.isDisposed()) return;

                set.accept(
                    w,
                    getOrCreateValue(w, defaultValue),
                    TabFolderUtils.toColor(TabFolderUtils.fromInteger((Integer) value))
                );
            }
        );
    }

    /**
     * Retrieves the value stored in the SWT widget's data dictionary associated with a specific
     * theme value key. If no value is found, the supplied default value is persisted and returned.
     *
     * @param widget       The widget to store and retrieve the persisted value from.
     * @param defaultValue The supplier of default values found when no value if stored.
     * @return The value found as stored in the widget or the default value.
     */
    private static Object getOrCreateValue(Widget widget, Supplier defaultValue) {
        Object value = widget.getData(ThemeUtils.valueDataKey);

        // Only a missing entry calls the supplier; if defaultValue supplies null, getData still
        // returns null next time and the supplier runs again.
        if (value == null) {
            value = defaultValue.get();
            // There is one key per widget, so every stateful property of the same widget shares
            // this value.
            widget.setData(ThemeUtils.valueDataKey, value);
        }

        return value;
    }

    private static ThemeProperty createProperty(String name, Function get, BiConsumer set) {
        return ThemeProperty.of(
            name,
            w -> {
                Widget widget = (Widget) w;

                // Returning null makes resolve produce Optional.empty, so PropertyThemeBase
                // records no original value for a disposed widget.
                if (widget.isDisposed()) return null; // Not valuable
                // The Color from get is turned into the Integer form that setValue and
                // PropertyThemeBase use; the setter runs the two TabFolderUtils steps in reverse.
                return TabFolderUtils.toInteger(TabFolderUtils.fromColor((Color) get.apply(widget)));
            },
            (w, value) -> {
                Widget widget = (Widget) w;

                if (widget.isDisposed()) return;
                set.accept(widget, TabFolderUtils.toColor(TabFolderUtils.fromInteger((Integer) value)));
            }
        );
    }

    /**
     * Names must be unique per class because PropertyThemeBase collects them with
     * Collectors.toMap, which throws on duplicate keys. The branches that reuse a name (header
     * colours for Table and Tree, selection colours for CTabFolder and StyledText) serve SWT
     * classes where neither extends the other.
     */
    private static List createPropertyList(Class viewClass) {
        List result = new ArrayList<>();

        // Controls get a foreground and background
        if (Control.class.isAssignableFrom(viewClass)
            && !DateTime.class.isAssignableFrom(viewClass)
            && (!Combo.class.isAssignableFrom(viewClass) || Platform.isWindows())
            && (!TabFolder.class.isAssignableFrom(viewClass) || !Platform.isMac())
        ) {
            // Reached only for Controls other than DateTime, for a Combo only on Windows, and for
            // a TabFolder only off macOS; a Combo on macOS, for example, gets neither foreground
            // nor background. These flags are read once and captured by the setters below.
            boolean isTextView =
                Platform.isMac()
                    && ThemeSettings.current.usesNativeTheme()
                    && (Text.class.isAssignableFrom(viewClass)
                    || Spinner.class.isAssignableFrom(viewClass));
            boolean isPlaceholderTextView =
                Platform.isMac()
                    && ThemeSettings.current.usesNativeTheme()
                    && PlaceholderText.class.isAssignableFrom(viewClass);

            // When either flag holds, the setter ignores the theme value and always applies
            // ThemeUtils.systemColor, while the getter still reports the widget's current colour.
            result.add(
                createProperty(
                    "foreground",
                    w -> ((Control) w).getForeground(),
                    (c, value) -> ((Control) c).setForeground(isTextView || isPlaceholderTextView ? ThemeUtils.systemColor : (Color) value)
                )
            );
            // Only isTextView overrides the background, with ThemeUtils.grayColor; a
            // PlaceholderText on macOS with the native theme still takes the theme's background.
            result.add(
                createProperty(
                    "background",
                    w -> ((Control) w).getBackground(),
                    (c, value) -> ((Control) c).setBackground(isTextView ? ThemeUtils.grayColor : (Color) value)
                )
            );
        }

        // Source editors
        if (SourceEditor.class.isAssignableFrom(viewClass)
            && !ThemeSettings.current.usesLegacyRendering()
        ) {
            result.add(
                createProperty(
                    "ruler-background",
                    w -> ((SourceEditor) w).getRulerBackground(),
                    (c, value) -> ((SourceEditor) c).setRulerBackground((Color) value)
                )
            );
            result.add(
                createProperty(
                    "ruler-foreground",
                    w -> ((SourceEditor) w).getRulerForeground(),
                    (c, value) -> ((SourceEditor) c).setRulerForeground((Color) value)
                )
            );
        }

        // Tab folders
        if (CTabFolder.class.isAssignableFrom(viewClass)) {
            result.add(
                createProperty(
                    "selectionForeground",
                    w -> ((CTabFolder) w).getSelectionForeground(),
                    (c, value) -> ((CTabFolder) c).setSelectionForeground((Color) value)
                )
            );
            result.add(
                createProperty(
                    "selection-background",
                    w -> ((CTabFolder) w).getSelectionBackground(),
                    (c, value) -> ((CTabFolder) c).setSelectionBackground((Color) value)
                )
            );
        }

        // Tables
        if (Table.class.isAssignableFrom(viewClass)) {
            result.add(
                createProperty(
                    "headerForeground",
                    w -> ((Table) w).getHeaderForeground(),
                    (c, value) -> ((Table) c).setHeaderForeground((Color) value)
                )
            );
            result.add(
                createProperty(
                    "headerBackground",
                    w -> ((Table) w).getHeaderBackground(),
                    (c, value) -> ((Table) c).setHeaderBackground((Color) value)
                )
            );
        }

        // Trees
        if (Tree.class.isAssignableFrom(viewClass)) {
            result.add(
                createProperty(
                    "headerForeground",
                    w -> ((Tree) w).getHeaderForeground(),
                    (c, value) -> ((Tree) c).setHeaderForeground((Color) value)
                )
            );
            result.add(
                createProperty(
                    "headerBackground",
                    w -> ((Tree) w).getHeaderBackground(),
                    (c, value) -> ((Tree) c).setHeaderBackground((Color) value)
                )
            );
        }

        if (!ThemeSettings.current.usesLegacyRendering()
            && StyledText.class.isAssignableFrom(viewClass)) {
            result.add(
                createProperty(
                    "selectionForeground",
                    w -> ((StyledText) w).getSelectionForeground(),
                    (c, value) -> ((StyledText) c).setSelectionForeground((Color) value)
                )
            );
            result.add(
                createProperty(
                    "selection-background",
                    w -> ((StyledText) w).getSelectionBackground(),
                    (c, value) -> ((StyledText) c).setSelectionBackground((Color) value)
                )
            );
        }

        if (!ThemeSettings.current.usesLegacyRendering() && Link.class.isAssignableFrom(viewClass)) {
            result.add(
                createProperty(
                    "linkForeground",
                    w -> ((Link) w).getLinkForeground(),
                    (c, value) -> ((Link) c).setLinkForeground((Color) value)
                )
            );
        }

        // An empty list is allowed: every getProperty then returns empty and every setProperty
        // returns early.
        return result;
    }

    @Override
    public Object getParent() {
        // target holds the widget; if it yields null or a non-Control Widget such as a TreeItem,
        // there is no parent to report.
        Object target = this.target.get();

        if (target instanceof Control) {
            return ((Control) target).getParent();
        }

        return null;
    }

    /**
     * After a name is removed, PropertyThemeBase's getProperty returns empty and setProperty
     * returns early for it, so the widget keeps its own colour for that property; removing an
     * absent name does nothing.
     */
    public void removeProperty(String property) {
        properties.remove(property);
    }
}
