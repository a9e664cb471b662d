/*
 * Per-object bookkeeping for state persistence: the State last captured or restored, its id, an
 * initialization counter, a removal flag and the set of bound SWT controls, with every accessor
 * synchronized on the holder.
 */
package t3.utils.state;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;

public class StateHolder
{
	/**
	 * Per-thread stack of States being instantiated, so nested restores on one thread each see
	 * their own innermost State.
	 */
	static ThreadLocal currentStack = ThreadLocal.withInitial( () -> new Stack() );
	
	private State state = null;
	private String stateId;
	/**
	 * Starts at 1, so one decrementInit makes the holder initialized; each incrementInit requires
	 * one more decrement, and going below zero throws.
	 */
	private int initDepth = 1;
	private boolean removed = false;
	private Set controls = new HashSet();
	
	public synchronized State getState() 
	{
		return state;
	}

	public synchronized void setState ( final State state )
	{
		this.state = state;
	}
	
	public synchronized String getId()
	{
		return stateId;
	}
	
	public synchronized void setId( final String id )
	{
		this.stateId = id;
	}
	
	public synchronized boolean isInitialized()
	{
		return initDepth == 0;
	}
	
	public synchronized void decrementInit()
	{
		--initDepth;
		if ( initDepth < 0 )
			throw new IllegalStateException();
	}
	
	public synchronized void incrementInit()
	{
		++initDepth;
	}
	
	public synchronized boolean isRemoved()
	{
		return removed;
	}
	
	public synchronized void markRemoved()
	{
		removed = true;
	}
	
	public synchronized void addControl ( final Control control )
	{
		controls.add(control);
	}
	
	public synchronized void forEachControl( final Consumer consumer )
	{
		controls.forEach( consumer );
	}
}
