/*
 * Builds a checkable toolbar item inside its own new flat toolbar, themed and laid out for a grid
 * parent, which runs a given handler when selected. Each call adds a separate ToolBar to the
 * parent, so items from different calls never share a bar.
 */
package app.tasks.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public final class ToolItemFactory
{
    /**
     * Creates a toolbar item with the specified properties.
     * Adds a separator after the toolbar item if incomplete is true.
     */
    public static ToolItem createToolItem(final Composite parent, final String text, final boolean incomplete, final Runnable handler)
    {
        // Create a toolbar to hold the new tool item and the optional separator
        final ToolBar parentBar = new ToolBar(parent, SWT.FLAT);
        parentBar.setLayoutData(GridDataBuilder.compactGrid().margins(4, 4).padding(0, 0).create());
        parentBar.setLayout(LayoutBuilder.layout().spacing(1, 0).columns(2).margins(0, 0).create());
        // Theme colors are applied unless running on Linux with native chrome, with the system
        // black and white colors passed as the defaults.
        if (!Platform.isLinux() || !ThemeSettings.current.isNativeChrome())
        {
            parentBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
            parentBar.setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
        }

        // SWT.CHECK makes the item keep a pressed or released state between clicks.
        final ToolItem item = new ToolItem(parentBar, SWT.CHECK);
        item.setText(text);
        item.setImage(ImageLoader.getImage("/t3/tasks/transparent28x1.png"));
        item.addSelectionListener(new RunnableSelectionAdapter(handler));

        if (incomplete)
        {
            // The optional 1-pixel separator takes the second column of the bar's two-column
            // layout.
            new ToolItem(parentBar, SWT.SEPARATOR).setWidth(1);
        }

        return item;
    }
}
