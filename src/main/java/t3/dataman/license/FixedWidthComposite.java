/*
 * Empty composite whose preferred size is a fixed scaled width of 50 and zero height.
 * LicenseStatusPage uses it to fix the width of its grid's first column.
 */
package t3.dataman.license;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.TabFolderUtils;

class FixedWidthComposite extends Composite {
	final LicenseStatusPage owner;

	FixedWidthComposite(LicenseStatusPage owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Fixed preferred width, no height, regardless of the hints
		return new Point(TabFolderUtils.scale(50), 0);
	}
}
