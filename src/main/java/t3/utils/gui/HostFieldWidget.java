/*
 * Edits a ConnectionHandle property through one input cell that holds a host text, a "Port:" label
 * and a narrow port text. showValue splits a handle into the two fields, and readValue builds a
 * new handle from their trimmed text.
 */
package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldDescriptor;
import t3.utils.connman.model.ConnectionHandle;

/**
 * A form input for a server address (a ConnectionHandle): a host field and a port field.
 */
public class HostFieldWidget extends FieldWidget {

	private final Text host;
	private final Text port;

	public HostFieldWidget(Composite parent, FieldDescriptor descriptor, Supplier<?> owner) {
		super(parent, descriptor, owner);
		Composite row = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		host = new Text(row, SWT.BORDER);
		host.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(row, SWT.NONE).setText("Port:");
		port = new Text(row, SWT.BORDER);
		GridData portData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		portData.widthHint = 60;
		port.setLayoutData(portData);
		setControl(row);
	}

	/** The port field. */
	public Text getTextControl() {
		return port;
	}

	@Override
	protected void showValue(Object value) {
		if (value instanceof ConnectionHandle) {
			host.setText(((ConnectionHandle) value).getHost());
			port.setText(String.valueOf(((ConnectionHandle) value).getPort()));
		} else {
			// When the value is not a handle, including null, only the host is cleared and the
			// port keeps its previous text.
			host.setText("");
		}
	}

	@Override
	protected Object readValue() {
		int portNumber;
		try {
			// A blank or non-numeric port, such as "80a", falls back to
			// ConnectionHandle.DEFAULT_PORT instead of failing the save.
			portNumber = Integer.parseInt(port.getText().trim());
		} catch (NumberFormatException e) {
			portNumber = ConnectionHandle.DEFAULT_PORT;
		}
		return new ConnectionHandle(host.getText().trim(), portNumber);
	}
}
