/*
 * Composite with a header row and a swappable content area that shows the output of a stage or of
 * the whole pipeline. The content is one of three panels: an ExecutePanel from showPlaceholder, an
 * ExecutePanel2 from showExecutionPlaceholder or a ResultsPanel from showResults, each switch
 * disposing the old panel, recording the matching PanelState and then calling
 * host.updateWindowState. Page size and view settings of a docs view are carried from one content
 * panel to the next so a rerun keeps them. applyHeaderStyle switches the header between its normal
 * and stale look and keeps the outOfDate flag in step. Subclasses customise it through the
 * protected hooks such as getStage, getPlaceholderMessage, onResultsReady and onPlanReady.
 */
package t3.dataman.aggregation;

import com.mongodb.Cursor;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.ui.AppContext;
import t3.utils.connman.Connection3;
import app.utils.docsview.ActionRegistry;
import app.utils.docsview.BaseDocsView;
import t3.utils.docsview.livecursor.LiveCursorView;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.ImageLoader;
import t3.utils.query.model.AggregateQuery;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewConfig;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

/**
 * Panel showing the output of an aggregation stage or of the whole pipeline, with a header that can flag stale results.
 */
public class StageOutputPanel extends Composite
{
    private PanelState state = PanelState.Empty;
    /**
     * True while the header is meant to show the stale look; set by applyHeaderStyle, reset by
     * showPlaceholder and read back by showResults so a new result keeps the stale look.
     */
    protected boolean outOfDate;
    /**
     * SWT.NONE means the header has no level button; SWT.UP, DOWN, LEFT or RIGHT choose the
     * button's icon.
     */
    protected int direction;
    /**
     * Passed to each ExecutePanel and ResultsPanel built here.
     */
    protected Runnable refreshAction;
    /**
     * Run by the level button through OutputRunListener; may be null.
     */
    protected Runnable runAction;
    protected AggregationComposite host;
    protected StageEntry stage;
    /**
     * Zero means no page size remembered yet, so the application default is used; above zero it
     * overrides the default.
     */
    protected int pageSize;
    /**
     * Null until a docs view has been shown; then it overrides the application's view settings.
     */
    protected ViewConfig displaySettings;
    protected Composite headerPanel;
    protected Label messageLabel;
    protected Label errorIcon;
    protected Label statusLabel;
    /**
     * Null until the first showPlaceholder call from buildUi; afterwards replaced by each content
     * switch.
     */
    protected Composite contentPanel;
    /**
     * Captured before any colour change so setEnabled(true) can restore it.
     */
    protected Color defaultForeground;
    protected ToolItem levelButton;
    protected ToolBar levelToolBar;

    /**
     * buildUi runs inside this constructor, so subclass overrides of the protected hooks it calls
     * (backgrounds, placeholder message, stage) run before any subclass field is initialised.
     */
    public StageOutputPanel(Composite parent, AggregationComposite host, StageEntry stage, int direction, Runnable refreshAction, Runnable runAction) {
        super(parent, SWT.NONE);
        this.host = host;
        this.stage = stage;
        this.refreshAction = refreshAction;
        this.runAction = runAction;
        this.direction = direction;
        buildUi();
    }

    protected void buildUi() {
        setLayout(LayoutBuilder.builder().margins(0,0).extendedMargins(0,0,0,0).spacing(0,0).numColumns(1).create());

        // Header row: title, error icon, status text and, if a direction is set, the level button
        headerPanel = new Composite(this, SWT.NONE);
        headerPanel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        // The column count must equal the number of header children: title, error icon and status,
        // plus the level toolbar only when a direction is set.
        headerPanel.setLayout(LayoutBuilder.builder().extendedMargins(5, 5, 5, 5).spacing(0, 0).numColumns(direction == SWT.NONE ? 3 : 4).create());
        headerPanel.addPaintListener(event -> TabFolderUtils.drawBorder(event.gc, headerPanel, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), true, true, true, true));
        messageLabel = new Label(headerPanel, SWT.NONE);
        messageLabel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        defaultForeground = messageLabel.getForeground();
        errorIcon = new Label(headerPanel, SWT.NONE);
        errorIcon.setLayoutData(GridDataBuilder.builder().align(SWT.CENTER, SWT.CENTER).grab(false, false).create());
        errorIcon.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/error.png"));
        errorIcon.setAlignment(SWT.CENTER);
        // Hidden until applyHeaderStyle shows the stale look.
        errorIcon.setVisible(false);
        statusLabel = new Label(headerPanel, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        statusLabel.setAlignment(SWT.CENTER);
        if (direction != SWT.NONE) {
            levelToolBar = new ToolBar(headerPanel, SWT.FLAT | SWT.RIGHT);
            levelToolBar.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).create());
            levelButton = new ToolItem(levelToolBar, SWT.PUSH);
            levelButton.setImage(getDirectionImage());
            levelButton.addSelectionListener(new OutputRunListener(this));
        }
        // Must come before applyHeaderStyle, which sets the background of contentPanel and would
        // fail while it is still null.
        showPlaceholder();
        applyHeaderStyle(true);
    }

    private Image getDirectionImage() {
        switch (direction) {
            case SWT.UP:
                return ImageLoader.getImage("/t3/utils/fc/16x16/level_up_edited.png");
            case SWT.DOWN:
                return ImageLoader.getImage("/t3/utils/fc/16x16/level_down_edited.png");
            case SWT.LEFT:
                return ImageLoader.getImage("/t3/utils/fc/16x16/level_left_edited.png");
            case SWT.RIGHT:
                return ImageLoader.getImage("/t3/utils/fc/16x16/level_right_edited.png");
        }
        // Any other value, SWT.NONE included, gives no image.
        return null;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        // The button only exists if the panel was built with a direction, so a later call cannot
        // add one; it only swaps the icon.
        if (levelButton != null) {
            levelButton.setImage(getDirectionImage());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the title colour and the content panel change; the header widgets keep their
        // enabled state.
        if (!enabled) {
            messageLabel.setForeground(getDisplay().getSystemColor(33));
        } else {
            messageLabel.setForeground(defaultForeground);
        }
        contentPanel.setEnabled(enabled);
    }

    public void showPlaceholder() {
        // Guards calls that arrive after the panel has been disposed.
        if (isDisposed()) {
            return;
        }
        state = PanelState.Empty;
        outOfDate = false;
        // Must run before the old panel is disposed, since it reads that panel's page size and
        // settings; e.g. a docs view paged at 50 makes the new placeholder use 50 instead of the
        // application default.
        captureResultSettings();
        if (!TabFolderUtils.isDisposed(contentPanel)) {
            contentPanel.dispose();
        }
        ViewConfig settings = AppSettings.getInstance().getViewConfig();
        int pageSize = AppSettings.getInstance().getPageSize();
        if (this.pageSize > 0) {
            pageSize = this.pageSize;
        }
        if (this.displaySettings != null) {
            settings = this.displaySettings;
        }
        // The ExecutePanel is given refreshAction as the action it triggers.
        ExecutePanel panel = new ExecutePanel(this, refreshAction, settings, pageSize);
        panel.setMessage(getPlaceholderMessage());
        panel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        panel.setBackground(AggregationStageTab.backgroundColor());
        contentPanel = panel;
        layout(true, true);
        host.updateWindowState();
    }

    public void showExecutionPlaceholder(Runnable task) {
        if (!TabFolderUtils.isDisposed(contentPanel)) {
            contentPanel.dispose();
        }
        // outOfDate is left as is here, so a stale flag set earlier still applies when showResults
        // follows.
        state = PanelState.ExecutionPlaceholder;
        captureResultSettings();
        ViewConfig displaySettings = AppSettings.getInstance().getViewConfig();
        int pageSize = AppSettings.getInstance().getPageSize();
        if (this.pageSize > 0) {
            pageSize = this.pageSize;
        }
        if (this.displaySettings != null) {
            displaySettings = this.displaySettings;
        }
        // The task passed in goes to ExecutePanel2; page size and settings fall back to the
        // application defaults just as in showPlaceholder.
        ExecutePanel2 panel = new ExecutePanel2(this, task, displaySettings, pageSize);
        contentPanel = panel;
        contentPanel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        layout(true, true);
        contentPanel.setBackground(AggregationStageTab.backgroundColor());
        host.updateWindowState();
    }

    // Remembers the page size and view settings of the current docs view so the next view keeps them
    private void captureResultSettings() {
        // Placeholder panels leave the remembered values untouched, so settings from the last
        // results view survive through placeholder switches.
        if (contentPanel instanceof BaseDocsView) {
            BaseDocsView baseView = (BaseDocsView) contentPanel;
            pageSize = baseView.getPageSize();
            displaySettings = baseView.getViewConfig();
        }
    }

    protected String getPlaceholderMessage() {
        return "";
    }

    /**
     * getStage returns null in this class, giving "Pipeline output"; a subclass returning stage 2
     * gives "Stage 2 output".
     */
    protected String getOutputTitle() {
        StageEntry stage = getStage();
        if (stage == null) {
            return "Pipeline output";
        }
        return "Stage " + stage.stageNum + " output";
    }

    BaseDocsView getDocsView() {
        // Null while the content is anything other than a BaseDocsView.
        if (contentPanel instanceof BaseDocsView) {
            return (BaseDocsView) contentPanel;
        }
        return null;
    }

    /**
     * true restores the normal colours, clears the status text and hides the error icon; false
     * applies the stale colours, message and icon, but only when content other than the Empty
     * placeholder is shown.
     */
    protected void applyHeaderStyle(boolean normal) {
        if (normal) {
            headerPanel.setBackground(getNormalBackground());
            messageLabel.setBackground(getNormalBackground());
            errorIcon.setBackground(getNormalBackground());
            errorIcon.setVisible(false);
            statusLabel.setBackground(getNormalBackground());
            statusLabel.setText("");
            contentPanel.setBackground(getResultsBackground());
            if (levelToolBar != null) {
                levelToolBar.setBackground(getNormalBackground());
            }
        } else {
            if (state != PanelState.Empty) {
                headerPanel.setBackground(getStaleBackground());
                messageLabel.setBackground(getStaleBackground());
                errorIcon.setBackground(getStaleBackground());
                errorIcon.setVisible(true);
                statusLabel.setBackground(getStaleBackground());
                statusLabel.setText(getStaleMessage());
                contentPanel.setBackground(getStaleBackground());
                if (levelToolBar != null) {
                    levelToolBar.setBackground(getStaleBackground());
                }
            }
        }
        // Follows the argument even when the Empty state left the colours unchanged.
        outOfDate = !normal;
        statusLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        // The parent is laid out again because the status text and icon visibility change the
        // header's size.
        headerPanel.getParent().layout(true, true);
    }

    /**
     * The host parameter is the Connection3 handed to the results view; the AggregationComposite
     * field is reached as this.host in this method.
     */
    public void showResults(Connection3 host, Cursor cursor, Duration queryDuration, AggregateQuery query) {
        if (isDisposed()) {
            return;
        }
        // Settings are resolved in rising precedence: application defaults, then remembered
        // values, then the current LiveCursorView's own; e.g. default 20, remembered 50, current
        // view 100 gives 100.
        ViewConfig settings = AppSettings.getInstance().getViewConfig();
        int pageSize = AppSettings.getInstance().getPageSize();
        if (this.pageSize > 0) {
            pageSize = this.pageSize;
        }
        if (this.displaySettings != null) {
            settings = this.displaySettings;
        }
        // These values are read here without being stored in the pageSize and displaySettings
        // fields.
        if (contentPanel instanceof LiveCursorView) {
            LiveCursorView baseView = (LiveCursorView) contentPanel;
            settings = baseView.getViewConfig();
            pageSize = baseView.getPageSize();
        }
        if (!TabFolderUtils.isDisposed(contentPanel)) {
            contentPanel.dispose();
        }
        state = PanelState.Results;
        AggregationStagePanel panel = new ResultsPanel(this, this, query, cursor, AppContext.getInstance().getSearchHost(), this.host, refreshAction, settings, pageSize);
        // The size source runs the same query on the composite's connection, not on the
        // Connection3 parameter.
        panel.setSizeSource(new AggregateRunner(this.host.getConnection(), query));
        panel.setDuration(queryDuration);
        // A null cursor is allowed and reported to the view as having no cursor.
        panel.setHasCursor(cursor != null);
        panel.setTitle("Output");
        panel.setConnection(host);
        Composite topBar = panel.getTopBar();
        topBar.addPaintListener(event -> TabFolderUtils.drawBorder(event.gc, topBar, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, false, true, true));
        contentPanel = panel;
        contentPanel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        layout(true, true);
        contentPanel.setBackground(getResultsBackground());
        // Reapplies whichever look was current, so a stale flag set before the rerun stays
        // visible.
        applyHeaderStyle(!outOfDate);
        this.host.updateWindowState();
    }

    /**
     * Empty hook, called by ResultsPanel after its selection has been cleared.
     */
    protected void onResultsReady() {
    }

    /**
     * Empty hook, given the results view's key-binding registry by ResultsPanel so subclasses can
     * add bindings.
     */
    protected void onPlanReady(ActionRegistry actionRegistry) {
    }

    protected void setMessage(String message) {
        messageLabel.setText(message);
    }

    protected Color getNormalBackground() {
        return getHeaderBackground();
    }

    protected Color getHeaderBackground() {
        return AggregationStageTab.backgroundColor();
    }

    protected Color getResultsBackground() {
        return AggregationStageTab.backgroundColor();
    }

    protected Color getStaleBackground() {
        // A fixed RGB colour used for every stale header part and the content background.
        return ColorUtils.getColor(242, 229, 189);
    }

    protected String getStaleMessage() {
        return "Results may be out of date - please refresh to update.";
    }

    /**
     * Null in this class means the panel shows whole-pipeline output; subclasses return their
     * stage.
     */
    protected StageEntry getStage() {
        return null;
    }

    public PanelState getState() {
        return state;
    }
}
