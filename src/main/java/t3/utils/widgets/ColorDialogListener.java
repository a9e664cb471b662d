/*
 * Selection listener that opens a color dialog on the menu's shell, preselected with the color the
 * supplier currently returns. A chosen RGB is turned into a Color by ColorUtils.getColor and
 * passed to the consumer; cancelling only writes a debug log.
 */
package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;
import org.pmw.tinylog.Logger;

import t3.utils.gui.ColorUtils;

final class ColorDialogListener extends SelectionAdapter {
    final Menu menu;
    final Supplier colorSupplier;
    final Consumer colorConsumer;

    ColorDialogListener(Menu menu, Supplier colorSupplier, Consumer colorConsumer) {
        this.menu = menu;
        this.colorSupplier = colorSupplier;
        this.colorConsumer = colorConsumer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        var dialog = new ColorDialog(menu.getShell());
        // A null supplier, or a supplier returning null, leaves the dialog at its default color.
        // The supplier is called once for this check and again for the value.
        if (this.colorSupplier != null && this.colorSupplier.get() != null) {
            dialog.setRGB((((Color) colorSupplier.get())).getRGB());
        }
        var rgb = dialog.open();
        // dialog.open returns null when the user cancels, so the consumer is called only for an
        // actual choice.
        if (rgb != null) {
            Logger.debug("selected color: " + rgb.toString());
            colorConsumer.accept(ColorUtils.getColor(rgb));
        } else {
            Logger.debug("no color selected");
        }
    }
}
