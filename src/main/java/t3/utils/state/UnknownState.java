package t3.utils.state;

import java.util.Map;

/**
 * The UnknownState represents a State instance that is unknown to the StateRegistry
 */
final class UnknownState
  extends SimpleState
{
	/**
	 * The type read from the map, or null when the map had none.
	 */
	final String type;

	/**
	 * Constructor.
	 * 
	 * @param map A Map instance from which to get the values.
	 */
	UnknownState ( final Map map, final String type )
	{
		super(map);
		this.type = type;
	}
	
	@Override
	public String getType()
	{
		return type;
	}
}
