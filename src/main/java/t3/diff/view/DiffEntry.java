/*
 * Holds one difference between a source and a target collection: its kind, both namespaces and the
 * value on each side. Either value may be null.
 */
package t3.diff.view;

import t3.compare.core.Namespace;
import t3.utils.document.DiffType;

public class DiffEntry {

	private DiffType diffType;
	private final Namespace sourceNamespace;
	private final Namespace targetNamespace;
	private Object sourceValue;
	private Object targetValue;

	public DiffEntry(final DiffType diffType, final Namespace sourceNamespace, final Namespace targetNamespace, final Object sourceValue, final Object targetValue) {
		this.diffType = diffType;
		this.sourceNamespace = sourceNamespace;
		this.targetNamespace = targetNamespace;
		this.sourceValue = sourceValue;
		this.targetValue = targetValue;
	}

	public DiffType getDiffType() {
		return diffType;
	}

	public void setDiffType(final DiffType diffType) {
		this.diffType = diffType;
	}

	public Namespace getSourceNamespace() {
		return sourceNamespace;
	}

	public Namespace getTargetNamespace() {
		return targetNamespace;
	}

	public Object getSourceValue() {
		return sourceValue;
	}

	public Object getTargetValue() {
		return targetValue;
	}

	public void setSourceValue(final Object sourceValue) {
		this.sourceValue = sourceValue;
	}

	public void setTargetValue(final Object targetValue) {
		this.targetValue = targetValue;
	}

	public String sourceKey() {
		// Yields database.collection/value; for example, database shop, collection orders and
		// value 42 give shop.orders/42. A null value is appended as the text null by string
		// concatenation.
		return getSourceNamespace().getDatabaseName() + "." + getSourceNamespace().getCollectionName() + "/" + this.sourceValue;
	}

	public String targetKey() {
		// Built the same way as sourceKey, but from the target namespace and the target value.
		return getTargetNamespace().getDatabaseName() + "." + getTargetNamespace().getCollectionName() + "/" + this.targetValue;
	}
}
