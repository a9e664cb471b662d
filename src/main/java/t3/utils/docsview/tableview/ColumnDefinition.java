package t3.utils.docsview.tableview;

import java.util.Objects;

import t3.utils.document.FieldType;

/**
 * A column of the table view: the (dotted) field name it shows and the type of its values.
 */
public final class ColumnDefinition {
	private final String name;
	private final FieldType type;

	public ColumnDefinition(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public FieldType getType() {
		return type;
	}

	public boolean isIdColumn() {
		return "_id".equals(name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ColumnDefinition && Objects.equals(name, ((ColumnDefinition) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
