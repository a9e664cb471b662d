package t3.utils.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.FileChooserField;
import t3.utils.gui.ImageLoader;
import t3.utils.settings.AppSettings;
import t3.utils.settings.WindowStateStore;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * Static helpers shared by all views: dispose checks, running code on the UI thread, tab folders
 * and their closing, remembering shell bounds and sash weights, small widget factories (help
 * icons, links, separators) and unit conversions.
 */
public final class TabFolderUtils {

	/** Shell data key under which a window names itself for remembered settings. */
	public static final String SHELL_KEY = "shellKey";
	private static final String HELP_ICON = "/t3/utils/fc/16x16/help.png";
	private static final String INFO_ICON = "/t3/utils/fc/16x16/information.png";
	private static final String EXECUTE_ICON = "/t3/utils/fc/16x16/execute.png";

	/** Sash weight bindings that are still alive, by sash. */
	private static final Map<SashPane, Set<String>> SASH_BINDINGS = new HashMap<>();

	private TabFolderUtils() {
	}

	// ---------------------------------------------------------------- dispose checks

	public static boolean isDisposed(Widget widget) {
		return widget == null || widget.isDisposed();
	}

	public static boolean isNullOrDisposed(Widget widget) {
		return widget == null || widget.isDisposed();
	}

	public static boolean isWidgetDisposed(Browser browser) {
		return isDisposed(browser);
	}

	// ---------------------------------------------------------------- UI thread

	public static void asyncExec(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}

	/** Runs on the UI thread later; when owner is a widget, only if it is not disposed by then. */
	public static void asyncExec(Object owner, Runnable runnable) {
		if (!(owner instanceof Widget)) {
			asyncExec(runnable);
			return;
		}
		Widget widget = (Widget) owner;
		if (isDisposed(widget)) {
			return;
		}
		widget.getDisplay().asyncExec(() -> {
			if (!widget.isDisposed()) {
				runnable.run();
			}
		});
	}

	public static void runAsync(Widget widget, Runnable runnable) {
		asyncExec(widget, runnable);
	}

	public static void runAsync(Display display, Runnable runnable) {
		if (display != null && !display.isDisposed()) {
			display.asyncExec(runnable);
		}
	}

	public static void runOnUi(Shell shell, Runnable runnable) {
		runOnUiThread(shell, runnable);
	}

	/** Runs now when on the UI thread, else later on it; never once widget is disposed. */
	public static void runOnUiThread(Widget widget, Runnable runnable) {
		if (isDisposed(widget)) {
			return;
		}
		if (widget.getDisplay().getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			asyncExec(widget, runnable);
		}
	}

	/** Runs action now if control is visible, else the first time it is shown. */
	public static void onShow(Control control, Runnable action) {
		if (control.isVisible()) {
			action.run();
			return;
		}
		control.addListener(SWT.Show, new org.eclipse.swt.widgets.Listener() {
			@Override
			public void handleEvent(Event event) {
				control.removeListener(SWT.Show, this);
				asyncExec(control, action);
			}
		});
	}

	// ---------------------------------------------------------------- shells

	/** True when the shell shows a modal child (a dialog is open on it). */
	public static boolean isShellBusy(Shell shell) {
		if (isDisposed(shell)) {
			return true;
		}
		for (Shell child : shell.getShells()) {
			if (child.isVisible() && (child.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isActive(Shell shell) {
		return !isDisposed(shell) && shell.getDisplay().getActiveShell() == shell;
	}

	public static boolean isShellActive(Shell shell) {
		return isActive(shell);
	}

	public static boolean isUsable(Shell shell) {
		return !isDisposed(shell) && !shell.getDisplay().isDisposed();
	}

	/** The name under which a window's settings are kept: its "shellKey" data, "main" for a top-level shell. */
	public static String getShellKey(Shell shell) {
		Object key = shell.getData(SHELL_KEY);
		if (key instanceof String) {
			return (String) key;
		}
		return shell.getParent() == null ? "main" : String.valueOf(shell.getText());
	}

	/** The key of the tab that holds the focus control (its "stateKey" data or its text); "default" without one. */
	public static String getActiveTabKey() {
		Display display = Display.getCurrent();
		Control focus = display == null ? null : display.getFocusControl();
		CTabItem item = focus == null ? null : findTabItem(focus);
		if (item == null) {
			return "default";
		}
		Object key = item.getData("stateKey");
		return key instanceof String ? (String) key : item.getText().trim();
	}

	private static WindowStateStore windowStates() {
		return AppSettings.getInstance().getWindowStateStore();
	}

	/** Remembers the bounds and maximized state of shell under key. */
	public static void saveShellState(Shell shell, String key) {
		if (isDisposed(shell)) {
			return;
		}
		WindowStateStore store = windowStates();
		boolean maximized = shell.getMaximized();
		store.saveMaximized(key, maximized);
		if (!maximized) {
			Rectangle bounds = shell.getBounds();
			store.saveSize(key, new Point(bounds.width, bounds.height));
			store.saveLocation(key, new Point(bounds.x, bounds.y));
		}
		SASH_BINDINGS.forEach((sash, keys) -> {
			if (!sash.isDisposed() && sash.getShell() == shell) {
				for (String sashKey : keys) {
					store.saveWeights(sashKey, sash.getWeights());
				}
			}
		});
	}

	/**
	 * Applies the bounds remembered under key and remembers them again when the shell closes;
	 * then consumer (if any) gets the key.
	 */
	public static void restoreBounds(Shell shell, String key, Consumer consumer) {
		WindowStateStore store = windowStates();
		Point size = store.loadSize(key, null);
		if (size != null) {
			shell.setSize(size);
		}
		Point location = store.loadLocation(key, null);
		if (location != null) {
			shell.setLocation(location);
		}
		if (store.loadMaximized(key, false)) {
			shell.setMaximized(true);
		}
		boolean[] fired = new boolean[1];
		shell.addListener(SWT.Close, new ShellCloseOnceListener(fired, shell, key, consumer));
		shell.addDisposeListener(new ShellDisposeOnceListener(fired, shell, key, consumer));
	}

	/** Applies the weights remembered under key to sash; they are remembered again when the shell closes. */
	public static void restoreSashWeights(Shell shell, String key, SashPane sash) {
		int[] weights = windowStates().loadWeights(key, null);
		if (weights != null && weights.length == sash.getWeights().length) {
			sash.setWeights(weights);
		}
		register(sash, key);
	}

	/**
	 * Applies the weights stored under keyPrefix plus the shell key, and calls consumer when the
	 * shell closes so it can store them; the binding ends when the sash is disposed.
	 */
	public static void bindSashWeights(Shell shell, String keyPrefix, SashPane sash, Consumer consumer) {
		int[] weights = AppSettings.getInstance().getSashWeightStore().getWeights(keyPrefix + getShellKey(shell));
		if (weights != null && weights.length == sash.getWeights().length) {
			sash.setWeights(weights);
		}
		synchronized (SASH_BINDINGS) {
			SASH_BINDINGS.computeIfAbsent(sash, s -> new HashSet<>());
		}
		sash.addDisposeListener(new ClosingDisposeListener(sash, keyPrefix));
		shell.addListener(SWT.Close, event -> {
			if (!sash.isDisposed() && consumer != null) {
				consumer.accept(event);
			}
		});
	}

	private static void register(SashPane sash, String key) {
		synchronized (SASH_BINDINGS) {
			SASH_BINDINGS.computeIfAbsent(sash, s -> new HashSet<>()).add(key);
		}
		sash.addDisposeListener(new ClosingDisposeListener(sash, key));
	}

	/** Ends the binding of sash under key. */
	public static void unregister(SashPane sash, String key) {
		synchronized (SASH_BINDINGS) {
			Set<String> keys = SASH_BINDINGS.get(sash);
			if (keys != null) {
				keys.remove(key);
				if (keys.isEmpty()) {
					SASH_BINDINGS.remove(sash);
				}
			}
		}
	}

	/** Centers shell on its parent (or on its monitor). */
	public static void setDefaultLocation(Shell shell) {
		Rectangle area = shell.getParent() != null && !shell.getParent().isDisposed()
				? shell.getParent().getShell().getBounds()
				: getMonitor(shell).getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}

	/** The monitor of the shell's parent, else the primary monitor. */
	public static Monitor getMonitor(Shell shell) {
		Composite parent = shell.getParent();
		if (parent != null && !parent.isDisposed()) {
			return parent.getMonitor();
		}
		return shell.getDisplay().getPrimaryMonitor();
	}

	/** True when the shell's top-left corner lies on one of the monitors. */
	public static boolean isOnMonitor(Shell shell, Monitor preferred) {
		Point location = shell.getLocation();
		for (Monitor monitor : shell.getDisplay().getMonitors()) {
			if (monitor.getClientArea().contains(location)) {
				return true;
			}
		}
		return preferred != null && preferred.getClientArea().contains(location);
	}

	/** Lets the user move shell by dragging control. */
	public static void enableShellDrag(Control control, Shell shell) {
		AtomicReference<Point> grabOffset = new AtomicReference<>();
		AtomicReference<Point> initialLocation = new AtomicReference<>();
		control.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					initialLocation.set(shell.getLocation());
					grabOffset.set(control.toDisplay(e.x, e.y));
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
				grabOffset.set(null);
			}
		});
		control.addMouseMoveListener(new DragRelocateListener(grabOffset, control, shell, initialLocation));
	}

	public static void setFilterPath(FileDialog dialog, String path) {
		dialog.setFilterPath(path);
	}

	// ---------------------------------------------------------------- tabs

	/**
	 * Whether the tab may close: its content is asked (a BaseComposite confirms, possibly asking
	 * the user about unsaved changes); other content always may.
	 */
	public static boolean canClose(CTabItem item) {
		if (isDisposed(item)) {
			return true;
		}
		Control control = item.getControl();
		if (control instanceof BaseComposite && !control.isDisposed()) {
			return ((BaseComposite) control).confirmClose();
		}
		return true;
	}

	/** Closes all closable tabs, or none if one of them refuses. */
	public static void closeAll(CTabFolder folder) {
		List<CTabItem> closable = new ArrayList<>();
		for (CTabItem item : folder.getItems()) {
			if (item.getShowClose()) {
				if (!canClose(item)) {
					return;
				}
				closable.add(item);
			}
		}
		for (CTabItem item : closable) {
			item.dispose();
		}
	}

	/** Gives a tab folder the tab menu (close, others, left, right, all), middle-click closing and the close guard. */
	public static void configure(CTabFolder folder) {
		folder.addListener(SWT.MenuDetect, new TabContextMenuListener(folder));
		folder.addListener(SWT.MouseUp, new MiddleClickCloseListener(folder));
		folder.addCTabFolder2Listener(new TabCloseGuard());
	}

	public static CTabFolder createTabFolder(Composite parent) {
		CTabFolder folder = new CTabFolder(parent, SWT.BORDER | SWT.FLAT);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		configure(folder);
		return folder;
	}

	/** Focuses the selected tab's content, or the folder when it has none. */
	public static void focusTabFolder(CTabFolder folder) {
		if (isDisposed(folder)) {
			return;
		}
		CTabItem selected = folder.getSelection();
		if (selected == null && folder.getItemCount() > 0) {
			selected = folder.getItem(0);
			folder.setSelection(selected);
		}
		if (selected != null && selected.getControl() != null && !selected.getControl().isDisposed()) {
			selected.getControl().setFocus();
		} else {
			folder.setFocus();
		}
	}

	public static CTabItem createTab(CTabFolder folder, int style) {
		return new CTabItem(folder, style);
	}

	public static CTabItem createTabItem(CTabFolder folder, int style) {
		return new CTabItem(folder, style);
	}

	public static CTabItem createTabItem(CTabFolder folder, int style, int index) {
		return new CTabItem(folder, style, index);
	}

	public static CTabItem createItem(CTabFolder folder, int style) {
		return new CTabItem(folder, style);
	}

	/**
	 * A tab that shows a running operation: a busy bar and, when cancelable, a Cancel button that
	 * runs onCancel.
	 */
	public static CTabItem createProgressTab(CTabFolder folder, boolean cancelable, boolean closable, Runnable onCancel) {
		CTabItem item = new CTabItem(folder, closable ? SWT.CLOSE : SWT.NONE);
		item.setText(" Running...");
		Composite content = new Composite(folder, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		Label label = new Label(content, SWT.NONE);
		label.setText("The operation is running...");
		ProgressBar bar = new ProgressBar(content, SWT.INDETERMINATE | SWT.HORIZONTAL);
		GridData barData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		barData.widthHint = scale(250);
		bar.setLayoutData(barData);
		if (cancelable) {
			Button cancel = new Button(content, SWT.PUSH);
			cancel.setText("Cancel");
			cancel.addListener(SWT.Selection, e -> {
				if (onCancel != null) {
					onCancel.run();
				}
			});
		}
		item.setControl(content);
		item.addDisposeListener(e -> content.dispose());
		return item;
	}

	/** The tab item that shows control, or the nearest ancestor of it; null when none does. */
	public static CTabItem findTabItem(Control control) {
		Control current = control;
		while (current != null && !current.isDisposed()) {
			Composite parent = current.getParent();
			if (parent instanceof CTabFolder) {
				for (CTabItem item : ((CTabFolder) parent).getItems()) {
					if (item.getControl() == current) {
						return item;
					}
				}
			}
			current = parent;
		}
		return null;
	}

	/** Selects the tabs (outer ones too) that show control. */
	public static void showTab(Control control) {
		Control current = control;
		while (current != null && !current.isDisposed()) {
			CTabItem item = findTabItem(current);
			if (item == null) {
				return;
			}
			item.getParent().setSelection(item);
			current = item.getParent();
		}
	}

	public static void showMenu(Menu menu) {
		menu.setVisible(true);
	}

	// ---------------------------------------------------------------- widgets

	/** A separator of the given width. */
	public static void addSeparator(ToolBar toolBar, int width) {
		ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(scale(width));
	}

	/** Empty space of the given width. */
	public static void addSpacer(ToolBar toolBar, int width) {
		ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
		Label blank = new Label(toolBar, SWT.NONE);
		item.setControl(blank);
		item.setWidth(scale(width));
	}

	/** Gives toolbar items without an image a blank one of size, so all items are equally high. */
	public static void adjustToolBar(ToolBar toolBar, int size) {
		for (ToolItem item : toolBar.getItems()) {
			if ((item.getStyle() & SWT.SEPARATOR) == 0 && item.getImage() == null) {
				item.setImage(ImageLoader.getBlankImage(size, size));
			}
		}
		toolBar.pack();
	}

	/** A help icon whose tooltip is text. */
	public static void addHelp(Composite parent, String text) {
		addHelpIcon(parent, text);
	}

	public static void addHelpIcon(Composite parent, String text) {
		addHelpIcon(parent, text, 300);
	}

	/** A help icon that shows text in a pop-up (width wide) when clicked, and as its tooltip. */
	public static void addHelpIcon(Composite parent, String text, int width) {
		ToolBar bar = new ToolBar(parent, SWT.FLAT);
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setImage(ImageLoader.getImage(HELP_ICON));
		item.setToolTipText(text);
		item.addSelectionListener(new ToolItemHelpListener(bar, text, width, item, text));
		bar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}

	/** An information icon that shows text in a pop-up when clicked. */
	public static void addInfoHint(Composite parent, String text) {
		ToolBar bar = new ToolBar(parent, SWT.FLAT);
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setImage(ImageLoader.getImage(INFO_ICON));
		item.setToolTipText(text);
		item.addSelectionListener(new ToolItemHelpListener(bar, text, 300, item, text));
		bar.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
	}

	/** A wrapped, dimmed description label. */
	public static Control addDescription(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.widthHint = scale(300);
		label.setLayoutData(data);
		return label;
	}

	/** Header label style: a label that keeps the width of its text. */
	public static void applyLabelStyle(Label label) {
		keepVisible(label);
	}

	public static void styleLabel(Label label) {
		keepVisible(label);
	}

	public static void fitLabel(Label label) {
		keepVisible(label);
	}

	/** Keeps the grid from shrinking the label below the width of its text. */
	public static void keepVisible(Label label) {
		Object data = label.getLayoutData();
		if (data instanceof GridData) {
			((GridData) data).minimumWidth = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		}
	}

	/** Gives the label a context menu with "Copy" (its text). */
	public static void makeCopyable(Label label) {
		Menu menu = new Menu(label);
		ActionMenuItem copy = new ActionMenuItem(menu, SWT.PUSH);
		copy.setText("&Copy");
		copy.addSelectionListener(new LabelCopyListener(label));
		label.setMenu(menu);
	}

	/** Opens the link's URLs in the system browser. */
	public static void attachLinkListener(Link link) {
		link.addSelectionListener(new LinkLauncher());
	}

	public static void configureLink(Link link) {
		attachLinkListener(link);
	}

	/** Sets the background of control and of all its descendants. */
	public static void applyBackground(Control control, Color color) {
		if (isDisposed(control)) {
			return;
		}
		control.setBackground(color);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				applyBackground(child, color);
			}
		}
	}

	/** Draws the chosen sides of a border around the control's client area. */
	public static void drawBorder(GC gc, Control control, Color color, boolean top, boolean left, boolean bottom,
			boolean right) {
		Rectangle area = control instanceof Composite ? ((Composite) control).getClientArea() : control.getBounds();
		int x2 = area.x + area.width - 1;
		int y2 = area.y + area.height - 1;
		Color old = gc.getForeground();
		gc.setForeground(color);
		if (top) {
			gc.drawLine(area.x, area.y, x2, area.y);
		}
		if (left) {
			gc.drawLine(area.x, area.y, area.x, y2);
		}
		if (bottom) {
			gc.drawLine(area.x, y2, x2, y2);
		}
		if (right) {
			gc.drawLine(x2, area.y, x2, y2);
		}
		gc.setForeground(old);
	}

	/** A check box that takes the focus when clicked. */
	public static Button createCheckbox(Composite parent) {
		Button button = new Button(parent, SWT.CHECK);
		button.addMouseListener(new ButtonFocusListener(button));
		return button;
	}

	/** A read-only combo that takes the focus when clicked. */
	public static Combo createCombo(Composite parent) {
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.addMouseListener(new ComboFocusListener(combo));
		return combo;
	}

	/** A composite with a zero-margin one-column grid. */
	public static Composite createComposite(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		return composite;
	}

	/** A row with a "Run" button that runs action; on the right when alignRight. */
	public static Composite createRunPanel(Composite parent, boolean alignRight, Runnable action) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 4;
		layout.marginHeight = 4;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Button run = new Button(panel, SWT.PUSH);
		run.setText("Run");
		run.setImage(ImageLoader.getImage(EXECUTE_ICON));
		run.setLayoutData(new GridData(alignRight ? SWT.END : SWT.BEGINNING, SWT.CENTER, true, false));
		run.addListener(SWT.Selection, e -> {
			if (action != null) {
				action.run();
			}
		});
		return panel;
	}

	/** A full-width row at the bottom of parent, a grid of the given columns. */
	public static Composite createStatusArea(Composite parent, int columns) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(columns, false);
		layout.marginHeight = 2;
		area.setLayout(layout);
		area.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		return area;
	}

	public static void setEnabled(FileChooserField field, boolean enabled) {
		if (!isDisposed(field)) {
			field.setEnabled(enabled);
		}
	}

	/** Moves the caret to a line and column (both from 0) and shows it. */
	public static void moveCaret(int line, int column, StyledText text) {
		if (isDisposed(text) || text.getLineCount() == 0) {
			return;
		}
		int safeLine = Math.max(0, Math.min(line, text.getLineCount() - 1));
		int start = text.getOffsetAtLine(safeLine);
		int offset = start + Math.max(0, Math.min(column, text.getLine(safeLine).length()));
		text.setSelection(offset);
		text.showSelection();
	}

	/** Ends pending edits in control: the focus leaves the widget being edited, so its value is applied. */
	public static void flushEdits(Control control) {
		if (isDisposed(control)) {
			return;
		}
		Control focus = control.getDisplay().getFocusControl();
		if (focus != null && focus != control && (focus instanceof Text || focus instanceof Combo)) {
			Event event = new Event();
			focus.notifyListeners(SWT.FocusOut, event);
			focus.notifyListeners(SWT.DefaultSelection, event);
		}
		control.setFocus();
	}

	/** True for an editor widget marked as locked (its "locked" data), whose enablement stays as it is. */
	public static boolean isLocked(Object editor) {
		return editor instanceof Widget && !((Widget) editor).isDisposed()
				&& Boolean.TRUE.equals(((Widget) editor).getData("locked"));
	}

	/** True for the keys that commit an edit (Enter). */
	public static boolean isCommitKey(int keyCode) {
		return keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR || keyCode == SWT.LF;
	}

	// ---------------------------------------------------------------- units and text

	/** Pixels for a size given at 96 dpi; SWT works in display-independent points, so it stays as it is. */
	public static int scale(int size) {
		return size;
	}

	public static int scaleX(int size) {
		return scale(size);
	}

	public static int scaleY(int size) {
		return scale(size);
	}

	public static int scaleWidth(int size) {
		return scale(size);
	}

	public static int scaleHeight(int size) {
		return scale(size);
	}

	public static int scalePixels(int size) {
		return scale(size);
	}

	public static int dpiScale(int size) {
		return scale(size);
	}

	public static int convertWidth(int size) {
		return scale(size);
	}

	public static int convertHeight(int size) {
		return scale(size);
	}

	/** The width of chars average characters of the system font. */
	public static int charsToPixels(int chars) {
		Display display = Display.getDefault();
		GC gc = new GC(display);
		try {
			gc.setFont(display.getSystemFont());
			return (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * chars);
		} finally {
			gc.dispose();
		}
	}

	/** The key combination of an accelerator as text, e.g. "Ctrl+S". */
	public static String acceleratorText(int accelerator) {
		return LegacyActionTools.convertAccelerator(accelerator);
	}

	public static String formatAccelerator(int accelerator) {
		return acceleratorText(accelerator);
	}

	/** A tooltip text: trimmed, never null. */
	public static String formatTooltip(String text) {
		return text == null ? "" : text.trim();
	}

	/** A colour as "r,g,b". */
	public static String rgbToString(RGB rgb) {
		return rgb.red + "," + rgb.green + "," + rgb.blue;
	}

	public static RGB fromColor(Color color) {
		return color == null ? null : color.getRGB();
	}

	/** An RGB packed as 0xRRGGBB; null stays null. */
	public static Integer toInteger(RGB rgb) {
		return rgb == null ? null : (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
	}

	public static RGB fromInteger(Integer value) {
		return value == null ? null : new RGB((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
	}

	public static Color toColor(RGB rgb) {
		return rgb == null ? null : new Color(rgb);
	}
}
