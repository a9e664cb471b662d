/*
 * Format-selection page for ExportWizard that routes in both directions from the shared settings:
 * forward by the chosen output format, backward by the source type.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.page.ExportFormatPage;

class FormatSourceNavPage extends ExportFormatPage {

    final ExportWizard exportWizard;

    FormatSourceNavPage(ExportWizard exportWizard,ExportSettings settings) {
        super(settings);
        this.exportWizard = exportWizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // The CSV and SQL pages are refreshed from the current settings before they are returned;
        // a format without its own page gives null.
        switch (exportWizard.settings.format) {
            case CSV -> {
                exportWizard.csvPage.loadFields();
                return exportWizard.csvPage;
            }
            case COLLECTION -> {
                return exportWizard.collectionPage;
            }
            case SQL -> {
                exportWizard.sqlPage.rebuildFieldEditor();
                return exportWizard.sqlPage;
            }
        }
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Back returns to whichever source page fed this one; unlisted source types give null.
        switch (exportWizard.settings.sourceType) {
            case CONNECTION_TREE_ITEM : return exportWizard.treeItemPage;
            case AGGREGATE_QUERY : return exportWizard.jsonPage;
            case FIND_QUERY : return exportWizard.mongoDumpPage;
        }
        return null;
    }

}
