/*
 * Shows the quickstart page in an SWT Browser. The constructor creates the browser, registers the
 * executeOnLoad bridge and the location listener, then in one runAsync task subscribes to
 * connection events and loads index.html with theme CSS, OS CSS and jQuery put into its
 * placeholders. When the page calls executeOnLoad, the append* methods write JavaScript calls into
 * one shared StringBuilder, which goes to runScript. Links clicked on the page come back through
 * the listener to openLink and the handle* methods, which change settings or open dialogs. Later
 * updates from connection changes, refresh and refreshQuickOptions also go through runScript.
 */
package t3.dataman.quickstart;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.lic.CoreLicense;
import t3.common.lic.EvaluationLicense;
import t3.common.lic.FullLicense;
import t3.common.lic.LicenseResult;
import t3.common.lic.NoLicense;
import t3.dataman.mongodb.app.ConnectionTreeContext;
import t3.dataman.ui.AppContext;
import app.task.Task;
import app.task.TaskManager;
import app.tasks.ui.TaskListDialog;
import app.utils.AppInfo;
import app.utils.Links;
import app.utils.Platform;
import app.utils.StringUtils3;
import t3.utils.analytics.Analytics;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionEvent;
import t3.utils.text.Escapers;
import t3.utils.gui.theming.ThemeMode;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.settings.AppSettings;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class WebWelcomeTab extends QuickstartTabBase
{
    /**
     * Always set once the constructor returns, because a failed creation disposes the tab and
     * rethrows. The browser can still be disposed later, so callers check
     * TabFolderUtils.isDisposed first.
     */
    private final Browser browser;

    @Override
    public boolean setFocus()
    {
        super.setFocus();

        if( ! TabFolderUtils.isDisposed( browser ) )
        {
            browser.setFocus();
        }

        return true;
    }

    public static WebWelcomeTab newWebTab( Composite parent )
    {
        WebWelcomeTab tab = new WebWelcomeTab( parent );

        // initialize() runs only after the constructor has finished, which is the same order
        // BasicWelcomeTab uses for a new tab.
        tab.initialize();

        return tab;
    }

    private WebWelcomeTab( Composite parent )
    {
        super( parent, SWT.NONE );
        setLayout( LayoutBuilder.fillDefaults().create() );

        try
        {
            browser = new Browser( this, SWT.NONE );
        }
        catch( SWTError e )
        {
            Logger.error( e, "Failed to initialize the Browser" );
            // Disposing removes the half-built composite from its parent before the SWTError is
            // rethrown; QuickstartTabFactory catches it and falls back to the basic tab.
            this.dispose();
            throw e;
        }
        browser.setLayoutData(GridDataBuilder.fillDefaults().grab( true, true ).create());
        // The page's own functions and the executeOnLoad bridge both need JavaScript enabled.
        browser.setJavascriptEnabled( true );

        // Disables right-click menu in web browser
        browser.addMenuDetectListener( e -> {
            e.doit = false;
        } );

        // prepare executeOnLoad function
        new ExecuteOnLoadFunction( this, browser, "executeOnLoad" );

        // route page links to Java handlers
        browser.addLocationListener( new QuickstartLocationListener( this ) );

        runAsync( () -> {
            // Subscribing and loading the page are one task, so the connection listener is in
            // place by the time the page is set.
            AppContext.getInstance().getApplication().getConnectionEvents().addListener( this::onConnectionsChanged );
            loadPage();
        } );
    }

    final void openLink( String url )
    {
        try
        {
            // Program.launch hands the URL to the operating system's default handler. Failures are
            // logged and not thrown, so the location listener keeps working.
            Program.launch( url );
        }
        catch( Exception e )
        {
            Logger.error( e, "Failed to open a link from the quickstart page." );
        }
     }

    private void onConnectionsChanged( ConnectionEvent event )
    {
        // Only the recent-connections fragment is rebuilt, and it is queued through
        // TabFolderUtils.asyncExec for this tab rather than run inside the event callback.
        TabFolderUtils.asyncExec( this, (Runnable)this::updateConnections );
    }

    WebWelcomeTab( WebTabDescriptor descriptor, Parameters parameters )
    {
        // Precondition: the parameters hold a Composite under "parent"; WebTabDescriptor.createTab
        // passes them through unchanged.
        this( (Composite)parameters.get( "parent" ) );
    }

    public ConnectionTreeContext getApplication()
    {
        // Looked up from the AppContext singleton on every call; it is not cached in the tab.
        return AppContext.getInstance().getApplication();
    }

    private void loadPage()
    {
        try
        {
            // read page
            String html;
            // If reading or substituting fails, the exception is logged and the browser keeps
            // whatever content it had.
            try( InputStream pageStream = WebWelcomeTab.class.getResourceAsStream(  // NOSONAR - resource is surely there
                    "/t3/dataman/quickstart/index.html" ) )
            {
                html = IOUtils.toString( pageStream, StandardCharsets.UTF_8 );
            }

            // theme styling
            html = html.replace("{{STYLING}}", ThemeSettings.INSTANCE.getCss());
            html = html.replace("{{OS_STYLING}}", readOsStyling());
            html = html.replace("{{JQUERY}}", readJquery());

            // insert on browser
            if( ! TabFolderUtils.isDisposed( browser ) )
            {
                // runScript later looks for "executeOnLoad();" in getText(), so no update script
                // runs unless this HTML contains that call.
                browser.setText(html);
            }
        }
        catch( Exception e )
        {
            Logger.error(e, "Unable to initialize quickstart page.");
        }
    }

    private String readJquery() throws IOException
    {
        try( InputStream jqueryStream = WebWelcomeTab.class.getResourceAsStream( // NOSONAR - resource is surely there
                        "/t3/dataman/quickstart/scripts/jquery.js" ) )
        {
            return IOUtils.toString( jqueryStream, StandardCharsets.UTF_8 );
        }
    }

    private String readOsStyling() throws IOException
    {
        if( ThemeSettings.INSTANCE.useOsStyling() )
        {
            InputStream inputStream;
            // Mac gets its own stylesheet; every other platform shares the default one.
            if( Platform.isMac() )
            {
                inputStream = WebWelcomeTab.class.getResourceAsStream( // NOSONAR - resource is surely there 
                        "/t3/dataman/quickstart/styles/os-style-mac.css" );
            }
            else
            {
                inputStream = WebWelcomeTab.class.getResourceAsStream( // NOSONAR - resource is surely there 
                        "/t3/dataman/quickstart/styles/os-style-default.css" );
            }

            // try-with-resources closes whichever stream was chosen, even when reading throws.
            try( InputStream styleStream = inputStream )
            {
                return IOUtils.toString( styleStream, StandardCharsets.UTF_8 );
            }
        }
        else
        {
            return "";
        }
    }

    final void runScript( String javascript )
    {
        // A script for a disposed tab or display is dropped silently. Otherwise it is queued on
        // the UI thread with asyncExec, so this method returns before the script runs and can be
        // called from any thread.
        if( isDisposed() )
        {
            return;
        }

        Display display = getDisplay();
        if( display.isDisposed() )
        {
            return;
        }

        display.asyncExec( () -> {
            try
            {
                if( TabFolderUtils.isDisposed( browser ) )
                {
                    return;
                }
                // Before loadPage has set the HTML, the text is empty and the script is thrown
                // away. Updates that arrive that early are not replayed; the page instead gets
                // full data through executeOnLoad.
                if( StringUtils.isNotEmpty( browser.getText() ) && browser.getText().contains( "executeOnLoad();" ) )
                {
                    browser.evaluate( javascript );
                }
            }
            catch( Throwable e )
            {
                // Any failure during evaluation, not only an SWT one, leads to the question dialog
                // in showBrowserError.
                showBrowserError( e );
            }
        } );
    }

    /**
     * Updates the recent connections on the page
     */
    private void updateConnections()
    {
        StringBuilder javascript = new StringBuilder();
        appendRecentConnections( javascript );
        runScript( javascript.toString() );
    }

    private void updateTasks()
    {
        StringBuilder javascript = new StringBuilder();
        appendTasks( javascript );
        runScript( javascript.toString() );
    }

    final void appendRecentConnections( StringBuilder javascript )
    {
        // Example: connection "A" coloured (255,0,0) and connection "B" with no colour give
        // updateRecentConnection([{guid:'<id>', description:'A', color:
        // 'rgb(255,0,0)'},{guid:'<id>', description:'B', color: 'default'}]); and no connections
        // give updateRecentConnection([]);.
        Collection<Connection2> connections = getApplication().getRecentConnections();

        // updateRecentConnection([{guid, description, color}, ...])
        StringBuilder connectionsArray = new StringBuilder();
        connectionsArray.append( "updateRecentConnection([" );
        for( Connection2 connection : connections )
        {
            // The name is escaped for JavaScript first and for HTML second, because it sits inside
            // a single-quoted script string whose value the page shows as HTML.
            String concnectionName = StringEscapeUtils.escapeHtml4( Escapers.JAVASCRIPT.escape( connection.getName() ) );

            Color labelColor = connection.getAppearance().getColor();
            String backgroundColor;
            if( labelColor == null )
            {
                backgroundColor = "default";
            }
            else
            {
                backgroundColor = "rgb(" + labelColor.getRed() + "," + labelColor.getGreen() + "," + labelColor.getBlue() + ")";
            }

            connectionsArray.append(
                    String.format( "{guid:'%s', description:'%s', color: '%s'},", connection.getId().toString(),
                                   concnectionName, backgroundColor ) );
        }
        // The isEmpty guard matters: without it the trimming would cut the "[" from an empty list.
        if( ! connections.isEmpty() )
        {
            connectionsArray.setLength( connectionsArray.length() - 1 ); // delete last ","
        }
        connectionsArray.append( "]);" );

        javascript.append( connectionsArray );
    }

    final void appendQuickOptions( StringBuilder javascript )
    {
        // On page load clearCache is passed as true; refreshQuickOptions sends the same values
        // with false.
        javascript.append( buildQuickOptions( AppSettings.getInstance().isQuickstartTabEnabled(),
                                              AppSettings.getInstance().isWhatsNewTabEnabled(),
                                              AppSettings.getInstance().getTheme().equals( ThemeMode.dark_theme ),
                                              AppSettings.getInstance().isConnectionManagerEnabled(),
                                              AppSettings.getInstance().isSessionRestoreEnabled(),
                                              true ) );
    }

    /**
     * Builds the quickOptionsInit script call with the value of each option.
     */
    private String buildQuickOptions( boolean webSupport,
                                      boolean whatsNew,
                                      boolean darkMode,
                                      boolean connectionMgr,
                                      boolean stateRestore,
                                      boolean clearCache )
    {
        // Example output:
        // quickOptionsInit([{optionID:'quickstarttab',value:true},{optionID:'whatsnewtab',value:false},{optionID:'staterestoration',value:false},{optionID:'darkmode',value:true},{optionID:'connectionmanager',value:true}],
        // true); The option IDs match the cases in handleQuickOption, so the page can send them
        // back unchanged.
        StringBuilder buffer = new StringBuilder( "quickOptionsInit([" );
        buffer.append( "{optionID:'quickstarttab',value:" ).append( webSupport ).append( "}," );
        buffer.append( "{optionID:'whatsnewtab',value:" ).append( whatsNew ).append( "}," );
        buffer.append( "{optionID:'staterestoration',value:" ).append( stateRestore ).append( "}," );
        buffer.append( "{optionID:'darkmode',value:" ).append( darkMode ).append( "}," );
        buffer.append( "{optionID:'connectionmanager',value:" ).append( connectionMgr ).append( "}" );
        buffer.append( "]" );

        buffer.append( ", " ).append( clearCache ).append( ");" );
        return buffer.toString();
    }

    public void refreshQuickOptions()
    {
        runScript( buildQuickOptions( AppSettings.getInstance().isQuickstartTabEnabled(),
                                      AppSettings.getInstance().isWhatsNewTabEnabled(),
                                      AppSettings.getInstance().getTheme().equals( ThemeMode.dark_theme ),
                                      AppSettings.getInstance().isConnectionManagerEnabled(),
                                      AppSettings.getInstance().isSessionRestoreEnabled(),
                                      false ) );
    }

    final void appendEdition( StringBuilder javascript )
    {
        // The edition name is placed inside single quotes as a JavaScript string argument.
        String edition = AppInfo.getLicense().getEdition().toString();
        javascript.append( "updateEdition('" + edition + "');" );
    }

    void appendStartupHint( StringBuilder javascript )
    {
        // The hint call is added only when session restore is on; otherwise no call is added.
        if( AppSettings.getInstance().isSessionRestoreEnabled() )
        {
            javascript.append("showHideQuickstartOnStartup();");
        }
    }

    final void appendTasks( StringBuilder javascript )
    {
        List<Task> tasks = TaskManager.getInstance().getTasks();
        int taskCount = tasks.size();
        // Tasks that have a schedule are counted as recurring.
        long scheduledTaskCount = tasks.stream().filter( task -> task.getSchedule() != null ).count();

        StringBuilder script = new StringBuilder();
        script.append( "updateTasksText('" );
        StringBuilder result = new StringBuilder( Integer.toString( taskCount ) )
                .append( StringUtils3.pluralize( " task", taskCount ) )
                .append( " set" );

        // Example: 3 tasks, 2 of them scheduled, give "3" plus the pluralised noun, " set, of
        // which 2 are recurring."; with none scheduled the text ends in a period, and with one it
        // ends in "is recurring.".
        if( scheduledTaskCount == 0 )
        {
            result.append( "." );
        }
        else if( scheduledTaskCount == 1 )
        {
            result.append( ", of which " ).append( scheduledTaskCount )
                  .append( " is recurring." );
        }
        else
        {
            result.append( ", of which " ).append( scheduledTaskCount )
                  .append( " are recurring." );
        }

        script.append( result );
        script.append( "');" );
        javascript.append( script );
    }

    private int remainingDays( FullLicense license )
    {
        // Whole days from today to the expiry date, counted by epoch day: expiry on the 20th seen
        // on the 8th gives 12. A past expiry gives a negative number.
        return (int)(license.getExpiryDate().toEpochDay() - LocalDate.now().toEpochDay());
    }

    void appendSubtitle( StringBuilder javascript )
    {
        String result = "";

        LicenseResult license = AppInfo.getLicense();

        boolean paid = false;
        // The days value depends on the licence kind. An evaluation licence is cast to
        // EvaluationLicense and a registered one to FullLicense; any other type there would throw
        // ClassCastException. A trial that is neither CoreLicense nor FullLicense keeps
        // Integer.MAX_VALUE.
        boolean eval = license.isEvaluation();
        boolean trial = license.isTrial();

        // a licence of no other kind below (e.g. non-commercial) has no end date to announce
        int days = Integer.MAX_VALUE;

        if( eval )
        {
            days = ((EvaluationLicense)license).getRemainingDays();
        }
        else if( trial )
        {
            if( license instanceof CoreLicense )
            {
                days = ((CoreLicense)license).getRemainingDays();
            }
            else if( license instanceof FullLicense )
            {
                days = remainingDays( (FullLicense)license );
            }
        }
        else if( license.isRegistered() )
        {
            FullLicense fullLicense = (FullLicense)license;
            // paid is set only here and is true only for a project licence, which decides which
            // expiry message is shown below.
            paid = fullLicense.isProjectLicense();
            days = remainingDays( fullLicense );
        }
        else
        {
            Logger.warn( "Cannot find license type to compute remaining days " + license.getName() );
        }

        // On the first run the knowledge-base message always wins. After that, a message appears
        // only when days is 30 or fewer; otherwise the page gets updateSubtitle('').
        if( AppSettings.getInstance().isFirstRun() )
        {
            result = "Get started with the tool using our detailed "
                        + "<a href=\"https://vendor.example/knowledge-base/articles/getting-started/?utm_medium=quickstarttab&utm_campaign=inapp\">Knowledge Base.</a>";
        }
        else if( days <= 30 )
        {
            if( eval )
            {
                // For an evaluation, a NoLicense base licence gets a buy link; any other base
                // licence is named by the edition it falls back to.
                LicenseResult LicenseResult = AppInfo.getBaseLicense();
                if( LicenseResult instanceof NoLicense )
                {
                    result = "Your trial is ending in " + days
                             + " days. Keep the features you need, to work faster and smarter. " + Links.PRODUCTS_QUICKSTART.getHtmlLink( "Get a license." );
                }
                else
                {
                    String lastEditionString = LicenseResult.getEdition().toString();
                    result = "Your Enterprise trial is ending in " + days
                             + " days. Your installed license will revert to " + lastEditionString + " features after this point.";
                }
            }
            else if( trial )
            {
                result = "Your license will expire in " + days + " days. ";
            }
            else if( paid )
            {
                result = "Your Project license expires in " + days + " days - " + Links.PRODUCTS_QUICKSTART.getHtmlLink( "get a year of Studio 3T" ) + " to keep working faster.";
            }
            else
            {
                String text = "Your license expires in " + days + " days. ";
                String emphasisMarkup = "Renew your license";
                String discount = StringEscapeUtils.escapeHtml4( " and get a 20% discount." );
                // Example: a non-project Pro licence with 12 days left gives "Your license expires
                // in 12 days. " plus the Pro renewal link and the discount text. An edition that
                // is not Core, Pro or Enterprise gets the generic products link without the
                // discount.
                if( license.isCoreEdition() )
                {
                    result = text + Links.PRODUCTS_RENEW_CORE_QUICKSTART.getHtmlLink( emphasisMarkup ) + discount;
                }
                else if( license.isProEdition() )
                {
                    result = text + Links.PRODUCTS_RENEW_PRO_QUICKSTART.getHtmlLink( emphasisMarkup ) + discount;
                }
                else if( license.isEnterpriseEdition() )
                {
                    result = text + Links.PRODUCTS_RENEW_ENTERPRISE_QUICKSTART.getHtmlLink( emphasisMarkup ) + discount;
                }
                else
                {
                    result = text + Links.PRODUCTS.getHtmlLink( emphasisMarkup );
                }
            }
        }

        // The subtitle goes inside single quotes, so the HTML it contains uses double-quoted
        // attributes, as the knowledge-base link does.
        javascript.append( "updateSubtitle('" + result + "');" );
    }

    private void showBrowserError( Throwable e )
    {
        Logger.error( e, "interaction with the browser component has failed." );
        // openQuestion blocks until the user answers. Choosing yes turns off and saves the web
        // quickstart setting, so QuickstartTabFactory builds the basic tab from then on.
        final boolean hideWebQuickstartTab = MessageDialog.openQuestion( getShell(),
                                                                         "Quickstart Page Error",
                                                                         "An error has been encountered in attempting to display the Quickstart Page. If this error happens repeatedly, " +
                                                                         "you may wish to disable the Quickstart Page by deselecting the 'Show 'Quickstart' page when Studio 3T starts' option in the 'Online' tab in Preferences." +
                                                                         "\n\nWould you like to disable the 'Show Quickstart' page when Studio 3T starts' option now?" );

        if( hideWebQuickstartTab )
        {
            AppSettings.getInstance().setWebQuickstartEnabled( false );
            AppSettings.getInstance().save();
        }
    }

    //////////////////////////////
    /// Quick Start action handlers
    //////////////////////////////
    final void handleConnectAction( String actionID )
    {
        switch( actionID )
        {
        case "manager":
            getApplication().openConnectionManager();
            break;
        case "new":
            getApplication().newConnection();
            break;
        case "clear":
            getApplication().clearRecentConnections();
            //needed to remove mru
            updateConnections();
            break;
        default:
            try
            {
                // The analytics event is logged before the ID is parsed, so it is also counted
                // when the ID turns out not to be a UUID.
                Analytics.INSTANCE.logOpenedConnectionFromQuickstartPage();

                UUID uuid = UUID.fromString( actionID );
                getApplication().openConnection( uuid );
                break;
            }
            catch( IllegalArgumentException e )
            {
                Logger.error( e, "Failed to parse the connection target." );
            }
            break;
        }
    }

    final void handleQuickOption( String option )
    {
        // Example: "darkmode?value=true" gives optionID "darkmode" and valueKey "true".
        // Boolean.parseBoolean treats anything but a case-insensitive "true" as false.
        String[] array = option.split( "\\?" );

        String optionID = array[ 0 ];
        String valueString = array[ 1 ];
        String valueKey = valueString.substring( valueString.lastIndexOf("=")+1 );

        boolean value = Boolean.parseBoolean( valueKey );

        switch( optionID )
        {
        case "quickstarttab":
            AppSettings.getInstance().setQuickstartTabEnabled( value );
            break;

        case "whatsnewtab":
            AppSettings.getInstance().setWhatsNewTabEnabled( value );
            break;

        case "staterestoration":
            if( value )
            {
                // The information dialog blocks, and it is shown only when the option is being
                // turned on, before the setting is stored.
                MessageDialog.openInformation( getShell(), "Please send feedback", "Session Restore is currently an experimental feature and may lead to some unexpected behavior. "
                                                                                   + "We welcome feedback and we look forward to hearing from you through the feedback toolbar button or via our support channels." );
            }
            AppSettings.getInstance().setSessionRestoreEnabled( value );
            break;

        case "darkmode":
            if( value )
            {
                AppSettings.getInstance().setTheme( ThemeMode.dark_theme );
            }
            else
            {
                // Turning dark mode off picks the Mojave theme on macOS Mojave or later and the
                // native theme everywhere else.
                if( Platform.isMacMojaveOrLater() )
                {
                    AppSettings.getInstance().setTheme( ThemeMode.mojave_theme );
                }
                else
                {
                    AppSettings.getInstance().setTheme( ThemeMode.native_theme );
                }
            }
            break;

        case "connectionmanager":
            AppSettings.getInstance().setConnectionManagerEnabled( value );
            break;

        default:
            break;
        }

        // Settings are saved after every call, including calls with an unknown option ID.
        AppSettings.getInstance().save();
    }

    /**
     * Handles the task links of the page.
     */
    final void handleTasksAction( String option )
    {
        // The dialog uses the application shell, not this tab's shell, and is created even for
        // options that match no case.
        TaskListDialog tasksDialog = new TaskListDialog( AppContext.getInstance().getShell() );

        switch( option )
        {
        case "manager":
            // show the tasks dialog
            tasksDialog.open();

            break;

        case "new":
            // show the new task dialog
            tasksDialog.newTask();

            break;

        default:
            break;
        }
    }

    //////////////////////////////
    /// Overrides
    //////////////////////////////
    @Override
    public void refresh()
    {
        // Only connections and tasks are resent; quick options, edition and subtitle keep the
        // values from page load.
        updateConnections();
        updateTasks();
    }

    public WebTabDescriptor createDescriptor()
    {
        return new WebTabDescriptor();
    }

    @Override
    public State captureState()
    {
        // The returned descriptor carries no data; its type "WelcomeTabWeb" alone lets
        // WebTabDescriptor.createStorage rebuild the tab.
        return createDescriptor();
    }
}
