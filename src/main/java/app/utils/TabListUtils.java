package app.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

/**
 * Lists the tabs beside a tab of a CTabFolder.
 */
public final class TabListUtils {

	private TabListUtils() {
	}

	/** The tabs left of item, in folder order. */
	public static List<CTabItem> tabsToLeft(CTabItem item) {
		CTabFolder folder = item.getParent();
		List<CTabItem> items = Arrays.asList(folder.getItems());
		int index = items.indexOf(item);
		return index <= 0 ? new ArrayList<>() : new ArrayList<>(items.subList(0, index));
	}

	/** The tabs right of item, in folder order. */
	public static List<CTabItem> tabsToRight(CTabItem item) {
		CTabFolder folder = item.getParent();
		List<CTabItem> items = Arrays.asList(folder.getItems());
		int index = items.indexOf(item);
		return index < 0 ? new ArrayList<>() : new ArrayList<>(items.subList(index + 1, items.size()));
	}
}
