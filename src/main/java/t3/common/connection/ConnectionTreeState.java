package t3.common.connection;

import java.lang.reflect.Constructor;
import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Saved state of a connection tree: the class that shows the tree under "class", and what that
 * class keeps, such as the ids of the open connections. createStorage rebuilds the tree through
 * the class's constructor taking this state and the parameters.
 */
public class ConnectionTreeState extends State
{
	public static final String TYPE = "ConnectionTree";

	public ConnectionTreeState()
	{
		super();
	}

	public ConnectionTreeState(Map map)
	{
		super(map);
	}

	@Override
	public int defaultVersion()
	{
		return 1;
	}

	@Override
	public String getType()
	{
		return TYPE;
	}

	@Override
	public Stateful createStorage(Parameters params)
	{
		try
		{
			Class<?> type = Class.forName((String) get("class"));
			Constructor<?> constructor = type.getDeclaredConstructor(ConnectionTreeState.class, Parameters.class);
			constructor.setAccessible(true);
			return (Stateful) constructor.newInstance(this, params);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("cannot restore " + get("class"), e);
		}
	}
}
