/*
 * Modal dialog that asks for a first name, last name and email before a seven-day trial of
 * higher-edition features starts. The fields are prefilled from values saved in AppSettings, and
 * each field's modify listener calls updateOkButtonState. That method enables OK only when both
 * names are non-empty and the email passes StringUtils3.isValidEmail. Pressing OK copies the texts
 * into plain fields, so the getters still work after the widgets are gone; callers open the
 * dialog, which blocks, and then read the getters.
 */
package t3.dataman.license;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.Links;
import app.utils.StringUtils3;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.swt.LinkSupport;

public class TrialReactivationDialog extends BaseDialog {
  /**
   * Built in createButtonsForButtonBar, which JFace runs after createDialogArea, so it is null
   * while the fields are being created.
   */
  Button okButton;
  /**
   * Changes only the wording: true offers "Pro/Enterprise" features, false offers "Enterprise".
   */
  boolean proEdition;
  private Text firstNameField;
  private Text lastNameField;
  private Text emailField;
  /**
   * Filled in okPressed; all three stay null when the dialog is cancelled or closed.
   */
  private String firstName;
  private String lastName;
  private String email;

  public TrialReactivationDialog(Shell parentShell, boolean proEdition) {
    super(parentShell, false);
    // open() blocks until the dialog closes, so callers can read the getters right after it
    // returns.
    setBlockOnOpen(true);
    // Application-modal with close, title and resize only; there are no minimize or maximize
    // buttons.
    setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
    this.proEdition = proEdition;
  }

  @Override
  public void create() {
    super.create();
    // The shell is sized first, and that size then becomes its minimum, so the user can only
    // enlarge it.
    adjustShellSize();
    getShell().setMinimumSize(getShell().getSize());
    // Sets the initial OK state from the prefilled text; the listeners react only to later edits.
    updateOkButtonState();
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    getShell().setText("Trial Reactivation");

    Composite composite = (Composite) super.createDialogArea(parent);

    Composite intro = new Composite(composite, SWT.NONE);
    intro.setLayout(LayoutBuilder.builder().numColumns(1).equalWidth(false).create());
    intro.setLayoutData(
        GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).create());

    Label l1 = new Label(intro, SWT.WRAP);
    l1.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(true, false).create());
    // The trial length of 7 days is part of the text only; nothing else in the dialog uses it.
    l1.setText("Thank you for opting to try " + (proEdition ? "Pro/Enterprise" : "Enterprise") + " features for the next "
        + 7 + " days." + '\n'
        + "Please complete the details below to continue.");

    Composite customerDetails = new Composite(composite, SWT.NONE);
    customerDetails.setLayout(LayoutBuilder.builder().numColumns(2).equalWidth(false).create());
    customerDetails.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(false, false).create());

    Label l2 = new Label(customerDetails, SWT.NONE);
    l2.setText("First Name:");
    // The cast requires FLAT_TABLE.createWidget to return a Text.
    firstNameField = (Text) ControlFactory.FLAT_TABLE.createWidget(customerDetails);
    firstNameField.setEditable(true);
    String savedFirstName = AppSettings.getInstance().getSavedFirstName();
    // Prefill runs before the modify listener is added, so it never calls updateOkButtonState
    // while okButton is still null.
    if (savedFirstName != null) firstNameField.setText(savedFirstName);
    firstNameField.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.CENTER).grab(true, false).create());
    // The same three-step pattern repeats for each field: prefill, lay out, then register the
    // listener.
    firstNameField.addModifyListener(new FirstNameListener(this));

    Label l3 = new Label(customerDetails, SWT.NONE);
    l3.setText("Last Name:");
    lastNameField = (Text) ControlFactory.FLAT_TABLE.createWidget(customerDetails);
    lastNameField.setEditable(true);
    String savedLastName = AppSettings.getInstance().getSavedLastName();
    if (savedLastName != null) lastNameField.setText(savedLastName);
    lastNameField.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.CENTER).grab(true, false).create());
    lastNameField.addModifyListener(new LastNameListener(this));

    Label l4 = new Label(customerDetails, SWT.NONE);
    l4.setText("Email:");
    emailField = (Text) ControlFactory.FLAT_TABLE.createWidget(customerDetails);
    emailField.setEditable(true);
    String savedEmail = AppSettings.getInstance().getSavedEmail();
    if (savedEmail != null) emailField.setText(savedEmail);
    emailField.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.CENTER).grab(true, false).create());
    emailField.addModifyListener(new EmailListener(this));

    Composite legalConsiderations = new Composite(composite, SWT.NONE);
    legalConsiderations.setLayout(LayoutBuilder.builder().numColumns(1).equalWidth(false).create());
    // The 500-pixel width is meant to keep the wrapped notice from stretching the dialog; it spans
    // both columns of the parent grid.
    legalConsiderations.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1)
        .size(500, SWT.DEFAULT).create());

    Label legalNotice = new Label(legalConsiderations, SWT.WRAP);
    legalNotice.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(true, false).create());
    legalNotice.setText(
        "We will retain your information to potentially contact you in the future via email for customer support and sales purposes.");

    Link privacyPolicyLink = new Link(legalConsiderations, SWT.NONE);
    privacyPolicyLink.setText(
        "If you have any questions, please see our <a href=\"" + Links.PRIVACY_POLICY.getUrl() + "\">privacy policy</a> or contact us at <a href=\"mailto:privacy@vendor.example\">privacy@vendor.example</a>.");
    LinkSupport.addLinkHandler(privacyPolicyLink);

    // The button bar is built after this method and gives focus to OK, so this focus does not last
    // once the buttons exist.
    privacyPolicyLink.setFocus();
    privacyPolicyLink.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(true, false).create());

    return composite;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // OK is the default button, so Enter triggers it whenever it is enabled.
    okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    okButton.setFocus();
  }

  @Override
  protected void okPressed() {
    // The texts are read before super.okPressed closes the dialog and disposes its widgets.
    firstName = firstNameField.getText();
    lastName = lastNameField.getText();
    email = emailField.getText();
    super.okPressed();
  }

  protected void updateOkButtonState() {
    // Names only need to be non-empty, so whitespace counts; for example, a blank first name
    // disables OK whatever the email holds.
    if (firstNameField.getText().isEmpty() ||
        lastNameField.getText().isEmpty() ||
        !StringUtils3.isValidEmail(emailField.getText())) {
      okButton.setEnabled(false);
    } else {
      okButton.setEnabled(true);
    }
  }

  /**
   * Null unless the dialog was closed with OK.
   */
  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getEmail() {
    return email;
  }
}
