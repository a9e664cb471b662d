/*
 * Preferences page that binds six colour slots to field types for the tree and table views.
 * createControl loads the stored colours and types from AppSettings into slotColors and values,
 * then builds one row per slot holding a swatch, a type combo and a colour button.
 * ColorSlotListener and ColorPickListener edit those arrays in place. performOk, reached through
 * the Apply button or through the caller, writes both arrays back to AppSettings.
 */
package t3.utils.gui.collectionview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.ColorUtils;
import t3.utils.document.FieldType;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.ColorMenus;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

class ColorSettingsPage implements PreferencePage{

  private static final int SLOT_COUNT = 6;

  /**
   * Choices offered in every combo; values holds indexes into this list, so it must stay in the
   * same order as the combo items.
   */
  private List fieldTypes = Arrays.asList(
    FieldType.UNKNOWN,
    FieldType.NULL,
    FieldType.OBJECT_ID,
    FieldType.DBREF,
    FieldType.OBJECT,
    FieldType.ARRAY,
    FieldType.STRING,
    FieldType.NUMBER,
    FieldType.NUMBER_INT,
    FieldType.NUMBER_LONG,
    FieldType.NUMBER_DECIMAL,
    FieldType.BOOLEAN,
    FieldType.DATE,
    FieldType.TIMESTAMP,
    FieldType.CODE,
    FieldType.CODE_WITH_SCOPE,
    FieldType.REGEX,
    FieldType.BINARY,
    FieldType.SYMBOL,
    FieldType.MIN_KEY,
    FieldType.MAX_KEY
  );

  /**
   * slotColors holds a packed colour int per slot; values holds each slot's index into the sorted
   * fieldTypes list, matching its combo's selection index.
   */
  int[] slotColors = new int[SLOT_COUNT];
  int[] values = new int[SLOT_COUNT];
  Label[] slotSwatches = new Label[SLOT_COUNT];

  Combo[] slotCombos = new Combo[SLOT_COUNT];

  @Override
  public Composite createControl(Composite parent) {

    // Sorting by description before indexOf and before the combos are filled keeps stored types,
    // combo items and values indexes aligned.
    fieldTypes.sort(Comparator.comparing(FieldType::getDescription));

    AppSettings settings = AppSettings.getInstance();
    List colorList = settings.getTypeColors();
    List fieldTypeList = settings.getTypeColorFieldTypes();

    // Slots past the end of either stored list keep their default of 0: with four stored colours,
    // slots 4 and 5 get colour 0 and the first type in sorted order.
    for (int i = 0; i < SLOT_COUNT; i++) {
      if (i < colorList.size()) {
        Integer color = (Integer) colorList.get(i);
        slotColors[i] = color;
      }
      if (i < fieldTypeList.size()) {
        FieldType fieldType = (FieldType) fieldTypeList.get(i);
        values[i] = fieldTypes.indexOf(fieldType);
      }
    }

    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
    composite.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(true).margins(10, 10).spacing(10, 10).create());

    Label appearanceLabel = new Label(composite, SWT.NONE);
    appearanceLabel.setText("Configure colors to be used in the tree or table view:");

    ThreeColumnComposite slotsComposite = new ThreeColumnComposite(composite, SWT.NONE);
    for (int i = 0; i < SLOT_COUNT; i++) {
      int slotIndex = i;
      Label swatchLabel = new Label(slotsComposite, SWT.NONE);
      swatchLabel.setText("    ");
      swatchLabel.setBackground(ColorUtils.getColor(parent.getDisplay(), slotColors[i]));

      slotSwatches[i] = swatchLabel;

      Combo slotCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(slotsComposite);
      slotCombo.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(true, false).create());
      fieldTypes.forEach(dt -> slotCombo.add(dt.toString()));
      slotCombos[i] = slotCombo;
      slotCombo.select(values[i]);

      slotCombo.addSelectionListener(new ColorSlotListener(this, i));

      Button swatchButton = new Button(slotsComposite, SWT.NONE);
      swatchButton.setImage(ColorMenus.swatchImage);
      swatchButton.setToolTipText("Edit the type color for this slot");

      swatchButton.addSelectionListener(new ColorPickListener(this, slotsComposite, slotIndex));
    }

    // The apply button spans all three columns and sits at the trailing edge below the slot rows.
    Button applyButton = new Button(slotsComposite, SWT.NONE);
    applyButton.setText("    Apply    ");
    applyButton.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).align(SWT.TRAIL, SWT.CENTER).grab(true, false).create());

    applyButton.addSelectionListener(new ApplyColorsListener(this));

    return composite;
  }

  /**
   * Copies the combo's current selection index into values; ColorSlotListener calls this after
   * every change.
   */
  final void updateSlotValue(int i) {
    values[i] = slotCombos[i].getSelectionIndex();
  }

  @Override
  public ValidationError performOk() {
    if (values != null) {
      // Saves all six slot colours in slot order, including slots that were never edited.
      List colors = Arrays.stream(slotColors).boxed().collect(Collectors.toList());
      AppSettings.getInstance().setTypeColors(colors);

      List selectedFieldTypes = selectedFieldTypes();
      AppSettings.getInstance().setTypeColorFieldTypes(selectedFieldTypes);
    }

    return null;
  }

  /**
   * Maps each slot's index back to its FieldType, giving one entry per slot in slot order.
   */
  private List selectedFieldTypes() {
    List fieldTypes = new ArrayList();
    for (int i : values) {
      fieldTypes.add(this.fieldTypes.get(i));
    }
    return fieldTypes;
  }

  @Override
  public void dispose() {
  }
}
