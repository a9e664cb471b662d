/*
 * A wizard page of radio buttons, one for each licence type offered, below a label with the
 * description of the active licence's status. Each button is enabled through isAllowed, which the
 * OPTIONS step of WizardStep also uses in canContinue, so a disallowed choice can neither be
 * clicked nor carried through from the state. A click stores the type in selected and refreshes
 * the host, and loadState and saveState move that choice to and from licenseType.
 */
package t3.dataman.license;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.AppInfo;
import t3.common.lic.LicenseManager;
import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;

/**
 * The licence wizard's choice: the trial (offered while it was never used), non-commercial use
 * (while allowed) or a license key. Above the choices it tells why a licence is needed.
 */
public class OptionsPanel implements WizardPage2<LicenseWizardState> {
	private final LicenseContext licenseContext;
	private final WizardHost host;
	/**
	 * Keyed by type, so loadState can select the button of the stored type and clear all the
	 * others.
	 */
	private final Map<LicenseType, Button> buttons = new EnumMap<>(LicenseType.class);
	/**
	 * Null until a choice is made or loaded; saveState then writes null, which stops the OPTIONS
	 * step from continuing.
	 */
	private LicenseType selected;

	OptionsPanel(LicenseContext licenseContext, Composite parent, WizardHost host) {
		this.licenseContext = licenseContext;
		this.host = host;
		createControl(parent);
	}

	/**
	 * True when the choice may be taken in this licence state.
	 */
	static boolean isAllowed(LicenseContext context, LicenseType type) {
		switch (type) {
			case Trial:
				// The trial needs both permission and no earlier use: allowed but already used
				// gives false.
				return context.evaluationAllowed && !context.evaluationUsed;
			case NonCommercial:
				return context.nonCommercialAllowed;
			// Every other type, Registered included, is always allowed.
			default:
				return true;
		}
	}

	@Override
	public String getTitle() {
		return "How would you like to use " + AppInfo.getName() + "?";
	}

	@Override
	public void loadState(LicenseWizardState state) {
		selected = state.licenseType;
		// A null licenseType clears every button.
		buttons.forEach((type, button) -> button.setSelection(type == selected));
	}

	@Override
	public void saveState(LicenseWizardState state) {
		state.licenseType = selected;
	}

	private void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 15;
		layout.marginHeight = 15;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		Label status = new Label(composite, SWT.WRAP);
		GridData statusData = new GridData(SWT.FILL, SWT.TOP, true, false);
		statusData.widthHint = 450;
		status.setLayoutData(statusData);
		status.setText(licenseContext.activeLicense.getStatus().getDescription());

		addOption(composite, LicenseType.Trial, "Start a free " + LicenseManager.TRIAL_DAYS
				+ "-day trial of all Enterprise features" + (licenseContext.evaluationUsed ? " (already used)" : ""));
		addOption(composite, LicenseType.NonCommercial, "Use the Core edition for non-commercial purposes");
		addOption(composite, LicenseType.Registered, "I have a license key");
	}

	private void addOption(Composite composite, LicenseType type, String text) {
		Button button = new Button(composite, SWT.RADIO);
		button.setText(text);
		button.setEnabled(isAllowed(licenseContext, type));
		// Radio buttons fire a selection event when they are switched off as well as on, so only
		// the button that became selected records its type and refreshes the host.
		button.addSelectionListener(new RunnableSelectionAdapter(this, () -> {
			if (button.getSelection()) {
				selected = type;
				host.refresh();
			}
		}));
		buttons.put(type, button);
	}
}
