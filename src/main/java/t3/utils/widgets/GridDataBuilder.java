/*
 * Wraps one mutable JFace GridDataFactory and forwards each setter to it, returning this so calls
 * chain, while create builds a GridData from the settings made so far. The static entry points
 * differ only in their starting alignment: thirteen of the named ones start from fillDefaults, and
 * forButton, standard, forField, leading, newCellData and labelBuilder start from swtDefaults.
 * Several instance methods are second names for others, such as alignment, grow, size and
 * sizeHint.
 */
package t3.utils.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder of GridData on top of JFace's GridDataFactory. The "fill" flavours (and newData)
 * start aligned FILL/FILL, the others with SWT's defaults (BEGINNING/CENTER). Neither grabs space.
 */
public class GridDataBuilder {

	/**
	 * Every setter changes this one factory in place, so a builder that is reused carries earlier
	 * settings into later create calls.
	 */
	private final GridDataFactory factory;

	private GridDataBuilder(GridDataFactory factory) {
		this.factory = factory;
	}

	/** FILL/FILL, no grab. */
	public static GridDataBuilder fillDefaults() {
		return new GridDataBuilder(GridDataFactory.fillDefaults());
	}

	/** SWT's GridData defaults. */
	public static GridDataBuilder swtDefaults() {
		return new GridDataBuilder(GridDataFactory.swtDefaults());
	}

	public static GridDataBuilder builder() {
		return fillDefaults();
	}

	public static GridDataBuilder gridData() {
		return fillDefaults();
	}

	public static GridDataBuilder grid() {
		return fillDefaults();
	}

	public static GridDataBuilder defaults() {
		return fillDefaults();
	}

	public static GridDataBuilder newBuilder() {
		return fillDefaults();
	}

	public static GridDataBuilder fillGrid() {
		return fillDefaults();
	}

	public static GridDataBuilder fillBoth() {
		return fillDefaults();
	}

	public static GridDataBuilder filling() {
		return fillDefaults();
	}

	public static GridDataBuilder newFillBuilder() {
		return fillDefaults();
	}

	public static GridDataBuilder fillGridCompact() {
		return fillDefaults();
	}

	public static GridDataBuilder fillBuilder() {
		return fillDefaults();
	}

	public static GridDataBuilder compactGrid() {
		return fillDefaults();
	}

	public static GridDataBuilder newData() {
		return fillDefaults();
	}

	public static GridDataBuilder forButton() {
		return swtDefaults();
	}

	public static GridDataBuilder standard() {
		return swtDefaults();
	}

	public static GridDataBuilder forField() {
		return swtDefaults();
	}

	public static GridDataBuilder leading() {
		return swtDefaults();
	}

	public static GridDataBuilder newCellData() {
		return swtDefaults();
	}

	public static GridDataBuilder labelBuilder() {
		return swtDefaults();
	}

	public GridDataBuilder align(int horizontal, int vertical) {
		factory.align(horizontal, vertical);
		return this;
	}

	public GridDataBuilder alignment(int horizontal, int vertical) {
		return align(horizontal, vertical);
	}

	public GridDataBuilder grab(boolean horizontal, boolean vertical) {
		factory.grab(horizontal, vertical);
		return this;
	}

	public GridDataBuilder grow(boolean horizontal, boolean vertical) {
		return grab(horizontal, vertical);
	}

	/**
	 * Sets how many columns and rows the cell covers; for example, span(2, 1) stretches a control
	 * across two columns of one row.
	 */
	public GridDataBuilder span(int horizontal, int vertical) {
		factory.span(horizontal, vertical);
		return this;
	}

	public GridDataBuilder hint(int width, int height) {
		factory.hint(width, height);
		return this;
	}

	public GridDataBuilder hint(Point hint) {
		factory.hint(hint);
		return this;
	}

	public GridDataBuilder size(int width, int height) {
		return hint(width, height);
	}

	public GridDataBuilder sizeHint(Point hint) {
		return hint(hint);
	}

	/**
	 * Sets GridData's minimumWidth and minimumHeight, below which the grid does not shrink the
	 * cell.
	 */
	public GridDataBuilder minSize(int width, int height) {
		factory.minSize(width, height);
		return this;
	}

	public GridDataBuilder indent(int horizontal, int vertical) {
		factory.indent(horizontal, vertical);
		return this;
	}

	/** GridData has no margins: they are kept as the cell's indent. */
	public GridDataBuilder margins(int horizontal, int vertical) {
		return indent(horizontal, vertical);
	}

	/** GridData has no padding: it is kept as the cell's minimum size. */
	public GridDataBuilder padding(int width, int height) {
		return minSize(width, height);
	}

	/**
	 * An excluded control takes no cell and is not laid out by the grid.
	 */
	public GridDataBuilder exclude(boolean exclude) {
		factory.exclude(exclude);
		return this;
	}

	/**
	 * Each call makes a new GridData from the current settings, so one builder can give equal
	 * layout data to several controls.
	 */
	public GridData create() {
		return factory.create();
	}
}
