package t3.utils.widgets;

/**
 * Entry point of the layout data builder under the name some option panels use; it builds
 * GridData as GridDataBuilder does.
 */
public final class LayoutDataBuilder {

	private LayoutDataBuilder() {
	}

	public static GridDataBuilder newBuilder() {
		return GridDataBuilder.newBuilder();
	}
}
