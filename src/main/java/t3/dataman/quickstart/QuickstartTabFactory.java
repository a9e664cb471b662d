/*
 * Chooses between the web and basic quickstart tabs. The web tab is tried only when settings
 * enable it, the WebKit check passes, and no earlier attempt has failed; every other path returns
 * the basic tab.
 */
package t3.dataman.quickstart;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;

public class QuickstartTabFactory
{
    /**
     * Once set, this flag is never cleared, so after one failure every later call in this process
     * gets the basic tab.
     */
    private static boolean webTabFailed = false;

    public static QuickstartTabBase createTab( Composite parent )
    {
        if( ! webTabFailed && AppSettings.getInstance().isWebQuickstartEnabled() )
        {
            if( WebKitInstallCheck.isWebKitInstalled() )
            {
                try
                {
                    return WebWelcomeTab.newWebTab( parent );
                }
                catch( Throwable e )
                {
                    webTabFailed = true;
                    Logger.error( e, "Unable to create Quickstart tab." );
                    // fall back to the basic tab
                    return BasicWelcomeTab.getOrCreate( parent );
                }
            }
            else
            {
                Logger.warn( WebKitInstallCheck.getWebKitPackageName()
                             + " is not installed. Opening QuickstartTabBasic" );
                return BasicWelcomeTab.getOrCreate( parent );
            }
        }

        return BasicWelcomeTab.getOrCreate( parent );
    }
}
