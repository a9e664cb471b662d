package t3.utils.online.updates;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.ErrorFormatter;
import t3.common.lic.ExportTabController;
import t3.utils.settings.AppSettings;

/**
 * Checks for a newer version of the application. The update server's address is the setting
 * "updates.url" (AppSettings.getUpdateUrl), which points at a stand-in server on this machine;
 * it answers with a JSON object {"version": "...", "downloadUrl": "..."}.
 */
public final class UpdateManager {
	private static final UpdateManager INSTANCE = new UpdateManager();

	private UpdateManager() {
	}

	public static UpdateManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Asks the update server for the latest version and tells the user the outcome. Runs on a
	 * background thread; the dialogs open on the UI thread, and this returns once they are closed.
	 */
	public void performManualUpdateCheck() {
		String url = AppSettings.getInstance().getUpdateUrl();
		try {
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
			HttpResponse<String> response = client.send(
					HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).GET().build(),
					HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() != 200) {
				throw new IllegalStateException("The update server answered with status " + response.statusCode());
			}
			JsonObject latest = JsonParser.parseString(response.body()).getAsJsonObject();
			ExportTabController version = ExportTabController.parse(latest.get("version").getAsString());
			String downloadUrl = latest.has("downloadUrl") ? latest.get("downloadUrl").getAsString() : null;
			if (version != null && version.compareTo(AppInfo.getVersion()) > 0) {
				showNewVersion(version, downloadUrl);
			} else {
				show(() -> MessageDialog.openInformation(null, "Check for Updates",
						"You are running the latest version of " + AppInfo.getName() + " (" + AppInfo.getVersion() + ")."));
			}
		} catch (Exception e) {
			Logger.warn(e, "Update check at {0} failed", url);
			show(() -> MessageDialog.openError(null, "Check for Updates",
					"Could not check for updates at " + url + ":\n" + ErrorFormatter.getMessage(e)));
		}
	}

	private void showNewVersion(ExportTabController version, String downloadUrl) {
		show(() -> {
			String message = "Version " + version + " of " + AppInfo.getName() + " is available; you are running "
					+ AppInfo.getVersion() + ".";
			if (downloadUrl == null) {
				MessageDialog.openInformation(null, "Check for Updates", message);
			} else if (MessageDialog.openQuestion(null, "Check for Updates", message + "\n\nOpen the download page?")) {
				Program.launch(downloadUrl);
			}
		});
	}

	private static void show(Runnable dialog) {
		Display display = Display.getDefault();
		if (!display.isDisposed()) {
			display.syncExec(dialog);
		}
	}
}
