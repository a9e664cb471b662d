/*
 * Reports every size computed for this scrolled composite to a Consumer held in a shared
 * AtomicReference, which can be filled or cleared after construction.
 */
package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

final class SizeReportingScrolledComposite extends ScrolledComposite {
	final AtomicReference callback;

	SizeReportingScrolledComposite(Composite composite, int constructorSwt,
			AtomicReference atomicReference) {
		super(composite, constructorSwt);
		this.callback = atomicReference;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		// An empty reference skips reporting; the computed size is still returned unchanged.
		if (callback.get() != null) {
			((Consumer<Point>) callback.get()).accept(size);
		}
		return size;
	}
}
