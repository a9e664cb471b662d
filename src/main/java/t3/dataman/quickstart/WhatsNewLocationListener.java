/*
 * Controls navigation in the What's New browser: only about:blank loads by default, video links
 * are let through to the embedded browser, and other web links go to the system's default handler.
 */
package t3.dataman.quickstart;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

class WhatsNewLocationListener extends LocationAdapter {

    final WhatsNewPage page;

    WhatsNewLocationListener(WhatsNewPage page) {
        this.page = page;
    }

    @Override
    public void changing(LocationEvent event) {
        // Only about:blank may load; other locations are blocked unless allowed below
        if (!event.location.equals("about:blank")) {
            // Cancelled first; the checks below may re-allow it, and non-web locations stay
            // blocked.
            event.doit = false;
        }

        Logger.debug("Browser: location listener: {0}", event);

        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
            // video links are opened in the embedded browser, other links externally
            if (event.location.contains("youtube") || event.location.contains("dataforge.example/videos/")) {
                event.doit = true;
            } else {
                try {
                    // The embedded navigation stays cancelled; only the external program opens the
                    // link, and a failure is only logged.
                    Program.launch(event.location);
                } catch (Exception e) {
                    Logger.error(e, "Failed to open a link from the What's new page.");
                }
            }
        }
    }
}
