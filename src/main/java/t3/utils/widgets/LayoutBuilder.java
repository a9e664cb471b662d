package t3.utils.widgets;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent builder of GridLayouts on top of JFace's GridLayoutFactory. The "fill" flavours start
 * with no margins, the others with SWT's default margins and spacing.
 */
public class LayoutBuilder {

	private final GridLayoutFactory factory;

	private LayoutBuilder(GridLayoutFactory factory) {
		this.factory = factory;
	}

	/** Starts with zero margins and the default spacing. */
	public static LayoutBuilder fillDefaults() {
		return new LayoutBuilder(GridLayoutFactory.fillDefaults());
	}

	/** Starts with SWT's default margins and spacing. */
	public static LayoutBuilder swtDefaults() {
		return new LayoutBuilder(GridLayoutFactory.swtDefaults());
	}

	public static LayoutBuilder builder() {
		return swtDefaults();
	}

	public static LayoutBuilder gridLayout() {
		return swtDefaults();
	}

	public static LayoutBuilder newBuilder() {
		return swtDefaults();
	}

	public static LayoutBuilder defaults() {
		return swtDefaults();
	}

	public static LayoutBuilder standard() {
		return swtDefaults();
	}

	public static LayoutBuilder newGridLayout() {
		return swtDefaults();
	}

	public static LayoutBuilder newLayout() {
		return swtDefaults();
	}

	public static LayoutBuilder newGridLayoutWithPadding() {
		return swtDefaults();
	}

	public static LayoutBuilder layout() {
		return swtDefaults();
	}

	public static LayoutBuilder grid() {
		return swtDefaults();
	}

	public static LayoutBuilder start() {
		return swtDefaults();
	}

	public static LayoutBuilder compact() {
		return fillDefaults();
	}

	public static LayoutBuilder compactBuilder() {
		return fillDefaults();
	}

	public static LayoutBuilder basic() {
		return fillDefaults();
	}

	/** One column whose children fill it, with no margins or spacing. */
	public static LayoutBuilder fillLayout() {
		return fillDefaults().spacing(0, 0);
	}

	public LayoutBuilder numColumns(int columns) {
		factory.numColumns(columns);
		return this;
	}

	public LayoutBuilder columns(int columns) {
		return numColumns(columns);
	}

	public LayoutBuilder equalWidth(boolean equal) {
		factory.equalWidth(equal);
		return this;
	}

	public LayoutBuilder makeColumnsEqualWidth(boolean equal) {
		return equalWidth(equal);
	}

	public LayoutBuilder margins(int width, int height) {
		factory.margins(width, height);
		return this;
	}

	/** Left, right, top and bottom margins. */
	public LayoutBuilder margins(int left, int right, int top, int bottom) {
		return extendedMargins(left, right, top, bottom);
	}

	public LayoutBuilder margin(int margin) {
		return margins(margin, margin);
	}

	public LayoutBuilder margin(int width, int height) {
		return margins(width, height);
	}

	/** Left, right, top and bottom margins in addition to the width and height margins. */
	public LayoutBuilder extendedMargins(int left, int right, int top, int bottom) {
		factory.extendedMargins(left, right, top, bottom);
		return this;
	}

	public LayoutBuilder padding(int left, int right, int top, int bottom) {
		return extendedMargins(left, right, top, bottom);
	}

	public LayoutBuilder spacing(int horizontal, int vertical) {
		factory.spacing(horizontal, vertical);
		return this;
	}

	public LayoutBuilder horizontalSpacing(int horizontal) {
		GridLayout current = factory.create();
		factory.spacing(horizontal, current.verticalSpacing);
		return this;
	}

	public GridLayout create() {
		return factory.create();
	}
}
