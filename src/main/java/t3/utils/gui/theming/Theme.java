/*
 * Resolves named colours and paints SWT widgets with them. Under the dark theme a key maps through
 * DARK to a cached Color; otherwise getColor falls back to a system colour, and the fallback
 * overloads return the caller's value. handleWidgetEvent sets itself up on first use, first the
 * type names from ThemeUtils and then the rules. It then finds the widget's ThemeState through the
 * resolvers, collects the rules whose matcher accepts the widget, and hands each colour to the
 * state as a packed 0xRRGGBB int.
 */
package t3.utils.gui.theming;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * The application's colour theme. It names the colours ("primary-background", "text",
 * "editor.*", ...) and, under the dark theme, paints every widget that SWT hands to it for
 * skinning: rules match a widget by its registered type and give its properties (background,
 * foreground, header and selection colours) a named colour.
 */
public final class Theme {

	public static final Theme instance = new Theme();

	/**
	 * Kept in insertion order because css emits one variable per key in that order.
	 */
	private static final Map<String, RGB> DARK = new LinkedHashMap<>();
	/**
	 * Keyed by RGB text and filled on demand; no entry is removed here.
	 */
	private static final Map<String, Color> COLORS = new HashMap<>();

	static {
		DARK.put("primary-background", new RGB(43, 43, 43));
		DARK.put("secondary-background", new RGB(49, 51, 53));
		DARK.put("tertiary-background", new RGB(60, 63, 65));
		DARK.put("header-background", new RGB(60, 63, 65));
		DARK.put("text", new RGB(187, 187, 187));
		DARK.put("text-placeholder", new RGB(120, 120, 120));
		DARK.put("link", new RGB(88, 157, 246));
		DARK.put("selection-background", new RGB(33, 66, 131));
		DARK.put("selection-text", new RGB(255, 255, 255));
		DARK.put("windows-tree-selection-background", new RGB(13, 41, 62));
		DARK.put("windows-tree-selection-text", new RGB(255, 255, 255));
		DARK.put("editor.bracket-highlight", new RGB(59, 81, 77));
		DARK.put("editor.unmatched-bracket-highlight", new RGB(112, 58, 58));
		DARK.put("editor.line-highlight", new RGB(50, 50, 50));
		DARK.put("editor.ruler-background", new RGB(49, 51, 53));
		DARK.put("editor.ruler-foreground", new RGB(96, 99, 102));
		DARK.put("editor.separator-line", new RGB(85, 85, 85));
	}

	private final Map<String, Class> types = new LinkedHashMap<>();
	private final List<ThemeResolver> resolvers = new ArrayList<>();
	private final List<Rule> rules = new ArrayList<>();
	private boolean typesRegistered;

	private Theme() {
	}

	// ------------------------------------------------------------ colours

	/** The theme's colour of key; outside the dark theme a matching system colour. */
	public static Color getColor(String key) {
		Color color = themeColor(key);
		// A key missing from DARK also gets the system colour; any key that systemColor does not
		// name, such as editor.line-highlight, gets the widget foreground.
		return color != null ? color : systemColor(key);
	}

	/** The theme's colour of key, or fallback when the current theme does not define it. */
	public static Color getColor(String key, Color fallback) {
		Color color = themeColor(key);
		return color != null ? color : fallback;
	}

	public static Color color(String key) {
		return getColor(key);
	}

	public static Color color(String key, Color fallback) {
		return getColor(key, fallback);
	}

	public static Color colorOrDefault(String key, Color fallback) {
		return getColor(key, fallback);
	}

	public static Color getColorOrDefault(String key, Color fallback) {
		return getColor(key, fallback);
	}

	public static Color rgbColor(String key, RGB fallback) {
		Color color = themeColor(key);
		// The fallback RGB goes through the cache, so repeated calls with equal RGBs share one
		// Color.
		return color != null ? color : cached(fallback);
	}

	private static Color themeColor(String key) {
		// Outside the dark theme no key has a theme colour, so every caller takes its fallback
		// path.
		if (!ThemeSettings.current.isCustomTheme()) {
			return null;
		}
		RGB rgb = DARK.get(key);
		return rgb == null ? null : cached(rgb);
	}

	private static synchronized Color cached(RGB rgb) {
		// Synchronized so that the lookup and the creation on the shared static map happen under
		// one lock; tertiary-background and header-background, both (60, 63, 65), share one Color.
		return COLORS.computeIfAbsent(rgb.toString(), k -> new Color(rgb));
	}

	private static Color systemColor(String key) {
		Display display = Display.getDefault();
		switch (key) {
		case "primary-background":
		case "editor.ruler-background":
			return display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		case "secondary-background":
			return display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		case "tertiary-background":
		case "header-background":
			return display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		case "text-placeholder":
		case "editor.ruler-foreground":
			return display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		case "link":
			return display.getSystemColor(SWT.COLOR_LINK_FOREGROUND);
		case "selection-background":
		case "windows-tree-selection-background":
			return display.getSystemColor(SWT.COLOR_LIST_SELECTION);
		case "selection-text":
		case "windows-tree-selection-text":
			return display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
		case "text":
		default:
			return display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		}
	}

	/** CSS custom properties and body colours of the current theme, for web pages. */
	static String css() {
		StringBuilder sb = new StringBuilder(":root {\n");
		for (String key : DARK.keySet()) {
			RGB rgb = getColor(key).getRGB();
			// Dots become dashes and each channel takes two hex digits, so editor.ruler-background
			// (49, 51, 53) gives --editor-ruler-background: #313335 under the dark theme; outside
			// it, the values come from system colours.
			sb.append(String.format("  --%s: #%02x%02x%02x;%n", key.replace('.', '-'), rgb.red, rgb.green, rgb.blue));
		}
		sb.append("}\nbody { background-color: var(--primary-background); color: var(--text); }\n");
		sb.append("a { color: var(--link); }\n");
		return sb.toString();
	}

	// ------------------------------------------------------------ widget theming

	/** Names a widget class for the theme rules. */
	public void registerType(Class<?> type, String name) {
		types.put(name, type);
	}

	public void addResolver(ThemeResolver resolver) {
		resolvers.add(resolver);
	}

	/** Paints widget with the theme's colours (only under the dark theme). */
	public void handleWidgetEvent(Widget widget) {
		// A null or disposed widget, or any theme but dark, leaves the widget untouched.
		if (widget == null || widget.isDisposed() || !ThemeSettings.current.isCustomTheme()) {
			return;
		}
		ensureSetUp();
		// Widgets that no resolver knows are skipped, so resolvers must be added before painting
		// starts.
		ThemeState state = findState(widget);
		if (state == null) {
			return;
		}
		ThemeNode node = new ThemeNode(this, widget, state);
		Map<String, String> assigned = new LinkedHashMap<>();
		// Every rule is tested; assigned keeps one colour key per property, at the position where
		// that property first appeared.
		for (Rule rule : rules) {
			if (rule.matcher.matches(node)) {
				assigned.put(rule.property, rule.colorKey);
			}
		}
		assigned.forEach((property, colorKey) -> {
			RGB rgb = getColor(colorKey).getRGB();
			// primary-background (43, 43, 43) packs as (43<<16)|(43<<8)|43 = 2829099, which is
			// 0x2b2b2b.
			state.setValue(property, (rgb.red << 16) | (rgb.green << 8) | rgb.blue);
		});
	}

	ThemeNode nodeOf(Object target) {
		ThemeState state = findState(target);
		// A target that no resolver knows still gets a node, backed by a NullThemeState, so that
		// walking up through parents can continue.
		return new ThemeNode(this, target, state != null ? state : new NullThemeState());
	}

	private ThemeState findState(Object target) {
		// Resolvers are asked in the order they were added, and the first present result wins.
		for (ThemeResolver resolver : resolvers) {
			Optional state = resolver.findState(target);
			if (state.isPresent()) {
				return (ThemeState) state.get();
			}
		}
		return null;
	}

	/** Registers the widget types (ThemeUtils) and builds the rules, once, on the UI thread. */
	private synchronized void ensureSetUp() {
		if (typesRegistered) {
			return;
		}
		// The flag is set before registration, so a nested call made during
		// ThemeUtils.registerTypes returns at once instead of building the rules twice.
		typesRegistered = true;
		// Types must be registered before the rule calls, because rule drops any type name it
		// cannot resolve.
		ThemeUtils.registerTypes(this);
		// later rules override earlier ones for the same property
		rule("Control", "background", "primary-background");
		rule("Control", "foreground", "text");
		rule("Text", "background", "secondary-background");
		rule("StyledText", "background", "secondary-background");
		rule("Table", "background", "secondary-background");
		rule("Tree", "background", "secondary-background");
		rule("List", "background", "secondary-background");
		rule("Combo", "background", "secondary-background");
		rule("Spinner", "background", "secondary-background");
		rule("TextBoxWithPlaceholder", "background", "secondary-background");
		rule("JsonEditor", "background", "secondary-background");
		rule("JsonEditor", "ruler-background", "editor.ruler-background");
		rule("JsonEditor", "ruler-foreground", "editor.ruler-foreground");
		rule("Table", "headerBackground", "header-background");
		rule("Table", "headerForeground", "text");
		rule("Tree", "headerBackground", "header-background");
		rule("Tree", "headerForeground", "text");
		rule("CTabFolder", "selection-background", "secondary-background");
		rule("CTabFolder", "selectionForeground", "text");
		rule("StyledText", "selection-background", "selection-background");
		rule("StyledText", "selectionForeground", "selection-text");
		rule("Link", "linkForeground", "link");
	}

	private void rule(String typeName, String property, String colorKey) {
		Class type = types.get(typeName);
		if (type != null) {
			rules.add(new Rule(new ClassThemeMatcher(this, type, null), property, colorKey));
		}
	}

	private static final class Rule {
		final ThemeMatcher matcher;
		final String property;
		final String colorKey;

		Rule(ThemeMatcher matcher, String property, String colorKey) {
			this.matcher = matcher;
			this.property = property;
			this.colorKey = colorKey;
		}
	}
}
