/*
 * Checks the rules that imports rest on without any server. ImportExecutor.readCsv turns text into
 * DBObjects under given CsvOptions, restoreArguments builds the mongorestore arguments of a
 * BsonImportUnit, and isValid rejects option sets that can't be combined. The copy methods of the
 * CSV, SQL and archive tasks must return units equal to the originals. The csv helper lets
 * expected documents be written as compact JSON strings.
 */
package t3.utils.export.units2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.mongodb.DBObject;

import app.task.BsonArchiveImportTask;
import app.task.CsvImportTask;
import app.task.SqlImportTask;
import app.utils.CliArgument;
import t3.utils.export.ContainerSource;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.ArgumentList;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.SourceTargetDescriptor;

/**
 * The rules the imports rest on: how CSV options shape the documents, the mongorestore command
 * line of a unit and which option sets are valid, and the saved form of the import tasks.
 */
class ImportRulesTest {

	/**
	 * Collects each document handed to the callback and renders it as a string with every space
	 * removed, which also strips spaces inside values.
	 */
	private static List<String> csv(String text, CsvOptions options) throws Exception {
		List<DBObject> documents = new ArrayList<>();
		ImportExecutor.readCsv(new StringReader(text), options, documents::add);
		return documents.stream().map(d -> d.toString().replace(" ", "")).collect(Collectors.toList());
	}

	@Test
	void csvOptionsShapeTheDocuments() throws Exception {
		// With noHeader the names come from csvHeaders; skipLines 1 drops the comment line, ';'
		// splits the row while the quoted x;y stays whole, 1 becomes a number, and the third
		// column, having no name, is called field3.
		CsvOptions noHeader = new CsvOptions();
		noHeader.noHeader = true;
		noHeader.csvHeaders = Arrays.asList("a", "b");
		noHeader.skipLines = 1;
		noHeader.delimiter = ';';
		assertEquals(Arrays.asList("{\"a\":1,\"b\":\"x;y\",\"field3\":\"z\"}"), csv("comment\n1;\"x;y\";z\n", noHeader));

		CsvOptions trim = new CsvOptions();
		trim.trimLeadingSpaces = true;
		trim.emptyFieldStrategy = CsvOptions.EmptyFieldImportStrategy.SKIP_EMPTY;
		// skipFields is indexed by column, so true at index 2 drops column c.
		trim.skipFields = new Boolean[] { false, false, true };
		List<DBObject> trimmed = new ArrayList<>();
		ImportExecutor.readCsv(new StringReader("a,b,c\n  x  ,,secret\n"), trim, trimmed::add);
		assertEquals("x  ", trimmed.get(0).get("a"), "only leading spaces go");
		assertFalse(trimmed.get(0).containsField("b"), "an empty field is left out");
		assertFalse(trimmed.get(0).containsField("c"), "a skipped column is left out");

		CsvOptions text = new CsvOptions();
		// Here the options keep raw text: the empty a.b stays an empty string, a.b and c[0] stay
		// flat keys rather than nesting or arrays, and 007x stays a string.
		text.emptyFieldStrategy = CsvOptions.EmptyFieldImportStrategy.AS_TEXT;
		text.escapeControlChars = true;
		text.noNestedFields = true;
		text.noArrays = true;
		// With escapeControlChars the input's backslash followed by t shows as the JSON escape \t
		// in the output, that is, a tab in the value.
		assertEquals(Arrays.asList("{\"a.b\":\"\",\"c[0]\":\"1\\t2\",\"n\":\"007x\"}"),
				csv("a.b,c[0],n\n,1\\t2,007x\n", text));
	}

	@Test
	void restoreCommandLineOfAUnit() {
		// The crm descriptor has empty collection names and the same database on both sides.
		List<SourceTargetDescriptor> pairs = Arrays.asList(new SourceTargetDescriptor("shop", "orders", "copy", "orders"),
				new SourceTargetDescriptor("crm", "", "crm", ""));
		BsonImportUnit folder = new BsonImportUnit(Paths.get("/dumps/d1"),
				new ArgumentList(Arrays.asList(new CliArgument("--drop"), new CliArgument("--archive"))), new ArrayList<>(pairs));
		// --drop keeps its place first; shop.orders gives --nsInclude plus the --nsFrom/--nsTo
		// rename, crm gives only the wildcard crm.*, and --archive takes the unit's path as
		// --archive=/dumps/d1 at the end.
		assertEquals(Arrays.asList("--drop", "--nsInclude shop.orders", "--nsFrom shop.orders", "--nsTo copy.orders",
				"--nsInclude crm.*", "--archive=/dumps/d1"),
				ImportExecutor.restoreArguments(folder, false).stream().map(CliArgument::toString).collect(Collectors.toList()));

		BsonImportUnit dir = new BsonImportUnit(Paths.get("/dumps/d2"), new ArgumentList(), new ArrayList<>());
		// Without --archive the unit's path goes out as --dir.
		assertEquals(Arrays.asList("--dir /dumps/d2"),
				ImportExecutor.restoreArguments(dir, false).stream().map(CliArgument::toString).collect(Collectors.toList()));
	}

	@Test
	void restoreOptionsThatExcludeEachOtherMakeTheTaskInvalid() {
		BsonArchiveImportTask task = new BsonArchiveImportTask("a");
		// A new archive task with default options is valid; each later isValid call judges the
		// whole current option list, so adding --oplogReplay makes --oplogLimit acceptable again.
		assertTrue(task.isValid());
		task.getImportUnit().getFormatOptions().add(new CliArgument("--oplogLimit", "1500000000:1"));
		assertFalse(task.isValid(), "--oplogLimit needs --oplogReplay");
		task.getImportUnit().getFormatOptions().add(new CliArgument("--oplogReplay"));
		assertTrue(task.isValid());
		task.getImportUnit().getFormatOptions().add(new CliArgument("--restoreDbUsersAndRoles"));
		assertFalse(task.isValid(), "users and roles exclude the oplog replay");
	}

	@Test
	void importTasksComeBackFromTheirSavedForm() {
		UUID mongo = UUID.randomUUID();
		CsvOptions options = new CsvOptions();
		options.delimiter = '\t';
		options.skipLines = 2;
		CsvImportTask csv = new CsvImportTask("csv", new CsvImportUnit(new ImportTarget(mongo, "shop", "items", InsertionMode.SKIP),
				ContainerSource.of(Paths.get("/data/items.csv")), options));
		// The copy must keep the delimiter and skip count (compared through CsvOptions equality),
		// the connection id, the insertion mode and the source path.
		CsvImportUnit csvCopy = csv.copyAsImport().getCsvImportUnit();
		assertEquals(options, csvCopy.getCsvOptions());
		assertEquals(mongo, csvCopy.getDescriptor().getConnectionId());
		assertEquals(InsertionMode.SKIP, csvCopy.getDescriptor().getInsertionMode());
		assertEquals(Paths.get("/data/items.csv"), ((ContainerSource) csvCopy.getSource()).getPath());

		SqlImportUnit sql = new SqlImportUnit(UUID.randomUUID(), new ImportTarget(mongo, "shop", "items", InsertionMode.ABORT));
		sql.setTable(null, "public", "items");
		// The raw map form of one column mapping: id becomes field code as an int, selected and
		// marked as primary key.
		Map mapping = new HashMap();
		mapping.put("columnName", "id");
		mapping.put("fieldName", "code");
		mapping.put("fieldType", "NUMBER_INT");
		mapping.put("selected", true);
		mapping.put("primaryKey", true);
		sql.setSavedMappings(Collections.singletonList(mapping));
		// With the option on, the root of the copy's job source has the single child _id rather
		// than code.
		sql.getOptions().setSelected(true);
		SqlImportUnit sqlCopy = new SqlImportTask("sql", sql).copyTask().copySqlUnit();
		// Comparing toMap covers table, mappings and options at once.
		assertEquals(sql.toMap(), sqlCopy.toMap());
		assertEquals(Collections.singletonList("_id"), sqlCopy.toJobSource().getRootObject().getChildNames(),
				"a one-column primary key becomes _id when the option is on");

		BsonArchiveImportTask archive = new BsonArchiveImportTask("archive");
		archive.setConnectionUuid(mongo);
		archive.setDatabase("shop");
		// The copy keeps the default option list and the database given with setDatabase, read
		// back through getTargetDatabase.
		BsonArchiveImportTask archiveCopy = archive.copyAsImport();
		assertEquals(archive.getImportUnit().getFormatOptions().toList(), archiveCopy.getImportUnit().getFormatOptions().toList());
		assertEquals("shop", archiveCopy.getTargetDatabase());
	}
}
