/*
 * Static page shown when the clipboard could not be turned into a query: it draws the shared
 * header, then an icon and a fixed message, and holds no inputs or state.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.ImageLoader;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class ClipboardErrorPage extends BaseWizardPage {

    public ClipboardErrorPage() {
        super("clipboard_error_page");
        setTitle("Reading from clipboard");
        setDescription("DataDesk could not parse the contents of your clipboard");
    }

    @Override
    public void createContent(Composite parent) {
        // Shell and parent get zero-margin layouts before the header is created, matching the
        // other export pages.
        getShell().setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        parent.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        createHeader(parent, getTitle(), getDescription());

        Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayout(LayoutBuilder.fillDefaults().extendedMargins(15, 15, 0, 6).spacing(-1, 15).create());
        mainArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Label icon = new Label(mainArea, SWT.NONE);
        // The icon is loaded from a classpath resource path.
        icon.setImage(ImageLoader.getImage("/t3/utils/fi/32x32/cross-circle.png"));
        icon.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(16777216, 1024).create());

        // textArea is a child of parent, not mainArea, so the message is laid out below the icon
        // area, and both areas grab extra vertical space.
        Composite textArea = new Composite(parent, SWT.NONE);
        textArea.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).margins(0, 0).create());
        textArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Label errorNotice = new Label(textArea, SWT.NONE);
        errorNotice.setText("No usable data found in the clipboard");
        errorNotice.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(16777216, 128).create());

        // The whole parent, header included, becomes the page control.
        setControl(parent);
    }

}
