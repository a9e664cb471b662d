package t3.service.api;

import java.util.UUID;

import t3.utils.connman.Connection2;

/**
 * The program's service for saved connections that other parts of the program, or a request
 * from outside, use to find a connection and to bring the main window to the front.
 */
public interface ConnectionService
{
	/** Sets what brings the main window to the front. */
	void setActivationHandler(Runnable handler);

	/** Brings the main window to the front. */
	void activate();

	/** The saved connection with the given id, or null. */
	Connection2 findConnection(UUID id);
}
