package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Creates busy indicators: create(parent, style).withStyle(size) or .build(size).
 */
public final class SpinnerFactory {

	private final Composite parent;
	private final int style;

	private SpinnerFactory(Composite parent, int style) {
		this.parent = parent;
		this.style = style;
	}

	public static SpinnerFactory create(Composite parent, int style) {
		return new SpinnerFactory(parent, style);
	}

	/** A running busy indicator of the given size. */
	public Spinner2 withStyle(SpinnerStyle size) {
		return new Spinner2(parent, style, size);
	}

	public Spinner2 build(SpinnerStyle size) {
		return withStyle(size);
	}
}
