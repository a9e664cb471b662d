/*
 * Builds the wizard page where the user picks which earlier edition's settings to import, or none.
 * A radio button is made only for editions the scanner found on disk, and each button's listener
 * writes the choice through setSelectedEdition, which then asks the host to refresh. loadState
 * copies the edition from the shared wizard state and notifies stateObservable, whose observers
 * set each radio's checked state to match. saveState writes the choice back, and a null edition
 * means no import.
 */
package t3.dataman.license;

import com.google.common.collect.ImmutableMap;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.dataman.ui.wizard.ObservableState;
import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;
import app.utils.Edition;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class ImportSettingsPage implements WizardPage2<ImportWizardState> {
  private final LegacyInstallScanner legacyInfo;
  private final WizardHost host;
  private boolean settingsChanged = false;
  /**
   * Null stands for the "Don't import anything" radio; the observers compare it by reference
   * against the Edition constants.
   */
  private Edition selectedEdition = null;
  /**
   * Every radio registers an observer here, so one notification re-syncs all radios with
   * selectedEdition; this is how loadState pushes state into the widgets.
   */
  private final ObservableState stateObservable = new ObservableState();

  public ImportSettingsPage(LegacyInstallScanner legacyInfo, Composite parent, WizardHost host) {
    this.legacyInfo = legacyInfo;
    this.host = host;
    this.createControl(parent);
  }

  @Override
  public String getTitle() {
    return "Import Settings From a Previous Version.";
  }

  @Override
  public void loadState(ImportWizardState state) {
    selectedEdition = state.selectedEdition;
    // Notify only after the field is assigned, since the observers read selectedEdition directly.
    stateObservable.notifyObservers();
  }

  @Override
  public void saveState(ImportWizardState state) {
    state.selectedEdition = selectedEdition;
  }

  final void setSelectedEdition(Edition edition) {
    // Editions are compared by reference, as in the observers, and an unchanged choice returns
    // early without a host refresh.
    if(this.selectedEdition == edition)
      return;

    this.selectedEdition = edition;
    host.refresh();
  }

  private void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(LayoutBuilder.builder().numColumns(1).equalWidth(false).spacing(5, 15)
        .margins(15, 15).create());
    composite.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).size(650, SWT.DEFAULT).grab(true, true).create());

    Link label = new Link(composite, SWT.WRAP);
    label.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.CENTER).grab(true, false).create());
    label
        .setText(
            "It looks like you've probably used DataPilot before, perhaps even when it was called QueryForge. Do you want to import your settings?");

    // ImmutableMap keeps insertion order, so the edition radios appear as Core, Pro, Enterprise
    // below the no-import option.
    ImmutableMap<String, Edition> buttons = ImmutableMap.of(
        "Import my settings from an earlier Core edition.",
        Edition.CORE,
        "Import my settings from an earlier Pro edition.",
        Edition.PRO,
        "Import my settings from an earlier Enterprise edition.",
        Edition.ENTERPRISE
    );

    // The no-import radio is always made first, even when no legacy edition was found, so the page
    // always offers at least one choice.
    Button noImport = new Button(composite, SWT.RADIO);
    noImport
        .setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.CENTER).indent(10, 0).grab(false, false).create());
    noImport.setText("Don't import anything.");
    noImport.addSelectionListener(new ClearSelectionListener(this, noImport));
    // Checked exactly when no edition is chosen.
    stateObservable.addObserver((o, arg) -> {
      if(selectedEdition == null)
        noImport.setSelection(true);
      else
        noImport.setSelection(false);
    });
    // Read from the scanner's set, which was fixed when the scanner was built; the page does not
    // rescan the disk.
    Set<Edition> legacyEditions = legacyInfo.legacyEditions;

    buttons.forEach((String message, Edition edition) -> {
      // Editions without a legacy directory get no radio; for example, if only Pro was found, the
      // page shows two radios: no-import and Pro.
      if(!legacyEditions.contains(edition))
        return;

      Button button = new Button(composite, SWT.RADIO);
      button.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.CENTER).indent(10, 0)
          .grab(false, false).create());
      button.setText(message);

      button.addSelectionListener(new SelectEditionListener(this, button, edition));
      // Each observer captures its own button and edition, so after a notification at most one
      // edition radio is checked.
      stateObservable.addObserver((o, arg) -> {
        if(edition == selectedEdition)
          button.setSelection(true);
        else
          button.setSelection(false);
      });
    });
  }
}
