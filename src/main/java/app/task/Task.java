/*
 * Base for every saved task: it holds the id, name, tool type and optional schedule, and defines
 * the run, license and connection checks the subclasses share. canRunNow combines the license
 * check with connectionsExist, which looks up each id from getConnectionIds. toMap writes the
 * common fields and subclasses add their own. fromMap reads the type string and dispatches to the
 * matching subclass reader, and copy reuses that round trip. Equality and hashing depend only on
 * the id.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;

import app.tasks.ui.ToolType;
import t3.utils.connman.ConnectionManager2;

public abstract class Task {

    private UUID id;
    private String name;
    private ToolType type;
    private Schedule schedule = null;


    public Task(String name, ToolType type) {
        // New tasks get a random id; the UUID constructor keeps an existing id when a task is read
        // back.
        this(UUID.randomUUID(), name, type);
    }

    public Task(UUID id, String name, ToolType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public boolean connectionsExist() {
        ConnectionManager2 connman = ConnectionManager2.getInstance();

        // allMatch on an empty list is true, so a task that lists no connection ids passes this
        // check.
        return getConnectionIds().stream().allMatch(x -> connman.getConnection(x) != null);
    }

    protected List getConnectionIds() {
        // Subclasses override this to name the connections that must exist; the default lists
        // none.
        return ImmutableList.of();
    }


    public abstract void enqueue();

    public void prepareUi(Shell parent) {
        // do nothing by default
    }

    public abstract void run(LocalDateTime now);

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        name = newName;
    }

    public UUID getId() {
        return id;
    }

    /**
     * Package-private, so only code in this package can reassign an id.
     */
    void setId(UUID id) {
        this.id = id;
    }


    public ToolType getType2() {
        return type;
    }

    public Pair<String, ToolType> getNameAndType() {
        return Pair.create(this.name, this.type);
    }


    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    protected Map toMap() {
        HashMap m = new HashMap();
        m.put("id", getId().toString());
        m.put("type", getType2().getType());
        m.put("name", getName());

        Schedule schedule = getSchedule();
        if (schedule != null) {
            m.put("schedule", schedule.toMap());
        }

        return m;

    }

    protected final static Task fromMap(Map m) {
        // Assumes "id" and "type" are present; a missing value throws before the dispatch below.
        UUID id = UUID.fromString((String)m.get("id"));
        String name = (String)m.get("name");
        String type = (String)m.get("type");
        Map schedule = (Map)m.get("schedule");

        // A type string that matches none of the branches leaves this null, and null is returned
        // before any schedule is applied.
        Task result = null;

        if (type.equals(ToolType.COLLECTION_IMPORT.getType())) {
            result = CollectionImportTask.fromMap(id, name, m);
        }

        else if (type.equals(ToolType.CSV_IMPORT.getType())) {
            result = CsvImportTask.fromMap(id, name, m);
        }

        else if (type.equals(ToolType.DCS.getType())) {
            result = DataCompareTask.fromMap(id, name, m);
        }

        else if (type.equals(ToolType.JSON_IMPORT.getType())) {
            result = JsonImportTask.deserialize(id, name, m);
        }

        else if (type.equals(ToolType.SQL_IMPORT.getType())) {
            result = SqlImportTask.deserialize(id, name, m);
        }

        else if (type.equals(ToolType.MIGRATION_FROM_SQL.getType())) {
            result = MigrationFromSqlTask.deserialize(id, name, m);
        }

        else if (type.equals(ToolType.MIGRATION_TO_SQL.getType())) {
            result = MigrationToSqlTask.deserialize(id, name, m);
        }

        else if (type.equals(ToolType.BSON_FOLDER_IMPORT.getType())) {
            result = BsonFolderImportTask.fromMap(id, name, m);
        }

        else if (type.equals(ToolType.BSON_ARCHIVE_IMPORT.getType())) {
            result = BsonArchiveImportTask.fromMap(id, name, m);
        }

        else if (type.equals(ToolType.EXPORT.getType())) {
            result = ExportTask.fromMap(id, name, m);
        }


        if (result == null) return null;

        // A schedule that fails to parse is dropped, and the task is still returned without one.
        if (schedule != null) {
            Schedule sc = Schedule.fromMap(schedule);
            if (sc != null) {
                result.setSchedule(sc);
            }
        }

        return result;

    }


    // Round-trips through the map form and gives the copy a new id
    public Task copy() {
        Task t = fromMap(this.toMap());
        t.id = UUID.randomUUID();
        return t;
    }


    public abstract String getSummary();

    @Override public int hashCode() {
        return Objects.hash(id);
    }

    @Override public boolean equals(Object obj) {
        // Equality uses only the id, so a copy, which gets a new id, is not equal to its source.
        return obj instanceof Task && id.equals(((Task)obj).getId());
    }


    public boolean isLicensedToRun() {
        return getType2().canBeUsedWithCurrentLicense(false);
    }

    public boolean isLicensedForTrial() {
        return getType2().canBeUsedWithCurrentLicense(true);
    }

    public boolean canRunNow() {
        // The license and every listed connection must both be present; subclasses with extra
        // connections extend connectionsExist.
        return isLicensedToRun() && connectionsExist();
    }


    public List getWarnings() {
        List result = new ArrayList();

        // A single general warning covers any missing connection, without naming which one.
        if (!connectionsExist()) {
            result.add("One or more of the saved connections no longer exist.");
        }

        return result;
    }


    public boolean canRunNowForTrial() {
        // Trial counterpart of canRunNow, using isLicensedForTrial.
        return isLicensedForTrial() && connectionsExist();
    }

    @Override public String toString() {
        return String.format("%s{%s, %s}", this.getClass().getSimpleName(), getType2().getDescription(), getId());
    }

}
