package t3.dataman.mongodb.query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TriState;
import t3.dataman.mongodb.ui.query.QueryBuilderState;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TriStateCheckBox;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * The visual query builder of a collection tab: conditions and groups of conditions for the
 * query, and field lists for the projection and the sort. Every change is written as query text
 * into the tab's query inputs while the builder is shown; Run runs the query.
 */
public final class QueryTextFormatter extends BaseComposite implements ValueEditorCallbacks {
	private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

	/** One part of the builder (query, projection or sort) whose field name choices can be updated. */
	public static final class Section {
		private final Runnable refresh;

		Section(Runnable refresh) {
			this.refresh = refresh;
		}

		/** Offers the field names of the builder's schema again. */
		public void refreshSuggestions() {
			refresh.run();
		}
	}

	private final Consumer<String> queryTarget;
	private final Consumer<String> projectionTarget;
	private final Consumer<String> sortTarget;
	private final Runnable run;
	private final QueryGroup root;
	private final FieldListPanel projection;
	private final FieldListPanel sort;
	private final ScrolledComposite scroller;
	private final Composite content;
	private String[] fieldNames = new String[0];
	private boolean dragging;

	public static QueryTextFormatter create(Composite parent, Consumer<String> queryTarget, Consumer<String> projectionTarget,
			Consumer<String> sortTarget, Runnable run) {
		QueryTextFormatter builder = new QueryTextFormatter(parent, queryTarget, projectionTarget, sortTarget, run);
		builder.initialize();
		return builder;
	}

	private QueryTextFormatter(Composite parent, Consumer<String> queryTarget, Consumer<String> projectionTarget,
			Consumer<String> sortTarget, Runnable run) {
		super(parent, SWT.BORDER);
		this.queryTarget = queryTarget;
		this.projectionTarget = projectionTarget;
		this.sortTarget = sortTarget;
		this.run = run;
		setLayout(LayoutBuilder.fillDefaults().numColumns(1).margins(0, 0).create());
		scroller = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
		scroller.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		content = new Composite(scroller, SWT.NONE);
		content.setLayout(LayoutBuilder.builder().numColumns(2).makeColumnsEqualWidth(false).margins(5, 5).spacing(5, 5).create());
		scroller.setContent(content);
		TriStateCheckBox include = new TriStateCheckBox(content);
		include.setState(TriState.TRUE);
		include.setToolTipText("Include the query conditions");
		include.addChangeListener(state -> onValueChanged());
		Label caption = new Label(content, SWT.NONE);
		caption.setText("Query: drag fields from the results or add conditions and groups");
		root = QueryGroup.create(content, null, QueryConnector.AND, this, include);
		root.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).create());
		projection = new FieldListPanel(content, "Projection:", new String[] { "include", "exclude" }, new int[] { 1, 0 },
				this::onValueChanged);
		projection.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).create());
		sort = new FieldListPanel(content, "Sort:", new String[] { "ascending", "descending" }, new int[] { 1, -1 },
				this::onValueChanged);
		sort.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).create());
		updateScroller();
	}

	private void updateScroller() {
		scroller.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/** The name as a query key: as it is when it is a plain name, quoted otherwise (such as "a.b"). */
	public static String escapeFieldName(String name) {
		if (PLAIN_NAME.matcher(name).matches()) {
			return name;
		}
		return "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public String getQuery() {
		return root == null ? "{}" : root.buildQueryText();
	}

	public String getProjection() {
		return projection.getText();
	}

	public String getSort() {
		return sort.getText();
	}

	public Section getQueryField() {
		return new Section(root::refreshFieldChoices);
	}

	public Section getProjectionField() {
		return new Section(() -> projection.setSuggestions(fieldNames));
	}

	public Section getSortField() {
		return new Section(() -> sort.setSuggestions(fieldNames));
	}

	/** Takes the field names offered in the builder from a document that holds the collection's fields. */
	public void setSchemaDocument(Document2 schema) {
		List<String> names = new ArrayList<>();
		if (schema != null) {
			for (DocumentField field : schema.collectFields(true)) {
				if (!field.getPath().isEmpty() && !names.contains(field.getPath())) {
					names.add(field.getPath());
				}
			}
		}
		fieldNames = names.toArray(new String[0]);
	}

	/** Removes every condition and field; with notify, the emptied query is written to the inputs. */
	public void clear(boolean notify) {
		root.clear();
		projection.clear();
		sort.clear();
		if (notify) {
			writeTexts();
		}
	}

	/** Adds a condition for a field (such as one dragged from the results). */
	public void addCondition(DocumentField field) {
		root.addFieldFromDocument(field);
	}

	/** Adds a field to the projection or the sort, with its value (1, 0 or -1). */
	public void addProjection(String name, int value) {
		projection.addEntry(name, value);
	}

	public void addSort(String name, int value) {
		sort.addEntry(name, value);
	}

	/** The root group of the conditions. */
	public QueryGroup getRootGroup() {
		return root;
	}

	private void writeTexts() {
		if (root == null || !isVisible()) {
			return;
		}
		queryTarget.accept(getQuery());
		projectionTarget.accept(getProjection());
		sortTarget.accept(getSort());
	}

	// ---------------------------------------------------------------- callbacks of the groups

	@Override
	public void onCommit() {
		writeTexts();
		run.run();
	}

	@Override
	public void onValueChanged() {
		writeTexts();
		if (content != null && !content.isDisposed()) {
			updateScroller();
		}
	}

	@Override
	public void onClear() {
		if (content != null && !content.isDisposed()) {
			updateScroller();
		}
	}

	@Override
	public void onRefresh() {
		clear(true);
	}

	/** Set while a node of the builder is dragged. */
	@Override
	public void setReadOnly(boolean readOnly) {
		dragging = readOnly;
	}

	@Override
	public boolean isValid() {
		return dragging;
	}

	/** The field names offered in the name inputs. */
	@Override
	public String[] getValidationMessages() {
		return fieldNames;
	}

	@Override
	public State createState() {
		QueryBuilderState state = new QueryBuilderState();
		state.set("projection", getProjection());
		state.set("sort", getSort());
		if (root != null) {
			root.storeSubstateRef(state, QueryGroup.getSubordinateStateKey());
		}
		return state;
	}
}
