/*
 * Keeps the in-memory map of States by id and the set of ids changed since the last write, shared
 * with a StateStorage whose writer thread drains that set. The singleton is built by init, which
 * loads and prunes stored states only when restore is enabled. Callers then use prepare and start,
 * and stop flushes pending changes before halting the writer. Every id added to pendingChanges is
 * later written if it still maps to a State, or deleted if it does not.
 */
package t3.utils.state;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;
import app.utils.AppInfo;

public class StateManager
{
	public static StateManager instance = null;
	
	private static boolean enabled;
	private static boolean empty;
	private final StateStorage storage;
	private final Map states;
	private final Set pendingChanges = new HashSet();
	
	public static void init ( final Path root )
	{
		// Must be assigned before the constructor runs, because the constructor reads enabled to
		// decide whether to load stored states.
		enabled = AppSettings.getInstance().isStateRestoreEnabled();
		instance = new StateManager(root);
	}

	public void prepare()
	{
		storage.prepare();
	}
	
	public void start()
	{
		if ( isEnabled() ) {
			storage.start();
		}
	}
	
	public void stop()
	{
		if ( isEnabled() ) {
			storage.flushAndWait();
			storage.stop();
		}
	}
	
	private StateManager ( final Path root )
	{
		if ( AppInfo.isDevelopmentBuild() ) {
			this.storage = new StateFileStore ( root, this );
		}
		else {
			this.storage = new EncryptedStateFileStore ( root, this );
		}
		
		// With restore disabled nothing is loaded, so the map starts empty and isEmpty reports
		// true.
		this.states = enabled ? pruneUnreferenced ( this.storage.loadStates() ) : new HashMap();
		this.empty = this.states.isEmpty();
	}

	/**
	 * Keeps only states whose id appears in the references of some loaded state. Example: A
	 * references B, C references itself, B references nothing; B and C are kept, A is dropped.
	 * Dropped ids go into pendingChanges, and since they are absent from the returned map,
	 * takePendingChanges pairs them with null and the storage deletes them.
	 */
	private Map pruneUnreferenced ( final Map map )
	{
		final Set referencedStateIds = new HashSet();
		for ( final State state : (Collection<State>) map.values() ) {
			referencedStateIds.addAll ( state.getReferences() );
		}

		final Map newMap = new HashMap();
		
		for ( Map.Entry<String,State> entry : (Set<Map.Entry>) map.entrySet() ) {
			final String id = entry.getKey();
			final State state = entry.getValue();
			if ( referencedStateIds.contains ( id ) ) {
				newMap.put ( id, state );
			}
			else {
				Logger.debug ( "state {0} is marked for removal", id );
				pendingChanges.add ( id );
			}
		}
		
		if ( !pendingChanges.isEmpty() ) {
			// Only queues the save; it runs once the writer thread has been started.
			storage.scheduleSave();
		}
		
		return newMap;
	}
	
	public synchronized State getState ( final String id )
	{
		if ( id != null ) {
			return (State) states.get(id);
		}
		else {
			return null;
		}
	}
	
	synchronized void remove ( final String id )
	{
		removeWithReferences ( id );
		storage.scheduleSave();
	}

	/**
	 * Removes the state and, recursively, every state it references. A cycle such as A to B to A
	 * ends because the second remove of A finds nothing and returns early.
	 */
	private void removeWithReferences ( final String id )
	{
		final State state = (State) states.remove ( id );
		if ( state == null ) {
			return;
		}
		
		Logger.debug ( "state {0} is marked for removal", id );
		pendingChanges.add ( id );
		for ( String refId: (Set<String>) state.getReferences() ) {
			if ( !refId.equals ( id ) ) {
				removeWithReferences ( refId );
			}
		}
	}

	public synchronized boolean exists ( final String id )
	{
		return states.containsKey ( id );
	}

	synchronized void putState ( final String id, final State state )
	{
		states.put ( id, state );
		Logger.debug( "state {0} is marked for saving", state );
		pendingChanges.add ( id );
	}
	
	public synchronized List getStatesByType ( final String type )
	{
		return (List) ((Collection<State>) states.values()).stream()
			.filter( state -> state.getType().equals ( type ) )
			.map( state -> {
		          Logger.debug( "enumerated state {0}", state );
		          return state;
		      } )
			.collect( Collectors.toList() );
	}
	
	/**
	 * Snapshots and clears the id set under the manager's lock, then pairs each id with its
	 * current State or null. A state put and then removed before the take therefore comes out as
	 * null and is deleted, not written.
	 */
	public synchronized List takePendingChanges()
	{
		final Set<String> ids = new HashSet(pendingChanges);
		pendingChanges.clear();
		
		return (List) ids.stream()
				.map ( id -> Pair.create ( id, states.get(id) ) )
				.map( pair -> 
				{
					final String stateStr;
					
					if  ( pair.getSecond() != null ) {
						stateStr = ((State) pair.getSecond()).toString();
					}
					else {
						stateStr = (String) pair.getFirst();
					}
					
					Logger.debug ( 
							"state {0} must be {1}", 
							stateStr,
							pair.getSecond() != null ? "saved" : "removed"
							);
					return pair;
				} )
				.collect( Collectors.toList() );
	}
	
	public static boolean isEnabled()
	{
		return enabled;
	}
	
	public static boolean isEmpty()
	{
		return empty;
	}
	
	public State cloneState ( final State state )
	{
		return cloneRecursive ( state, new HashMap(), new HashSet() );
	}
	
	/**
	 * After copying, every idMap key not yet in doneIds is looked up as a state id and cloned with
	 * the same maps, so each one is cloned once. The keys are copied first because the recursive
	 * calls add to idMap while this loop runs.
	 */
	private State cloneRecursive ( final State state, final Map idMap, final Set doneIds )
	{
		final String oldId = state.getId();
		final State cloned = state.copyWithNewIds ( idMap );
		final String newId = cloned.getId();
		Logger.debug( "cloned state {0} -> {1}", oldId, newId );
		putState ( newId, cloned );
		
		doneIds.add ( oldId );
		final Set<String> ids = new HashSet ( idMap.keySet() );
		for ( final String refId : ids ) {
			if ( !doneIds.contains ( refId ) ) {
				cloneRecursive ( getState ( refId ), idMap, doneIds );
			}
		}
		
		return cloned;
	}
}
