package t3.utils.export.ui;

/**
 * Hears the buttons that pick the source table of an SQL import, or clear it.
 */
public interface TableChooserListener {

	void onSelectTable();

	void onClear();
}
