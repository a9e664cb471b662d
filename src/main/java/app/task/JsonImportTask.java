/*
 * Wraps a list of JSON import units as a schedulable task. The target connection comes from the
 * first unit, and it is the only connection checked before a run. run hands the whole list to the
 * application context, and enqueue opens a table tab for the task. toMap and deserialize store the
 * units as a list of maps under "importUnits", next to a version number, and copy reuses that
 * round trip through the base class.
 */
package app.task;


import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.tasks.ui.ToolType;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.TabManager;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.export.units2.JsonImportUnit;

public class JsonImportTask extends Task {
    private static final int VERSION = 1;

    private final List importUnits;


    public JsonImportTask(String name, List importUnits) {
        super(name, ToolType.JSON_IMPORT);
        // The list is copied, so later changes to the caller's list do not reach the task.
        this.importUnits = new ArrayList<>(importUnits);
    }

    private JsonImportTask(UUID id, String name, List importUnits) {
        super(id, name, ToolType.JSON_IMPORT);
        this.importUnits = new ArrayList<>(importUnits);
    }


    @Override protected List getConnectionIds() {
        return Collections.singletonList(getConnectionId());
    }


    @Override public void enqueue() {
        TabManager.getInstance().openTableTab(this);
    }

    @Override public void run(LocalDateTime now) {
        if (!canRunNow()) return;

        AppContext.getInstance().runJsonImport(importUnits);
    }


    public static JsonImportTask deserialize(UUID id, String name, Map m) {
        // Only maps written with the current version are read; any other version value makes this
        // return null.
        if (!m.get("version").equals(VERSION)) return null;

        try {
            List list = (List)m.get("importUnits");

            List importUnits = new ArrayList();
            for (Map u : (List<Map>)list) {
                // Each stored map is rebuilt into a unit by kind name; any failure in this loop is
                // caught below, logged, and makes the whole task null.
                importUnits.add(UnitFactory.create("JSONImportUnit", u));
            }

            return new JsonImportTask(id, name, importUnits);
        } catch (Exception ex) {
            Logger.error(ex, "Error when deserializing \"JSON Import\" task");
            return null;
        }
    }


    @Override protected Map toMap() {
        Map m = super.toMap();
        m.put("version", VERSION);

        List u = new ArrayList();
        for (JsonImportUnit x : (List<JsonImportUnit>)importUnits) {
            u.add(x.toMap());
        }

        m.put("importUnits", u);

        return m;
    }


    public JsonImportTask copyJsonImport() {
        // Task.copy serializes through this class's toMap, so the copy carries rebuilt units and a
        // fresh id.
        return (JsonImportTask)super.copy();
    }


    public List getImportUnits() {
        // Returns the task's own list, so changes made through it change the task.
        return importUnits;
    }


    @Override public String getSummary() {
        StringBuilder sb = new StringBuilder();

        sb.append("Import from JSON\n\n");

        sb.append("Target Connection: ");
        Connection2 conn = ConnectionManager2.getInstance().getConnection(getConnectionId());
        sb.append(conn == null ? "<Connection not found>" : conn.getDisplayName());
        sb.append("\n");

        // At most this many unit summaries are listed; with 13 units the first 10 are shown,
        // followed by "And more (total 13 sources)".
        int max = 10;

        List list = importUnits.subList(0, Math.min(max, importUnits.size()));
        for (JsonImportUnit iu : (List<JsonImportUnit>)list) {
            sb.append("\n");
            sb.append(iu.getSummary());
        }

        if (importUnits.size() > max) {
            sb.append("\n");
            sb.append("And more (total " + importUnits.size() + " sources)");
        }

        return sb.toString();
    }


    // The target connection is taken from the first import unit
    private UUID getConnectionId() {
        if (importUnits.isEmpty()) {
            Logger.error("No import units in JSONImportTask");
            return null;
        } else {
            return ((JsonImportUnit)importUnits.get(0)).getDescriptor().getTargetConnectionId();
        }
    }

    @Override public Task copy() {
        return copyJsonImport();
    }

}
