/*
 * Edits a copy of a saved MongoDB connection and writes it back only when Save succeeds.
 * populateFields fills the widgets from the copy and saveFields reads them back into it; both use
 * combo selection indexes as enum ordinals. okPressed and Test Connection both run saveFields
 * first. An IllegalArgumentException from saveFields keeps the dialog open with an error message.
 * The static testInBackground opens and closes a connection on a worker thread and reports back to
 * the UI thread through the display.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.NamedThread;
import t3.utils.connman.Connection2.AuthenticationMechanism;
import t3.utils.connman.Connection2.CaCertificateSource;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.options.CustomOptionsPanel;
import t3.utils.security.Secret;
import t3.utils.ssh.SshTunnelPanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabContainer;

/**
 * Edits a working copy of a saved MongoDB connection on the tabs Server, Authentication, TLS, SSH
 * Tunnel and Options. Save writes the copy back into the original (or makes the new
 * connection); Test Connection opens and closes a connection with the current inputs.
 */
public class ConnectionEditDialog extends BaseDialog
{
	/**
	 * Id of the Test Connection button, caught in buttonPressed. It must differ from the JFace OK
	 * and Cancel ids so the press does not close the dialog.
	 */
	static final int TEST_ID = 11;

	private final Connection2 original;
	private final Connection2 connection;

	private Text nameText;
	private Text hostsText;
	private Text replicaSetText;
	private Button readOnlyCheck;
	private Combo mechanismCombo;
	private Text userText;
	private Text passwordText;
	private Text authDatabaseText;
	private Button sslCheck;
	private Combo caSourceCombo;
	private Text caFileText;
	private Text pemFileText;
	private Text pemPasswordText;
	private Button invalidHostNamesCheck;
	private SshTunnelPanel sshPanel;
	private CustomOptionsPanel optionsPanel;

	/** Edits the given connection, or a new one when original is null. */
	public ConnectionEditDialog(Shell parent, Connection2 original)
	{
		super(parent);
		this.original = original;
		// Every widget writes into this copy. The original is changed only in okPressed, so Cancel
		// leaves the edited entry as it was.
		this.connection = original == null ? new Connection2() : new Connection2(original);
		setDialogTitle(original == null ? "New Connection" : "Edit Connection");
		setSettingsPrefix("ConnectionEditDialog_");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: the name label and field share a row, and the tab folder spans both columns
		// below them.
		area.setLayout(LayoutBuilder.newLayout().numColumns(2).margins(10, 10).spacing(5, 10).create());
		new Label(area, SWT.NONE).setText("Connection name:");
		nameText = new Text(area, SWT.BORDER);
		nameText.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).create());
		TabContainer tabs = new TabContainer(area);
		tabs.getTabFolder().setLayoutData(GridDataBuilder.fillGrid().grab(true, true).span(2, 1).create());
		tabs.addTab("Server", createServerPage(tabs.getTabFolder()));
		tabs.addTab("Authentication", createAuthenticationPage(tabs.getTabFolder()));
		tabs.addTab("TLS", createTlsPage(tabs.getTabFolder()));
		sshPanel = new SshTunnelPanel(tabs.getTabFolder());
		tabs.addTab("SSH Tunnel", sshPanel);
		optionsPanel = new CustomOptionsPanel(tabs.getTabFolder());
		tabs.addTab("Options", optionsPanel);
		return area;
	}

	private Composite page(Composite parent)
	{
		Composite page = new Composite(parent, SWT.NONE);
		// Three columns fit the widest row, which fileField builds from a label, a field and a
		// Browse button; text() and combo() span their control over two columns to fill the row.
		page.setLayout(LayoutBuilder.newLayout().numColumns(3).margins(10, 10).spacing(10, 5).create());
		return page;
	}

	private Text text(Composite page, String label, int style)
	{
		new Label(page, SWT.NONE).setText(label);
		Text text = new Text(page, SWT.BORDER | style);
		text.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).span(2, 1).create());
		return text;
	}

	private Text fileField(Composite page, String label)
	{
		new Label(page, SWT.NONE).setText(label);
		Text text = new Text(page, SWT.BORDER);
		text.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).create());
		Button browse = new Button(page, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			// FileDialog.open returns null when the user cancels, so the field keeps its old path.
			String file = new FileDialog(getShell(), SWT.OPEN).open();
			if (file != null)
				text.setText(file);
		});
		return text;
	}

	private Combo combo(Composite page, String label, Object[] items)
	{
		new Label(page, SWT.NONE).setText(label);
		Combo combo = new Combo(page, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Items must be constants of AuthenticationMechanism or CaCertificateSource, as any other
		// type fails the cast. Rows are added in enum order, so a selection index equals the
		// constant's ordinal.
		for (Object item : items)
			combo.add(item instanceof AuthenticationMechanism ? ((AuthenticationMechanism) item).getLabel()
					: ((CaCertificateSource) item).getLabel());
		combo.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).span(2, 1).create());
		return combo;
	}

	private Composite createServerPage(Composite parent)
	{
		Composite page = page(parent);
		Label hostsLabel = new Label(page, SWT.NONE);
		hostsLabel.setText("Servers (host:port, one a line):");
		hostsLabel.setLayoutData(GridDataBuilder.fillGrid().span(3, 1).create());
		hostsText = new Text(page, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		hostsText.setLayoutData(GridDataBuilder.fillGrid().grab(true, true).span(3, 1).hint(350, 70).create());
		replicaSetText = text(page, "Replica set name:", SWT.NONE);
		readOnlyCheck = new Button(page, SWT.CHECK);
		readOnlyCheck.setText("Read-only connection");
		readOnlyCheck.setLayoutData(GridDataBuilder.fillGrid().span(3, 1).create());
		return page;
	}

	private Composite createAuthenticationPage(Composite parent)
	{
		Composite page = page(parent);
		mechanismCombo = combo(page, "Authentication mode:", AuthenticationMechanism.values());
		userText = text(page, "User name:", SWT.NONE);
		passwordText = text(page, "Password:", SWT.PASSWORD);
		authDatabaseText = text(page, "Authentication database:", SWT.NONE);
		mechanismCombo.addListener(SWT.Selection, e -> updateEnabled());
		return page;
	}

	private Composite createTlsPage(Composite parent)
	{
		Composite page = page(parent);
		sslCheck = new Button(page, SWT.CHECK);
		sslCheck.setText("Use TLS to connect");
		sslCheck.setLayoutData(GridDataBuilder.fillGrid().span(3, 1).create());
		caSourceCombo = combo(page, "Server certificates:", CaCertificateSource.values());
		caFileText = fileField(page, "CA certificate file:");
		pemFileText = fileField(page, "Client certificate (PEM):");
		pemPasswordText = text(page, "Client key password:", SWT.PASSWORD);
		invalidHostNamesCheck = new Button(page, SWT.CHECK);
		invalidHostNamesCheck.setText("Allow server host names that do not match the certificate");
		invalidHostNamesCheck.setLayoutData(GridDataBuilder.fillGrid().span(3, 1).create());
		sslCheck.addListener(SWT.Selection, e -> updateEnabled());
		caSourceCombo.addListener(SWT.Selection, e -> updateEnabled());
		return page;
	}

	private void updateEnabled()
	{
		// getSelectionIndex gives -1 when nothing is selected; Math.max turns that into 0, the
		// first constant, instead of an index out of bounds.
		AuthenticationMechanism mechanism = AuthenticationMechanism.values()[Math.max(0, mechanismCombo.getSelectionIndex())];
		// The user name applies to every mechanism but NONE, the password only to SHA1, SHA256 and
		// LDAP, and the authentication database only to SHA1 and SHA256.
		userText.setEnabled(mechanism != AuthenticationMechanism.NONE);
		passwordText.setEnabled(mechanism == AuthenticationMechanism.SHA1 || mechanism == AuthenticationMechanism.SHA256
				|| mechanism == AuthenticationMechanism.LDAP);
		authDatabaseText.setEnabled(mechanism == AuthenticationMechanism.SHA1 || mechanism == AuthenticationMechanism.SHA256);
		boolean tls = sslCheck.getSelection();
		for (Control c : Arrays.asList(caSourceCombo, pemFileText, pemPasswordText, invalidHostNamesCheck))
			c.setEnabled(tls);
		// The CA file is needed only when TLS is on and the server certificates come from a file;
		// with TLS off, every TLS control is disabled.
		caFileText.setEnabled(tls && caSourceCombo.getSelectionIndex() == CaCertificateSource.FROM_FILE.ordinal());
	}

	@Override
	protected void populateFields()
	{
		nameText.setText(connection.getName());
		StringBuilder hosts = new StringBuilder();
		for (ConnectionHandle host : connection.getHosts())
			hosts.append(host.toAddressString()).append('\n');
		hostsText.setText(hosts.toString());
		replicaSetText.setText(connection.getHostPrefix());
		readOnlyCheck.setSelection(connection.isReadOnly());
		mechanismCombo.select(connection.getAuthenticationMechanism().ordinal());
		userText.setText(connection.getUserName());
		// An empty or absent password shows as an empty field, the same test that hasPassword
		// makes.
		passwordText.setText(connection.hasPassword() ? connection.getPassword().getPlainText() : "");
		authDatabaseText.setText(connection.getAuthenticationDatabase());
		sslCheck.setSelection(connection.isSslEnabled());
		caSourceCombo.select(connection.getCaCertificateSource().ordinal());
		caFileText.setText(connection.getCaFile());
		pemFileText.setText(connection.getPemKeyFile());
		pemPasswordText.setText(connection.hasPemKeyPassword() ? connection.getPemKeyPassword().getPlainText() : "");
		invalidHostNamesCheck.setSelection(connection.isSslInvalidHostNameAllowed());
		sshPanel.setSettings(connection.getSshSettings());
		optionsPanel.setOptions(connection.getCustomOptions());
		// SWT sends no Selection event for select and setSelection made by code, so the enabled
		// state is worked out here once all values are set.
		updateEnabled();
	}

	/** Reads the fields into the working copy; throws IllegalArgumentException for a bad input. */
	void saveFields()
	{
		List<ConnectionHandle> hosts = new ArrayList<>();
		// Splits on any run of whitespace or commas, so "a:27017, b:27017" gives two servers. When
		// the text starts with a separator, split yields a leading empty token, which the trim
		// test skips.
		for (String line : hostsText.getText().split("[\\s,]+"))
			if (!line.trim().isEmpty())
				hosts.add(ConnectionHandle.parse(line));
		// Checked before any setter runs, so an empty server list leaves the working copy
		// untouched.
		if (hosts.isEmpty())
			throw new IllegalArgumentException("Enter at least one server");
		// Only the name and user name are trimmed; passwords, file paths and the database keep
		// their exact text.
		connection.setName(nameText.getText().trim());
		connection.setNodes(hosts);
		connection.setHostPrefix(replicaSetText.getText());
		connection.setReadOnly(readOnlyCheck.getSelection());
		connection.setAuthenticationMechanism(AuthenticationMechanism.values()[Math.max(0, mechanismCombo.getSelectionIndex())]);
		connection.setUserName(userText.getText().trim());
		// An empty field still makes a Secret. hasPassword counts an empty Secret as no password.
		connection.setPassword(new Secret(passwordText.getText()));
		connection.setAuthenticationDatabase(authDatabaseText.getText());
		connection.setSslEnabled(sslCheck.getSelection());
		connection.setCaCertificateSource(CaCertificateSource.values()[Math.max(0, caSourceCombo.getSelectionIndex())]);
		connection.setCaFile(caFileText.getText());
		connection.setPemKeyFile(pemFileText.getText());
		connection.setPemKeyPassword(new Secret(pemPasswordText.getText()));
		connection.setSslInvalidHostNameAllowed(invalidHostNamesCheck.getSelection());
		sshPanel.save();
		connection.setSshSettings(sshPanel.getSettings());
		optionsPanel.save();
		connection.setCustomOptions(optionsPanel.getOptions());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Test Connection sits on the left, apart from Save and Cancel; Save is the default
		// button.
		createButton(parent, TEST_ID, "&Test Connection", false);
		createSpacer(parent);
		createButton(parent, IDialogConstants.OK_ID, "&Save", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// Testing keeps the dialog open; every other id goes to the base dialog.
		if (buttonId == TEST_ID)
			testConnection();
		else
			super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed()
	{
		try
		{
			saveFields();
			// false keeps the original's own id, since ConnectionInfo.copyFrom takes the id only
			// on a full copy. A new connection has no original, and getConnection returns the
			// working copy instead.
			if (original != null)
				original.copyFrom(connection, false);
			super.okPressed();
		}
		catch (IllegalArgumentException e)
		{
			// The dialog stays open with the inputs as typed, so the user can correct them.
			DialogUtils.showError(getShell(), "Save Connection", e.getMessage());
		}
	}

	private void testConnection()
	{
		try
		{
			// Tests the inputs as they stand, not the saved entry. The copy is updated but the
			// original is not until Save.
			saveFields();
		}
		catch (IllegalArgumentException e)
		{
			DialogUtils.showError(getShell(), "Test Connection", e.getMessage());
			return;
		}
		testInBackground(getShell(), connection);
	}

	/**
	 * Opens and closes a connection on a background thread, showing the steps in a progress
	 * window, and tells the server version when it worked.
	 */
	static void testInBackground(Shell shell, ConnectionInfo info)
	{
		ProgressDialog progress = new ProgressDialog(shell, false);
		progress.setTitle("Test Connection");
		progress.setTaskLabel("Testing connection", info.getName());
		// Opening can block, so it runs off the UI thread. try-with-resources closes the
		// connection once the message is built or opening fails.
		new NamedThread(() -> {
			try (ManagedConnection connection = info instanceof Connection2
					? new ConnectionOpener().connect((Connection2) info, progress)
					: info.getConnection())
			{
				String message = "Connected to " + info.getName();
				if (connection instanceof Connection3)
				{
					// Only a Connection3 reports a version; it is read as three numbers, major,
					// minor and patch.
					int[] v = ((Connection3) connection).getServerVersion();
					message += ", server version " + v[0] + "." + v[1] + "." + v[2];
				}
				progress.done();
				// message is reassigned above, so the lambda needs this effectively final copy.
				final String result = message;
				// SWT widgets may only be used on the UI thread, and the shell may have been
				// closed while the test ran.
				shell.getDisplay().asyncExec(() -> {
					if (!shell.isDisposed())
						DialogUtils.openInformation(shell, "Test Connection", result);
				});
			}
			catch (Exception e)
			{
				// the opener of a MongoDB connection has already told the progress window
				if (!(info instanceof Connection2))
					progress.showFailure(progress.getCurrentTask(), false, e, false);
			}
			finally
			{
				// Closes the progress window on both the success path and the failure path.
				progress.done();
			}
		}, "Test connection " + info.getName()).start();
	}

	/** The saved connection: the original when editing, else the new one. */
	public Connection2 getConnection()
	{
		// After Save the original holds the edits, so callers get the entry that is actually
		// stored.
		return original != null ? original : connection;
	}
}
