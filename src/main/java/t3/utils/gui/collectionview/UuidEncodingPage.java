/*
 * Preference page that sets how legacy binary UUIDs are encoded. createControl fills a read-only
 * combo with every UuidEncoding value, stores each value on the combo under its item index as a
 * string key, and preselects the one saved in AppSettings. A help icon with a tooltip and a link
 * to a best-practices article follow. performOk looks the chosen encoding up again by the selected
 * index and writes it to AppSettings, or logs when no value is found.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import app.utils.Links;
import t3.utils.settings.AppSettings;
import t3.utils.settings.UuidEncoding;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

class UuidEncodingPage implements PreferencePage {

    /**
     * Its items and their data keys are added together, so each item's text and its stored
     * encoding stay aligned.
     */
    private Combo encodingCombo;

    @Override
    public Composite createControl(final Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);

        // The label and combo take one column each, and the link spans all three columns on a row
        // of its own.
        panel.setLayout(LayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).margins(10, 10).spacing(10, 10).create());

        final Label label1 = new Label(panel, SWT.NONE);
        label1.setLayoutData(GridDataBuilder.fillDefaults().align(16384, 16777216).span(1, 1).grab(false, false).create());
        label1.setText("Legacy UUID (0x03) Encoding:");

        encodingCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(panel);
        encodingCombo.setLayoutData(GridDataBuilder.fillDefaults().align(4, 16777216).span(1, 1).grab(true, false).create());

        // the item index is the key under which each encoding is stored on the combo
        for (final UuidEncoding encoding : UuidEncoding.values()) {
            // Reading the count before add gives the new item's index; for example, the first
            // encoding goes in at index 0 and is stored under key "0".
            final int itemIndex = encodingCombo.getItemCount();
            encodingCombo.add(encoding.toString());
            encodingCombo.setData(itemIndex + "", encoding);
            // If the saved encoding matches none, nothing is preselected and getSelectionIndex
            // later returns -1.
            if (AppSettings.getInstance().getUuidEncoding().equals(encoding)) {
                encodingCombo.select(itemIndex);
            }
        }

        final String tooltip =
                "Legacy .NET / C# Encoding:\n" + //NON-NLS
                        "The default encoding used by the .NET/C# driver. " //NON-NLS
                        + "Quillbase will read, store and display the UUID the same way a .NET application would do.\n\n" //NON-NLS

                        + "Legacy Java Encoding:\n" + //NON-NLS
                        "The default encoding used by the Java driver. " //NON-NLS
                        + "Quillbase will read, store and display the UUID the same way a Java application would do.\n\n" //NON-NLS

                        + "Legacy Python Encoding:\n" + //NON-NLS
                        "The default encoding used by the Python driver. " //NON-NLS
                        + "Quillbase will read, store and display the UUID the same way a Python application would do.\n\n" //NON-NLS

                        + "No Encoding / Raw Data:\n" + //NON-NLS
                        "No conversion is being performed, the data is read, stored and displayed in the existing byte order."; //NON-NLS
        TabFolderUtils.addHelpIcon(panel, tooltip, 400);

        final Link helpText = new Link(panel, SWT.WRAP);
        helpText.setLayoutData(GridDataBuilder.fillDefaults().align(4, 16777224).span(3, 1).grab(true, true).create());
        helpText.setText("<a href=\"" + Links.ANALYTICS_UUID_BEST_PRACTICES + "\">"
                + "Best Practices for UUID Data in Your MongoDB Database (blog.quillbase.example)</a>"); //NON-NLS
        // The listener opens the link's href in the default program.
        helpText.addSelectionListener(new BestPracticesLinkListener(this));

        return panel;
    }

    @Override
    public ValidationError performOk() {
        // The key is built the same way it was stored, the index plus an empty string, so index 2
        // looks up "2".
        final Object data = encodingCombo.getData(encodingCombo.getSelectionIndex() + "");
        // A missing value is only logged; performOk still returns null, so it never blocks OK.
        if (null != data) {
            AppSettings.getInstance().setUuidEncoding((UuidEncoding) data);
        } else {
            Logger.error("Unexpected data, no EncodingLUUID cached for {0}",
                    encodingCombo.getItem(encodingCombo.getSelectionIndex())); //NON-NLS
        }
        return null;
    }
}
