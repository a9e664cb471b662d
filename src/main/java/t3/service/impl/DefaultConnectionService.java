/*
 * Answers connection lookups from the connection manager it is given. It brings the window forward
 * by running the activation handler that was last set.
 */
package t3.service.impl;

import java.util.UUID;

import t3.service.api.ConnectionService;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;

/**
 * The connection service over the saved connections of a {@link ConnectionManager2}.
 */
public class DefaultConnectionService implements ConnectionService
{
	private final ConnectionManager2 connectionManager;
	/**
	 * Starts as a no-op, so activate() does nothing until a handler is set. It is volatile so that
	 * a handler set on one thread is seen by activate() on another.
	 */
	private volatile Runnable activationHandler = () -> {
	};

	public DefaultConnectionService(ConnectionManager2 connectionManager)
	{
		this.connectionManager = connectionManager;
	}

	@Override
	public void setActivationHandler(Runnable handler)
	{
		// Null resets the handler to a no-op, so activate() never runs a null.
		activationHandler = handler == null ? () -> {
		} : handler;
	}

	@Override
	public void activate()
	{
		activationHandler.run();
	}

	@Override
	public Connection2 findConnection(UUID id)
	{
		return connectionManager.getConnection(id);
	}
}
