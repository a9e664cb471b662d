package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import app.utils.docsview.ContextMenu;
import app.utils.docsview.DocsTableViewState;
import t3.utils.document.ArrayField;
import t3.utils.document.ArrayField2;
import t3.utils.document.ContainerField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.DocumentList;
import t3.utils.document.DocumentSource;
import t3.utils.document.FieldType;

/**
 * What a table view shows: its rows (documents, or the objects or values the user stepped into),
 * its columns and the level it is at, with the way back to the levels above. A step in or out
 * gives a new spec; the column state is shared along the way.
 */
public class TableSpec {

	/** How the columns of a table are set up and what the user changed in them. */
	public static final class Config {
		private final Set<ColumnDefinition> columnDefinitions;
		private final DocsTableViewState state;

		Config(Set<ColumnDefinition> columnDefinitions, DocsTableViewState state) {
			this.columnDefinitions = columnDefinitions;
			this.state = state;
		}

		/** The columns the user added, beyond those of the rows' fields. */
		public Collection<ColumnDefinition> getColumnDefinitions() {
			return columnDefinitions;
		}

		public Config withColumnDefinitions(Set<ColumnDefinition> definitions) {
			return new Config(new LinkedHashSet<>(definitions), state);
		}

		public DocsTableViewState getState() {
			return state;
		}

		/** How the column of the field the view stepped into is marked. */
		public Object getActiveColumnStyle() {
			return "active";
		}
	}

	private final DocumentSource source;
	private final TableSpec parent;
	private final String title;
	private final List<AllocationContentProvider> rows;
	private final DocumentField activeField;
	private final Config config;
	private final boolean readOnly;
	private final SortMode sortMode;
	private final List<String> columnFilter;
	private final boolean embeddedColumns;
	private final List<ColumnKey> columnKeys;
	private SelectionState selectionState = SelectionState.NONE;

	private TableSpec(DocumentSource source, TableSpec parent, String title, List<AllocationContentProvider> rows, DocumentField activeField,
			Config config, boolean readOnly, SortMode sortMode, List<String> columnFilter, boolean embeddedColumns) {
		this.source = source;
		this.parent = parent;
		this.title = title;
		this.rows = rows;
		this.activeField = activeField;
		this.config = config;
		this.readOnly = readOnly;
		this.sortMode = sortMode;
		this.columnFilter = columnFilter;
		this.embeddedColumns = embeddedColumns;
		this.columnKeys = buildColumns();
	}

	/** The table of the documents of a list (or the elements of any array). */
	public static TableSpec fromSource(DocumentSource source) {
		List<AllocationContentProvider> rows = new ArrayList<>();
		if (source instanceof ArrayField) {
			for (DocumentField element : ((ArrayField) source).getElements()) {
				rows.add(new AllocationContentProvider(element));
			}
		}
		String title = source instanceof DocumentField ? ((DocumentField) source).getName() : "";
		return new TableSpec(source, null, title == null ? "" : title, rows, null,
				new Config(new LinkedHashSet<>(), new DocsTableViewState()), false, SortMode.Natural, Collections.emptyList(), false);
	}

	/** The table of the documents; it keeps the column setup of the previous table, if one is given. */
	public static TableSpec fromDocuments(DocumentList documents, Object previous) {
		TableSpec spec = fromSource(documents);
		if (previous instanceof TableSpec) {
			TableSpec old = (TableSpec) previous;
			spec = spec.copy(old.config, old.readOnly, old.sortMode, old.columnFilter, old.embeddedColumns);
		}
		return spec;
	}

	private TableSpec copy(Config config, boolean readOnly, SortMode sortMode, List<String> columnFilter, boolean embedded) {
		return new TableSpec(source, parent, title, rows, activeField, config, readOnly, sortMode, columnFilter, embedded);
	}

	private TableSpec child(String childTitle, List<AllocationContentProvider> childRows, DocumentField field) {
		return new TableSpec(source, this, childTitle, childRows, field, config, readOnly, sortMode, columnFilter, embeddedColumns);
	}

	private List<ColumnKey> buildColumns() {
		Set<String> names = new LinkedHashSet<>();
		List<ColumnKey> keys = new ArrayList<>();
		boolean values = false;
		for (AllocationContentProvider row : rows) {
			DocumentField field = row.getDocumentField();
			if (field instanceof ArrayField2) {
				collectNames((ArrayField2) field, "", names);
			} else {
				values = true;
			}
		}
		if (values) {
			keys.add(ColumnKey.forValues());
		}
		for (ColumnDefinition definition : config.getColumnDefinitions()) {
			names.add(definition.getName());
		}
		List<String> ordered = new ArrayList<>(names);
		if (sortMode == SortMode.Alphabetical) {
			ordered.sort((a, b) -> "_id".equals(a) ? -1 : "_id".equals(b) ? 1 : a.compareToIgnoreCase(b));
		}
		for (String name : ordered) {
			if (columnFilter.isEmpty() || columnFilter.stream().anyMatch(f -> name.toLowerCase().contains(f.toLowerCase()))) {
				keys.add(new ColumnKey(new ColumnDefinition(name, typeOf(name))));
			}
		}
		return keys;
	}

	private void collectNames(ArrayField2 object, String prefix, Set<String> names) {
		for (DocumentField field : object.getFields()) {
			if (embeddedColumns && field instanceof ArrayField2 && field.hasChildren()) {
				collectNames((ArrayField2) field, prefix + field.getName() + ".", names);
			} else {
				names.add(prefix + field.getName());
			}
		}
	}

	private FieldType typeOf(String name) {
		ColumnKey key = new ColumnKey(new ColumnDefinition(name, null));
		for (AllocationContentProvider row : rows) {
			Optional<DocumentField> value = key.getValue(row);
			if (value.isPresent()) {
				return value.get().getType();
			}
		}
		return FieldType.STRING;
	}

	// ---------------------------------------------------------------- what the table shows

	public List<AllocationContentProvider> getRows() {
		return rows;
	}

	public List<ColumnKey> getColumnKeys() {
		return columnKeys;
	}

	public List<ColumnKey> getColumns() {
		return columnKeys;
	}

	public Optional<ColumnKey> findColumnKey(String name) {
		return columnKeys.stream().filter(k -> k.getName().equals(name)).findFirst();
	}

	public DocumentSource getSource() {
		return source;
	}

	public Config getViewConfig() {
		return config;
	}

	public TableSpec withViewConfig(Config newConfig) {
		return copy(newConfig, readOnly, sortMode, columnFilter, embeddedColumns);
	}

	/** The same table with the fields of embedded objects as columns of their own, or not. */
	public TableSpec withEmbeddedColumns(boolean embedded) {
		return copy(config, readOnly, sortMode, columnFilter, embedded);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/** The field whose contents this level shows, if the view stepped into one. */
	public Optional<DocumentField> getActiveField() {
		return Optional.ofNullable(activeField);
	}

	public SelectionState getSelectionState() {
		return selectionState;
	}

	public void setSelectionState(SelectionState selectionState) {
		this.selectionState = selectionState;
	}

	/** The key of the column states of this table: what it shows and at which level. */
	public String getStateKey() {
		return String.join("/", getNavigationPath().stream().map(String::valueOf).toArray(String[]::new));
	}

	// ---------------------------------------------------------------- levels

	public Optional<TableSpec> getParentView() {
		return Optional.ofNullable(parent);
	}

	public TableSpec getRootView() {
		return parent == null ? this : parent.getRootView();
	}

	/** The levels from the top table down to this one. */
	public List<TableSpec> getNavigationPath() {
		List<TableSpec> path = parent == null ? new ArrayList<>() : parent.getNavigationPath();
		path.add(this);
		return path;
	}

	/** The levels down to this one, followed by the column the selection is in. */
	public List<TableSpec> getNavigationPathFor(ColumnKey key) {
		return getNavigationPath();
	}

	/** The table of the contents of one object or array value. */
	public TableSpec drillInto(DocumentField field) {
		List<AllocationContentProvider> childRows = new ArrayList<>();
		if (field instanceof ArrayField) {
			for (DocumentField element : ((ArrayField) field).getElements()) {
				childRows.add(new AllocationContentProvider(element));
			}
		} else {
			childRows.add(new AllocationContentProvider(field));
		}
		return child(field.getPath().isEmpty() ? field.getName() : field.getPath(), childRows, field);
	}

	/** The table of the values of a column over all rows: their objects, or the elements of their arrays. */
	public TableSpec drillIntoColumn(ColumnKey key, FieldType type) {
		List<AllocationContentProvider> childRows = new ArrayList<>();
		for (AllocationContentProvider row : rows) {
			key.getValue(row).ifPresent(value -> {
				if (value instanceof ArrayField) {
					for (DocumentField element : ((ArrayField) value).getElements()) {
						childRows.add(new AllocationContentProvider(element));
					}
				} else if (value instanceof ContainerField) {
					childRows.add(new AllocationContentProvider(value));
				}
			});
		}
		return child(key.getName(), childRows, null);
	}

	/** The table again, read from its source (after the documents changed). */
	public TableSpec refreshed() {
		if (parent != null) {
			return this;
		}
		return fromSource(source).copy(config, readOnly, sortMode, columnFilter, embeddedColumns);
	}

	public TableSpec rebuild() {
		return refreshed();
	}

	// ---------------------------------------------------------------- selections

	/** The row that shows the field or one of its ancestors. */
	public AllocationContentProvider findRow(DocumentField field) {
		for (DocumentField f = field; f != null; f = f.getParent()) {
			for (AllocationContentProvider row : rows) {
				if (row.getDocumentField() == f) {
					return row;
				}
			}
		}
		return null;
	}

	/** What the selected rows, and the selected column if any, allow. */
	public ContextMenu createContext(ColumnKey key, List selectedRows) {
		ContextMenu context = new ContextMenu(readOnly);
		Set<Document2> documents = new LinkedHashSet<>();
		List<DocumentField> cells = new ArrayList<>();
		if (selectedRows != null) {
			for (Object o : selectedRows) {
				AllocationContentProvider row = (AllocationContentProvider) o;
				if (row.getDocumentField().getDocument() != null) {
					documents.add(row.getDocumentField().getDocument());
				}
				if (key != null) {
					key.getValue(row).filter(f -> !(f instanceof Document2)).ifPresent(cells::add);
				} else if (!(row.getDocumentField() instanceof Document2)) {
					cells.add(row.getDocumentField());
				}
			}
		}
		context.setHasDocuments(!rows.isEmpty());
		context.setDocumentCount(documents.size());
		context.setFields(cells);
		context.setColumnKey(key);
		context.setParentView(parent != null);
		return context;
	}

	/** The values of the column in the rows, as the elements of an array. */
	public ArrayField createArrayField(ColumnKey key, List selectedRows) {
		ArrayField values = new ArrayField(key == null ? "values" : key.getName());
		int index = 0;
		for (Object o : selectedRows) {
			DocumentField cell = key == null ? ((AllocationContentProvider) o).getDocumentField()
					: key.getValue((AllocationContentProvider) o).orElse(null);
			if (cell != null && !(cell instanceof ContainerField)) {
				values.addElement(new DocumentField(String.valueOf(index++), cell.getType(), cell.getValue()));
			}
		}
		return values;
	}

	/** A builder that starts from this table's settings. */
	public TableSpecBuilder toBuilder() {
		return new TableSpecBuilder(config.getState(), readOnly, sortMode, columnFilter);
	}

	/** This table with the builder's settings. */
	public TableSpec apply(TableSpecBuilder builder) {
		Config newConfig = builder.getViewState() == config.getState() ? config
				: new Config(new LinkedHashSet<>(config.getColumnDefinitions()), builder.getViewState());
		return copy(newConfig, builder.isReadOnly(), builder.getSortMode(), builder.getColumnFilter(), embeddedColumns);
	}

	@Override
	public String toString() {
		return title;
	}
}
