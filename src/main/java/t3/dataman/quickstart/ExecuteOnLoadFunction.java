/*
 * Exposes a function to the page's JavaScript under the name given at construction. Each call from
 * the page collects six script fragments from the owning tab, always in the same order, joins them
 * into one string, passes it to runScript, and returns null to the page.
 */
package t3.dataman.quickstart;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class ExecuteOnLoadFunction extends BrowserFunction
{
    final WebWelcomeTab owner;

    ExecuteOnLoadFunction( WebWelcomeTab owner, Browser browser, String name )
    {
        super( browser, name );
        this.owner = owner;
    }

    @Override
    public Object function( Object[] arguments )
    {
        StringBuilder javascript = new StringBuilder();
        owner.appendRecentConnections( javascript );
        owner.appendQuickOptions( javascript );
        owner.appendEdition( javascript );
        owner.appendSubtitle( javascript );
        owner.appendTasks( javascript );
        owner.appendStartupHint( javascript );
        owner.runScript( javascript.toString() );
        return null;
    }
}
