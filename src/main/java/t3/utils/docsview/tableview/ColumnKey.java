package t3.utils.docsview.tableview;

import java.util.Objects;
import java.util.Optional;

import t3.utils.document.ArrayField2;
import t3.utils.document.DocumentField;

/**
 * A column of the table view and how it reads its cell from a row: the field at its (dotted) path
 * in the row's object, or the row's value itself for the column of a list of plain values.
 */
public final class ColumnKey {
	/** The name of the column that shows the rows' values themselves. */
	public static final String VALUE_COLUMN = "value";

	private final ColumnDefinition definition;
	private final boolean self;

	public ColumnKey(ColumnDefinition definition) {
		this(definition, false);
	}

	private ColumnKey(ColumnDefinition definition, boolean self) {
		this.definition = definition;
		this.self = self;
	}

	/** The column that shows each row's value itself. */
	public static ColumnKey forValues() {
		return new ColumnKey(new ColumnDefinition(VALUE_COLUMN, null), true);
	}

	public ColumnDefinition getDefinition() {
		return definition;
	}

	public String getName() {
		return definition.getName();
	}

	/** Whether the column shows no field of the rows but the rows themselves. */
	public boolean isSystemColumn() {
		return self;
	}

	/** The cell of the row in this column, if the row has that field. */
	public Optional<DocumentField> getValue(AllocationContentProvider row) {
		if (row == null) {
			return Optional.empty();
		}
		DocumentField field = row.getDocumentField();
		if (self) {
			return Optional.of(field);
		}
		for (String name : getName().split("\\.")) {
			if (!(field instanceof ArrayField2)) {
				return Optional.empty();
			}
			field = ((ArrayField2) field).getField(name);
		}
		return Optional.ofNullable(field);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ColumnKey && ((ColumnKey) o).self == self && Objects.equals(getName(), ((ColumnKey) o).getName());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getName(), self);
	}

	@Override
	public String toString() {
		return getName();
	}
}
