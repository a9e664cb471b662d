/*
 * Flips whether the owning panel shows the query builder, stores the new flag in AppSettings,
 * applies it to the panel and then saves the settings so the choice persists.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.settings.AppSettings;

class ToggleOptionListener extends SelectionAdapter {

	final CollectionViewQueryPanel owner;
    ToggleOptionListener(CollectionViewQueryPanel panel) {
    	owner = panel;
    }
    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.showQuery = !owner.showQuery;
        AppSettings.getInstance().setShowQueryBuilder(owner.showQuery);
        owner.setQueryBuilderShown(owner.showQuery);
        AppSettings.getInstance().save();
    }
}
