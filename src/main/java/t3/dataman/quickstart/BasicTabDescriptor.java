/*
 * State record for the basic welcome tab. It reports the type "WelcomeTabBasic" at version 1, and
 * when the state system asks for storage it builds a BasicWelcomeTab from the given parameters.
 */
package t3.dataman.quickstart;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class BasicTabDescriptor extends State
{
    public BasicTabDescriptor() {}

    public BasicTabDescriptor( Map map )
    {
        super( map );
    }

    @Override
    public int defaultVersion()
    {
        return 1;
    }

    @Override
    public String getType()
    {
        return "WelcomeTabBasic";
    }

    public BasicWelcomeTab createTab( Parameters parameters )
    {
        return new BasicWelcomeTab( this, parameters );
    }

    @Override
    public Stateful createStorage( Parameters parameters )
    {
        return createTab( parameters );
    }
}
