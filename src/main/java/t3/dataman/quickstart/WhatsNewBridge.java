package t3.dataman.quickstart;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Exposes the given function name to the page script, which calls it once loading is done.
 */
class WhatsNewBridge extends BrowserFunction {

    final WhatsNewPage page;

    /**
     * Enable Java to JavaScript bridge: the function which is called when What's Page is fully loaded
     *
     * @param page the What's new page
     * @param browser the browser component
     * @param name the function name (see the HTML source to investigate the usage)
     */
    WhatsNewBridge(WhatsNewPage page, Browser browser, String name) {
        super(browser, name);
        this.page = page;
    }

    @Override
    public Object function(Object[] arguments) {
        StringBuilder js = new StringBuilder();

        // Slides are added only without a 2020.1.0+ license; an empty script is still sent and
        // still records the last-seen version.
        if (!page.isLicenseAtLeast2020()) {
            page.appendOobeSlides(js);
        }

        page.executeInPage(js.toString());
        return null;
    }
}
