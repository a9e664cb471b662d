/*
 * Extends a comparison configuration with the source and target tree items it was made from and a
 * display color. Each constructor that receives a shared color list takes the first color and
 * rotates the list, so the next pair gets a different color. Pairs built without both items get no
 * color.
 */
package t3.diff.view;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;

import t3.compare.core.CompareMode;
import t3.compare.core.ComparisonConfig;
import t3.compare.core.FieldList;
import t3.compare.core.Namespace;
import t3.utils.tree.CollectionNode;

public class TreeDiffPair extends ComparisonConfig {
	
	private final TreeItem sourceItem;
	private final TreeItem targetItem;
	private Color color;
	
	public TreeDiffPair(final TreeItem sourceItem, final String operator, final String sourceValue, final TreeItem targetItem, final String targetOperator, final String targetValue, final boolean unordered,
			final FieldList fields, final CompareMode compareMode, final FieldList ignoredFields, final FieldList keyFields, final List colors) {
		// The data of both items must be a CollectionNode; its database and collection names,
		// together with the given operator and value, form each namespace.
		super(new Namespace(((CollectionNode)sourceItem.getData()).getDatabaseName(), ((CollectionNode)sourceItem.getData()).getName(), operator, sourceValue), new Namespace(((CollectionNode)targetItem.getData()).getDatabaseName(), ((CollectionNode)targetItem.getData()).getName(), targetOperator, targetValue), unordered, fields, compareMode, ignoredFields, keyFields);
		
		this.sourceItem = sourceItem;
		this.targetItem = targetItem;
		this.color = (Color)colors.get(0);
		// Rotating by one moves the last color to the front, so the list red, green, blue hands
		// out red, then blue, then green. The list must be non-empty and modifiable.
		Collections.rotate(colors, 1);
	}
	
	
	public TreeDiffPair(final TreeItem sourceItem, final Namespace sourceNamespace, final TreeItem targetItem, final Namespace targetNamespace, final boolean unordered, final FieldList fields,
			final CompareMode compareMode, final FieldList ignoredFields, final FieldList keyFields, final int batchSize, final boolean strictTypes, final boolean strictOrder, final double threshold,
			final List colors) {

		super(sourceNamespace.copy(), targetNamespace.copy(), unordered, fields, compareMode, ignoredFields, keyFields, batchSize, strictTypes, strictOrder, threshold);

		this.sourceItem = sourceItem;
		this.targetItem = targetItem;
		// Without both items, the color stays null and the shared list is left unrotated.
		if (null!= this.sourceItem  && null!=this.targetItem) {
			this.color = (Color)colors.get(0);
			Collections.rotate(colors, 1);
		}
	}
	
	
	public TreeDiffPair(final ComparisonConfig comparisonConfig) {

		// Passes the config's namespaces as returned, unlike the constructor above, which passes
		// copies. Both items and the color stay null.
		super(comparisonConfig.getSource(), comparisonConfig.getTarget(), comparisonConfig.isUnordered(), comparisonConfig.getFields(), comparisonConfig.getCompareMode(), comparisonConfig.getIgnoredFields(), comparisonConfig.getKeyFields(), comparisonConfig.getBatchSize(), comparisonConfig.isStrictTypes(), comparisonConfig.isStrictOrder(), comparisonConfig.getThreshold());

		this.sourceItem = null;
		this.targetItem = null;
		
	}

	public TreeItem getSourceItem()
	{
		return sourceItem;
	}
	
	public TreeItem getTargetItem()
	{
		return targetItem;
	}

	public Color getColor()
	{
		return color;
	}
	
	@Override
	public boolean hasBothItems() {
		
		return null != this.sourceItem && null!=this.targetItem;
	}

	
}
