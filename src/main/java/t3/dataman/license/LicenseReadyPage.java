/*
 * Wizard page shown once a non-commercial license is ready: a success tick beside a wrapped
 * message with links to the knowledge base and the support address. It builds its widgets in the
 * constructor and holds no state of its own. Because of that, loadState and saveState leave the
 * shared wizard state untouched, and the page adds nothing to what the wizard collects.
 */
package t3.dataman.license;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;
import t3.utils.gui.ImageLoader;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.swt.LinkSupport;

public class LicenseReadyPage implements WizardPage2<LicenseWizardState> {
  private final LicenseContext licenseModel;
  private final WizardHost host;

  LicenseReadyPage(LicenseContext licenseModel, Composite parent, WizardHost host) {
    this.licenseModel = licenseModel;
    this.host = host;
    createControl(parent);
  }

  @Override
  public String getTitle() {
    return "Your DataPilot non-commercial license is ready for use.";
  }

  /**
   * Nothing to load, because the page only shows fixed text.
   */
  @Override
  public void loadState(LicenseWizardState state) {
  }

  /**
   * Nothing to save, because the page collects no input.
   */
  @Override
  public void saveState(LicenseWizardState state) {
  }

  private void createControl(Composite parent) {

    Composite composite = new Composite(parent, SWT.NONE);
    // Three columns: the icon takes one, and the message spans the other two.
    composite.setLayout(LayoutBuilder.builder().numColumns(3).equalWidth(false).margins(10, 10).create());
    composite.setLayoutData(GridDataBuilder.grid().alignment(SWT.FILL, SWT.FILL).grab(true, true)
        .minSize(450, 250).create());

    // Success icon
    Label imageLabel = new Label(composite, SWT.NONE);
    imageLabel.setImage(ImageLoader.getImage("/t3/utils/fi/32x32/tick.png"));
    GridData layoutData = GridDataBuilder.grid().alignment(SWT.LEFT, SWT.CENTER).span(1, 1)
        .grab(false, false).create();
    imageLabel.setLayoutData(layoutData);

    // Message
    Link label = new Link(composite, SWT.WRAP);
    // The message spans two columns to fill the row beside the icon, and a 30-pixel indent keeps
    // it clear of the tick.
    layoutData = GridDataBuilder.grid().alignment(SWT.FILL, SWT.CENTER).span(2, 1).indent(30, 0)
        .grab(true, false).create();
    label.setLayoutData(layoutData);
    label.setText(
        "We hope you enjoy using DataPilot for your non-commercial project. Get started by visiting our <a href=\"https://vendor.example/knowledge-base/\">Knowledge Base</a>, and when your project status changes, let us know at <a href=\"mailto:support@vendor.example\">support@vendor.example</a>.");
    // An SWT Link only reports clicks on its anchors; addLinkHandler attaches the handling for
    // both the web and the mailto anchors above.
    LinkSupport.addLinkHandler(label);
  }
}
