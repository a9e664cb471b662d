/*
 * Runs a connection test when the dialog's Test Connection button is pressed. It checks the
 * format's driver, disables the test and cancel buttons, and copies the widget values into the
 * working connection without touching the original. It then starts a test task through the
 * registry, shown in a progress dialog. A background thread waits for the resulting database,
 * closes it at once and re-enables the buttons on the UI thread.
 */
package t3.sqlnosql.connection;

import com.google.common.util.concurrent.ListenableFuture;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import t3.sqlnosql.jdbc.JdbcDatabase;
import app.utils.NamedThread;
import t3.utils.connman.ConnectionAction;
import t3.utils.connman.ProgressDialog;
import t3.utils.gui.fieldchooser.DialogUtils;

class TestConnectionListener extends SelectionAdapter {
	final SqlConnectionDialog dialog;

	TestConnectionListener(SqlConnectionDialog sqlConnectionDialog) {
		super();
		this.dialog = sqlConnectionDialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent ev) {
		// Without a driver, no task starts and the buttons stay enabled; the missing-driver prompt
		// is shown instead.
		if (!dialog.connection.sqlFormat.checkDriverAvailable()) {
			DriverDownloadPrompt.showDriverMissingPrompt(AppContext.getInstance(),
					dialog.connection.sqlFormat);
			return;
		}
		dialog.setTestAndCancelEnabled(false);
		final Runnable completionCallback = () -> dialog.setTestAndCancelEnabled(true);
		try {
			dialog.saveConnection(false);
			final ProgressDialog progressDialog = new ProgressDialog(dialog.getShell(), true);
			progressDialog.addCancelCallback(dialog.connectionManager::cancel);
			// asyncExec runs the reset on the UI thread, whichever thread reports completion.
			progressDialog.addCompletionCallback(() -> Display.getDefault().asyncExec(() -> {
				dialog.connectionManager.cancel();
				completionCallback.run();
			}));

			progressDialog.setTaskLabel("Testing connection", dialog.connection.getName());
			final ListenableFuture<?> cxn = dialog.connectionManager.startTask(dialog.connection,
					ConnectionAction.TEST_CONNECTION, progressDialog);
			// A null future means no task was started, so the buttons are re-enabled right away.
			if (cxn == null)
				completionCallback.run();
			else {
				final NamedThread closeCxns = new NamedThread(
						() -> {
							// only opens and closes the connection
							try (final JdbcDatabase db = (JdbcDatabase) cxn.get();) {
							} catch (Exception e) {
								Logger.debug(e);
							}
							Display.getDefault().asyncExec(completionCallback);
						},
						"SqlConnectionDialog::TestConnection.getConnection");
				progressDialog.addCancelCallback(closeCxns::interrupt);
				closeCxns.start();
			}
		} catch (Exception ex) {
			DialogUtils.showError(dialog.getShell(), "Test Connection", ex);
			completionCallback.run();
		}
	}
}
