/*
 * Base SWT composite for document views: a one-column layout with a top bar of paging buttons, a
 * page-size combo, a range label, an actions area, and view-type and settings controls, above an
 * empty content composite that subclasses fill. The constructor builds the top bar through the
 * overridable buildControls, createPagingItems and createViewTypeControls hooks, then creates the
 * content composite. It calls afterCreate only when its flag is set, which the public constructor
 * always does. The paging buttons, both combos and the settings button start disabled, and
 * setEnabled switches the paging toolbar, both combos and the settings toolbar together.
 */
package app.utils.docsview;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.gui.ImageLoader;
import t3.utils.gui.LayoutUtils;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewConfig;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class DocumentsViewBase extends Composite {
	protected Composite				contentComposite;
	protected Composite				topBar;
	protected ToolBar				pagingToolBar;
	protected ToolItem				firstPageItem;
	protected ToolItem				previousPageItem;
	protected ToolItem				nextPageItem;
	protected Combo					pageSizeCombo;
	protected Label					pageRangeLabel;
	protected Composite				actionsComposite;
	protected Combo					viewTypeCombo;
	protected ToolItem				settingsItem;
	protected ToolBar				settingsToolBar;
	/**
	 * Page size shown in the combo and the range label, fixed by the constructor.
	 */
	protected int					pageSize;
	/**
	 * Decides which view-type combo entry is selected when the top bar is built.
	 */
	protected ViewConfig			viewType;
	/**
	 * A vertical separator before the page-size combo, not a text label.
	 */
	protected Label					pageSizeLabel;
	/**
	 * A vertical separator between the page-size combo and the range label.
	 */
	protected Label					documentsCountLabel;

	protected DocumentsViewBase(Composite parent, boolean afterCreate,
			ViewConfig viewType, int pageSize) {
		super(parent, SWT.NONE);
		setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, 0)
				.extendedMargins(0, 0, 0, 0).create());
		// Both fields are assigned before buildControls because the page-size combo and the
		// view-type selection read them while being built.
		this.viewType = viewType;
		this.pageSize = pageSize;
		buildControls(this);
		// Created after the top bar, so it sits below it in the single-column grid and takes the
		// remaining space by grabbing in both directions.
		contentComposite = new Composite(this, SWT.NONE);
		contentComposite.setLayoutData(
				GridDataBuilder.fillDefaults().align(4, 4).span(1, 1).grab(true, true).create());
		if (afterCreate) {
			afterCreate();
		}
	}

	/**
	 * Takes view type and page size from the application settings and always runs afterCreate.
	 */
	public DocumentsViewBase(Composite parent) {
		this(parent, true, AppSettings.getInstance().getCollectionViewType(),
				AppSettings.getInstance().getPageSize());
	}

	/**
	 * Fills the eight-column top bar in creation order: paging toolbar, separator, page-size
	 * combo, separator, range label, actions composite, then the view-type combo and settings
	 * toolbar added by createViewTypeControls.
	 */
	protected void buildControls(Composite parent) {
		topBar = new Composite(parent, SWT.NONE);

		topBar.setLayout(LayoutBuilder.fillDefaults().numColumns(8).equalWidth(false).spacing(5, 0).margins(0, 0)
				.extendedMargins(5, 5, 5, 5).create());
		topBar.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.CENTER).span(1, 1).grab(true, false).create());
		pagingToolBar = new ToolBar(topBar, SWT.FLAT);
		pagingToolBar.setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(false, false).create());

		createPagingItems();

		pageSizeLabel = new Label(topBar, SWT.SEPARATOR | SWT.VERTICAL);
		pageSizeLabel.setLayoutData(GridDataBuilder.swtDefaults().hint(8, 16).align(SWT.CENTER, SWT.CENTER)
				.grab(false, false).create());

		pageSizeCombo = (Combo) ControlFactory.COMBO.createWidget(topBar);
		// Starting below any preset lets a size smaller than the first preset go in first. With
		// ascending presets of 25, 50 and 100, a size of 70 would be added between 50 and 100 and
		// a size of 200 after the loop, while a size equal to a preset is never added twice
		// because both comparisons are strict.
		int prevSize = -1;

		// the configured page size is inserted in order when it is not one of the presets
		for (int size : PageSizes.VALUES) {
			if (prevSize < pageSize && pageSize < size)
				pageSizeCombo.add("" + pageSize);
			pageSizeCombo.add("" + size);
			prevSize = size;
		}
		if (pageSize > prevSize)
			pageSizeCombo.add("" + pageSize);

		pageSizeCombo.setLayoutData(GridDataBuilder.swtDefaults().align(4, SWT.CENTER)
				.hint(3 * pageSizeCombo.getTextHeight(), -1).create());
		pageSizeCombo.setText("" + pageSize);
		pageSizeCombo.setToolTipText("Sets the number of documents to show per page");
		// Stays disabled until setEnabled(true) is called.
		pageSizeCombo.setEnabled(false);

		documentsCountLabel = new Label(topBar, SWT.SEPARATOR | SWT.VERTICAL);
		documentsCountLabel.setLayoutData(GridDataBuilder.swtDefaults().hint(8, 16).align(SWT.CENTER, SWT.CENTER)
				.grab(false, false).create());

		pageRangeLabel = new Label(topBar, SWT.NONE);
		pageRangeLabel.setLayoutData(GridDataBuilder.swtDefaults().align(4, SWT.CENTER).create());

		actionsComposite = new Composite(topBar, SWT.NONE);
		actionsComposite.setLayoutData(
				GridDataBuilder.fillDefaults().align(4, SWT.CENTER).span(1, 1).grab(true, false).create());
		actionsComposite.setLayout(LayoutUtils.gridLayout(1));

		createViewTypeControls();

		// The range text assumes the first page and reads the combo text, which equals pageSize
		// after setText.
		pageRangeLabel.setText("Documents 1 to " + pageSizeCombo.getText());
	}

	/**
	 * Adds first, previous and next buttons, all disabled and without listeners; subclasses
	 * override this to append more buttons.
	 */
	protected void createPagingItems() {
		firstPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
		firstPageItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/rewind_tz.png"));
		firstPageItem.setToolTipText("Show first page of results");

		firstPageItem.setEnabled(false);

		previousPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
		previousPageItem
				.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/arrow_left_tz.png"));
		previousPageItem.setToolTipText("Show previous page of results");

		previousPageItem.setEnabled(false);

		nextPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
		nextPageItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/arrow_right_tz.png"));
		nextPageItem.setToolTipText("Show next page of results");

		nextPageItem.setEnabled(false);
	}

	protected void createViewTypeControls() {

		viewTypeCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(topBar);
		viewTypeCombo
				.setItems(Arrays.stream(ViewTypeLabel.values()).map(ViewTypeLabel::getLabel).toArray(String[]::new));
		// Indexes 0 to 2 match tree, table and JSON only if ViewTypeLabel lists its labels in that
		// order; any other view type leaves the combo unselected.
		if (viewType == ViewConfig.TREE_VIEW)
			viewTypeCombo.select(0);
		else if (viewType == ViewConfig.TABLE_VIEW)
			viewTypeCombo.select(1);
		else if (viewType == ViewConfig.JSON_VIEW)
			viewTypeCombo.select(2);

		viewTypeCombo.setData("@@_3T_COMPONENT_ID_@@",
				"COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON");

		viewTypeCombo.setEnabled(false);

		settingsToolBar = new ToolBar(topBar, SWT.FLAT);
		settingsToolBar
				.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).span(1, 1)
						.grab(false, true).create());
		settingsItem = new ToolItem(settingsToolBar, SWT.PUSH);
		settingsItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/cog_with_bullet_arrow_down_edited.png"));
		settingsItem.setEnabled(false);
	}

	protected void afterCreate() {

	}

	/**
	 * Copies the color to each child composite, toolbar and label that is not yet disposed; the
	 * two combos are left as they are.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		if (!TabFolderUtils.isDisposed(topBar))
			topBar.setBackground(color);
		if (!TabFolderUtils.isDisposed(pagingToolBar))
			pagingToolBar.setBackground(color);

		if (!TabFolderUtils.isDisposed((Widget) pageSizeLabel))
			pageSizeLabel.setBackground(color);
		if (!TabFolderUtils.isDisposed((Widget) documentsCountLabel))
			documentsCountLabel.setBackground(color);
		if (!TabFolderUtils.isDisposed((Widget) pageRangeLabel))
			pageRangeLabel.setBackground(color);

		if (!TabFolderUtils.isDisposed(actionsComposite))
			actionsComposite.setBackground(color);
		if (!TabFolderUtils.isDisposed(settingsToolBar))
			settingsToolBar.setBackground(color);
		if (!TabFolderUtils.isDisposed(contentComposite))
			contentComposite.setBackground(color);
		if (!TabFolderUtils.isDisposed((Widget) pageRangeLabel))
			pageRangeLabel.setBackground(color);
	}

	/**
	 * Unlike setBackground, this does no disposal checks, so it relies on buildControls having
	 * created every control it touches.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		pagingToolBar.setEnabled(enabled);
		pageSizeCombo.setEnabled(enabled);
		viewTypeCombo.setEnabled(enabled);
		settingsToolBar.setEnabled(enabled);
	}

	public Composite getTopBar() {
		return topBar;
	}

	/**
	 * Does nothing here; the toolbar listeners call it before each action.
	 */
	public void clearSelection() {
	}

	public ViewConfig getViewType() {
		return viewType;
	}
}
