package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;
import t3.utils.state.State;

/**
 * A tab that holds a folder of tabs of its own.
 */
public interface TabFolderHost {

	CTabFolder getTabFolder();

	State captureState();

	boolean setFocus();
}
