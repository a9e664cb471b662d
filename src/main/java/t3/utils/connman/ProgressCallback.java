package t3.utils.connman;

/**
 * Called by a {@link ProgressDialog} when its task is cancelled or completed.
 */
@FunctionalInterface
public interface ProgressCallback
{
	void call();
}
