/*
 * Releases the font given at construction once the widget it listens to is disposed;
 * DbRefEditorDialog registers it on its shell, so the bold heading font lives as long as the
 * dialog.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

/**
 * Font disposer
 */
class FontDisposeListener implements DisposeListener {
    
    final Font font;
    
    final DbRefEditorDialog dialog;
    
    FontDisposeListener(DbRefEditorDialog dialog, Font font) {
        this.dialog = dialog;
        this.font = font;
    }
    
    @Override
    public void widgetDisposed(DisposeEvent e) {
        if (null != font && !font.isDisposed()) {
            font.dispose();
        }
    }
}
