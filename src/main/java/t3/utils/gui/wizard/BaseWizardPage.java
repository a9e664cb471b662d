package t3.utils.gui.wizard;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A page of the application's wizards. Subclasses build their content in createContent (with a
 * header from createHeader), refresh it whenever the page is shown, and may prepare the next page
 * (or refuse to move on) in prepareNextPage.
 */
public abstract class BaseWizardPage extends WizardPage {

	private Label headerDescription;

	protected BaseWizardPage(String pageName) {
		super(pageName);
	}

	/** Builds the page's controls into parent and sets the page's control. */
	public abstract void createContent(Composite parent);

	@Override
	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		createContent(content);
		if (getControl() == null) {
			setControl(content);
		}
	}

	/** A header with the title in bold and the description below it, above the page content. */
	protected void createHeader(Composite parent, String title, String description) {
		Composite header = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 15;
		layout.marginHeight = 10;
		header.setLayout(layout);
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Label titleLabel = new Label(header, SWT.NONE);
		titleLabel.setText(title == null ? "" : title);
		titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		headerDescription = new Label(header, SWT.WRAP);
		headerDescription.setText(description == null ? "" : description);
		headerDescription.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	/** Shows a new description in the header. */
	protected void updateHeader(String description) {
		if (headerDescription != null && !headerDescription.isDisposed()) {
			headerDescription.setText(description == null ? "" : description);
			headerDescription.getParent().layout(true, true);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			refresh();
		}
		super.setVisible(visible);
	}

	/** Brings the page up to date; runs each time the page is shown. */
	public void refresh() {
	}

	/** Runs before the wizard moves on to the next page; false keeps the wizard on this page. */
	public boolean prepareNextPage() {
		return canFlipToNextPage();
	}
}
