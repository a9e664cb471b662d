package app.utils.docsview;

/**
 * The ways results can be shown, with the label the view chooser lists them under, in the
 * chooser's order.
 */
public enum ViewTypeLabel {
	TREE("Tree View"),
	TABLE("Table View"),
	JSON("JSON View");

	private final String label;

	ViewTypeLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
