package t3.utils.export.fields;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.ThemeUtils;

/**
 * Editor widget to modify the field names.
 */
public class FieldNameCellEditor extends TextCellEditor {
  final FieldSelectionPanel2 owner;

  /**
   * Constructs a new instance of this object.
   */
  public FieldNameCellEditor(FieldSelectionPanel2 owner, Composite parent) {
    super(parent);
    this.owner = owner;

    // Only on macOS in dark mode is the text background set to the theme gray. Elsewhere the
    // default colors are kept.
    if (Platform.isMac() && ThemeSettings.darkMode.isEnabled()) {
      this.text.setBackground(ThemeUtils.getGrayColor());
    }
  }
}
