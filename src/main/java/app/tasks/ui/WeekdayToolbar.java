/*
 * Builds a single row of seven day items, Mon to Sun, through ToolItemFactory with one shared
 * callback. Each item is tagged with a "PatternKey" that holds its weekday number, from 1 for Mon
 * to 7 for Sun. Only Sunday gets the separator flag. Layout and background follow the same
 * settings as DayOfMonthToolbar.
 */
package app.tasks.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.PlatformInfo;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class WeekdayToolbar extends Composite {
    /**
     * Items in creation order, so index equals weekday minus one.
     */
    private List items;

    public WeekdayToolbar(Composite parent, int style, Runnable runnable) {
        super(parent, style);
        this.items = new ArrayList();
        // 16384 and 4 are SWT.LEFT and SWT.FILL: left-aligned, filling vertically.
        this.setLayoutData(GridDataBuilder.newFillBuilder().align(16384, 4).indent(0, 0).create());
        this.setLayout(LayoutBuilder.newBuilder().margins(0, 0).extendedMargins(1, 1, 1, 0).numColumns(7).spacing(0, 0).create());
        // The themed background is skipped only for a dark theme on Linux; system color 1 is
        // SWT.COLOR_WHITE.
        if (!PlatformInfo.isLinux() || !ThemeSettings.current.isDarkTheme()) {
            this.setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(1)));
        }

        this.addDayItem(this, "Mon", 1, runnable);
        this.addDayItem(this, "Tue", 2, runnable);
        this.addDayItem(this, "Wed", 3, runnable);
        this.addDayItem(this, "Thu", 4, runnable);
        this.addDayItem(this, "Fri", 5, runnable);
        this.addDayItem(this, "Sat", 6, runnable);
        // Sunday ends the row, so it alone is created with the separator flag.
        this.createDayItem(this, "Sun", 7, true, runnable);
    }

    private ToolItem addDayItem(Composite parent, String text, int weekday, Runnable runnable) {
        return this.createDayItem(parent, text, weekday, false, runnable);
    }

    private ToolItem createDayItem(Composite parent, String text, int weekday, boolean hasSeperator, Runnable runnable) {
        ToolItem item = ToolItemFactory.createToolItem(parent, text, hasSeperator, runnable);
        // The key is the weekday as text, for example "3" for Wed, rather than the label.
        item.setData("PatternKey", String.format("%d", weekday));
        this.items.add(item);
        return item;
    }

    /**
     * Returns the field itself rather than a copy, in Mon to Sun order.
     */
    public List<ToolItem> getDayItems() {
        return this.items;
    }
}
