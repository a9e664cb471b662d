/*
 * Preference page for the network proxy: a checkbox turns proxying on, and a protocol combo plus
 * host and port fields describe the proxy. createControl fills the widgets from AppSettings and
 * disables the fields while the checkbox is clear; ProxyCheckListener calls updateEnabledState on
 * each toggle. performOk requires host, port and protocol only when proxying is on. It then writes
 * the enabled flag and a new ProxySettings back to AppSettings, even when proxying is off.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.network.ProxyProtocol;
import t3.utils.network.ProxySettings;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

class ProxyPage implements PreferencePage {

    private Button useProxyButton;
    private Combo protocolCombo;
    private Text hostText;
    private Text portText;

    @Override
    public Composite createControl(final Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.swtDefaults().numColumns(4).equalWidth(false).margins(10, 10).spacing(10, 10).create());

        useProxyButton = new Button(panel, SWT.CHECK);
        useProxyButton.setText("Use proxy server for network access");
        useProxyButton.setToolTipText("When checked, every connection the application establishes, will go through a proxy.");
        useProxyButton.setSelection(AppSettings.getInstance().isProxyEnabled());
        useProxyButton.setLayoutData(GridDataBuilder.swtDefaults().span(4, 1).create());
        useProxyButton.addSelectionListener(new ProxyCheckListener(this));

        final Label label1 = new Label(panel, SWT.NONE);
        label1.setText("Protocol:");
        label1.setLayoutData(GridDataBuilder.swtDefaults().indent(0, 4).create());

        protocolCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(panel);

        protocolCombo.setLayoutData(GridDataBuilder.swtDefaults().align(16384, 16777216).indent(0, 2).grab(false, false).span(3, 1).create());

        protocolCombo.setItems(new String[] {ProxyProtocol.HTTP.getText(), ProxyProtocol.SOCKS.getText()});
        // The saved protocol picks the combo item by its label; for NONE or any other protocol no
        // item gets selected.
        switch (AppSettings.getInstance().getProxySettings().getProtocol()) {

            case HTTP:
                protocolCombo.select(protocolCombo.indexOf("HTTP"));
                break;
            case SOCKS:
                protocolCombo.select(protocolCombo.indexOf("SOCKS"));
                break;
            case NONE:
            default:
                protocolCombo.clearSelection();
        }

        final Label label2 = new Label(panel, SWT.NONE);
        label2.setText("Host name or address:");

        hostText = (Text) ControlFactory.FLAT_TABLE.createWidget(panel);
        hostText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
        hostText.setText(AppSettings.getInstance().getProxySettings().getHost());

        final Label label3 = new Label(panel, SWT.NONE);
        label3.setText("Port:");

        portText = (Text) ControlFactory.FLAT_TABLE.createWidget(panel);
        portText.setLayoutData(GridDataBuilder.swtDefaults().hint(51, -1).create());
        final int port = AppSettings.getInstance().getProxySettings().getPort();
        // Only ports 1 to 65535 are shown; a stored 0, which performOk saves for an unusable port,
        // leaves the field empty.
        if (port > 0 && port <= 65535) {
            portText.setText(Integer.toString(port));
        }
        // Five characters fit 65535 but still allow values like 99999, which performOk's range
        // check catches.
        portText.setTextLimit(5);

        // Must run after all four widgets exist, since it enables or disables each of them from
        // the checkbox state.
        updateEnabledState();

        return panel;
    }

    @Override
    public ValidationError performOk() {
        final boolean useProxy = useProxyButton.getSelection();
        final ProxyProtocol protocol = ProxyProtocol.fromText(protocolCombo.getText());
        final String host = hostText.getText().trim();
        final String portStr = portText.getText().trim();
        // Required fields are checked in the order host, port, protocol; only the first missing
        // one is reported, with focus moved to its widget.
        if (useProxy) {

            if (host.isEmpty()) {
                return new ValidationError("Network", "Please specify a host name or address.", () -> hostText.setFocus());
            }
            if (portStr.isEmpty()) {
                return new ValidationError("Network", "Please specify a port number.", () -> portText.setFocus());
            }
            if (protocol == ProxyProtocol.NONE) {
                return new ValidationError("Network", "Please specify a protocol.", () -> protocolCombo.setFocus());
            }
        }

        // Parsing runs whether or not proxying is on, so a valid port is kept even with the proxy
        // switched off.
        int port = 0;
        try {
            port = Integer.parseInt(portStr);
            // Out-of-range numbers share the parse-failure path; for example, '70000' parses but
            // exceeds 65535 and is handled as if unparsable.
            if (port <= 0 || port > 65535) {
                throw new NumberFormatException();
            }
        } catch (final NumberFormatException e) {
            // With proxying off, a bad port is not an error; it is stored as 0, so an empty field
            // also gives 0.
            if (useProxy) {
                return new ValidationError("Network", "Please specify a valid port number.", () -> portText.setFocus());
            }
            port = 0;
        }

        // Both values are written even when the proxy is disabled, so the host and protocol
        // entered survive switching it off.
        AppSettings.getInstance().setProxyEnabled(useProxy);
        AppSettings.getInstance().setProxySettings(new ProxySettings(protocol, host, port));
        return null;
    }

    /**
     * Package-private so ProxyCheckListener can call it; also called once at the end of
     * createControl.
     */
    final void updateEnabledState() {
        final boolean enabled = useProxyButton.getSelection();
        protocolCombo.setEnabled(enabled);
        hostText.setEnabled(enabled);
        portText.setEnabled(enabled);
    }
}
