/*
 * Text cell editor used for renaming tasks in the table. On macOS with a dark theme it replaces
 * the text field's background with the theme's gray color.
 */
package app.tasks.ui;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import app.utils.PlatformInfo;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.ThemeUtils;

class TaskNameCellEditor extends TextCellEditor {
    final TaskNameEditingSupport provider;

    public TaskNameCellEditor(TaskNameEditingSupport provider, Composite parent) {
        super(parent);
        this.provider = provider;

        if(PlatformInfo.isMac() && ThemeSettings.current.isDarkTheme()) {
            this.text.setBackground(ThemeUtils.getGrayColor());

        }
    }
}
