/*
 * Opens a font dialog for the editor-font button and keeps the confirmed choice on the owning
 * page, where performOk later saves it. The dialog starts from the pending choice if there is one,
 * else from the font the page started with.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Listens to clicks on the font button.
 */
class FontButtonListener extends SelectionAdapter {
    final Shell parentShell;
    final FontData initialFont;
    final Button fontButton;
    final CollectionViewPreferencesPage owner;

    FontButtonListener(CollectionViewPreferencesPage owner, final Shell parentShell, final FontData fontData, final Button fontButton) {
        this.owner = owner;
        this.parentShell = parentShell;
        this.initialFont = fontData;
        this.fontButton = fontButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FontDialog dialog = new FontDialog(parentShell);
        // owner.editorFont takes priority, so reopening the dialog shows the last confirmed choice
        // rather than the original font.
        dialog.setFontList(new FontData[] { (owner.editorFont == null) ? initialFont : owner.editorFont });
        FontData font = dialog.open();
        // FontDialog.open returns null on cancel, leaving the pending font and the button label as
        // they were.
        if (font != null) {
            owner.editorFont = font;
            owner.updateFontButtonLabel(font, fontButton);
        }
    }
}
