/*
 * Builds color pickers inside SWT menus: createColorMenu adds a cascade item with its own submenu
 * and fills it through addColorItems, which makes one push item per entry of colorChoices, then a
 * separator and a custom-color item. Each preset item gets a ColorMenuItemListener holding its
 * color and the shared callback, while the custom item is wired to a ColorDialogListener given the
 * menu, the initialSelection supplier and the callback.
 */
package t3.utils.widgets;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.ImageLoader;

public class ColorMenus {

	/**
	 * Name and color pairs shown in this order; the Default entry carries a null color, which is
	 * handed to its listener and to createSwatch as is.
	 */
	@SuppressWarnings("unchecked")
	public static List<Pair<String, Color>> colorChoices = Arrays.asList(new Pair<String, Color>("Default", null),
			new Pair<String, Color>("Red", ColorUtils.rgb(231, 52, 70)),
			new Pair<String, Color>("Gold", ColorUtils.rgb(188, 154, 102)),
			new Pair<String, Color>("Green", ColorUtils.rgb(31, 163, 86)),
			new Pair<String, Color>("Purple", ColorUtils.rgb(127, 80, 142)),
			new Pair<String, Color>("Blue", ColorUtils.rgb(23, 108, 214)));

	public static ActionMenuItem createColorMenu(Menu parent, Consumer<Color> callback,
			Supplier<Color> initialSelection) {
		final ActionMenuItem result = new ActionMenuItem(parent, SWT.CASCADE);
		result.setText("Choose Color");
		result.setImage(swatchImage);

		// The submenu is parented to the same menu as the cascade item and attached with setMenu
		// so it opens from that item.
		Menu colorMenu = new Menu(parent);
		result.setMenu(colorMenu);

		addColorItems(colorMenu, callback, initialSelection);

		return result;
	}

	public static void addColorItems(Menu colorMenu, Consumer<Color> callback, Supplier<Color> initialSelection) {
		colorChoices.forEach((colorChoice) -> {
			Color color = colorChoice.getSecond();
			ActionMenuItem colorItem = new ActionMenuItem(colorMenu, SWT.PUSH);
			colorItem.setText(colorChoice.getFirst());

			// Each item gets its own listener, built with this entry's color and the one callback
			// shared by all items.
			colorItem.addSelectionListener(new ColorMenuItemListener(callback, color));

			colorItem.setImage(ImageLoader.createSwatch(color, 10, 10));
		});

		new MenuItem(colorMenu, SWT.SEPARATOR);

		MenuItem customColor = new MenuItem(colorMenu, SWT.PUSH);
		customColor.setText("Custom Color...");

		// The custom item receives the menu, the supplier of the starting color and the same
		// callback the presets use.
		customColor.addSelectionListener(new ColorDialogListener(colorMenu, initialSelection, callback));
	}

	public static final Image swatchImage = ImageLoader.getImage("/t3/utils/fc/16x16/color_swatches.png");

	private ColorMenus() {
	}
}
