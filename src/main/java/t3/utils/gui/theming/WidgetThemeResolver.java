/*
 * Finds or creates the ThemeState for an SWT widget and caches it in the widget's data under
 * ThemeUtils.stateDataKey, so the class and parent tests run only on the first lookup. Widgets
 * matched by a long list of own or parent types get a NullThemeState, which leaves them untouched
 * by the theme. Every other widget gets a ControlThemeProperties, whose background or foreground
 * entries are then removed where the widget should keep its own colour. isA compares class names
 * along the superclass chain, so these checks can name panel classes as strings. A disposed widget
 * loses its cached state and gets none.
 */
package t3.utils.gui.theming;

import java.util.Optional;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import t3.common.ui.LabeledComposite;
import t3.dataman.index.IndexComposite;
import t3.dataman.mongodb.query.ContentPanel;
import app.tasks.ui.DayOfMonthToolbar;
import app.tasks.ui.WeekdayToolbar;
import t3.utils.widgets.TriStateCheckBox;
import app.utils.Platform;
import t3.utils.gui.collectionview.TwoColumnComposite;
import t3.utils.gui.collectionview.ThreeColumnComposite;
import t3.utils.gui.PlaceholderText;
import t3.utils.export.tabs.DropZoneComposite;

public class WidgetThemeResolver implements ThemeResolver {

    @Override
    public Optional findState(Object target) {
        // Non-widgets, including JavaFX nodes and null, are left to other resolvers by returning
        // empty.
        if (!(target instanceof Widget)) return Optional.empty();

        Widget widget = (Widget) target;
        // 检查 widget 是否已废弃
        if (widget.isDisposed()) {
            // Clearing the key drops the cached state, so no later lookup hands out the state of a
            // disposed widget.
            widget.setData(ThemeUtils.stateDataKey, null);
            return Optional.empty();
        }

        Object data = widget.getData(ThemeUtils.stateDataKey);

        // A cached state of any ThemeState kind, NullThemeState included, skips all tests below
        // and is returned at the end; any other value under the key is replaced.
        if (!(data instanceof ThemeState)) {
            // Each disjunct marks a widget that must not be themed at all, judged by its own type
            // or by its parent's. For example, a push Button on Windows or macOS lands here, while
            // on Linux it falls through to a ControlThemeProperties.
            if (
                widget instanceof Label && isA(((Label) widget).getParent(), "t3.dataman.mongodb.query.GroupHeader")
                    || widget instanceof Label && isA(((Label) widget).getParent(), "t3.dataman.mongodb.query.QueryNode")
                    || widget instanceof Label && isA(((Label) widget).getParent(), "t3.dataman.mongodb.query.GroupBody")
                    || widget instanceof ToolBar && isA(((ToolBar) widget).getParent(), "t3.dataman.mongodb.query.GroupHeader")
                    || widget instanceof ToolBar && isA(((ToolBar) widget).getParent(), "t3.dataman.mongodb.query.QueryNode")
                    || widget instanceof TriStateCheckBox && isA(((TriStateCheckBox) widget).getParent(), "t3.dataman.mongodb.query.GroupHeader")
                    || (widget instanceof Button
                    && (((Button) widget).getParent() instanceof TriStateCheckBox)
                    && isA(((Button) widget).getParent().getParent(), "t3.dataman.mongodb.query.GroupHeader"))
                    || isA(widget, "t3.dataman.mongodb.query.builder.QueryInput") && ((Control) widget).getParent() instanceof ContentPanel
                    || widget instanceof Button && ((Button) widget).getParent() instanceof ContentPanel
                    || isA(widget, "t3.dataman.mongodb.query.QueryNode")
                    || isA(widget, "t3.dataman.mongodb.query.GroupHeader")
                    || isA(widget, "t3.dataman.mongodb.query.GroupBody")
                    || widget instanceof ContentPanel
                    || (!Platform.isLinux() && (widget instanceof Button) && (widget.getStyle() & SWT.PUSH) != 0)
                    || (widget instanceof Label && ((Label) widget).getParent() instanceof TwoColumnComposite)
                    || (widget instanceof Label && ((Label) widget).getParent() instanceof ThreeColumnComposite)
                    || (widget instanceof StyledText && isA(((StyledText) widget).getParent(), "t3.dataman.ui.panels.TextEditorPanel"))
                    || (widget instanceof DayOfMonthToolbar)
                    || (widget instanceof WeekdayToolbar)
                    || ((widget instanceof ToolBar) && ((ToolBar) widget).getParent() instanceof DayOfMonthToolbar)
                    || ((widget instanceof ToolBar) && ((ToolBar) widget).getParent() instanceof WeekdayToolbar)
                    || (widget instanceof Label && ((Label) widget).getParent() instanceof LabeledComposite)
                    || (widget instanceof Link && isA(((Link) widget).getParent(), "t3.dataman.ui.links.LinkPanel"))
                    || widget instanceof DropZoneComposite
            ) {
                // 对于跳过渲染的控件，设置一个空状态
                ThemeUtils.attachState(widget);
                // attachState has just stored a NullThemeState, so this call finds it at the
                // cached-data check and returns it; the recursion goes only one level deep.
                return findState(widget);
            } else if (SystemUtils.IS_OS_MAC && widget instanceof ToolBar && ((ToolBar) widget).getParent() instanceof Shell) {
                // Tool bars directly in a shell on macOS are not themed either
                ThemeUtils.attachState(widget);
                // This branch tests the OS with SystemUtils instead of Platform; it uses the same
                // one-level recursion to return the NullThemeState just attached.
                return findState(widget);
            } else {
                // 创建并附加新的状态
                data = new ControlThemeProperties(widget);

                // These controls keep their own background.
                if (ThemeSettings.current.usesLegacyRendering()
                    && (widget instanceof Button
                    || widget instanceof Table
                    || widget instanceof Tree
                    || widget instanceof Text
                    || widget instanceof TabFolder
                    || isA(widget, "t3.dataman.mongodb.query.builder.QueryControl")
                    || isA(widget, "t3.dataman.mongodb.query.builder.QueryLabelPanel")
                    || (widget instanceof Label && isA(((Label) widget).getParent(), "t3.dataman.mongodb.query.builder.QueryLabelPanel"))
                    || isA(widget, "t3.dataman.mongodb.query.builder.QueryToolPanel")
                    || (widget instanceof Label && isA(((Label) widget).getParent(), "t3.dataman.mongodb.query.builder.QueryToolPanel"))
                    || (widget instanceof ToolBar && isA(((ToolBar) widget).getParent(), "t3.dataman.mongodb.query.builder.QueryToolPanel"))
                    || isA(widget, "t3.dataman.mongodb.query.builder.QueryValueControl")
                    || isA(widget, "t3.dataman.mongodb.query.builder.QueryCaptionPanel")
                    || (widget instanceof Label && isA(((Label) widget).getParent(), "t3.dataman.mongodb.query.builder.QueryCaptionPanel"))
                    || isA(widget, "t3.dataman.mongodb.query.builder.QueryActionPanel")
                    || (widget instanceof Label && isA(((Label) widget).getParent(), "t3.dataman.mongodb.query.builder.QueryActionPanel"))
                    || (widget instanceof ToolBar && isA(((ToolBar) widget).getParent(), "t3.dataman.mongodb.query.builder.QueryActionPanel"))
                    || ((widget instanceof Control
                    && isA(((Control) widget).getParent(), "t3.dataman.ui.panels.FormPanel")))
                    || ((widget instanceof Control
                    && ((Control) widget).getParent() != null
                    && isA(((Control) widget).getParent().getParent(), "t3.dataman.ui.panels.FormContainer")))
                    || ((widget instanceof Control
                    && isA(((Control) widget).getParent(), "t3.dataman.ui.panels.TextEditorPanel")))
                    || ((widget instanceof Control
                    && ((Control) widget).getParent() != null
                    && isA(((Control) widget).getParent().getParent(), "t3.dataman.ui.panels.TextEditorPanel"))))
                ) {
                    ((ControlThemeProperties) data).removeProperty(
                        "background"
                    );
                } else if (Platform.isMac()
                    && (
                    widget instanceof Group
                        || widget instanceof Control && ((Control) widget).getParent() instanceof Group
                        || widget instanceof Control && !(widget instanceof Text)
                        && ((Control) widget).getParent() instanceof IndexComposite
                )) {
                    ((ControlThemeProperties) data).removeProperty("background");
                }

                // With legacy rendering, the block above already removed the background for
                // Buttons, Tables, Trees, Texts, TabFolders and controls in form and text editor
                // panels; on macOS, Groups and their children lose it as well. Removing it again
                // here has no effect. For example, a Label directly inside a TabFolder makes
                // isInTabFolder true on its first step, so on macOS that Label keeps its native
                // background.
                if (Platform.isMac() && ThemeUtils.isInTabFolder(widget)) {
                    ((ControlThemeProperties) data).removeProperty("background");
                }

                // Controls inside query nodes and content panels keep their own background.
                if (widget instanceof Link
                    && isA(((Link) widget).getParent(), "t3.dataman.mongodb.query.QueryNode")
                    || widget instanceof Composite
                    && !Combo.class.isAssignableFrom(widget.getClass()) // Exclude combos
                    && isA(((Composite) widget).getParent(), "t3.dataman.mongodb.query.QueryNode")
                    || (widget instanceof Label
                    && ((Label) widget).getParent() != null
                    && (isA(((Label) widget).getParent().getParent(), "t3.dataman.mongodb.query.QueryNode")))
                    || (widget instanceof Composite
                    && !Combo.class.isAssignableFrom(widget.getClass())
                    && // Exclude combos
                    ((Composite) widget).getParent() instanceof ContentPanel)
                    || ((widget instanceof Button
                    && ((Button) widget).getParent() != null
                    && ((Button) widget).getParent().getParent() != null
                    && ((Button) widget).getParent().getParent().getParent() != null
                    && ((Button) widget).getParent().getParent().getParent().getParent() instanceof ContentPanel))
                    || (widget instanceof Composite
                    && !Combo.class.isAssignableFrom(widget.getClass())
                    && // Exclude combos
                    ((Composite) widget).getParent() != null
                    && ((Composite) widget).getParent().getParent() != null
                    && ((Composite) widget).getParent().getParent().getParent() instanceof ContentPanel)
                    || (widget instanceof Composite
                    && !Combo.class.isAssignableFrom(widget.getClass())
                    && // Exclude combos
                    ((Composite) widget).getParent() != null
                    && ((Composite) widget).getParent().getParent() instanceof ContentPanel)
                    || (widget instanceof Label
                    && ((Label) widget).getParent() != null
                    && ((Label) widget).getParent().getParent() instanceof ContentPanel)
                )
                    ((ControlThemeProperties) data).removeProperty("background");

                // Foreground removal is independent of the background pruning above, which also
                // covers controls up to four parents below a ContentPanel. Here a Label in a
                // MigrationPanel and the Text inside a PlaceholderText keep their own text colour.
                if ((widget instanceof Label && isA(((Label) widget).getParent(), "t3.dataman.ui.migration.MigrationPanel"))
                    || (widget instanceof Text && ((Text) widget).getParent() instanceof PlaceholderText)
                ) {
                    // Remove coloring of certain controls
                    ((ControlThemeProperties) data).removeProperty("foreground");
                }

                // The state is stored only after all pruning, so the theme and later lookups see
                // the final property set. Nothing re-checks it if the widget's parent or the
                // settings change afterwards.
                widget.setData(ThemeUtils.stateDataKey, data);
            }
        }

        // data is either the state cached earlier or the ControlThemeProperties just stored.
        return Optional.of((ThemeState) data);
    }

    /**
     * True when target's class or one of its superclasses has the given name. Used for panel
     * classes of the larger program that this build does not contain: those checks are simply
     * false here.
     */
    private static boolean isA(Object target, String className) {
        // Walks getClass and each superclass by exact binary name, so a subclass of the named
        // class also matches. Interfaces are not checked, and a null target returns false without
        // looping.
        for (Class type = target == null ? null : target.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
