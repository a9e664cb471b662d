/*
 * Shows bundled What's New HTML in an SWT Browser tab, keeping one shared page in a static field.
 * loadPage reads index.html and fills its placeholders with theme CSS, jQuery and, in the
 * older-license case, the slider's CSS and script. When the page calls executeOnLoad,
 * WhatsNewBridge builds slide data through appendOobeSlides only in that case and passes the
 * script to executeInPage, which runs it on the UI thread and records the current version as last
 * seen. Navigation goes through WhatsNewLocationListener, and saved state is an empty
 * WhatsNewTabDescriptor.
 */
package t3.dataman.quickstart;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.lic.ExportTabController;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.gui.TabFolderHost;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.settings.AppSettings;
import t3.utils.state.Parameters;
import t3.utils.state.State;

/**
 * Browser page displaying the "What's New" content. When there is no license or the license is older than 2020.1.0,
 * the OOBE slider is also shown on top of the page (see: {@code index.html}).
 */
public class WhatsNewPage extends BaseComposite implements TabFolderHost {

    private final Browser browser;

    /**
     * Shared page; set by getInstance and by the descriptor constructor, and cleared by the
     * dispose listener so a closed page is rebuilt on the next request.
     */
    private static WhatsNewPage instance = null;
    private static final String TAB_TYPE = "WhatsNewTab"; //$NON-NLS-1$

    /**
     * The parent is used only when no page exists; later calls return the existing page wherever
     * it lives. If the Browser cannot be created the SWTError propagates and instance stays null,
     * since the assignment never happens.
     */
    public static WhatsNewPage getInstance(final Composite parent) throws SWTError {
        if (instance == null) {
            instance = new WhatsNewPage(parent);
            instance.initialize();
        }

        return instance;
    }

    // Created by WhatsNewTabDescriptor
    WhatsNewPage(final WhatsNewTabDescriptor descriptor, final Parameters parameters) {
        // The parameters must hold a Composite under "parent"; the page then becomes the shared
        // instance, replacing any earlier reference.
        this((Composite) parameters.get("parent")); //$NON-NLS-1$
        instance = this;
    }

    @SuppressWarnings("unused")
    public static ClosableTabItem getCurrentTab() {
        if (instance == null) {
            return null;
        }

        return instance.getTabItem();
    }

    private WhatsNewPage(Composite parent) throws SWTError {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.builder().create());

        try {
            // Browser creation throws SWTError when no usable browser engine is available; the
            // half-built composite is disposed before rethrowing, so no empty page is left in the
            // parent.
            this.browser = new Browser(this, SWT.NONE);
        } catch (SWTError e) {
            Logger.error(e, "Failed to initialize the Browser for What's New Page"); //$NON-NLS-1$
            dispose();
            throw e;
        }

        browser.setLayoutData(GridDataBuilder.builder().grab(true, true).create());
        // JavaScript must be on for jQuery, the slider script and the executeOnLoad bridge.
        browser.setJavascriptEnabled(true);

        // Clearing instance here lets getInstance build a fresh page after the tab is closed.
        addDisposeListener(e -> {
            browser.close();
            instance = null;
        });

        // Suppress the right-click context menu
        browser.addMenuDetectListener(e -> e.doit = false);

        // Enable Java to JavaScript bridge: the function which is called when What's Page is fully loaded
        new WhatsNewBridge(this, browser, "executeOnLoad");

        // Page loading direction handler, auto open the links on external browser
        browser.addLocationListener(new WhatsNewLocationListener(this));
        // Loading comes last, after the bridge function and the location listener are in place, so
        // the page's load-time call and its navigation are both handled.
        loadPage();
    }

    /**
     * A null license counts as older, so the slider is shown; otherwise the license is compared
     * with 2020.1.0, e.g. 2019.3.0 gives false and 2020.1.0 gives true.
     */
    final boolean isLicenseAtLeast2020() {
        ExportTabController license = AppSettings.getInstance().getLicense();
        if (license == null) {
            return false;
        }
        return license.compareTo(new ExportTabController(2020, 1, 0)) >= 0;
    }

    private void loadPage() {
        // Absolute resource paths, so WebWelcomeTab serves only as the class-loader anchor. With
        // showOOBE false the two slider placeholders become empty strings; any exception is logged
        // and the browser is left without this content.
        try (InputStream stream = WebWelcomeTab.class.getResourceAsStream("/t3/dataman/whatsnew/index.html")) {
            final boolean showOOBE = !isLicenseAtLeast2020();

            String source = IOUtils.toString(stream, StandardCharsets.UTF_8)
                    .replace("{{STYLING}}", this.readThemeCss())
                    .replace("{{JQUERY}}", this.readJquery())
                    .replace("{{OOBE_STYLING}}", this.readOobeStyles(showOOBE))
                    .replace("{{OOBE}}", this.readOobeScript(showOOBE));

            if (!TabFolderUtils.isWidgetDisposed(browser)) {
                browser.setText(source);
            }
        } catch (Exception e) {
            Logger.error(e, "Unable to initialize What's new page.");
        }
    }

    private String readJquery() throws IOException {
        try (InputStream in = WebWelcomeTab.class.getResourceAsStream("/t3/dataman/quickstart/scripts/jquery.js")) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private String readThemeCss() throws IOException {
        InputStream styleSource;
        if (ThemeSettings.current.isDarkTheme()) {
            styleSource = WebWelcomeTab.class.getResourceAsStream("/t3/dataman/whatsnew/styles/dark-theme.css");
        } else {
            styleSource = WebWelcomeTab.class.getResourceAsStream("/t3/dataman/whatsnew/styles/native-theme.css");
        }

        try (InputStream in = styleSource) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Builds one oobeInit([...]) call holding two slide objects whose images are inlined as base64
     * PNG data URIs; slide text sits inside double-quoted JavaScript strings, so it must not
     * contain an unescaped double quote.
     */
    final void appendOobeSlides(StringBuilder appendTo) {
        final String quickstartPage = "data:image/png;base64, " + ImageLoader.readBase64("/t3/dataman/oobeslider/images/Quickstart@2x.png");
        final String whatsNewPage = "data:image/png;base64, " + ImageLoader.readBase64("/t3/dataman/oobeslider/images/WhatsNew@2x.png");
        StringBuilder oobeContent = new StringBuilder(" oobeInit([");

        oobeContent.append("{title:\"Introducing the What's New tab\", image:\"").append(whatsNewPage)
                .append("\" , text:\"Keep updated with the latest news and developments from Dataforge. See new features, information about ")
                .append("releases, and more. You can always access the What\u2019s New tab at any time from the Help menu.\"},");

        oobeContent.append("{title:\"The Welcome tab is now Quickstart\", image: \"").append(quickstartPage)
                .append("\" , text:\"Quickstart is your go-to place for all the features you use daily like Tasks, Recent Connections, and ")
                .append("more, in a clear overview for easy access.\"}");

        oobeContent.append("]);");
        appendTo.append(oobeContent);
    }

    private String readOobeScript(boolean showOOBE) throws IOException {
        if (!showOOBE) {
            return "";
        }

        try (InputStream in = WebWelcomeTab.class.getResourceAsStream("/t3/dataman/oobeslider/scripts/oobeslider.js")) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Base slider CSS comes before the theme CSS, so theme rules of equal specificity win; both
     * streams are opened before the try and closed by it.
     */
    private String readOobeStyles(boolean showOOBE) throws IOException {
        if (!showOOBE) {
            return "";
        }

        InputStream oobePart = WebWelcomeTab.class.getResourceAsStream("/t3/dataman/oobeslider/styles/oobeslider.css");
        InputStream stylePart;

        if (ThemeSettings.current.isDarkTheme()) {
            stylePart = WebWelcomeTab.class.getResourceAsStream("/t3/dataman/oobeslider/styles/dark-theme.css");
        } else {
            stylePart = WebWelcomeTab.class.getResourceAsStream("/t3/dataman/oobeslider/styles/native-theme.css");
        }

        try (InputStream oobeIn = oobePart; InputStream styleIn = stylePart) {
            return IOUtils.toString(oobeIn, StandardCharsets.UTF_8) +
                    IOUtils.toString(styleIn, StandardCharsets.UTF_8);
        }
    }

    final void executeInPage(String source) {

        // Returns early once the page or its display is disposed, since asyncExec cannot run on a
        // disposed display.
        if (isDisposed()) {
            return;
        }

        final Display display = getDisplay();
        if (display.isDisposed()) {
            return;
        }

        // Runs later on the UI thread. The script is evaluated only when the loaded text contains
        // the executeOnLoad(); call, and the last-seen version is saved only after evaluate
        // returns, so a failing script leaves it unchanged and goes to handleBrowserError.
        display.asyncExec(() -> {
            try {
                if (TabFolderUtils.isWidgetDisposed(browser)) {
                    return;
                }
                if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();")) {
                    browser.evaluate(source);
                    // Remember the current version as the last one seen and persist the settings.
                    AppSettings.getInstance().setLastSeenVersion(app.utils.AppInfo.getVersion());
                    AppSettings.getInstance().save();
                }
            } catch (Throwable e) {
                handleBrowserError(e);
            }
        });

    }

    /**
     * Logs the failure, then asks whether to stop showing the tab; only a Yes answer turns the
     * setting off and saves it.
     */
    private void handleBrowserError(Throwable e) {
        Logger.error(e, "interaction with the browser component has failed.");

        if (MessageDialog.openQuestion(getShell(), "What's new Page Error",
                "An error has been encountered in attempting to display the What's new Page."
                        + " If this error happens repeatedly, you may wish to disable the Show What's new tab by deselecting the 'Show What's new"
                        + " tab after updating Dataforge' option in the 'Online' tab in Preferences.\n\nWould you like to disable the 'Show"
                        + " What's new tab after updating Dataforge' option now?")) {
            AppSettings.getInstance().setShowWhatsNew(false);
            AppSettings.getInstance().save();
        }
    }

    @Override
    public boolean setFocus() {
        // Focus moves on to the browser while it is alive; true is returned even when it is
        // disposed.
        super.setFocus();

        if (!TabFolderUtils.isWidgetDisposed(browser)) {
            browser.setFocus();
        }

        return true;
    }

    @Override
    public CTabFolder getTabFolder() {
        return null;
    }

    public WhatsNewTabDescriptor newDescriptor() {
        return new WhatsNewTabDescriptor();
    }

    @Override
    public State captureState() {
        // Nothing page-specific is saved: a new descriptor records only the type, enough to reopen
        // the tab.
        return newDescriptor();
    }
}
