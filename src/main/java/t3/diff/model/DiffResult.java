/*
 * Turns a comparison result into three lists of diff entries, one for each kind of difference, and
 * can merge them into one sorted list. compute() clears the lists and refills them from the
 * comparison, so the getters return empty lists until it has run. The getters hand out the live
 * lists, which the next compute() empties.
 */
package t3.diff.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.compare.core.ComparisonResult;
import t3.diff.view.DiffEntry;
import t3.utils.document.DiffType;

public class DiffResult
{

	private final ComparisonResult comparison;
	private final List<DiffEntry> differing = new ArrayList<DiffEntry>();
	private final List<DiffEntry> sourceOnly = new ArrayList<DiffEntry>();
	private final List<DiffEntry> targetOnly = new ArrayList<DiffEntry>();

	public DiffResult(final ComparisonResult comparison)
	{
		this.comparison = comparison;
	}

	public List<DiffEntry> getDiffering()
	{
		return differing;
	}

	public List<DiffEntry> getSourceOnly()
	{
		return sourceOnly;
	}

	public List<DiffEntry> getTargetOnly()
	{
		return targetOnly;
	}

	public ComparisonResult getComparison()
	{
		return comparison;
	}
	
	public List<DiffEntry> getSortedEntries() {
		
		List<DiffEntry> sorted = new ArrayList<DiffEntry>(this.differing.size() + this.sourceOnly.size() + this.targetOnly.size());
		
		sorted.addAll(this.differing);
		sorted.addAll(this.sourceOnly);
		sorted.addAll(this.targetOnly);
		
		// Collections.sort is stable, so entries with equal keys keep the order differing, then
		// source-only, then target-only.
		Collections.sort(sorted, new DiffEntryComparator(this));
		
		return sorted;
	}

	@SuppressWarnings("unchecked")
	public void compute()
	{
		differing.clear();
		sourceOnly.clear();
		targetOnly.clear();

		// Each difference is a pair: its first element becomes the source value and its second
		// becomes the target value.
		for (final Pair diff : (List<Pair>) comparison.getDifferences())
		{
			this.differing.add(new DiffEntry(DiffType.DIFFERING, this.comparison.getConfig().getSource(), this.comparison.getConfig().getTarget(), diff.getFirst(), diff.getSecond()));
		}

		for (final Object doc : comparison.getSourceOnly())
		{
			// Source-only entries carry no target value, and the target-only entries below carry
			// no source value.
			this.sourceOnly.add(new DiffEntry(DiffType.SOURCE_ONLY, this.comparison.getConfig().getSource(), this.comparison.getConfig().getTarget(), doc, null));
		}

		for (final Object doc : comparison.getTargetOnly())
		{
			this.targetOnly.add(new DiffEntry(DiffType.TARGET_ONLY, this.comparison.getConfig().getSource(), this.comparison.getConfig().getTarget(), null, doc));
		}

	}
}
