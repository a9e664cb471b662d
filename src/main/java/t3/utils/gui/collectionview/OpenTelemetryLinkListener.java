/*
 * Opens the telemetry learn-more address from Links with the operating system's default handler
 * through Program.launch; the stored page is not used.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.Links;

class OpenTelemetryLinkListener extends SelectionAdapter {

  final TelemetryPage page;

  OpenTelemetryLinkListener(TelemetryPage page) {
    this.page = page;
  }

  public void widgetSelected(SelectionEvent e) {
    Program.launch(Links.TELEMETRY_LEARN_MORE.getUrl());
  }
}
