/*
 * Builds a two-tab view of an aggregation: a Pipeline tab holding a tree of stages in three
 * columns and an Options tab holding a JSON source editor. showResult and showPipeline fill both
 * tabs, the stage list going to the tree and the formatted options to the editor. The tree viewer
 * is shared with the label providers and the tree listener, which read its expanded state and
 * refresh its rows. The constructor builds every widget, so the show methods can be called any
 * time after it.
 */
package app.utils;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.dataman.aggregation.StageEntry;
import t3.dataman.aggregation.StageLine;
import t3.dataman.aggregation.StageTreeContentProvider;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.query.model.AggregateQuery;

public class PipelineView {
	/**
	 * Package-visible so the label providers and TreeRefreshListener can reach the tree.
	 */
	TreeViewer treeViewer;
	private SourceEditor optionsEditor;

	public PipelineView(Composite parent) {
		createContents(parent);
	}

	private void createContents(Composite parent) {
		CTabFolder tabFolder = new CTabFolder(parent, SWT.BORDER);
		tabFolder.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(4, 4).create());
		tabFolder.setLayout(LayoutBuilder.swtDefaults().spacing(0, 0).create());
		createPipelineTab(tabFolder);
		createOptionsTab(tabFolder);
		// Index 0 is the Pipeline tab, since it is created first.
		tabFolder.setSelection(0);
	}

	/**
	 * Maps a stage or one of its child lines to the owning stage, and anything else to null; the
	 * label providers use it to gray out disabled stages.
	 */
	final StageEntry toStage(Object element) {
		return element instanceof StageEntry ? (StageEntry) element : (element instanceof StageLine ? ((StageLine) element).stage : null);
	}

	private void createPipelineTab(CTabFolder tabFolder) {
		CTabItem ti = TabFolderUtils.createTabItem(tabFolder, SWT.NONE);
		ti.setText("Pipeline");
		ti.setShowClose(false);
		final Composite composite = new Composite(tabFolder, SWT.NONE);
		treeViewer = new TreeViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Tree tree = treeViewer.getTree();
		tree.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		tree.setHeaderVisible(true);
		// Grid lines are drawn on every platform except Windows.
		tree.setLinesVisible(!Platform.isWindows());

		TreeViewerColumn tvc0 = new TreeViewerColumn(treeViewer, SWT.NONE);
		tvc0.getColumn().setText("Stage #");
		tvc0.getColumn().setResizable(true);
		tvc0.setLabelProvider(new StageNumberLabelProvider(this, composite));
		TreeViewerColumn tvc1 = new TreeViewerColumn(treeViewer, SWT.NONE);
		tvc1.getColumn().setText("Operator");
		tvc1.getColumn().setResizable(true);
		tvc1.setLabelProvider(new OperatorLabelProvider(this, composite));
		TreeViewerColumn tvc2 = new TreeViewerColumn(treeViewer, SWT.NONE);
		tvc2.getColumn().setText("Specification");
		tvc2.getColumn().setResizable(true);
		tvc2.setLabelProvider(new SpecificationLabelProvider(this, composite));
		// Expanding or collapsing a stage changes what its Specification cell shows, so the row
		// must be re-labeled.
		treeViewer.getTree().addTreeListener(new TreeRefreshListener(this));
		TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
		// The weights split the width 1:2:9, so a 1200-pixel tree gives about 100, 200 and 900
		// pixels.
		treeColumnLayout.setColumnData(tvc0.getColumn(), new ColumnWeightData(1, true));
		treeColumnLayout.setColumnData(tvc1.getColumn(), new ColumnWeightData(2, true));
		treeColumnLayout.setColumnData(tvc2.getColumn(), new ColumnWeightData(9, true));
		composite.setLayout(treeColumnLayout);
		treeViewer.setContentProvider(new StageTreeContentProvider());
		ti.setControl(composite);
	}

	/**
	 * Stages are numbered from 1 in list order, each using its first key as operator and that
	 * key's value as specification; for [{$match: ...}, {$limit: 5}] this gives entries 1 $match
	 * and 2 $limit. Each element must be a BasicDBObject.
	 */
	private void showStages(List stages) {
		List<StageEntry> temp = new ArrayList<>();
		int k = 1;
		for(Object so : stages) {
			BasicDBObject stage = (BasicDBObject) so;
			String op = stage.keySet().iterator().next();
			temp.add(new StageEntry(k++, op, stage.getString(op)));
		}
		treeViewer.setInput(temp.toArray());
	}
	
	private void createOptionsTab(CTabFolder tabFolder) {
		CTabItem ti = TabFolderUtils.createTabItem(tabFolder, SWT.NONE);
		ti.setText("Options");
		ti.setShowClose(false);
		final Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(LayoutBuilder.fillDefaults().create());
		composite.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
		optionsEditor = new SourceEditor(composite, SWT.BORDER, EditorLanguage.JAVA_JSON, 10);
		optionsEditor.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(4, 4).create());
		ti.setControl(composite);
	}

	/**
	 * Shows the query's pipeline and options.
	 */
	public void showResult(AggregateQuery query) {
		showPipeline(query.getPipeline(), query.getOptions());
	}

	/**
	 * The options must not be null, since formatOptions calls their getters directly.
	 */
	public void showPipeline(List stages, AggregationOptions options) {
		showStages(stages);
		optionsEditor.setText(MongoScriptWriter.formatOptionsTopLevel(options));
	}
}
