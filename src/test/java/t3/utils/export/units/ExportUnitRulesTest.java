/*
 * Checks two rules for export units without any database. Every unit class, with different
 * sources, targets and non-default options, must come back from toMap and fromMap equal and with
 * the same source class. A runner given a mixed list of units must go past the one that cannot run
 * and still export the next. All file targets point into a temporary folder.
 */
package t3.utils.export.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;

import t3.mongo.shell.ExportOption;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.ClipboardExportTarget;
import t3.utils.export.ContainerSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.SqlExportOptions;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.CollectionsSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.source.ServerSource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.target.ExportTarget;

/**
 * The rules the export units rest on: a unit saved in a task reloads as the same unit, and a run
 * skips a disabled unit and goes on after a failed one.
 */
class ExportUnitRulesTest {

    /**
     * An instance field, so each test writes into a fresh folder.
     */
    @TempDir
    Path folder;

    @Test
    void savedUnitsOfEveryFormatSourceAndTargetReloadAsTheSameUnits() {
        // A random id is enough, since it only has to survive the round trip and no connection is
        // opened.
        UUID id = UUID.randomUUID();
        ExportTarget file = new ExportTarget(ContainerSource.of(folder.resolve("out.json")));
        CsvOptions csv = new CsvOptions();
        // A nested field path and a ; delimiter, both non-default, so the round trip has to save
        // them.
        csv.selectedFields = Arrays.asList("a", "b.c");
        csv.delimiter = ';';
        SqlExportOptions sql = new SqlExportOptions();
        sql.tableName = "t";
        sql.selectedFields.add(new DocumentField("a", FieldType.STRING));
        MongoDumpExportUnit dump = new MongoDumpExportUnit(new ServerSource(id), new ExportTarget(ContainerSource.of(folder)),
                ExportFormat.BSON_ARCHIVE, new java.util.HashMap<>());
        // Added after construction, so reloading has to keep options set later as well.
        dump.addOption(ExportOption.GZIP);
        List<ExportUnit> units = Arrays.asList(
                new JsonExportUnit(new CollectionSource(id, "db", "c"), file, ExportFormat.JSON_MONGOEXPORT, true, true),
                new JsonExportUnit(new CollectionsSource(id, "db"), new ExportTarget(ClipboardExportTarget.getInstance()),
                        ExportFormat.JSON_MONGO_SHELL, false, false),
                new CsvExportUnit(new FindQuerySource(id, "db", "c", "{ a: 1 }", "{}", "{ b: -1 }", 2, 5), file, csv),
                new SqlExportUnit(new DatabaseSource(id, "db"), file, sql),
                new CollectionExportUnit(new CollectionSource(id, "db", "c"),
                        new ExportTarget(new CollectionRef(id, "db2", "c2")), InsertionMode.SKIP),
                dump);
        for (ExportUnit unit : units) {
            ExportUnit reloaded = ExportUnit.fromMap(unit.toMap());
            // The simple class name marks which unit failed; the source class is compared on its
            // own on the next line.
            assertEquals(unit, reloaded, unit.getClass().getSimpleName());
            assertEquals(unit.getSource().getClass(), reloaded.getSource().getClass());
        }
    }

    @Test
    void aRunSkipsADisabledUnitAndGoesOnAfterAFailedOne() throws Exception {
        SelectedDocumentsSource selected = new SelectedDocumentsSource(Collections.singletonList(new BasicDBObject("a", 1)));
        // No target, so this unit cannot write anything.
        ExportUnit noTarget = new JsonExportUnit(selected, null, ExportFormat.JSON_MONGO_SHELL, false, false);
        ExportUnit good = new JsonExportUnit(selected, new ExportTarget(ContainerSource.of(folder.resolve("a.json"))),
                ExportFormat.JSON_MONGO_SHELL, false, false);
        ExportSource saved = new SelectedDocumentsSource(Collections.emptyList());
        // Only good has a file target; a result of 1 with a.json written shows the run reached it
        // after the units before it.
        assertEquals(1, new ExportRunner(false, true, "", null).runAll(Arrays.asList(new NonSaveableExportUnit(saved), noTarget, good)));
        String json = new String(Files.readAllBytes(folder.resolve("a.json")), "UTF-8");
        assertTrue(json.contains("\"a\""), json);
        // The missing target must not turn into a file named "null".
        assertFalse(Files.exists(folder.resolve("null")));
    }
}
