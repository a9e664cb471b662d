/*
 * State record for the web welcome tab. It reports the type "WelcomeTabWeb" at version 1, and when
 * the state system asks for storage it builds a WebWelcomeTab from parameters that must hold the
 * parent Composite under "parent".
 */
package t3.dataman.quickstart;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class WebTabDescriptor extends State
{
    public WebTabDescriptor() {}

    public WebTabDescriptor( Map map )
    {
        super( map );
    }

    public WebWelcomeTab createTab( Parameters parameters )
    {
        return new WebWelcomeTab( this, parameters );
    }

    @Override
    public int defaultVersion()
    {
        return 1;
    }

    @Override
    public String getType()
    {
        return "WelcomeTabWeb";
    }

    @Override
    public Stateful createStorage( Parameters parameters )
    {
        return createTab( parameters );
    }
}
