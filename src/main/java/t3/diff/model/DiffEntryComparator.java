/*
 * Orders diff entries by comparing one string per entry: the text of its source value followed by
 * the text of its target value, with a null value adding nothing.
 */
package t3.diff.model;

import java.util.Comparator;

import t3.diff.view.DiffEntry;

class DiffEntryComparator implements Comparator
{

	final DiffResult	owner;

	DiffEntryComparator(final DiffResult owner) {

		this.owner = owner;
	}

	public int compareEntries(final DiffEntry d1, final DiffEntry d2) {

		// For example, source "a" with no target gives the key "a", so source "ab" with no target
		// compares equal to source "a" with target "b".
		return ( ( d1.getSourceValue() == null ? "" : d1.getSourceValue().toString() ) + ( d1.getTargetValue() == null ? "" : d1.getTargetValue().toString() ) ).compareTo(
				( d2.getSourceValue() == null ? "" : d2.getSourceValue().toString() ) + ( d2.getTargetValue() == null ? "" : d2.getTargetValue().toString() ) );
	}

	@Override
	public int compare(final Object arg0, final Object arg1) {

		return compareEntries( (DiffEntry)arg0, (DiffEntry)arg1 );
	}

}
