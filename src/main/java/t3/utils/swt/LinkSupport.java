package t3.utils.swt;

import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.TabFolderUtils;

/**
 * Makes the links of a Link widget open in the system browser.
 */
public final class LinkSupport {

	private LinkSupport() {
	}

	public static void addLinkHandler(Link link) {
		TabFolderUtils.configureLink(link);
	}
}
