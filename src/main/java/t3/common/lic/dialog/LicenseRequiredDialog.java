/*
 * Shows a modal notice that an Enterprise licence is needed, with a bold title line and a link
 * text pointing to the upgrade and renewal pages. Exit is the default button and returns the
 * cancel code, while Open License Manager returns the OK code, and the caller decides what each
 * choice does. The title font is built from the content area's font when the dialog area is
 * created and released when the shell is disposed.
 */
package t3.common.lic.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.Links;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class LicenseRequiredDialog extends BaseDialog {
    private Font titleFont;

    public LicenseRequiredDialog(final Shell parentShell) {
        super(parentShell);
        setDialogTitle("Enterprise License Required");
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        // The dialog owns titleFont, so it is disposed together with the shell; the null check
        // covers the case where initTitleFont found no font data.
        shell.addDisposeListener(e -> {
            if (titleFont != null && !titleFont.isDisposed()) {
                titleFont.dispose();
            }
        });
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite contentArea = (Composite) super.createDialogArea(parent);

        contentArea.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        contentArea.setLayout(LayoutBuilder.fillDefaults().numColumns(1).margins(10, 10).spacing(10, 10).create());

        // Must run before the title label is created, because the label takes the font straight
        // away.
        initTitleFont(contentArea);

        final Label titleLabel = new Label(contentArea, SWT.WRAP);
        titleLabel.setFont(titleFont);
        titleLabel.setText("Please provide an Enterprise license to use this edition.");

        final Link link = new Link(contentArea, SWT.WRAP);
        link.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.TOP).create());
        String upgradeLink = Links.UPGRADE_LICENSE.getUrl();
        String renewLink = Links.PRODUCTS_RENEW_ENTERPRISE.getUrl();
        // formatLink puts each URL into the markup twice, once as the href and once as the visible
        // text.
        link.setText("This edition requires a Acme Workbench Enterprise license. Please either upgrade your license ("
                + formatLink(upgradeLink)
                + "),\nrenew an expired Enterprise license ("
                + formatLink(renewLink)
                + ") or contact your administrator for support.\n");
        link.addSelectionListener(new UpgradeLinkListener(this));

        return contentArea;
    }

    private void initTitleFont(final Composite contentArea) {
        final FontData[] defaultFont = contentArea.getFont().getFontData();
        // With no font data, titleFont stays null and the label falls back to the default font.
        if (defaultFont.length > 0) {
            titleFont = new Font(Display.getDefault(), defaultFont[0].getName(), defaultFont[0].getHeight(), SWT.BOLD);
        }
    }
    final void launchUpgradeUrl(final String url) {
        // The tracking parameters are appended starting with a question mark, so the url passed in
        // must not already carry a query string.
        Program.launch(
                url
                        + "?utm_source=enterprise-install&utm_medium=dialog&utm_campaign=in-app");
    }
    private String formatLink(String link) {
        return "<a href=\"" + link + "\">" + link + "</a>";
    }
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, "Exit", true);
        createButton(parent, IDialogConstants.OK_ID, "Open License Manager", false);
    }

}
