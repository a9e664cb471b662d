/*
 * Shows what an export reads from: a bold title, the source's description when it is non-empty,
 * and a view chosen by source type. That view is a filled query panel, an aggregation pipeline
 * view or a view of the selected documents. One grid data object is applied to the panel at the
 * end, carrying the height hint chosen for that view; other source types keep the default hint.
 */
package t3.utils.export.csv.ui;

import com.google.common.base.Strings;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.ui.AppContext;
import app.utils.Platform;
import app.utils.PipelineView;
import app.utils.QueryInputPanel;
import app.utils.docsview.StaticDocumentsView;
import t3.utils.export.source.AggregationQuerySource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.options.ExportFormat;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class SourceInfoPanel extends Composite {
	public SourceInfoPanel(Composite parent, int style, ExportSource source, ExportFormat exportFormat) {
		super(parent, style);
		buildContent(source, exportFormat);
	}

	private void buildContent(ExportSource source, ExportFormat exportFormat) {
		setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());		
		GridData gridData = GridDataBuilder.swtDefaults().align(SWT.FILL, 128 ).grab(true, false).create();
		
		Label label = new Label(this, SWT.NONE);		
		label.setText("Export source");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		if(!Strings.isNullOrEmpty(source.getSourceString())) {			
			Label infoLabel = new Label(this, SWT.NONE);
			infoLabel.setText(source.getSourceString());
		}
				
		if (source instanceof FindQuerySource) {
			FindQuerySource findQuerySource = (FindQuerySource) source;
			
			// Pagination fields are shown for every format except MONGODUMP.
			boolean usePagination = false;
			if(!exportFormat.equals(ExportFormat.MONGODUMP))
				usePagination = true;
			
			QueryInputPanel panel = new QueryInputPanel(this, usePagination);
			panel.setValues(findQuerySource.getQuery(), findQuerySource.getProjection(), findQuerySource.getSort(), findQuerySource.getSkip(), findQuerySource.getLimit());			
			
			// Height is 125 with pagination and 75 without; on Linux it grows by a fifth, and the
			// compound assignment truncates back to int, giving 150 or 90.
			int size = 125;
			if(!usePagination)
				size -= 50;
			
			if(Platform.isLinux()) {
				size *= 1.2;
			}
			
			gridData.heightHint = size;	
				
		} else if (source instanceof AggregationQuerySource) { 
			AggregationQuerySource aggregationQuerySource = (AggregationQuerySource) source;

			new PipelineView(this).showPipeline(aggregationQuerySource.getQueryStages(), aggregationQuerySource.getAggregationOptions());
			
			// Pipeline and document views both get a fixed height of 250.
			gridData.heightHint = 250;
		} else if (source instanceof SelectedDocumentsSource) {			
			// The documents view fills the panel and shows the source's documents using the
			// application's current context and document view settings.
			StaticDocumentsView staticDocumentsView = new StaticDocumentsView(this, AppContext.getInstance().getContext(), AppSettings.getInstance().getDocumentsViewSettings());
			staticDocumentsView.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
			staticDocumentsView.showDocuments( ((SelectedDocumentsSource)source).getDocuments());
			
			gridData.heightHint = 250;
		}
		
		// Set last so that the height hint chosen above takes effect.
		this.setLayoutData(gridData);
		
	}

}
