/*
 * Builds a seven-column grid with one tool item for each day 1 to 31, followed by a "Last" item,
 * 32 items in all. Each item is made by ToolItemFactory with the same callback runnable and tagged
 * with a "PatternKey" value. A caller walking getPageItems can therefore map any item back to its
 * day number or to "Last". The items that end each row of seven (7, 14, 21, 28) and the "Last"
 * item are created with the separator flag set.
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

public class DayOfMonthToolbar extends Composite {
    /**
     * Items in creation order: index 0 is day 1, index 30 is day 31 and index 31 is "Last".
     */
    private List items;

    public DayOfMonthToolbar(Composite parent, int style, Runnable runnable) {
        super(parent, style);
        this.items = new ArrayList();
        // 16384 and 4 are the values of SWT.LEFT and SWT.FILL, so the strip sits to the left and
        // fills vertically.
        this.setLayoutData(GridDataBuilder.newFillBuilder().align(16384, 4).indent(0, 0).create());
        // With seven columns the 32 items wrap into rows of seven, and zero spacing packs the
        // cells edge to edge.
        this.setLayout(LayoutBuilder.newBuilder().margins(0, 0).extendedMargins(1, 1, 1, 0).numColumns(7).spacing(0, 0).create());
        // The themed background is skipped only for a dark theme on Linux; the system color 1
        // (SWT.COLOR_WHITE) is passed as the second argument.
        if (!PlatformInfo.isLinux() || !ThemeSettings.current.isDarkTheme()) {
            this.setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(1)));
        }

        // Every label is exactly four characters, with padding for short numbers; createPageItem
        // trims the padding when it stores the key.
        this.addPageItem(this, "  1 ", runnable);
        this.addPageItem(this, "  2 ", runnable);
        this.addPageItem(this, "  3 ", runnable);
        this.addPageItem(this, "  4 ", runnable);
        this.addPageItem(this, "  5 ", runnable);
        this.addPageItem(this, "  6 ", runnable);
        // Day 7 ends the first row of seven, so it gets the separator flag, as do 14, 21 and 28
        // below.
        this.createPageItem(this, "  7 ", true, runnable);
        this.addPageItem(this, "  8 ", runnable);
        this.addPageItem(this, "  9 ", runnable);
        this.addPageItem(this, " 10 ", runnable);
        this.addPageItem(this, " 11 ", runnable);
        this.addPageItem(this, " 12 ", runnable);
        this.addPageItem(this, " 13 ", runnable);
        this.createPageItem(this, " 14 ", true, runnable);
        this.addPageItem(this, " 15 ", runnable);
        this.addPageItem(this, " 16 ", runnable);
        this.addPageItem(this, " 17 ", runnable);
        this.addPageItem(this, " 18 ", runnable);
        this.addPageItem(this, " 19 ", runnable);
        this.addPageItem(this, " 20 ", runnable);
        this.createPageItem(this, " 21 ", true, runnable);
        this.addPageItem(this, " 22 ", runnable);
        this.addPageItem(this, " 23 ", runnable);
        this.addPageItem(this, " 24 ", runnable);
        this.addPageItem(this, " 25 ", runnable);
        this.addPageItem(this, " 26 ", runnable);
        this.addPageItem(this, " 27 ", runnable);
        this.createPageItem(this, " 28 ", true, runnable);
        this.addPageItem(this, " 29 ", runnable);
        this.addPageItem(this, " 30 ", runnable);
        this.addPageItem(this, " 31 ", runnable);
        // Days 29 to 31 fill columns 1 to 3 of the fifth row, so the toolbar holding "Last" spans
        // the remaining four columns and aligns right (131072 is SWT.RIGHT).
        this.createPageItem(this, "Last", true, runnable).getParent().setLayoutData(GridDataBuilder.newFillBuilder().span(4, 1).align(131072, 4).indent(0, 0).create());
    }

    private ToolItem addPageItem(Composite parent, String text, Runnable runnable) {
        return this.createPageItem(parent, text, false, runnable);
    }

    private ToolItem createPageItem(Composite parent, String text, boolean hasSeparator, Runnable runnable) {
        ToolItem item = ToolItemFactory.createToolItem(parent, text, hasSeparator, runnable);
        // The key is the label without padding: "  7 " becomes "7" and "Last" stays "Last".
        item.setData("PatternKey", text.trim());
        this.items.add(item);
        return item;
    }

    /**
     * Returns the field itself rather than a copy, so changes a caller makes show up here.
     */
    public List<ToolItem> getPageItems() {
        return this.items;
    }
}
