/*
 * Modal dialog for creating or editing a SQL connection, with a name and group row above Server,
 * SSH Tunnel and Custom Options tabs. Edits go into a working SqlConnectionInfo built from the
 * original, and only a final save copies them back through copySettings. The selected SqlFormat
 * drives the Server tab: applyFormat gets the format's field list through ConnectionFieldSets,
 * shows only those widgets and writes the default port, and saveConnection saves only the same
 * fields. The property table's providers, editors and delete listener share this dialog's
 * connection and rebuild rows through refreshPropertyRow. populateFields uses widgets built in
 * createDialogArea, so it must run after it.
 */
package t3.sqlnosql.connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import db.sqlnosql.SqlFormat;
import db.sqlnosql.ValueSource;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.FieldDescriptor;
import app.utils.Platform;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.gui.ChoiceCombo;
import t3.utils.gui.FieldWidget;
import t3.utils.gui.HostFieldWidget;
import t3.utils.gui.PasswordFieldWidget;
import t3.utils.gui.StringFieldWidget;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.options.CustomOptionsPanel;
import t3.utils.security.Secret;
import t3.utils.ssh.SshTunnelPanel;
import t3.utils.table.Column;
import t3.utils.table.OwnerDrawComposite;
import t3.utils.table.TableColumn;
import t3.utils.table.TableRow;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabContainer;

public class SqlConnectionDialog extends BaseDialog {
	private final boolean legacyMode = false;
	final ConnectionRegistry connectionManager;
	/**
	 * Each descriptor pairs a value type, a setter and a getter on the connection with a label,
	 * and also serves as the key into fieldWidgets.
	 */
	static final FieldDescriptor hostField = new FieldDescriptor(ConnectionHandle.class,
	    SqlConnectionInfo::attachNode, SqlConnectionInfo::getFirstNode, "Host:");
	static final FieldDescriptor usernameField = new FieldDescriptor(String.class, ConnectionInfo::setUserName,
	    ConnectionInfo::getUserName, "Username:");
	static final FieldDescriptor passwordField = new FieldDescriptor(Secret.class, ConnectionInfo::setPassword,
	    ConnectionInfo::getPassword, "Password:");
	static final FieldDescriptor databaseField = new FieldDescriptor(String.class, SqlConnectionInfo::setDatabase,
	    SqlConnectionInfo::getDatabase, "Database:");
	static final FieldDescriptor serviceNameField = new FieldDescriptor(String.class, SqlConnectionInfo::setServiceName,
	    SqlConnectionInfo::getServiceName, "Service Name:");
	/**
	 * Shares setDatabase and getDatabase with databaseField, so Schema/User and Database edit the
	 * same stored value under different labels.
	 */
	static final FieldDescriptor schemaUserField = new FieldDescriptor(String.class, SqlConnectionInfo::setDatabase,
	    SqlConnectionInfo::getDatabase, "Schema/User:");
	static final FieldDescriptor roleField = new FieldDescriptor(ConnectionRole.class, SqlConnectionInfo::setRole,
	    SqlConnectionInfo::getRole, "Role:");
	/**
	 * Null when creating a new connection; when editing, this object receives the changes only on
	 * a final save.
	 */
	private final SqlConnectionInfo originalConnection;
	final SqlConnectionInfo connection;

	/**
	 * Every SqlFormat constant in declaration order; the first one becomes the format of a
	 * connection that has none.
	 */
	private final List<SqlFormat> formats = Arrays.asList(SqlFormat.values());
	private ChoiceCombo<SqlFormat> formatCombo;
	/**
	 * One widget per descriptor; applyFormat and saveConnection match these keys against a
	 * format's field list.
	 */
	private final Map<FieldDescriptor, FieldWidget> fieldWidgets = new HashMap<>();
	private SilentTextSetter portText;
	private static final ValueSource fieldVisitor = new ConnectionFieldSets();

	private SshTunnelPanel sshTunnelPanel;

	/**
	 * Stays null unless createCustomOptionsPanel runs, and both uses below check for that.
	 */
	private CustomOptionsPanel customOptionsPanel = null;
	protected Text nameText;
	protected Combo groupCombo;
	/**
	 * Groups in the order of groupCombo entries 1..n; entry 0 is the root level.
	 */
	private List<SqlConnectionInfo> groups = new ArrayList<>();

	/**
	 * Row elements of the property table: the sorted property keys followed by one empty key for
	 * entering a new property.
	 */
	private List propertyKeys = new ArrayList();

	OwnerDrawComposite customPropertiesTable;

	private TableColumn propertyNameColumn;
	TableColumn propertyValueColumn;

	private SqlConnectionDialog(Shell parentShell, SqlConnectionInfo original,
	    ConnectionRegistry connectionManager2) {
		super(parentShell);
		setBlockOnOpen(true);
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		setSettingsPrefix("SQLConnectionDialogEditor_");

		// Throws when there are no SqlFormat constants, because the default format is taken from
		// this list.
		if (formats.isEmpty())
			throw new IllegalStateException("No SQL drivers found");
		originalConnection = original;
		// When editing, changes go to this separate instance until saveConnection copies them
		// back.
		connection = original != null ? new SqlConnectionInfo(original) : new SqlConnectionInfo();
		if (connection.getSqlFormat() == null)
			connection.setSqlFormat(formats.get(0));
		if (original == null)
			setDialogTitle("New SQL Connection");
		else
			setDialogTitle("Edit SQL Connection");

		connectionManager = connectionManager2;
	}

	public static SqlConnectionDialog create(Shell parentShell, SqlConnectionInfo original,
	    ConnectionRegistry connectionManager) {
		// Editing requires an existing connection, so null throws NullPointerException here
		// instead of opening a new-connection dialog.
		return new SqlConnectionDialog(parentShell, Objects.requireNonNull(original), connectionManager);
	}

	public static SqlConnectionDialog create(Shell parentShell, ConnectionRegistry connectionManager) {
		return new SqlConnectionDialog(parentShell, null, connectionManager);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(GridDataBuilder.fillGrid().grab(true, true).create());
		composite.setLayout(LayoutBuilder.newLayout().margins(10, 10).spacing(5, 10).equalWidth(false).create());

		Composite nameComposite = new Composite(composite, SWT.NONE);
		nameComposite.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).create());
		nameComposite.setLayout(LayoutBuilder.newLayout().margins(0, 0).padding(0, 0, 0, 0).numColumns(2)
		    .equalWidth(false).create());
		new Label(nameComposite, SWT.NONE).setText("Name:");
		nameText = new Text(nameComposite, SWT.BORDER);
		nameText.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).create());
		new Label(nameComposite, SWT.NONE).setText("Group:");
		groupCombo = new Combo(nameComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		groupCombo.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).create());

		final TabContainer tabContainer = new TabContainer(composite);
		tabContainer.getTabFolder().setLayoutData(GridDataBuilder.fillGrid().grab(true, true)
		    .create());

		tabContainer.addTab("Server", createServerPage(tabContainer.getTabFolder()));
		tabContainer.addTab("SSH Tunnel", createSshTunnelPanel(tabContainer.getTabFolder()));

		tabContainer.addTab("Custom Options", createCustomOptionsPage(tabContainer.getTabFolder()));
		return composite;
	}

	// <>--------------------------------------------------------------------<>
	// |
	// | Server page
	// |
	// <>--------------------------------------------------------------------<>

	private Composite createServerPage(Composite parent) {
		final Composite serverPage = new Composite(parent, SWT.NONE);
		serverPage.setLayoutData(GridDataBuilder.fillGrid().grab(true, true).create());
		serverPage.setLayout(LayoutBuilder.newLayout().numColumns(2).margins(10, 10).spacing(10, 5)
		    .padding(0, 0, 0, 0).create());
		final Label formatLabel = new Label(serverPage, SWT.NONE);
		formatLabel.setText("SQL Server Type");
		formatCombo = new ChoiceCombo<>(serverPage, formats, null, SqlFormat::getDisplayName);
		formatCombo.setLayoutData(GridDataBuilder.fillGrid().grab(true, false).create());
		// Selecting a type updates the working connection and immediately re-shows the matching
		// fields.
		formatCombo.onSelect(format -> {
			connection.setSqlFormat(format);
			applyFormat(format);
		});

		// Oracle and Oracle 12c depend on the Oracle feature and Sybase on the Sybase feature; all
		// other formats are always selectable.
		formatCombo.setEnabledFilter(format -> {
			if (format == SqlFormat.ORACLE || format == SqlFormat.ORACLE_12C) {
				return AppInfo.isAvailable(getShell(), Feature.ORACLE_DB);
			} else if (format == SqlFormat.SYBASE)
				return AppInfo.isAvailable(getShell(), Feature.SYBASE_DB);
			return true;
		});
		// An empty label spanning both columns separates the type row from the fields.
		new Label(serverPage, SWT.NONE)
		    .setLayoutData(GridDataBuilder.fillGrid().span(2, 1).create());
		createServerFields(serverPage);
		return serverPage;
	}

	private void createServerFields(Composite parent) {
		final HostFieldWidget hostText = (HostFieldWidget) registerField(
		    new HostFieldWidget(parent, hostField, () -> connection));
		// The default port from applyFormat goes into the host text, but only until that text
		// control reports a modification.
		portText = new SilentTextSetter(hostText.getTextControl());

		// Every widget is created here in this order on the two-column grid, and applyFormat later
		// hides the ones the format does not use.
		registerField(new StringFieldWidget(parent, usernameField, () -> connection));
		registerField(new StringFieldWidget(parent, schemaUserField, () -> connection));
		registerField(new RoleFieldWidget(this, parent, roleField, () -> connection));
		registerField(new PasswordFieldWidget(parent, passwordField, () -> connection));
		registerField(new StringFieldWidget(parent, databaseField, () -> connection));
		registerField(new StringFieldWidget(parent, serviceNameField, () -> connection));
	}

	private FieldWidget registerField(FieldWidget w) {
		// A second widget for the same descriptor would replace the first in the map.
		fieldWidgets.put(w.getDescriptor(), w);
		return w;
	}

	// <>--------------------------------------------------------------------<>
	// |
	// | ssh tunnel page
	// |
	// <>--------------------------------------------------------------------<>

	private Composite createSshTunnelPanel(Composite parent) {
		sshTunnelPanel = new SshTunnelPanel(parent);
		return sshTunnelPanel;
	}

	// <>--------------------------------------------------------------------<>
	// |
	// | properties page
	// |
	// <>--------------------------------------------------------------------<>

	private Composite createCustomOptionsPage(Composite parent) {
		final Composite customOptsPage = new Composite(parent, SWT.NONE);
		customOptsPage.setLayoutData(GridDataBuilder.fillGrid().grab(true, true).create());
		customOptsPage.setLayout(LayoutBuilder.newLayout().numColumns(1).margins(10, 10).spacing(10, 5)
		    .padding(0, 0, 0, 0).create());
		new Label(customOptsPage, SWT.NONE).setText("Custom Driver Options");

		customPropertiesTable = OwnerDrawComposite.create(customOptsPage, SWT.NONE, true);
		customPropertiesTable.setLayoutData(GridDataBuilder.fillGridCompact().align(SWT.FILL, SWT.FILL).grab(true, true)
		    .create());
		// Grid lines are drawn everywhere except on Windows with the flat theme style.
		if (!Platform.isWindows() || !ThemeSettings.current.isFlatStyle())
			customPropertiesTable.setLinesVisible(true);
		customPropertiesTable.setHeaderVisible(true);
		customPropertiesTable.addKeyPressListener(new DeletePropertyListener(this));

		propertyNameColumn = new TableColumn();
		propertyNameColumn.setText("Property Name");
		propertyNameColumn.setWidth(250);
		propertyNameColumn.setLabelProvider(new PropertyNameLabelProvider());
		propertyNameColumn.setEditingSupport(new PropertyNameEditor(this));

		propertyValueColumn = new TableColumn();
		propertyValueColumn.setText("Property Value");
		propertyValueColumn.setWidth(250);
		propertyValueColumn.setLabelProvider(new PropertyValueLabelProvider(this));
		propertyValueColumn.setEditingSupport(new PropertyValueEditor(this));

		// A fresh list, which refreshPropertyRow fills before setContent receives it as the row
		// source.
		propertyKeys = new ArrayList();

		refreshPropertyRow(null, propertyNameColumn);
		customPropertiesTable.setContent(propertyKeys,
		    Arrays.asList(new Column[] { propertyNameColumn, propertyValueColumn }));
		return customOptsPage;
	}

	/**
	 * Rebuilds propertyKeys in place from the connection's properties, sorted, followed by one
	 * empty key. With properties {user, ssl} the rows become ["ssl", "user", ""]. Sorting requires
	 * keys that compare with each other. After the table refresh, oldKey (trimmed, with null
	 * turned into "") and col are passed to the table as a TableRow.
	 */
	void refreshPropertyRow(String oldKey, Column col) {
		propertyKeys.clear();
		final Map<?, ?> props = connection.getCustomProperties();
		final ArrayList keys = new ArrayList(props.keySet());
		Collections.sort(keys);
		propertyKeys.addAll(keys);
		// trailing empty row for entering a new property
		propertyKeys.add("");
		customPropertiesTable.refreshRow();
		customPropertiesTable.addRow(new TableRow(
		    Collections.singletonList(StringUtils.trimToEmpty(oldKey)), col));
	}

	// <>--------------------------------------------------------------------<>
	// |
	// | legacy panel
	// |
	// <>--------------------------------------------------------------------<>

	private Composite createCustomOptionsPanel(Composite parent) {
		customOptionsPanel = new CustomOptionsPanel(parent);
		return customOptionsPanel;
	}

	// <>--------------------------------------------------------------------<>
	// |
	// | refresh
	// |
	// <>--------------------------------------------------------------------<>

	private void applyFormat(SqlFormat format) {
		if (format == null) {
			Logger.warn(new NullPointerException("SqlFormat: should not be null"));
			return;
		}
		// The format calls back one of the ValueSource getters, so the list is either the basic
		// set or, for the tertiary slot, the schema set.
		final List<FieldDescriptor> enabledFields = (List<FieldDescriptor>) format.visit(fieldVisitor);

		// Widgets are only hidden, not disposed, so switching back to a format shows the same
		// widgets again.
		fieldWidgets.forEach((fd, w) -> w.setVisible(enabledFields.contains(fd)));

		// A default port of 1433 is written as "1433"; nothing is written once the host text has
		// been modified.
		portText.setTextSilently(format.getDefaultPort() + "");
		// Lays out the whole shell again because the set of visible rows has changed.
		getShell().layout(true, true);
	}

	@Override
	protected void populateFields() {
		nameText.setText(connection.getName());
		// Index 0 is always the root entry, so group i in groups appears at combo index i + 1.
		groupCombo.add("<root level>");
		if (connection.getGroupId() == null)
			groupCombo.select(0);
		for (int i = 0; i < groups.size(); i++) {
			final SqlConnectionInfo group = groups.get(i);
			try {
				groupCombo.add(group.getGroupPath(groups));
				if (Objects.equals(connection.getGroupId(), group.getId()))
					groupCombo.select(i + 1);
			} catch (IllegalStateException ex) {
				// The placeholder keeps combo indexes aligned with groups when a path cannot be
				// built, and such a group is never preselected.
				groupCombo.add("<INVALID>");
			}
		}
		formatCombo.select(connection.getSqlFormat());
		fieldWidgets.values().forEach(FieldWidget::activate);
		sshTunnelPanel.setSettings(connection.getSshSettings());
		if (customOptionsPanel != null)
			customOptionsPanel.setOptions(connection.getCustomOptions());
		// Applies field visibility and the default port for the loaded format after the field
		// widgets have been activated.
		applyFormat(formatCombo.getSelected());
	}

	/**
	 * finalSave is false for a connection test, which fills only the working copy; true also
	 * copies into the original when editing.
	 */
	final void saveConnection(boolean finalSave) {
		connection.setName(nameText.getText());
		final int groupIndex = groupCombo.getSelectionIndex();
		// Index 0 (root) or -1 (no selection) clears the group, 1..groups.size() maps to
		// groups[index - 1], and any larger index leaves the group unchanged.
		if (groupIndex <= 0)
			connection.setGroupId(null);
		else if (groupIndex <= groups.size())
			connection.setGroupId(groups.get(groupIndex - 1).getId());
		// Only the selected format's fields are saved, so a hidden Database or Schema/User widget
		// cannot overwrite the shared database value.
		final List<FieldDescriptor> enabledFields = (List<FieldDescriptor>) formatCombo.getSelected().visit(
		    fieldVisitor);
		fieldWidgets.entrySet().stream().filter(entry -> enabledFields.contains(entry.getKey())).map(Map.Entry::getValue)
		    .forEach(FieldWidget::save);
		sshTunnelPanel.save();
		connection.setSshSettings(sshTunnelPanel.getSettings());
		if (customOptionsPanel != null) {
			customOptionsPanel.save();
			connection.setCustomOptions(customOptionsPanel.getOptions());
		}
		if (originalConnection != null && finalSave)
			originalConnection.copySettings(connection, false);
	}

	@Override
	protected void okPressed() {
		// Any exception from saving is shown and the dialog stays open, because super.okPressed is
		// then skipped.
		try {
			saveConnection(true);
			super.okPressed();
		} catch (Exception ex) {
			DialogUtils.showError(getShell(), "Save", ex);
		}
	}

	@Override
	protected void cancelPressed() {
		// While a registry task such as a connection test is running, Cancel stops that task and
		// re-enables the buttons instead of closing the dialog.
		if (connectionManager != null && connectionManager.isRunning()) {
			connectionManager.cancel();
			setTestAndCancelEnabled(true);
		} else
			super.cancelPressed();
	}

	/**
	 * Enables or disables the test and cancel buttons together. getButton gives null for a button
	 * that was never created, such as the test button when there is no registry, so those are
	 * skipped.
	 */
	final void setTestAndCancelEnabled(boolean b) {
		// 11 is the id of the test connection button
		Stream.of(11, IDialogConstants.CANCEL_ID)
		    .map(this::getButton).filter(Objects::nonNull)
		    .forEach(w -> w.setEnabled(b));
	}

	// <>--------------------------------------------------------------------<>
	// |
	// | buttons
	// |
	// <>--------------------------------------------------------------------<>

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The test button and a grabbing spacer label exist only with a registry; the spacer takes
		// the spare width between Test Connection and Save/Cancel.
		if (connectionManager != null) {
			parent.setLayoutData(GridDataBuilder.fillGrid().align(SWT.FILL, SWT.CENTER).grab(true, false)
			    .create());
			final Button testConnectionButton = createButton(parent, 11, "&Test Connection",
			    true);
			testConnectionButton.addSelectionListener(new TestConnectionListener(this));
			new Label(parent, SWT.NONE)
			    .setLayoutData(GridDataBuilder.fillGrid().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			// account for the extra label column
			final GridLayout parentLayout = (GridLayout) parent.getLayout();
			parentLayout.numColumns++;
			parentLayout.makeColumnsEqualWidth = false;
		}
		final Button okButton = createButton(parent, IDialogConstants.OK_ID, "&Save", true);
		okButton.setToolTipText("CTRL + Enter or Cmd + Enter");
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * When editing, returns the original, which holds the changes only after OK; for a new
	 * connection, returns the working instance.
	 */
	public SqlConnectionInfo getConnection() {
		if (originalConnection != null)
			return originalConnection;
		return connection;
	}

	public void setGroupId(UUID groupId) {
		connection.setGroupId(groupId);
	}

	/**
	 * Replaces the group list; it must be set before populateFields for the groups to appear in
	 * groupCombo.
	 */
	public void setGroups(List<SqlConnectionInfo> groups2) {
		groups.clear();
		groups.addAll(groups2);
	}

}
