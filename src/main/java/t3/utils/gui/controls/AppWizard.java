package t3.utils.gui.controls;

import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

import t3.utils.gui.wizard.BaseWizardPage;

/**
 * The application's wizards: pages are added in order, and before the wizard moves on to the
 * next page the current page may prepare it (or refuse) through prepareNextPage.
 */
public abstract class AppWizard extends Wizard {

	protected AppWizard() {
		setNeedsProgressMonitor(false);
	}

	public void addWizardPage(IWizardPage page) {
		addPage(page);
	}

	public void registerPage(IWizardPage page) {
		addPage(page);
	}

	@Override
	public void setContainer(IWizardContainer container) {
		super.setContainer(container);
		if (container instanceof WizardDialog) {
			((WizardDialog) container).addPageChangingListener(this::pageChanging);
		}
	}

	private void pageChanging(PageChangingEvent event) {
		Object current = event.getCurrentPage();
		if (current instanceof BaseWizardPage && event.getTargetPage() != null
				&& event.getTargetPage() == ((BaseWizardPage) current).getNextPage()) {
			event.doit = ((BaseWizardPage) current).prepareNextPage();
		}
	}
}
