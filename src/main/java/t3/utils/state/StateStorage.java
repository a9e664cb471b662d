/*
 * Base for the on-disk store behind StateManager: one writer thread takes FutureTasks from a queue
 * and, when nothing arrives within three seconds, writes pending changes anyway. Each write asks
 * the manager for its pending ids and either saves or deletes each one through the subclass hooks.
 * Reading checks that a file parses as XML, builds a registered State and carries an id equal to
 * its file name. The expected order is construction, prepare and loadStates, start, then
 * flushAndWait and stop.
 */
package t3.utils.state;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.XmlSerializer;

abstract class StateStorage
{
	private final Path path;
	private final boolean available;
	private final StateManager manager;
	private NamedThread writerThread;
	private volatile boolean stopRequested;
	/**
	 * Unbounded; tasks queued before start wait here until the writer thread runs.
	 */
	private BlockingQueue pendingTasks = new LinkedBlockingQueue();

	private static final int POLL_TIMEOUT_SECONDS = 3;

	public StateStorage ( final Path path, final StateManager manager )
	{
		this.path = path;
		this.manager = manager;
		// Computed once, in the constructor, through the subclass hook.
		this.available = checkAvailable();
		if ( !this.available ) {
			Logger.error( "application state storage is disabled, another instance of application is already running" );
		}
	}
	
	protected Path getPath()
	{
		return path;
	}
	
	/**
	 * @return TRUE if storage is available and could be used.
	 */
	protected boolean isAvailable()
	{
		return available;
	}

	/**
	 * Starts the storage manager.
	 */
	public void start()
	{
		this.writerThread = new NamedThread ( this::runWriterLoop, "StateWriter" );
		writerThread.start();
	}

	/**
	 * Main loop of an internal writer thread.
	 */
	@SuppressWarnings("squid:S2142")
	private void runWriterLoop()
	{
		try {
			while ( !stopRequested ) {
				// When poll times out it returns null, and the else branch still saves. Changes
				// registered with putState but no scheduleSave therefore reach disk within about
				// three seconds.
				final FutureTask task = (FutureTask) pendingTasks.poll ( POLL_TIMEOUT_SECONDS, TimeUnit.SECONDS );
				try {
					if ( task != null ) {
						// A FutureTask keeps exceptions from its callable inside the future
						// instead of throwing them here, so only flushAndWait's get sees them.
						task.run();
					}
					else {
						saveDirtyStates();
					}
				}
				catch ( Exception e ) {
					// A failure in one idle save is logged and the loop keeps running.
					Logger.error( e );
				}
			}
		}
		catch ( InterruptedException e ) {
			// exit
		}
	}

	/**
	 * Schedules flushing changed to disk.
	 * 
	 * @return Future, which is completed, when all the dirty states have been saved to disk.
	 */
	public FutureTask scheduleSave() 
	{
		final FutureTask f = new FutureTask( () -> {
			saveDirtyStates();
			return null ; // Must return something.
		} );
		pendingTasks.add ( f );
		return f;
	}
	
	/**
	 * Schedules flushing changed to disk and waits for the task to be executed.
	 */
	public void flushAndWait ()
	{
		try
		{
			// If the writer thread was never started, nothing runs the task and get times out
			// after three seconds, which is logged.
			scheduleSave().get( POLL_TIMEOUT_SECONDS, TimeUnit.SECONDS );
		}
		catch ( InterruptedException | ExecutionException | TimeoutException e )
		{
			Logger.error( e );
		}
	}

	/**
	 * Stops the writer thread.
	 */
	@SuppressWarnings("squid:S2142")
	public void stop()
	{
		stopRequested = true;
		// A no-op task wakes a writer blocked in poll so it sees stopRequested at once instead of
		// after the timeout.
		pendingTasks.add ( new FutureTask( () -> null ) );
		try
		{
			// Waits at most three seconds; the thread is not interrupted if it is still running
			// after that.
			writerThread.join( 3000 );
		}
		catch ( InterruptedException e )
		{
			// ignore
		}
	}

	/**
	 * Saves all the states that have changed.
	 */
	private void saveDirtyStates()
	{
		// A pair whose State is null means the id was removed from the manager, so its stored copy
		// is deleted.
		final List<Pair> changedStates = manager.takePendingChanges();
		for ( final Pair p : changedStates ) {
			final String id = (String) p.getFirst();
			final State state = (State) p.getSecond();
			if ( state != null ) {
				saveState ( state ) ;
			}
			else {
				deleteState ( id );
			}
		}
	}
	
	protected State readState ( final Path path )
	{
		final byte[] bytes;
		try
		{
			bytes = Files.readAllBytes ( path ) ;
		}
		catch ( IOException e )
		{
			Logger.error( e, String.format ( "file %s skipped", path ) );
			return null;
		}
		
		final State state = parseState(bytes);
		if ( state == null ) {
			return null;
		}

		final String id = state.getId();
		if ( id == null ) {
			Logger.error( String.format ( "missing state id, file %s skipped", path ) );
			return null;
		}

		// The file name must equal the state id; for example, a file named abc holding id xyz is
		// skipped.
		if ( !id.equals ( path.getFileName().toString() ) ) {
			Logger.error( String.format ( "state id mismatch, file %s skipped", path ) );
			return null;
		}
		
		return state;
	}
	
	protected void writeState ( final Path path, final State state )
	{
		final byte[] bytes = serializeState ( state );
		if ( bytes == null ) {
			return;
		}
		
		Logger.debug( "saving state {0} to disk", state );
		try
		{
			Files.write ( path, bytes );
		}
		catch ( IOException e )
		{
			Logger.error( e );
		}
	}
	
	protected byte[] serializeState ( final State state )
	{
		try
		{
			// Only the State's underlying map is serialized, and it is encoded as UTF-8.
			return XmlSerializer.toXML ( state.getMap() ).getBytes ( "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{
			Logger.error( e );
			return null;
		}
	}
	
	protected State parseState ( final byte[] bytes )
	{
		final ByteArrayInputStream byteStream = new ByteArrayInputStream ( bytes );
		final Map map;

		try
		{
			map = (Map) XmlSerializer.fromXML ( byteStream );
		}
		catch ( Exception e )
		{
			Logger.error( e );
			return null;
		}

		// Unknown types come back as UnknownState; failures inside the registry come back as null.
		return StateRegistry.createState ( map );
	}

	protected abstract boolean checkAvailable();
	protected abstract void prepare();
	protected abstract Map loadStates();
	protected abstract void saveState ( State state );
	protected abstract void deleteState ( String stateId );
}
