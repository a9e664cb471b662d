/*
 * Round-trips tasks through the task folder under a temporary user.home. A data compare task whose
 * config holds strings, numbers, booleans, UUIDs and field lists must come back equal as a map.
 * The store must also read bad files as failed tasks, keep one file per name, number its copies,
 * refuse clashing or blank renames, and delete files. Both tests share the one TaskManager
 * instance and folder, so each uses its own task names.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.compare.core.CompareMode;
import t3.compare.core.ComparisonConfig;
import t3.compare.core.FieldList;
import t3.compare.core.Namespace;
import t3.compare.model.FieldSpec;
import t3.compare.model.FieldType2;
import t3.compare.result.ComparisonResult;
import t3.utils.export.units2.ComparisonUnit;

/**
 * Saved tasks in the task folder: a task comes back with the types of all its values, and the
 * store handles unreadable files, same names, renames, clones and deletes.
 */
class TaskStoreTest {

    @TempDir
    static Path home;

    static final TaskManager store = TaskManager.getInstance();

    @BeforeAll
    static void useTemporaryHome() {
        System.setProperty("user.home", home.toString());
    }

    static DataCompareTask compareTask(String name) {
        FieldList match = new FieldList();
        match.addField(new FieldSpec("sku", FieldType2.N_A));
        FieldList compare = new FieldList();
        compare.addField(new FieldSpec("price.amount", FieldType2.ABSOLUTE_PATH));
        // Batch size 250, threshold 1e-4, the filter and the key field sku are the values checked
        // after loading. The connection ids are random, since saving here never opens a
        // connection.
        ComparisonConfig pair = new ComparisonConfig(new Namespace("shop", "orders", "{qty: {$gt: 1}}", ""), new Namespace("backup", "orders", "", "{note: 0}"),
                true, compare, CompareMode.SPECIFIC_FIELDS, new FieldList(), match, 250, false, true, 1e-4);
        ComparisonResult comparison = new ComparisonResult();
        comparison.setSourceConnectionId(UUID.randomUUID());
        comparison.setTargetConnectionId(UUID.randomUUID());
        comparison.setDiffPairs(Arrays.asList(pair));
        return new DataCompareTask(name, new ComparisonUnit(comparison));
    }

    static void save(Task task) {
        // Success does nothing, and any save error fails the test.
        store.saveTask(task, () -> {}, e -> fail(e));
    }

    static Task loaded(String name) {
        // Reads the folder again instead of using the cached list, so each check sees what was
        // written to disk; a missing name fails the test.
        return store.loadTasks().stream().filter(t -> t.getName().equals(name)).findFirst().orElseThrow(AssertionError::new);
    }

    @Test
    void aTaskComesBackWithItsValueTypes() {
        DataCompareTask task = compareTask("Nightly");
        task.setSchedule(new RecurringSchedule("1,Last", "5", "06", "30"));
        save(task);

        Task back = loaded("Nightly");
        assertEquals(task.getId(), back.getId());
        // Comparing the maps catches any value that came back with another type or not at all.
        assertEquals(task.toMap(), back.toMap());
        assertEquals(task.getSchedule(), back.getSchedule());
        ComparisonConfig pair = ((DataCompareTask) back).getComparisonResult().getComparisonConfigs().get(0);
        assertEquals(250, pair.getBatchSize());
        assertTrue(pair.isTreatNumbersEqual() && pair.isUnordered() && pair.isStrictOrder());
        assertEquals(1e-4, pair.getThreshold());
        assertEquals(Arrays.asList("sku"), pair.getKeyFields().getPaths());
        assertEquals("{qty: {$gt: 1}}", pair.getSource().getFilter());

        SingularSchedule once = new SingularSchedule(2030, 12, 31, 23, 59);
        // Saving again under the same name replaces the stored schedule with the single one.
        back.setSchedule(once);
        save(back);
        assertEquals(once, loaded("Nightly").getSchedule());
    }

    @Test
    void theStoreKeepsNamesApartAndReadsWhatItCan() throws IOException {
        Files.write(TaskManager.getTaskFolder().resolve("broken.settings"), "not a task".getBytes());
        // A file that is not a task still loads, named after the file, as a FailedTask that cannot
        // run.
        Task broken = loaded("broken");
        assertTrue(broken instanceof FailedTask);
        assertFalse(broken.canRunNow());
        assertFalse(new JsonImportTask("no units", new java.util.ArrayList<>()).connectionsExist());

        DataCompareTask first = compareTask("Weekly");
        save(first);
        DataCompareTask rebuilt = compareTask("Weekly");
        save(rebuilt);
        // Saving a second task named Weekly reuses the first one's id and file rather than adding
        // another.
        assertEquals(first.getId(), rebuilt.getId());
        assertEquals(1, store.loadTasks().stream().filter(t -> t.getName().equals("Weekly")).count());

        Task weekly = loaded("Weekly");
        // Duplicating twice gives Copy of Weekly and then Copy of Weekly (2); the copy keeps the
        // schedule but gets a new id.
        store.duplicateTask(weekly);
        store.duplicateTask(weekly);
        Task copy = loaded("Copy of Weekly");
        assertTrue(store.getTasks().stream().anyMatch(t -> t.getName().equals("Copy of Weekly (2)")));
        assertEquals(weekly.getSchedule(), copy.getSchedule());
        assertFalse(copy.getId().equals(weekly.getId()));

        // A name that is already taken, or one made only of blanks, is refused with an
        // IOException; a valid rename keeps the id.
        assertThrows(IOException.class, () -> store.renameTask(copy, "Weekly"));
        assertThrows(IOException.class, () -> store.renameTask(copy, " "));
        store.renameTask(copy, "Monthly");
        assertEquals(copy.getId(), loaded("Monthly").getId());

        store.deleteTask(loaded("Monthly"));
        // The failed task can be deleted too, which removes its broken.settings file.
        store.deleteTask(broken);
        List<Task> left = store.loadTasks();
        assertTrue(left.stream().noneMatch(t -> t.getName().equals("Monthly") || t.getName().equals("broken")));
        assertFalse(Files.exists(TaskManager.getTaskFolder().resolve("broken.settings")));
    }
}
