package t3.utils.gui;

/**
 * The sizes of the busy indicator.
 */
public enum SpinnerStyle {
	Spinner16x16(16), Spinner32x32(32);

	final int size;

	SpinnerStyle(int size) {
		this.size = size;
	}
}
