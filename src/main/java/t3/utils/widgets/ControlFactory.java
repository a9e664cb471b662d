/*
 * Supplies shared ControlFactory instances, each a subclass whose createWidget calls one of two
 * static builders with fixed flags. createTable and createTree build bordered, scrolling widgets,
 * map the grid flag to multi-selection, and adjust native line drawing and owner-draw listeners
 * according to the platform and ThemeSettings.current. isLastItem tells whether a tree item and
 * each of its ancestors is the last child at its level.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.utils.Platform;
import t3.utils.gui.theming.ThemeSettings;

/**
 * Factory for the explicit creation of certain controls with theme-specific
 * widget styles.
 */
public abstract class ControlFactory {

	public abstract Widget createWidget(Composite parent);

	/** The same as createWidget. */
	public Widget create(Composite parent) {
		return createWidget(parent);
	}

	/**
	 * Single shared instances that callers pick by constant; the two combo factories differ only
	 * in SWT.READ_ONLY.
	 */
	public static final ControlFactory READ_ONLY_COMBO = new ReadOnlyComboFactory();
	public static final ControlFactory COMBO = new ComboFactory();

	public static final ControlFactory FLAT_TABLE = new TextFactory();
	public static final ControlFactory TABLE_WITH_IMAGES = new MultiLineTextFactory();
	public static final ControlFactory TABLE_WITH_TOOLTIP = new PasswordTextFactory();
	public static final ControlFactory TABLE_HEADER_ICON = new BasicTableFactory();
	public static final ControlFactory TABLE_COLUMNS = new CheckTableFactory2();
	public static final ControlFactory TABLE_EDITABLE = new GridTableFactory();
	public static final ControlFactory TABLE_MULTI_SELECT = new LinedTableFactory();

	/**
	 * The table constants from here to LINES_NO_CHECK_TABLE differ only in the flags their
	 * factories pass to createTable.
	 */
	public static final ControlFactory HEADER_LINES_TABLE = new HeaderLinesTableFactory();
	public static final ControlFactory HEADER_LINES_CHECK_TABLE = new HeaderLinesCheckTableFactory();
	public static final ControlFactory HEADER_CHECK_TABLE = new HeaderCheckTableFactory();
	public static final ControlFactory CHECK_TABLE = new CheckTableFactory();
	public static final ControlFactory PLAIN_CHECK_TABLE = new PlainCheckTableFactory();

	public static final ControlFactory HEADER_LINES_FIXED_TABLE = new HeaderLinesFixedTableFactory();
	public static final ControlFactory HEADER_LINES_CHECK_FIXED_TABLE = new HeaderLinesCheckFixedTableFactory();
	public static final ControlFactory HEADER_CHECK_FIXED_TABLE = new HeaderCheckFixedTableFactory();
	public static final ControlFactory LINES_TABLE = new LinesTableFactory();
	public static final ControlFactory PLAIN_TABLE = new PlainTableFactory();

	public static final ControlFactory LINES_NO_CHECK_TABLE = new LinesNoCheckTableFactory();

	/**
	 * The tree constants through PLAIN_TREE differ only in the flags their factories pass to
	 * createTree.
	 */
	public static final ControlFactory HEADER_LINES_TREE = new HeaderLinesTreeFactory();
	public static final ControlFactory HEADER_TREE = new HeaderTreeFactory();
	public static final ControlFactory HEADER_INDENT_TREE = new HeaderIndentTreeFactory();
	public static final ControlFactory HEADER_LINES_FULL_TREE = new HeaderLinesFullTreeFactory();
	public static final ControlFactory HEADER_FULL_TREE = new HeaderFullTreeFactory();
	public static final ControlFactory LINES_TREE = new LinesTreeFactory();
	public static final ControlFactory LINES_FULL_TREE = new LinesFullTreeFactory();
	public static final ControlFactory PLAIN_TREE = new PlainTreeFactory();
	public static final ControlFactory TREE_MULTI_SELECT = new TreeFactory();

	/**
	 * Flags map to styles: header and lines toggle visibility, grid picks SWT.MULTI over
	 * SWT.SINGLE, fullSelect adds SWT.FULL_SELECTION and isCheck adds SWT.CHECK. Example:
	 * CHECK_TABLE passes all true, giving BORDER, both scroll bars, MULTI, FULL_SELECTION and
	 * CHECK.
	 */
	static Table createTable(Composite parent, boolean header, boolean lines, boolean grid, boolean fullSelect,
			boolean isCheck) {
		var style = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | (grid ? SWT.MULTI : SWT.SINGLE)
				| (fullSelect || Platform.isWindows() ? SWT.FULL_SELECTION : 0);
		var checkb = isCheck ? SWT.CHECK : 0;
		Table table = new Table(parent, style | checkb);
		table.setHeaderVisible(header);
		// Native grid lines are suppressed only when Windows and a custom theme coincide; in that
		// case the lines flag still reaches the TableSeparatorListener below.
		table.setLinesVisible(lines && (!Platform.isWindows() || !ThemeSettings.current.isCustomTheme()));
		// With a custom theme every table gets the erase listener, given lines and fullSelect;
		// only on Windows is the PaintItem painter added as well.
		if (ThemeSettings.current.isCustomTheme()) {
			table.addListener(SWT.EraseItem, new TableSeparatorListener(table, lines, fullSelect));
			if (Platform.isWindows()) {
				table.addListener(SWT.PaintItem, new TableItemPainter(parent, table));
			}
		}
		return table;
	}

	static Tree createTree(Composite parent, boolean header, boolean lines, boolean grid, boolean isCheck) {
		// Trees always get FULL_SELECTION whatever the platform, which is why there is no
		// fullSelect parameter here.
		var style = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | (grid ? SWT.MULTI : SWT.SINGLE);
		if (isCheck)
			style |= SWT.CHECK;
		Tree tree = new Tree(parent, style);
		tree.setHeaderVisible(header);
		// Same rule as for tables: native lines are hidden on Windows under a custom theme, and
		// the lines flag goes to the TreeItemPainter instead.
		tree.setLinesVisible(lines && (!Platform.isWindows() || !ThemeSettings.current.isCustomTheme()));
		if (ThemeSettings.current.isCustomTheme()) {
			tree.addListener(SWT.EraseItem, new TreeItemPainter(lines, tree));
		}
		// These Windows listeners do not depend on the custom theme: the expand-marker painter is
		// added only under the alt theme, the MeasureItem width listener always.
		if (Platform.isWindows()) {
			if (ThemeSettings.current.isAltTheme())
				tree.addListener(SWT.PaintItem, new TreeExpandMarkerPainter(tree));
			tree.addListener(SWT.MeasureItem, new TreeColumnWidthListener(tree));
		}
		return tree;
	}

	/**
	 * True only when the item and each of its ancestors is the last child at its level; the
	 * recursion walks up one parent per matching level.
	 */
	static boolean isLastItem(TreeItem item) {
		if (item.getParentItem() != null) {
			TreeItem parentItem = item.getParentItem();
			TreeItem lastItem = parentItem.getItem(parentItem.getItemCount() - 1);
			// Example: with top-level A and B, where B holds B1 and B2, B2 is last under B, so the
			// call recurses to B, the last top-level item, giving true.
			if (item.equals(lastItem))
				return isLastItem(parentItem);
		}
		// Reached for a top-level item, or for a nested item that is not its parent's last child;
		// the latter never equals a top-level item, so B1 in the example yields false.
		Tree parent = (Tree) item.getParent();
		TreeItem lastItem = parent.getItem(parent.getItemCount() - 1);
		return item.equals(lastItem);
	}
}
