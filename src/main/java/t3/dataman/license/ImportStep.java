package t3.dataman.license;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.ui.wizard.Step;
import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;

/**
 * The steps of the first-start settings migration. A new profile that finds the settings of an
 * older install offers to import them and then to choose a theme; otherwise the wizard passes on
 * to FINISH without showing anything.
 */
enum ImportStep implements Step<ImportStep, ImportWizardState> {
	START {
		@Override
		public ImportStep next(Object context, ImportWizardState state) {
			LegacyInstallScanner scanner = (LegacyInstallScanner) context;
			return scanner.existingUser || scanner.legacyEditions.isEmpty() ? FINISH : IMPORT_SETTINGS;
		}
	},
	IMPORT_SETTINGS {
		@Override
		public WizardPage2<ImportWizardState> createPage(Object context, Composite parent, WizardHost host) {
			return new ImportSettingsPage((LegacyInstallScanner) context, parent, host);
		}

		@Override
		public ImportStep next(Object context, ImportWizardState state) {
			return THEME;
		}
	},
	THEME {
		@Override
		@SuppressWarnings("unchecked")
		public WizardPage2<ImportWizardState> createPage(Object context, Composite parent, WizardHost host) {
			return new ThemePage((LegacyInstallScanner) context, parent, host);
		}

		@Override
		public ImportStep next(Object context, ImportWizardState state) {
			return FINISH;
		}
	},
	FINISH {
		@Override
		public ImportStep next(Object context, ImportWizardState state) {
			return FINISH;
		}
	};

	@Override
	public boolean hasPage() {
		return this == IMPORT_SETTINGS || this == THEME;
	}

	@Override
	public WizardPage2<ImportWizardState> createPage(Object context, Composite parent, WizardHost host) {
		throw new IllegalStateException(this + " has no page");
	}

	@Override
	public boolean isFinish() {
		return this == FINISH;
	}
}
