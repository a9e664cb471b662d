package t3.utils.gui.theming;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.gui.ColorUtils;
import t3.utils.gui.DarkThemeSelector;
import t3.utils.gui.PlaceholderText;
import t3.utils.l.editor.SourceEditor;

public class ThemeUtils {

    /**
     * Random per-run keys keep the theme's widget data apart from any other setData keys.
     */
    static final String stateDataKey = UUID.randomUUID().toString();
    static final String valueDataKey = UUID.randomUUID().toString();
    static final Color grayColor = ColorUtils.getColor(152, 152, 152);
    /**
     * Display.getCurrent() is null off the UI thread, so this class must first be loaded on the
     * display thread.
     */
    static final Color systemColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

    /**
     * Registers each widget class under a type name, then adds the resolver that builds ThemeState
     * objects for SWT widgets.
     */
    public static void registerTypes(Theme theme) {
        theme.registerType(Widget.class, "Widget");
        theme.registerType(Control.class, "Control");
        theme.registerType(Composite.class, "Composite");

        theme.registerType(Button.class, "Button");
        theme.registerType(Scrollable.class, "Scrollable");
        theme.registerType(Text.class, "Text");
        theme.registerType(StyledText.class, "StyledText");
        theme.registerType(Label.class, "Label");
        theme.registerType(Link.class, "Link");
        theme.registerType(SourceEditor.class, "JsonEditor");
        theme.registerType(Tree.class, "Tree");
        theme.registerType(TreeItem.class, "TreeItem");
        theme.registerType(Table.class, "Table");
        theme.registerType(List.class, "List");
        theme.registerType(Combo.class, "Combo");
        theme.registerType(PlaceholderText.class, "TextBoxWithPlaceholder");
        theme.registerType(CTabFolder.class, "CTabFolder");
        theme.registerType(TabFolder.class, "TabFolder");
        theme.registerType(Spinner.class, "Spinner");
        theme.registerType(DarkThemeSelector.class, "DarkThemeSelector");


        theme.addResolver(new WidgetThemeResolver());
    }

    /**
     * SWT.Skin events fire for widgets that request skinning, and each one is handed to the shared
     * Theme instance.
     */
    public static void addDisplayListener(Display display) {
        // Apply the theme to each widget that requests skinning
        display.addListener(SWT.Skin, event -> Theme.instance.handleWidgetEvent(event.widget));
    }

    /**
     * A NullThemeState marks the widget as unthemed. WidgetThemeResolver returns it as is instead
     * of building properties.
     */
    public static void attachState(Widget widget) {
        widget.setData(stateDataKey, new NullThemeState());
    }

    /**
     * Check if a label, link, button or composite lies within a TabFolder, looking up to
     * ten levels of parents.
     *
     * @param widget The widget.
     * @return ``True``, if the widget is in a tab folder.
     */
    static boolean isInTabFolder(Widget widget) {
        // Any exception makes the result false, such as a null parent met by the getParent chains
        // below.
        try {
            // Exact classes only, so subclasses of Label, Link or Button are not accepted.
            java.util.List widgetType = new ArrayList<>(Arrays.asList(
                Label.class, Link.class, Button.class
            ));

            // Check if widget is of a accepted type.
            if (!widgetType.contains(widget.getClass())
                && !(widget instanceof Composite))
                return false;

            //
            // Exclude some types that never match.
            //

            // Push buttons never match.
            if (widget instanceof Button
                && (((Button) widget).getStyle() & SWT.PUSH) != 0)
                return false;

            // Spinner, Table, Tree and StyledText are Composites, so they pass the type check and
            // need explicit exclusion.
            if (widget instanceof Spinner)
                return false;

            if (widget instanceof Table)
                return false;

            if (widget instanceof Tree)
                return false;

            if (widget instanceof StyledText)
                return false;

            // Composites inside a source editor never match.
            Control p = (Control) widget;
            for (int k = 0; k < 4 && p != null; k++) p = p.getParent();
            if (widget instanceof Composite && p instanceof SourceEditor)
                return false;

            //
            // Walk up the parents of the widget, looking for a tab folder.
            //
            int i = 0;
            // Level one is the widget's own parent, so a TabFolder up to ten ancestors up matches.
            // Once a parent is null, the next getParent throws and the method returns false.
            int maxIterations = 10;
            Control c = ((Control) widget).getParent();
            while (i < maxIterations) {
                if (i == 0) c = ((Control) widget).getParent();
                else c = c.getParent();

                if (c instanceof TabFolder) return true; // Found.
                i++;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /** Background of the search field under the macOS dark appearance. */
    public static Color searchBackground() {
        return ColorUtils.getColor(30, 30, 30);
    }

    /** Text colour of the search field under the macOS dark appearance. */
    public static Color searchForeground() {
        return ColorUtils.getColor(223, 223, 223);
    }

    public static Color getGrayColor() {
        return grayColor;
    }

    public static Color getSystemColor2() {
        return systemColor;
    }
}
