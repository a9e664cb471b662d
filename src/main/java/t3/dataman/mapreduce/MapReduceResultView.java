package t3.dataman.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.LiveCollectionView;
import t3.utils.collectionview.ViewServices;
import t3.utils.connman.Connection3;
import t3.utils.gui.ImageLoader;
import t3.utils.settings.ViewConfig;

/**
 * The documents that a map-reduce job (or a preview of one of its steps) gave, in a result tab of
 * the editor, with a button that shows the parameters of the job.
 */
public class MapReduceResultView extends LiveCollectionView {
    /**
     * Set by the job once the view is created.
     */
    MapReduceJob job;

    public MapReduceResultView(MapReduceTab owner, CTabFolder folder, ViewServices services, Connection3 connection,
            ViewConfig viewMode) {
        super(folder, services, connection, viewMode);
    }

    @Override
    protected void createPagingItems() {
        ToolItem parametersItem = new ToolItem(pagingToolBar, SWT.PUSH);
        parametersItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/info.png"));
        parametersItem.setToolTipText("Show the parameters of this job");
        parametersItem.addSelectionListener(new JobParametersListener(this));
        new ToolItem(pagingToolBar, SWT.SEPARATOR);
        super.createPagingItems();
    }
}
