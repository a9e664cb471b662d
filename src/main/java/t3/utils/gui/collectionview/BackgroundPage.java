/*
 * Preferences page for the cap on parallel background operations. createControl shows a text field
 * filled from AppSettings, a focus listener range-checks it on leaving, and performOk parses and
 * stores it. A failing check returns a ValidationError whose action moves focus back to the field,
 * and nothing is saved.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.settings.AppSettings;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

class BackgroundPage implements PreferencePage {

  /**
   * Upper bound checked by performOk; the error text and ThreadsFocusListener spell the range 1 to
   * 25 out on their own, so they must be changed along with it.
   */
  private static final int MAX_THREADS = 25;

  Text threadsText;
  private Label hintLabel;

  @Override
  public Composite createControl(Composite parent) {

    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(LayoutBuilder.swtDefaults().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).create());

    Label threadsLabel = new Label(composite, SWT.NONE);
    threadsLabel.setText("Maximum number of parallel background operations:");

    threadsText = (Text) ControlFactory.FLAT_TABLE.createWidget(composite);
    threadsText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
    threadsText.setText(String.valueOf(AppSettings.getInstance().getMaxBackgroundOperations()));

    threadsText.addFocusListener(new ThreadsFocusListener(this));

    hintLabel = new Label(composite, SWT.WRAP);
    hintLabel.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).grab(true, false).create());

    return composite;
  }

  @Override
  public ValidationError performOk() {
    // Non-numeric or empty text, such as "abc" or "", makes parseInt throw and yields an error
    // with nothing saved.
    int threads;
    try {
      threads = Integer.parseInt(threadsText.getText());
    } catch (NumberFormatException e) {
      return new ValidationError("Background", "Please specify a valid number of parallel background operations.",
          () -> threadsText.setFocus());
    }

    // Both ends are inclusive: 1 and 25 pass, while 0 and 26 are rejected.
    if (threads < 1 || threads > MAX_THREADS) {
      return new ValidationError("Background", "Please specify a number of parallel background operations between 1 and 25.",
          () -> threadsText.setFocus());
    }

    // Only a value that passed both checks reaches the settings; the null return then reports that
    // there was no error.
    AppSettings.getInstance().setMaxBackgroundOperations(threads);
    return null;
  }

  @Override
  public void dispose() {
    // The null check covers a page whose control was never created, so there is no label to fill.
    if (hintLabel != null) {
      hintLabel.setText("You can specify a number between 1 and 25. This will determine " +
          "the maximum number of background operations that can be running in parallel at any " +
          "given time.\n" +
          "\n" +
          "For example, if you specify 5 here and you export 10 collections at once, the first 5 " +
          "exports will start in parallel (provided no other previous operations are running), "+
          "and the other 5 are queued and will wait for the next available slot.\n" +
          "\n" +
          "You will need to restart DocuMill for your changes to take effect." );
    }
  }
}
