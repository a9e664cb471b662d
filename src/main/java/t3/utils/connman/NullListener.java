/*
 * Implements every Listener2 callback as a method that does nothing, so ConnectionOpener.connect
 * can report each step without checking whether the caller gave a listener.
 */
package t3.utils.connman;

/**
 * A listener that ignores every notification.
 */
public class NullListener implements Listener2
{
	@Override
	public void begin(String task)
	{
	}

	@Override
	public void progress(String message)
	{
	}

	@Override
	public void info(String message)
	{
	}

	@Override
	public void setStatus(String status)
	{
	}

	@Override
	public void itemCompleted()
	{
	}

	@Override
	public void itemFailed()
	{
	}

	@Override
	public void success(String message)
	{
	}

	@Override
	public void failure(ConnectionException exception)
	{
	}

	@Override
	public void end()
	{
	}

	@Override
	public void done()
	{
	}
}
