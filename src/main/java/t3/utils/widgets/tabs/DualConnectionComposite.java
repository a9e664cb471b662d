/*
 * Holds a source and a target connection for a task and saves or restores each one independently
 * under "source." and "target." keys in a State. Saving writes each present connection's id and
 * server version. Loading reads the saved id, stores it, and looks the connection up in the
 * application's connection manager. The *Then methods defer that lookup through runAsync and pass
 * a found connection to an optional consumer.
 */
package t3.utils.widgets.tabs;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.ui.AppContext;
import t3.utils.connman.Connection3;
import t3.utils.state.State;

/**
 * Composite for tasks that use a source and a target connection.
 */
public abstract class DualConnectionComposite extends BaseComposite {
    
    private Connection3 target;
    /**
     * Saved id of the target; it is kept even when no live connection with that id is found.
     */
    private UUID targetId = null;
    
    private Connection3 source;
    private UUID sourceId = null;
    
    /**
     * Note the argument order: target comes before source.
     */
    public DualConnectionComposite(
            final Composite composite, 
            final int constructorSwt,
            final Connection3 target,
            final Connection3 source) {
        super(composite, constructorSwt);
        this.target = target;
        this.source = source;
    }
        
    protected void saveState(final State state) {
        final Connection3 source = getSource();
        if(source != null) {
            // The server version array is boxed into a List of Integer so the State can hold it
            // next to the id string.
            final List versions = IntStream.of(source.getServerVersion())
                    .boxed().collect(Collectors.toList());
            state.set("source.connectionId", source.getId().toString());
            state.set("source.serverVersion", versions);
        }
        final Connection3 target = getTarget();
        if(target != null) {
            final List versions = IntStream.of(target.getServerVersion())
                    .boxed().collect(Collectors.toList());
            state.set("target.connectionId", target.getId().toString());
            state.set("target.serverVersion", versions);
        }
    }
    
    protected final Connection3 loadSource(final State state) {
        Connection3 conn = null;
        final Object cid = state.get("source.connectionId");
        if(cid != null) {
            // The id is recorded before the lookup, so getSourceId reports the saved id even when
            // the connection is no longer open.
            setSourceId(UUID.fromString((String) cid));
            conn = AppContext.getInstance().getConnectionManager().getConnection(getSourceId());
        }
        // Returns null when no id was saved or the manager has no such connection; the source
        // field then stays unchanged.
        if(conn != null) {
            setSource(conn);
            return conn;
        }
        return null;
    }

    protected final Connection3 loadTarget(final State state) {
        Connection3 conn = null;
        final Object cid = state.get("target.connectionId");
        if(cid != null) {
            // Same as for the source: the saved target id is kept even if the lookup finds
            // nothing.
            setTargetId(UUID.fromString((String) cid));
            conn = AppContext.getInstance().getConnectionManager().getConnection(getTargetId());
        }
        if(conn != null) {
            setTarget(conn);
            return conn;
        }
        return null;
    }

    protected final void loadSourceThen(
            final State state, 
            final Consumer consumer) {
        runAsync(() -> {
            final Connection3 c = loadSource(state);
            // The consumer only runs when a connection was actually found.
            if(c != null && consumer != null) {
                consumer.accept(c);
            }
        });
    }
    
    protected final void loadTargetThen(
            final State state, 
            final Consumer consumer) {
        runAsync(() -> {
            final Connection3 c = loadTarget(state);
            if(c != null && consumer != null) {
                consumer.accept(c);
            }
        });
    }
    
    protected final void restoreSource(final State state) {
        // A null consumer means only the source field and id are updated.
        loadSourceThen(state, null);
    }
    
    protected final void restoreTarget(final State state) {
        // Passing no consumer restores the target field and id without any follow-up action.
        loadTargetThen(state, null);
    }
    
    public Connection3 getSource() {
        return source;
    }
    
    public Connection3 getTarget() {
        return target;
    }
    
    public void setSource(final Connection3 source) {
        this.source = source;
    }
    
    public void setTarget(final Connection3 target) {
        this.target = target;
    }

    public void setSourceId(final UUID sourceId) {
        this.sourceId = sourceId;
    }

    public void setTargetId(final UUID targetId) {
        this.targetId = targetId;
    }

    public UUID getSourceId() {
        return sourceId;
    }

    public UUID getTargetId() {
        return targetId;
    }
    
}
