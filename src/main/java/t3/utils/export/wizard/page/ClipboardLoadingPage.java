/*
 * Reads the clipboard on a background thread, parses it as an aggregation or find query depending
 * on the source type in the shared settings, and moves the wizard to the matching review page or
 * to the error page. parse starts the work; finishParse and the error branch hand the result back
 * to the UI thread, where each checks that the page is still shown. A timestamp of the latest
 * parse lets results of a superseded run be dropped, and the spinner stays up for at least one
 * second.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.aggregation.AggregationScript;
import app.utils.NamedThread;
import t3.utils.collectionview.FindQueryParser;
import t3.utils.export.ClipboardExportTarget;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.export.options.ExportSourceType;
import t3.utils.gui.Spinner2;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.SpinnerStyle;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionQuery;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class ClipboardLoadingPage extends BaseWizardPage {
    protected ExportSettings wizard;
    /**
     * Snapshot of the source type taken when parse starts, so the worker uses the value in effect
     * at that moment.
     */
    private ExportSourceType queryType;
    private Spinner2 spinner;
    /**
     * Start time of the most recent parse; volatile because the worker thread writes it and
     * UI-thread callbacks compare it. -1 means no parse has started.
     */
    private volatile long latestParseTime = -1;

    public ClipboardLoadingPage(ExportSettings wizard) {
        super("clipboard_loading_page");
        setTitle("Reading from clipboard");
        setDescription("DataDesk is reading the contents of your clipboard");
        this.wizard = wizard;
    }

    @Override
    public void createContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        parent.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        createHeader(parent, getTitle(), getDescription());

        Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        mainArea.setLayout(LayoutBuilder.fillDefaults().extendedMargins(15, 15, 0, 6).spacing(-1, 15).create());
        createLoadingBody(mainArea);
    }

    private void createLoadingBody(Composite mainArea) {
        Composite loadingArea = new Composite(mainArea, SWT.NONE);
        loadingArea.setLayout(LayoutBuilder.fillDefaults().spacing(20, 8).margins(0, 0).create());
        loadingArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Composite spinnerArea = new Composite(loadingArea, SWT.NONE);
        spinnerArea.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        spinnerArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(16777216, 1024).create());
        this.spinner = SpinnerFactory.create(spinnerArea, SWT.NONE).build(SpinnerStyle.Spinner32x32);
        spinnerArea.layout();

        Composite textArea = new Composite(mainArea, SWT.NONE);
        textArea.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).margins(0, 0).create());
        textArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Label label = new Label(textArea, SWT.NONE);
        label.setText("Scanning clipboard content");
        label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(16777216, 128).create());

        Label infoText = new Label(textArea, SWT.NONE);
        infoText.setText("Please wait...");
        infoText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(16777216, 128).create());

        setControl(mainArea);
    }

    public void parse() {
        this.queryType = this.wizard.sourceType;
        this.spinner.start();
        new NamedThread(() -> {
            long now = System.currentTimeMillis();
            // Each run records its own start time; a later parse overwrites it and so marks this
            // run as stale.
            this.latestParseTime = now;

            String clipboard = ClipboardExportTarget.getInstance().getContents();

            // Example: if reading takes 300 ms the thread sleeps 700 ms more; at 1000 ms or longer
            // it does not sleep. An interrupt only ends the wait early.
            long waitTime = System.currentTimeMillis() - now;
            // Keep the spinner visible for at least one second
            if (waitTime < 1000) {
                try {
                    Thread.sleep(1000 - waitTime);
                } catch (InterruptedException e) {}
            }

            try {
                switch (this.queryType) {
                    case AGGREGATE_QUERY:
                        AggregateQuery query = new AggregationScript(clipboard).toMongoAggregation();
                        // A null parse result is turned into an exception so it takes the same
                        // path as a parser failure.
                        if (null == query) {
                            throw new Exception();
                        }

                        // Stored before the UI callback is queued, because
                        // AggregateQueryPage.reload reads the query from the settings.
                        this.wizard.database = query;

                        finishParse(now, () -> {
                            // Pages are found by the names they pass to their base constructor.
                            AggregateQueryPage page = (AggregateQueryPage) getWizard().getPage("aggregate_query_page");
                            page.reload();
                            getContainer().showPage(page);
                        });
                        break;
                    case FIND_QUERY:
                        CollectionQuery findQuery = FindQueryParser.parseFindQuery(clipboard);
                        if (null == findQuery) {
                            throw new Exception();
                        }

                        // The parsed find query goes into the settings' connection field before
                        // the page switch is scheduled.
                        this.wizard.connection = findQuery;

                        finishParse(now, () -> {
                            FindQueryPage page = (FindQueryPage) getWizard().getPage("find_query_page");
                            page.loadFromCollectionTarget();
                            getContainer().showPage(page);
                        });
                        return;
                    // Other source types neither schedule a page change nor reach the error
                    // branch.
                    default:
                        break;
                }
            } catch (Exception e) {
                // A failure from a superseded run is ignored so it cannot replace the outcome of a
                // newer parse.
                if (this.latestParseTime != now) {
                    return;
                }
                TabFolderUtils.asyncExec(() -> {
                    // The wizard may have closed or moved to another page while parsing; then
                    // nothing is shown.
                    if (!getControl().isDisposed() && isCurrentPage()) {
                        this.spinner.stop();
                        this.wizard.includeAll = false;
                        getContainer().showPage(getWizard().getPage("clipboard_error_page"));
                    }
                });
            }

        }, "").start();
    }

    /**
     * Runs on the UI thread via asyncExec; onSuccess runs only if this parse is still the latest
     * and the page is undisposed and current, after the spinner stops and the settings are flagged
     * includeAll and single-source.
     */
    private void finishParse(long parseTime, Runnable onSuccess) {
        TabFolderUtils.asyncExec(() -> {
            if (this.latestParseTime != parseTime) {
                return;
            }

            if (getControl().isDisposed() || !isCurrentPage()) {
                return;
            }

            this.spinner.stop();
            this.wizard.includeAll = true;
            this.wizard.singleSource = true;

            onSuccess.run();
        });
    }
}
