package app.utils.docsview;

/**
 * The page sizes the page size chooser offers, in ascending order.
 */
public final class PageSizes {
	public static final int[] VALUES = { 10, 20, 50, 100, 200, 500, 1000 };

	private PageSizes() {
	}
}
