/*
 * An SWT form that edits an SshSettings in a three-column grid. setSettings keeps a private copy
 * of the given settings and fills the widgets from it. save writes the widgets back into that
 * copy, and getSettings returns the copy, so edits show in getSettings only after save.
 * updateEnabled keeps each widget's enabled state in step with the tunnel check box and the chosen
 * login method.
 */
package t3.utils.ssh;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.utils.security.Secret;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Edits the SSH tunnel of a connection: on or off, SSH server, user, and a password or a
 * private key file.
 */
public class SshTunnelPanel extends Composite
{
	private final Button enabled;
	private final Text host;
	private final Spinner port;
	private final Text user;
	private final Button usePassword;
	private final Button useKey;
	private final Text password;
	private final Text keyFile;
	private final Text passphrase;
	/**
	 * Starts as default settings, so save and getSettings also work before setSettings is ever
	 * called.
	 */
	private SshSettings settings = new SshSettings();

	public SshTunnelPanel(Composite parent)
	{
		super(parent, SWT.NONE);
		// The three columns are label, field, and a third cell that holds Browse or is covered by
		// a field spanning two columns.
		setLayout(LayoutBuilder.newLayout().numColumns(3).margins(10, 10).spacing(10, 5).create());
		enabled = new Button(this, SWT.CHECK);
		enabled.setText("Connect through an SSH tunnel");
		enabled.setLayoutData(GridDataBuilder.fillGrid().span(3, 1).create());
		host = field("SSH server:");
		new Label(this, SWT.NONE).setText("Port:");
		port = new Spinner(this, SWT.BORDER);
		// The arguments are selection 22, minimum 1, maximum 65535, no decimal digits, step 1 and
		// page step 100, which keeps the value a valid TCP port.
		port.setValues(22, 1, 65535, 0, 1, 100);
		// This empty label fills the third cell of the port row, so the user name starts a new
		// row.
		new Label(this, SWT.NONE);
		user = field("User name:");
		usePassword = new Button(this, SWT.RADIO);
		usePassword.setText("Password:");
		password = new Text(this, SWT.BORDER | SWT.PASSWORD);
		password.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).span(2, 1).create());
		useKey = new Button(this, SWT.RADIO);
		useKey.setText("Private key:");
		keyFile = new Text(this, SWT.BORDER);
		keyFile.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).create());
		Button browse = new Button(this, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			// open returns null when the dialog is cancelled, so the key file path is kept.
			String file = new FileDialog(getShell(), SWT.OPEN).open();
			if (file != null)
				keyFile.setText(file);
		});
		new Label(this, SWT.NONE).setText("Passphrase:");
		passphrase = new Text(this, SWT.BORDER | SWT.PASSWORD);
		passphrase.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).span(2, 1).create());
		// These listeners are added only after every widget exists, because updateEnabled touches
		// them all.
		enabled.addListener(SWT.Selection, e -> updateEnabled());
		usePassword.addListener(SWT.Selection, e -> updateEnabled());
		useKey.addListener(SWT.Selection, e -> updateEnabled());
	}

	private Text field(String label)
	{
		new Label(this, SWT.NONE).setText(label);
		Text text = new Text(this, SWT.BORDER);
		text.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).span(2, 1).create());
		return text;
	}

	private void updateEnabled()
	{
		boolean on = enabled.getSelection();
		for (org.eclipse.swt.widgets.Control c : new org.eclipse.swt.widgets.Control[] { host, port, user, usePassword, useKey })
			c.setEnabled(on);
		// The password is editable only with the tunnel on and the password method chosen; the key
		// file and passphrase need the key method.
		password.setEnabled(on && usePassword.getSelection());
		keyFile.setEnabled(on && useKey.getSelection());
		passphrase.setEnabled(on && useKey.getSelection());
	}

	public void setSettings(SshSettings newSettings)
	{
		// Copying means the caller's object is never changed by save; null gives fresh defaults.
		settings = newSettings == null ? new SshSettings() : new SshSettings(newSettings);
		enabled.setSelection(settings.isEnabled());
		host.setText(settings.getHost());
		port.setSelection(settings.getPort());
		user.setText(settings.getUserName());
		usePassword.setSelection(settings.getAuthMethod() == SshSettings.AuthMethod.PASSWORD);
		useKey.setSelection(settings.getAuthMethod() == SshSettings.AuthMethod.PRIVATE_KEY);
		// A null Secret is shown as an empty field.
		password.setText(settings.getPassword() == null ? "" : settings.getPassword().getPlainText());
		keyFile.setText(settings.getPrivateKeyFile());
		passphrase.setText(settings.getPassphrase() == null ? "" : settings.getPassphrase().getPlainText());
		// Needed because calling setSelection from code does not send Selection events, so the
		// listeners do not run here.
		updateEnabled();
	}

	/** Reads the fields into the settings. */
	public void save()
	{
		settings.setEnabled(enabled.getSelection());
		settings.setHost(host.getText());
		settings.setPort(port.getSelection());
		settings.setUserName(user.getText());
		// If neither radio button is selected, the method falls back to PASSWORD.
		settings.setAuthMethod(useKey.getSelection() ? SshSettings.AuthMethod.PRIVATE_KEY : SshSettings.AuthMethod.PASSWORD);
		// A new Secret is made even from empty text, so after save the password and passphrase are
		// never null.
		settings.setPassword(new Secret(password.getText()));
		settings.setPrivateKeyFile(keyFile.getText());
		settings.setPassphrase(new Secret(passphrase.getText()));
	}

	public SshSettings getSettings()
	{
		return settings;
	}
}
