/*
 * Builds a find query from conditions and hands it to the shell tab only through the callbacks
 * passed to create(). Each added condition becomes one JSON-style text entry, kept both in
 * conditions and in the list widget; Insert and Run join them into a
 * db.getCollection(...).find({...}) call. setCollection updates the target label and fills the
 * field combo from documents the result source samples on a daemon thread. The panel stays
 * disabled until onConnected().
 */
package t3.dataman.intellishell;

import com.google.gson.Gson;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.shell.session.execution.ResultSource;

/**
 * The visual query builder beside the IntelliShell editor: conditions on fields of the current
 * collection (its fields read from sample documents through the shell) make a find query, which is
 * inserted into the editor, or inserted and run.
 */
class QueryBuilderPanel extends Composite
{
	private static final String[] OPERATORS = { "equals", "not equals", "greater than", "greater or equal", "less than", "less or equal" };
	/**
	 * This array matches OPERATORS by index. A null key writes the operand bare, and any other key
	 * wraps it as {key: operand}. For example, "greater than" (index 2) on field age with value 5
	 * gives "age": {$gt: 5}.
	 */
	private static final String[] OPERATOR_KEYS = { null, "$ne", "$gt", "$gte", "$lt", "$lte" };

	private final Supplier<ResultSource> resultSource;
	private final Runnable execute;
	private final Consumer<String> insert;
	private final Label target;
	private final Combo field;
	private final Combo operator;
	private final Text value;
	private final org.eclipse.swt.widgets.List conditionList;
	/**
	 * This list always holds the same entries, in the same order, as conditionList; Clear empties
	 * both.
	 */
	private final List<String> conditions = new ArrayList<>();
	/**
	 * This is the fallback database, used by getDatabase() only while database is null.
	 */
	private String databaseContext;
	private String database;
	private String collection;

	private QueryBuilderPanel(Composite parent, Supplier<ResultSource> resultSource, Runnable execute, Consumer<String> insert, Runnable hide)
	{
		super(parent, SWT.NONE);
		this.resultSource = resultSource;
		this.execute = execute;
		this.insert = insert;
		setLayout(new GridLayout(2, false));

		Label title = new Label(this, SWT.NONE);
		title.setText("Visual Query Builder");
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button close = new Button(this, SWT.PUSH);
		close.setText("Hide");
		close.addListener(SWT.Selection, e -> hide.run());

		target = new Label(this, SWT.NONE);
		target.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(this, SWT.NONE).setText("Field:");
		field = new Combo(this, SWT.DROP_DOWN);
		field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText("Condition:");
		operator = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		operator.setItems(OPERATORS);
		operator.select(0);
		new Label(this, SWT.NONE).setText("Value:");
		value = new Text(this, SWT.BORDER);
		value.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button add = new Button(this, SWT.PUSH);
		add.setText("Add Condition");
		add.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
		add.addListener(SWT.Selection, e -> addCondition());

		conditionList = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.V_SCROLL);
		conditionList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
		buttons.setLayout(new GridLayout(3, false));
		Button clear = new Button(buttons, SWT.PUSH);
		clear.setText("Clear");
		clear.addListener(SWT.Selection, e -> {
			conditions.clear();
			conditionList.removeAll();
		});
		Button insertButton = new Button(buttons, SWT.PUSH);
		insertButton.setText("Insert Query");
		insertButton.addListener(SWT.Selection, e -> insert.accept(buildQuery()));
		Button run = new Button(buttons, SWT.PUSH);
		run.setText("Run");
		run.addListener(SWT.Selection, e -> {
			// The query is inserted before execute runs, so the run that follows sees the new
			// text.
			insert.accept(buildQuery());
			execute.run();
		});
		// Everything starts disabled; only onConnected() enables it.
		setEnabled(false);
		// Collection is still null here, so the label starts with the hint to place the cursor in
		// a find statement.
		showTarget();
	}

	/**
	 * The panel, with callbacks that give the shell's result source, run the statement at the
	 * cursor, insert text into the editor and hide the panel.
	 */
	static QueryBuilderPanel create(Composite parent, Supplier<ResultSource> resultSource, Runnable execute, Consumer<String> insert, Runnable hide)
	{
		return new QueryBuilderPanel(parent, resultSource, execute, insert, hide);
	}

	/**
	 * The shell is connected: the panel can be used.
	 */
	void onConnected()
	{
		setEnabled(true);
	}

	/**
	 * The database to use when none is set.
	 */
	void setDatabaseContext(String database)
	{
		this.databaseContext = database;
	}

	void setDatabase(String database)
	{
		this.database = database;
		showTarget();
	}

	String getDatabase()
	{
		// An explicitly set database wins over the context. The result is null when neither is
		// set.
		return database != null ? database : databaseContext;
	}

	String getCollection()
	{
		return collection;
	}

	/**
	 * Shows the collection and offers the fields of its sample documents.
	 */
	void setCollection(String collection)
	{
		this.collection = collection;
		showTarget();
		ResultSource source = resultSource.get();
		String db = getDatabase();
		// With no source or no database, the combo keeps its old items.
		if (source == null || db == null)
			return;
		// Sampling runs off the UI thread; the field names return to it through asyncExec.
		Thread reader = new Thread(() -> {
			// A TreeSet merges keys shared by several documents and sorts them for the combo.
			TreeSet<String> names = new TreeSet<>();
			for (DBObject document : source.sample(db, collection, 20))
				names.addAll(document.keySet());
			getDisplay().asyncExec(() -> {
				// By the time the read finishes, the panel may be disposed or another collection
				// chosen. Names are applied only for the collection still current, so a slow
				// earlier read cannot replace newer items.
				if (!field.isDisposed() && Objects.equals(collection, this.collection))
					field.setItems(names.toArray(new String[0]));
			});
		}, "IntelliShell query builder fields");
		reader.setDaemon(true);
		reader.start();
	}

	private void showTarget()
	{
		target.setText(collection == null ? "Place the cursor in a find statement to choose the collection."
			: "Collection: " + getDatabase() + "." + collection);
	}

	private void addCondition()
	{
		String name = field.getText().trim();
		// A blank field name adds no condition.
		if (name.isEmpty())
			return;
		String operand = literal(value.getText().trim());
		// getSelectionIndex() returns -1 when nothing is selected; Math.max maps that to index 0,
		// "equals".
		String key = OPERATOR_KEYS[Math.max(0, operator.getSelectionIndex())];
		// Gson quotes and escapes the field name, so a name such as a"b stays a valid key.
		String condition = new Gson().toJson(name) + ": " + (key == null ? operand : "{" + key + ": " + operand + "}");
		conditions.add(condition);
		conditionList.add(condition);
	}

	/**
	 * A number, true, false or null as typed; anything else as a string.
	 */
	private static String literal(String text)
	{
		// The pattern takes an optional minus, digits and an optional fraction. For example,
		// "-3.5" and "42" stay bare, while "1e5", "+3" and "abc" become quoted strings.
		if (text.matches("-?\\d+(\\.\\d+)?") || text.equals("true") || text.equals("false") || text.equals("null"))
			return text;
		return new Gson().toJson(text);
	}

	private String buildQuery()
	{
		// Without a collection, the placeholder name "collection" goes into the query.
		String name = collection == null ? "collection" : collection;
		// For example, collection users with conditions "age": {$gt: 5} and "name": "Bob" gives
		// db.getCollection("users").find({"age": {$gt: 5}, "name": "Bob"}). With no conditions,
		// the result is find({}).
		return "db.getCollection(" + new Gson().toJson(name) + ").find({" + String.join(", ", conditions) + "})";
	}
}
