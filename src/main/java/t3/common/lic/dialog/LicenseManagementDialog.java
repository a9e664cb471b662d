/*
 * Builds and runs the licence management window. It has a header, a three-column grid of read-only
 * fields for the user and the licence, and an import button next to a link to the product page.
 * show wires a LicenseImporter to the dialog, opens it modally and restarts the application when
 * importLicense recorded an active licence. The importer and LicenseDetailsVisitor write into the
 * package-private Text fields and call showLicense and loadUserInfo. createDialogArea creates all
 * of those fields before it fills them.
 */
package t3.common.lic.dialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.lic.LicenseManager;
import t3.common.lic.LicenseResult;
import app.utils.AppInfo;
import app.utils.Links;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class LicenseManagementDialog extends Dialog {
    /**
     * Package-private so LicenseDetailsVisitor can write to it directly; it stays null until
     * createDialogArea runs.
     */
    Text customerNameText = null;
    Text companyNameText = null;

    Text expirationDateText = null;

    Text licensedUsersText = null;

    Text licensedEditionsText = null;

    Text licenseStatusText = null;
    Button importButton = null;
    private Text firstNameText;
    private Text lastNameText;
    private Text emailText;
    /**
     * Written by importLicense and read by show once the blocking open has returned.
     */
    private boolean importRequested;
    /**
     * Receives the entries from the key dialog; it is set through setImporter, which
     * LicenseImporter.attachDialog calls.
     */
    private AppState importer;
    private ArrayList iconImages;

    public LicenseManagementDialog(Shell shell) {
        super(shell);
        setBlockOnOpen(true);
    }

    public static void show(Shell shell) {
        LicenseManagementDialog dlg = new LicenseManagementDialog(shell);
        LicenseImporter importer = new LicenseImporter();
        // Attaching before create makes the importer available by the time the import button can
        // be clicked.
        importer.attachDialog(dlg);

        dlg.importRequested = false;
        dlg.create();
        // open blocks until the window closes, because the constructor called
        // setBlockOnOpen(true), so the check below sees the final value of the flag.
        dlg.open();

        if (dlg.importRequested) {
            AppInfo.restart();
        }
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public void create() {
        super.create();

        // Runs after super.create because the shell has bounds only once it has been built.
        centerShell();

        // the packed size becomes the minimum size of the shell
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    protected Control createContents(Composite parent) {
        final Control contents = super.createContents(parent);

        // Packing with changed set to true makes the layouts recompute their children's sizes
        // instead of reusing cached ones.
        getShell().pack(true);

        return contents;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().addDisposeListener(new ShellDisposeListener(this));

        iconImages = new ArrayList(4);

        iconImages.add(ImageLoader.getImage("/t3/common/lic/gui/license_16x16.png"));
        iconImages.add(ImageLoader.getImage("/t3/common/lic/gui/license_32x32.png"));
        iconImages.add(ImageLoader.getImage("/t3/common/lic/gui/license_48x48.png"));
        iconImages.add(ImageLoader.getImage("/t3/common/lic/gui/license_64x64.png"));

        // All four icon sizes are given to the shell so the platform can choose the one that best
        // fits each place it shows an icon.
        getShell().setImages(
                new Image[]{(Image) iconImages.get(0), (Image) iconImages.get(1), (Image) iconImages.get(2),
                        (Image) iconImages.get(3)});

        getShell().setText("License Management");

        Composite container = (Composite) super.createDialogArea(parent);

        Composite headerComposite = new Composite(container, SWT.NONE);
        headerComposite.setLayout(LayoutBuilder.swtDefaults().numColumns(1).extendedMargins(0, 0, 5, 10).create());
        Label header = new Label(headerComposite, SWT.NONE);
        header.setText("License Management");
        // A bold copy of the label's current font, with the same face and height.
        header.setFont(new Font(header.getFont().getDevice(), header.getFont().getFontData()[0].getName(), header
                .getFont().getFontData()[0].getHeight(), SWT.BOLD));
        header.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

        Label comment = new Label(headerComposite, SWT.NONE);
        comment.setText("Review and update your installed Acme license.");
        comment.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

        Label lineDivision = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        lineDivision.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

        final Composite composite = new Composite(container, SWT.NONE);
        // Each row below fills the three columns with an empty spacer label, a caption label and a
        // read-only field; the details caption spans all three columns.
        GridLayout layout = LayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).spacing(10, 10).create();
        composite.setLayout(layout);
        composite.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Label labelDetails = new Label(composite, SWT.NONE);
        labelDetails.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).span(3, 1).grab(false, false).create());
        labelDetails.setText("This software is licensed for:");

        new Label(composite, SWT.NONE);

        new Label(composite, SWT.NONE).setText("First Name:");
        firstNameText = (Text) ControlFactory.FLAT_TABLE.createWidget(composite);
        firstNameText.setEditable(false);
        firstNameText.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

        new Label(composite, SWT.NONE);

        new Label(composite, SWT.NONE).setText("Last Name:");
        lastNameText = (Text) ControlFactory.FLAT_TABLE.createWidget(composite);
        lastNameText.setEditable(false);
        lastNameText.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

        new Label(composite, SWT.NONE);

        new Label(composite, SWT.NONE).setText("Email:");
        emailText = (Text) ControlFactory.FLAT_TABLE.createWidget(composite);
        emailText.setEditable(false);
        emailText
                .setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

        new Label(composite, SWT.NONE);

        new Label(composite, SWT.NONE).setText("Customer name:");
        customerNameText = (Text) ControlFactory.FLAT_TABLE
                .createWidget(composite);
        customerNameText.setEditable(false);
        customerNameText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1)
                .grab(true, false).create());

        new Label(composite, SWT.NONE);

        new Label(composite, SWT.NONE).setText("Company name:");
        companyNameText = (Text) ControlFactory.FLAT_TABLE
                .createWidget(composite);
        companyNameText.setEditable(false);
        companyNameText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false)
                .create());

        new Label(composite, SWT.NONE);

        new Label(composite, SWT.NONE).setText("Expiration date:");
        expirationDateText = (Text) ControlFactory.FLAT_TABLE
                .createWidget(composite);
        expirationDateText.setEditable(false);
        expirationDateText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false)
                .create());

        new Label(composite, SWT.NONE);

        new Label(composite, SWT.NONE).setText("Licensed users:");
        licensedUsersText = (Text) ControlFactory.FLAT_TABLE
                .createWidget(composite);
        licensedUsersText.setEditable(false);
        licensedUsersText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false)
                .create());

        new Label(composite, SWT.NONE);

        new Label(composite, SWT.NONE).setText("Licensed editions:");
        licensedEditionsText = (Text) ControlFactory.FLAT_TABLE
                .createWidget(composite);
        licensedEditionsText.setEditable(false);
        licensedEditionsText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false)
                .create());

        new Label(composite, SWT.NONE);

        new Label(composite, SWT.NONE).setText("License status:");
        // Unlike the other fields, this is a bordered, wrapping multi-line Text, so a long status
        // title can use several lines.
        licenseStatusText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.MULTI);
        licenseStatusText.setEditable(false);
        licenseStatusText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false)
                .create());

        new Label(composite, SWT.NONE);
        // Every change to the text repacks the shell so the window fits the wrapped status; each
        // time showLicense sets the status, the window is repacked.
        licenseStatusText.addModifyListener(event -> getShell().pack(true));

        // After the spacer label above, this composite spans the remaining two columns of its row.
        Composite buttonDetailsComposite = new Composite(composite, SWT.NONE);
        buttonDetailsComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(15, 15).spacing(0, 10).create());
        buttonDetailsComposite.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(false, true).create());

        importButton = new Button(buttonDetailsComposite, SWT.NONE);
        importButton.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
        importButton.setText("&Import new license");
        // The listener uses parent only for its shell, when it shows the managed-licence warning.
        importButton.addSelectionListener(new ImportButtonListener(this, parent));

        Link labelImportDetails = new Link(buttonDetailsComposite, SWT.WRAP);
        labelImportDetails.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(400, SWT.DEFAULT).span(1, 1).grab(true, false).create());
        // %n in the format string becomes the platform line separator, so the link text is split
        // across two lines.
        labelImportDetails
                .setText(String.format("Use this option to import your new license key.%nLicense keys can be obtained at <a href=\""
                        + Links.PRODUCTS
                        + "\">"
                        + Links.PRODUCTS
                        + "</a>"));
        labelImportDetails.addSelectionListener(new ProductsLinkListener(this));

        // The fields are filled at the end, once every Text exists, because showLicense and
        // loadUserInfo write into all of them.
        showLicense(AppInfo.getLicense());
        loadUserInfo();

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button is created, as the default button, so the dialog has no Cancel button.
        Button ok = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        ok.setFocus();

    }

    @Override
    protected Point getInitialSize() {
        // A base size of 640 by 440, passed through TabFolderUtils.scaleX and scaleY.
        return new Point(TabFolderUtils.scaleX(640), TabFolderUtils.scaleY(440));
    }

    /**
     * importRequested is set once registerLicense has run, and only when an active licence was
     * installed, so show() restarts the application only then. setImporter must have been called
     * first.
     */
    final void importLicense() {
        ImportLicenseDialog dlg = new ImportLicenseDialog(getShell());

        dlg.setBlockOnOpen(true);
        dlg.create();

        // Registration happens only when the key dialog closes with OK; cancelling leaves
        // importRequested unchanged.
        if (IDialogConstants.OK_ID == dlg.open()) {
            String licenseKey = dlg.getLicenseKey();
            importer.registerLicense(licenseKey, dlg.getFirstName(), dlg.getLastName(), dlg.getEmail());
            // The flag comes from the status of a new LicenseManager's primary licence, read after
            // registerLicense returns, since registerLicense itself returns nothing.
            importRequested = new LicenseManager().getPrimaryLicense().getStatus().isActive();
        }
    }

    public void setImporter(AppState importer) {
        this.importer = importer;
    }

    public void showError(String err) {
        showErrorDialog(err, null);
    }

    /**
     * exception may be null, as it is when called from showError.
     */
    public void showErrorDialog(String errorMessage, Throwable exception) {
        DialogUtils.openError(this.getShell(), "Error", errorMessage, exception);
    }

    final void setDetailsAvailable(boolean available) {

    }

    public void loadUserInfo() {
        // The fields are cleared first so a setting that is now null, as after resetLicense, does
        // not leave old text behind. The null checks are also needed because SWT's Text.setText
        // rejects null.
        firstNameText.setText("");
        lastNameText.setText("");
        emailText.setText("");

        if (AppSettings.getInstance().getFirstName() != null) {
            firstNameText.setText(AppSettings.getInstance().getFirstName());
        }

        if (AppSettings.getInstance().getLastName() != null) {
            lastNameText.setText(AppSettings.getInstance().getLastName());
        }

        if (AppSettings.getInstance().getEmail() != null) {
            emailText.setText(AppSettings.getInstance().getEmail());
        }
    }

    public void showLicense(LicenseResult licenseResult) {
        // Every field except the status is cleared first because the visitor branches set
        // different subsets of fields. A core licence, for instance, sets only status and editions
        // and would otherwise keep showing a previous customer's details.
        customerNameText.setText("");
        companyNameText.setText("");
        licensedUsersText.setText("");
        expirationDateText.setText("");
        licensedEditionsText.setText("");

        // Results that report none stop here, so LicenseDetailsVisitor is never applied to them.
        if (licenseResult.isNone()) {
            licenseStatusText.setText("No license details");
            setDetailsAvailable(false);

            return;
        }

        licenseStatusText.setText(licenseResult.getStatus().getTitle());

        licenseResult.accept(new LicenseDetailsVisitor(this));
    }

    protected void centerShell() {
        // Skipped when the dialog has no parent shell or its own shell has not been created yet.
        if (getParentShell() != null && getShell() != null) {
            final Rectangle parentRect = getParentShell().getBounds();
            final Rectangle shellRect = getShell().getBounds();

            // Centres the dialog on its parent. A parent at x 100 with width 1000 and a shell 640
            // wide gives x = (1000 - 640) / 2 + 100 = 280, and y follows the same rule. A shell
            // larger than its parent gets a negative offset and starts left of or above the
            // parent.
            final int x = (parentRect.width - shellRect.width) / 2 + parentRect.x;
            final int y = (parentRect.height - shellRect.height) / 2 + parentRect.y;

            getShell().setLocation(new Point(x, y));
        }
    }

}
