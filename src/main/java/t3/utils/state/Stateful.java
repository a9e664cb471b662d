package t3.utils.state;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.PropertyMap;
import app.utils.Feature;

/**
 * An interface for all classes which can be represented as States.
 */
public interface Stateful
{
	/**
	 * Captures the State of the current object.
	 * 
	 * @return captured State
	 */
	public State captureState();

	/**
	 * Returns TRUE, if this object should hold an explicit reference to its own State to avoid
	 * its removal by StateManager as unreferenced.
	 */
	default boolean shouldReferenceSelf()
	{
		return false;
	}
	
	/**
	 * Creates a new State id for being used in this object.
	 * 
	 * @return Id to be used.
	 */
	default String newStateId()
	{
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Completely initializes this object at some level of initialization.
	 */
	default void initialize()
	{
		// Each call consumes one level of initialization. Calling it more often than the levels
		// added throws IllegalStateException from decrementInit.
		completeInit(holder());
	}
	
	default void completeInit ( final StateHolder holder )
	{
		holder.decrementInit();
		if ( holder.isInitialized() ) {
			Logger.debug( "{0} is fully initialized", this );

			// A state is present only when instantiate() restored this object, so it is restored
			// rather than overwritten with a fresh capture.
			if ( holder.getState() != null ) {
				onRestored();
			}
			else {
				saveState();
			}
		}
	}
	
	/*
	 * @return TRUE if object is fully initialized.
	 */
	default boolean isInitialized2()
	{
		return holder().isInitialized();
	}
	
	/**
	 * For overriding, called when this object is re-created from its state.
	 */
	default void onRestored()
	{
	}
	
	/**
	 * Stores this object's current state in the StateManager.
	 */
	default State saveState()
	{
		// A save is skipped when restore is off, when initialization is still pending, or after
		// discardState.
		if ( !StateManager.isEnabled() ) {
			return null;
		}

		final StateHolder holder = holder();

		// Return if object is not initialized yet
		// It will be saved by completeInit() later
		if ( !holder.isInitialized() ) {
			Logger.debug( "{0} is not yet fully initialized, cannot have its state captured", this );
			return null;
		}
		
		if ( holder.isRemoved() ) {
			Logger.debug( "{0} is already removed, cannot have its state captured", this );
			return null;
		}
		
		State state;
		try
		{
			state = captureState();
		}
		catch ( Exception e )
		{
			Logger.error( e );
			return null;
		}

		if ( state == null ) {
			Logger.debug( "{0} returned null for its state", this );
			return null;
		}
		
		final String stateId = holder.getId();
		// These fields make the map self-describing on reload. StateRegistry reads type and
		// version, readState checks id against the file name, and pruning reads references.
		state.set ( "id", stateId );
		// Without this self reference, a state that no other state references is pruned at the
		// next load.
		if ( shouldReferenceSelf() ) {
			state.addReference ( stateId );
		}
		state.set ( "references", state.getReferences() );
		state.set ( "type", state.getType() );
		state.set ( "version", state.getVersion() );
		StateManager.instance.putState ( stateId, state );
		holder.setState ( state );
		
		return state;
	}
	
	default void discardState() 
	{
		if ( !StateManager.isEnabled() ) {
			return;
		}

		final StateHolder holder = holder();
		
		// Removes the referenced substates too. Marking removed turns later saveState calls into
		// no-ops.
		StateManager.instance.remove ( holder.getId() );
		holder.markRemoved();
		holder.setState ( null );
	}
	
	/**
	 * Returns the current State on the stack of currently restored states.
	 * 
	 * @return Current State or NULL.
	 */
	public static State currentState()
	{
		final Stack<State> stack = (Stack<State>) StateHolder.currentStack.get();
		// Per thread; empty outside instantiate().
		return stack.empty() ? null : stack.peek();
	}
	
	default State getState()
	{
		return holder().getState();
	}
	
	/**
	 * Given a State object and additional parameters, restores an underlying Stateful object using given data.
	 * 
	 * @param inputClass A class that the underlying object must be an instance of.
	 * @param state A State to use.
	 * @param params Parameters to pass to the underlying object.
	 * @return Either null or the newly created object.
	 */
	static Stateful instantiate ( final Class inputClass, final State state, final Parameters params )
	{
		if ( state == null ) {
			return null;
		}
		
		final Feature feature = state.getBackup();
		// A state carrying a Feature the running application lacks is not instantiated.
		if ( feature != null && !AppInfo.hasFeature ( feature ) ) {
			Logger.error( "cannot instantiate {0}, this feature requires {1}", state, feature.getEnablingEditionsAsString ( "or" ) );
			return null;
		}

        final Stack<State> stack = (Stack<State>) StateHolder.currentStack.get();
        Stateful obj;
		
		try
		{
			// Pushed while createStorage runs so nested code can read it through currentState().
			// The finally keeps the stack balanced when creation throws.
			stack.push(state);
			try
			{
				obj = state.createStorage(params);
			}
			finally
			{
				stack.pop();
			}
		}
		catch ( Exception e )
		{
			Logger.error( e );
			obj = null;
		}
		
		if ( obj == null ) {
			Logger.error ( "instantiated {0} -> null", state );
			return null;
		}
		
		if ( !inputClass.isInstance( obj ) ) {
			Logger.error ( "instantiated {0} -> {1}, expected {2}", state, obj, inputClass.getSimpleName() );
			return null;
		}
		
		final StateHolder holder = obj.holder();
		// The object adopts the stored id, so later saves overwrite the same entry instead of
		// creating one under a new UUID.
		holder.setId ( state.getId() );
		holder.setState ( state );
		Logger.debug ( "instantiated {0} -> {1}", state, obj );

		// If construction called runAsync, full initialization and onRestored wait for those tasks
		// too.
		obj.initialize();
		return obj;
	}
	
	/**
	 * Stores a reference to this object under key. An existing map under key keeps its other
	 * entries; only "id" is replaced.
	 */
	default void storeSubstateRef ( final State state, final String key )
	{
		Map refMap = (Map) state.get ( key );
		final Map newRef = createRef ( state );
		
		if ( refMap == null ) {
			refMap = newRef;
		}
		else {
			refMap.put( "id", newRef.get("id") );
		}
		
		state.set ( key, refMap );
	}

	default Map createRef( final State state )
	{
		// Saves this object first if its id is not yet stored. The id is returned even when that
		// save fails. Adding the reference keeps it from being pruned.
		final String id = getOrSaveId();
		state.addReference( id );

		final Map refMap = new HashMap();
		refMap.put( "id", id );
		return refMap;
	}
	
	/**
	 * Creates a new Stateful object using a sub-state referenced from a field of the State currently being instantiated.
	 * @param subStateKey A field in the current state which contains the sub-state dictionary.
	 * @param params Parameters to pass to the new instance.
	 * @return A newly created Stateful instance, or null if there is no current state or the field does not exist.
	 */
	static Stateful instantiateFromField(
            final Class aClass,
            final String subStateKey,
            final Parameters params
    )	{
		final State input = currentState();
		if ( input == null )
			return null;
		
		final Map subStateData =  (Map) input.get ( subStateKey );
		if ( subStateData == null )
			return null;
		
		return instantiateFromMap(aClass, subStateData, params);
	}
	
	static Stateful instantiateSubordinate(final Class aClass, final Parameters params )
	{
		final String key = subordinateKeyOf ( aClass );
		if ( key == null )
			return null;

		return instantiateFromField( aClass, key, params );
	}

	static Stateful instantiateFromMap(
		    final Class klass,
            final Map subStateData,
            final Parameters params
    ) {
		// A map without "id" gives null. An unknown id gives a null state, which instantiate()
		// turns into null.
		final String id = (String) subStateData.get( "id" );
		if ( id == null ) {
			return null;
		}
		
		final State stubState = StateManager.instance.getState( id );
		
		return instantiate( klass, stubState, params );
	}

	default String getOrSaveId()
	{
		final String id = holder().getId();
		if ( !StateManager.instance.exists( id ) ) {
			final State state = saveState();
			if ( null == state ) {
				Logger.error( "{} was not saved", this );
			}
		}
		
		return id;
	}

	/**
	 * Looks only at methods declared on aClass itself, not inherited ones, and calls them with no
	 * arguments and no receiver. Any failure is logged and yields null.
	 */
	static Object invokeStaticMethod ( Class aClass, String methodName )
	{
		Method method;
		try
		{
			method = aClass.getDeclaredMethod( methodName );
		}
		catch ( NoSuchMethodException e )
		{
			Logger.error( e );
			return null;
		}
		
		try
		{
			return method.invoke ( null );
		}
		catch ( IllegalAccessException | InvocationTargetException e )
		{
			Logger.error( e );
			return null;
		}
	}
	
	default String getSubordinateKey()
	{
		return subordinateKeyOf( getClass() );
	}
	
	static String subordinateKeyOf( final Class aClass )
	{
		return (String) invokeStaticMethod ( aClass, "getSubordinateStateKey" );
	}
	
	default void runAsync( final Runnable run )
	{
		// Adds an initialization level so the object is not initialized until run finishes. The
		// finally releases it even when run throws.
		final StateHolder holder = holder();
		holder.incrementInit();
		
		UiDispatcher.INSTANCE.post( () -> {
			try {
				run.run();
			}
			finally
			{
				completeInit( holder );
			}
		} );
	}
	
	/**
	 * To be called to save control data.
	 * 
	 * @param control       A control whose value should be restored.
	 * @param name           Data key.
	 */
	default void bindControl( final Control control, final String name )
	{
		// restoreControls and controlStateOf read this "state" property, so a control must be
		// bound before either touches it.
		final StateHolder holder = holder();
		final PropertyMap propMap = new PropertyMap();
		propMap.set( "stateKey", name );
		control.setData( "state", propMap );
		
		holder.addControl( control );
	}
	
	default void restoreControls ( final State state )
	{
		holder().forEachControl( (Consumer<Control>) control -> {
			final String key = (String) ((PropertyMap)control.getData("state")).get("stateKey");
			state.saveTo( key, controlStateOf(control) );
		} );
	}
	
	default void captureControls()
	{
		holder().forEachControl( (Consumer<Control>) control -> controlStateOf(control) );
	}
	
	default ControlBinding controlStateOf( final Control control )
	{
		final PropertyMap propMap = (PropertyMap) control.getData( "state" );

		// Created once per control and cached in the same property map.
		ControlBinding controlState = (ControlBinding) propMap.get( "controlState" );
		if ( controlState == null ) {
			controlState = ControlBinding.forControl( control, (String) propMap.get("stateKey") );
			propMap.set( "controlState", controlState );
		}
		
		return controlState;
	}
	
	/**
	 * Interface fields are implicitly static and final, so one map is shared by every Stateful. It
	 * maps hashCode to a list of (weak reference to object, holder).
	 */
	Map instances = new HashMap();
	/**
	 * An array so the timestamp can change although the field is final.
	 */
	LocalDateTime[] lastCleanup = new LocalDateTime[] { LocalDateTime.now() };

	default StateHolder holder()
	{
		synchronized ( instances ) {
			// Collected entries are purged at most once every 60 seconds.
			if ( LocalDateTime.now().isAfter( lastCleanup[0].plus( Duration.ofSeconds( 60 ) ) ) ) {
				cleanupWeakRefs();
				lastCleanup[0] = LocalDateTime.now();
			}
			
			final Integer hash = this.hashCode();
			List list = (List) instances.get( hash );
			if ( list != null ) {
				for ( final Object o : list ) {
					final Pair p = (Pair) o;
					// Identity, not equals, so distinct but equal objects get separate holders.
					if ( ((WeakReference) p.getFirst()).get() == this ) {
						return (StateHolder) p.getSecond();
					}
				}
			}
			else {
				list = new LinkedList();
				instances.put( hash, list );
			}
			
			// This objects hash was not found. Perhaps it's a copy of some other object.
			// Compare it to all the other lists.
			for ( final Object o1 : instances.values() )
			{
				List list1 = (List) o1;
				for ( final Object o2 : list1 )
				{
					final Pair p = (Pair) o2;
					if ( ((WeakReference) p.getFirst()).get() == this ) {
						// Returns right after removal, so the list is not iterated again after
						// being modified.
						list1.remove ( p );
						list.add ( p );
						return (StateHolder) p.getSecond();
					}
				}
			}
					
			// The first lookup for an object creates its holder and a fresh id.
			final StateHolder holder = new StateHolder();
			holder.setId ( newStateId() );
			
			list.add ( Pair.create( new WeakReference(this), holder ) );
			return holder;
		}		
	}
	
	default void cleanupWeakRefs()
	{
		final List keys = new ArrayList();
		((Map<Integer, List>) instances).entrySet().forEach( entry -> {
			entry.getValue().removeIf( p -> ((WeakReference) ((Pair)p).getFirst()).get() == null );
			if ( entry.getValue().isEmpty() ) {
				keys.add( entry.getKey() );
			}
		} );
		keys.forEach( (Consumer<Integer>) key -> {
			final List list = (List) instances.remove( key );
		} );
	}
}
