/*
 * JFace wizard page named "Start Page" whose control is an empty composite, so it shows no
 * content.
 */
package t3.dataman.license;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class StartPage extends WizardPage {
  protected StartPage() {
    super("Start Page");
  }

  @Override
  public void createControl(Composite parent) {
    setControl(new Composite(parent, SWT.NONE));
  }
}
