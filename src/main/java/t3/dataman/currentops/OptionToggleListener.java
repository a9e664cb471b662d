package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.settings.AppSettings;
import t3.utils.settings.CurrentOpsOption;

/**
 * A filter check box or tool item of the tab: its new selection is stored in the settings as the
 * default of that option for new tabs.
 */
class OptionToggleListener extends SelectionAdapter {
	final CurrentOpsOption option;

	OptionToggleListener(CurrentOpsOption option) {
		this.option = option;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		boolean selected = event.widget instanceof ToolItem ? ((ToolItem) event.widget).getSelection()
				: ((Button) event.widget).getSelection();
		AppSettings.getInstance().setEnabled(option, selected);
		AppSettings.getInstance().save();
	}
}
