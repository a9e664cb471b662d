/*
 * Format selection page of the source export wizard. Its next page follows the chosen format. It
 * prepares the CSV or SQL page before returning it, and it ends the flow for formats that have no
 * options page.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ExportFormatPage;

/**
 * Format choice page
 */
class FormatChoicePage extends ExportFormatPage {
    final SourceExportWizard wizard2;

    FormatChoicePage(SourceExportWizard wizard2, ExportSettings settings) {
        super(settings);
        this.wizard2 = wizard2;
    }

    @Override
    public IWizardPage getNextPage() {
        switch(wizard2.settings.format) {
            case CSV: {
                // Fields are reloaded whenever getNextPage is called for CSV, not only when the
                // user presses Next.
                wizard2.csvPage.loadFields();
                return wizard2.csvPage;
            }
            case COLLECTION: return wizard2.collectionPage;
            case SQL: {
                // The SQL field editor is rebuilt on each call for SQL, so it reflects the current
                // settings.
                wizard2.sqlPage.rebuildFieldEditor();
                return wizard2.sqlPage;
            }
            // JSON and any other format have no further page, so the format page is the last one.
            default: return null;
        }

    }
}
