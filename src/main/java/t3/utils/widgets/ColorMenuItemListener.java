/*
 * Selection listener holding one Color fixed at construction. Every selection hands that same
 * color to the consumer, and the event's contents are ignored, so one instance stands for exactly
 * one color.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;

//sets color to consumer on selection
final class ColorMenuItemListener extends SelectionAdapter {
    final Consumer consumer;
    final Color color;

    ColorMenuItemListener(Consumer consumer, Color color) {
        this.consumer = consumer;
        this.color = color;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        consumer.accept(color);
    }
}
