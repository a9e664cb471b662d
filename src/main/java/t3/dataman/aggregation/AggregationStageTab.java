/*
 * Builds the editing tab for one stage of an aggregation pipeline. The upper part is a header with
 * the operator combo, an include checkbox and a JSON source editor. The lower part is a sash split
 * of two StageOutputPanels that show the stage's input and its output. Editor and combo edits are
 * written straight into the shared StageEntry, mark the AggregationComposite as modified and reset
 * the stage states from this stage's index on. Runs are started through the composite's
 * runInputStage and runOutputStage, and their results come back through the PipelineOutputListener
 * methods, which pick a panel by PipelineType. Sash weights and the collapsed side are saved by
 * captureState and read back by the package constructor.
 */
package t3.dataman.aggregation;

import com.mongodb.Cursor;

import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.bson.completion.StageQueryRunner;
import t3.utils.bson.completion.context.QueryContext;
import t3.utils.connman.Connection3;
import t3.utils.query.model.AggregateQuery;
import app.utils.docsview.ActionRegistry;
import app.utils.docsview.BaseDocsView;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.CollapsedBar;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.TextActions;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.Theme;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.TextUtils;
import t3.dataman.mongodb.editor.completion.CursorSource;

public class AggregationStageTab extends Composite implements PipelineOutputListener, Stateful
{
    /**
     * Vertical sash that puts the editor header above the data panels. It starts at 30/70 and
     * takes the saved editor and results weights on restore.
     */
    protected SashPane editorSplit;

    // /////////////////////////////////////////////////
    // CollapsedBar
    // /////////////////////////////////////////////////
    /**
     * The collapsed size.
     */
    private static final int COLLAPSED_SIZE = 20;

    // /////////////////////////////////////////////////
    // Stage State
    // /////////////////////////////////////////////////
    private static final int INPUT_INDEX = 0;

    /**
     * Index of the output panel in stageViews. showProgress uses the literal 1 for the same slot.
     */
    private static final int OUTPUT_INDEX = 1;

    // /////////////////////////////////////////////////
    // Parameter Keys
    // /////////////////////////////////////////////////
    static final String PARENT_KEY = "parent";
    /**
     * Parameters key for the AggregationComposite that owns this tab, read by the restoring
     * constructor.
     */
    static final String AGGREGATION_BUILDER_KEY = "aggregationBuilder";
    /**
     * Parameters key for the StageEntry the tab edits. The tab writes operator and specification
     * changes straight into that entry.
     */
    static final String STAGE_ENTRY_KEY = "stageEntry";
    StageEntry stageEntry;
    /**
     * True when input and output sit side by side, meaning dataSplit is HORIZONTAL and the panels
     * point LEFT and RIGHT. False stacks them.
     */
    private boolean vertical = true;
    /**
     * Which panel, if any, is collapsed. captureState stores it as an index, and toggleOrientation
     * re-applies it.
     */
    private ExpandState expandState = ExpandState.Split;
    /**
     * Key table consulted by the editor's verify-key listener. It is built at the end of
     * initEditorPanel, before any key event can reach that listener.
     */
    private ActionRegistry keyBindings;
    /**
     * Index of the panel that refresh, isPaneReady, isShowingResults and currentDocsView act on.
     * It starts at the output panel and changes only in collapseStage.
     */
    int visibleSide = 1;
    AggregationComposite aggregationBuilder;
    protected Combo operatorCombo;
    protected SourceEditor queryEditor;
    Button includeButton;
    /**
     * Holds the input and output panels, addressed by INPUT_INDEX and OUTPUT_INDEX.
     */
    protected StageOutputPanel[] stageViews = new StageOutputPanel[2];
    protected ToolItem orientationItem;
    protected Composite dataPanel;
    protected SashPane dataSplit;
    protected Color editorBackground;
    /**
     * Bar shown in place of a collapsed panel, or null when both panels are visible.
     */
    protected Composite collapsedPanel;
    /**
     * Grid parent of dataSplit and of collapsedPanel. Its column count is 1 when split or stacked,
     * and 2 when a bar sits beside the split.
     */
    protected Composite dataContainer;

    private final static String TAB_TITLE = "AggregationStageTab";


    /**
     * Restoring constructor. It builds the tab without filling the operator combo, since
     * updateConnection refills it once the connection is known. It then re-applies the saved
     * layout.
     */
    AggregationStageTab(AggregationStageFactory state, Parameters params)
    {
        this((Composite) params.get(PARENT_KEY),
             (AggregationComposite) params.get(AGGREGATION_BUILDER_KEY),
             (StageEntry) params.get(STAGE_ENTRY_KEY),
             false);
        // Each restore step has its own try, so a missing or mistyped value only skips that step.
        // A null Integer throws while it is unboxed into the array, and the catch leaves the
        // defaults in place.
        try
        {
            // Order is editor first, then results, matching the keys written by captureState.
            editorSplit.setWeights(new int[] {(Integer) state.get("editorWeight"), (Integer) state.get("resultsWeight")});
        }
        catch (Exception e)
        {
            // Use default values...
        }

        try
        {
            dataSplit.setWeights(new int[]{(Integer) state.get("inputWeight"), (Integer) state.get("outputWeight")});
        }
        catch (Exception e)
        {
            // Use default values...
        }

        try
        {
            // fromIndex reverses ExpandState.getIndex from captureState. Split needs no action
            // because it is the state after construction.
            ExpandState expandState = ExpandState.fromIndex((Integer) state.get("expandState"));
            if (expandState == ExpandState.InputCollapsed)
            {
                // False means no saveState runs while the saved state is still being applied.
                collapseStage(INPUT_INDEX, false);
            }

            else if (expandState == ExpandState.OutputCollapsed)
            {
                collapseStage(OUTPUT_INDEX, false);
            }
        } catch(Exception e)
        {
            // Use default values...
        }

        // Forces a full re-layout, since collapsing changed dataContainer's column count and
        // children.
        layout(true, true);
    }


    /**
     * populate decides whether the operator combo gets its entries now. The factory passes true
     * and the restoring constructor passes false.
     */
    private AggregationStageTab(Composite composite, AggregationComposite aggregationBuilder, final StageEntry stageEntry, boolean populate)
    {
        super(composite, SWT.NONE);

        this.aggregationBuilder = aggregationBuilder;
        this.stageEntry = stageEntry;

        setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        setLayout(LayoutBuilder.defaults().numColumns(1).equalWidth(false).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());

        // All widgets must exist before applyEnabled below, which touches the checkbox, editor,
        // combo and both panels.
        initEditorPanel();
        if (populate)
        {
            fillOperatorCombo();
        }
        // Syncs the widgets with the entry's enabled flag and also reports that flag to the
        // AggregationComposite through setStageEnabled.
        applyEnabled(stageEntry.isEnabled());
    }

    /**
     * The factory fills the operator combo and then initializes the new tab.
     */
    public static AggregationStageTab create(Composite composite, AggregationComposite aggregationBuilder, final StageEntry stageEntry)
    {
        // The tab is fully built and the combo filled before initialize runs.
        AggregationStageTab tab = new AggregationStageTab(composite, aggregationBuilder, stageEntry, true);
        tab.initialize();
        return tab;
    }

    // /////////////////////////////////////////////////
    // Setup Functions
    // /////////////////////////////////////////////////


    private void initEditorPanel()
    {
        // SashPane children are the header, then the data panel, in creation order.
        editorSplit = new SashPane(this, SWT.VERTICAL);
        editorSplit.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).indent(0, 5).grab(true, true).create());

        buildEditorHeader(editorSplit);
        buildDataPanels(editorSplit);

        // Focus is deferred until the current event has finished. isDisposed guards against the
        // tab being closed before the runnable runs.
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) queryEditor.getViewer().getTextWidget().setFocus();
        });

        // Default split, which the restoring constructor overrides when saved weights are present.
        editorSplit.setWeights(new int[] {30, 70});
        keyBindings = buildShortcuts();
    }

    /**
     * Lays out a four-column grid. The title spans all four columns, the next row holds the label,
     * the combo, a spacer that absorbs extra width and the include row, and the editor then spans
     * all four columns.
     */
    private void buildEditorHeader(Composite composite)
    {
        Composite header = new Composite(composite, SWT.NONE);
        header.setLayout(LayoutBuilder.fillDefaults().margins(5, 5).extendedMargins(0, 0, 0, 0).spacing(0, 0).numColumns(4).create());

        Label title = new Label(header, SWT.NONE);
        title.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(4, 1).create());
        title.setText("Stage editor");
        // The bold font copies the label's first font's name and height. It is disposed with the
        // label because SWT fonts hold system resources. With no font data the default font stays.
        FontData[] fontData = title.getFont().getFontData();
        if (fontData.length > 0)
        {
            Font loadedFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
            title.setFont(loadedFont);
            title.addDisposeListener(dispose -> loadedFont.dispose());
        }

        Label filterLabel = new Label(header, SWT.NONE);
        filterLabel.setText("Filter:");
        filterLabel.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        // DROP_DOWN lets the user type any operator text, not only the listed names, so text with
        // no template can reach the modify listener.
        operatorCombo = new Combo(header, SWT.DROP_DOWN);
        operatorCombo.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        // Shows the entry's operator even when the combo has no items yet, as after a restore.
        operatorCombo.setText(stageEntry.getOperator());

        new Label(header, SWT.NONE).setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        buildIncludeRow(header);
        buildQueryEditor(header);

        queryEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).span(4, 1).indent(0, 3).create());
    }

    /**
     * stageOperators maps operator names to StageTemplates, matching the lookups by operator
     * elsewhere in this class.
     */
    void fillOperatorCombo()
    {
        // Only templates that are required and available on the server's version are offered.
        for (StageTemplate template : (Collection<StageTemplate>) aggregationBuilder.stageOperators.values())
        {
            if (aggregationBuilder.isServerVersionAtLeastMinor(template.minMajorVersion, template.minMinorVersion) && template.isRequired())
            {
                operatorCombo.add(template.name);
            }
        }
        // Restores the entry's operator as the visible text after the items are added.
        operatorCombo.setText(stageEntry.getOperator());
        // Re-lays out the header so the combo can resize to its new items.
        operatorCombo.getParent().layout(true, true);
    }

    private void buildIncludeRow(Composite composite)
    {
        Composite row = new Composite(composite, SWT.NONE);
        row.setLayoutData(GridDataBuilder.fillDefaults().align(4, 128).grab(false, false).indent(0, 5).create());
        row.setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).numColumns(4).create());

        includeButton = new Button(row, SWT.CHECK);
        includeButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        includeButton.setText("Include in the pipeline");
        // Starts from the entry's flag. applyEnabled also sets this selection whenever the flag is
        // applied.
        includeButton.setSelection(stageEntry.isEnabled());

        includeButton.addSelectionListener(new SelectionApplyListener(this));
        ToolBar leftCommands = new ToolBar(row, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
        leftCommands.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
    }

    /**
     * Wires code completion, the text and operator listeners, the context menu and the key
     * handling around the stage's source editor.
     */
    private void buildQueryEditor(Composite composite)
    {
        QueryContext queryContext = new QueryContext(aggregationBuilder.getConnection(), aggregationBuilder.getDatabase());
        // The label and the (index, stage list) pair are passed as suppliers. The runner therefore
        // reads them when it asks, so it sees the stage's current index after moves.
        StageQueryRunner queryRunner = new StageQueryRunner(queryContext,
                                                            aggregationBuilder.getDatabase(),
                                                            () -> aggregationBuilder.getLabel(),
                                                            () -> new Pair<>(Integer.valueOf(stageEntry.getIndex()), aggregationBuilder.stageEntries));
        CursorSource cursorSource = new CursorSource(queryRunner, () -> true);
        // The runner is released when the tab is disposed.
        addDisposeListener(disposeEvent ->
                           {
                               if (queryRunner != null)
                               {
                                   // Release the queryRunner resources:
                                   queryRunner.release();
                               }
                           });
        queryEditor = new SourceEditor(composite, SWT.BORDER, EditorLanguage.JAVA_JSON, 6, cursorSource);
        // Loads the stored specification before the text listener is added, so opening a tab does
        // not mark the aggregation as modified or reset stage states.
        queryEditor.getViewer().getTextWidget().setText(this.stageEntry.getSpecification());

        // The caret is moved only when the stage still holds the untouched match template: its
        // operator equals that template's name and its text equals the template's default value.
        StageTemplate template = StageTemplate.createMatchStage();
        if (template.name.equals(stageEntry.getOperator()) && template.defaultValue.equals(stageEntry.getSpecification()))
        {
            restoreCaretPosition();
        }

        // On every edit, the combo is flagged, the full text is copied into the entry, and stage
        // states are reset from this stage's index.
        queryEditor.getViewer().addTextListener(textEvent ->
                                             {
                                                 operatorCombo.setData("specificationHasBeenModified", Boolean.valueOf(true));
                                                 final String text = queryEditor.getViewer().getTextWidget().getText();
                                                 stageEntry.setSpecification(text);
                                                 aggregationBuilder.setModified(true);
                                                 aggregationBuilder.resetStageStates(stageEntry.getIndex(), false);
                                             });

        editorBackground = queryEditor.getViewer().getTextWidget().getBackground();

        // Runs on each change of the combo text, whether typed or selected. The previous operator
        // is read before the entry is updated, because isEdited needs that operator's template.
        operatorCombo.addModifyListener(modifyEvent ->
                                            {
                                                if (modifyEvent.getSource() instanceof Combo)
                                                {
                                                    final Combo combo = (Combo) modifyEvent.getSource();
                                                    final String previousOperator = stageEntry.getOperator();
                                                    stageEntry.setOperator(combo.getText());
                                                    aggregationBuilder.setModified(true);

                                                    // An untouched template is replaced by the new operator's template
                                                    if (!isEdited(previousOperator))
                                                    {
                                                        // Example: the previous operator's template text is
                                                        // still in the editor with only whitespace changes,
                                                        // so the new operator's default text replaces it. An
                                                        // operator with no template yields "", which empties
                                                        // the editor. Once the entry holds such an unknown
                                                        // operator, isEdited returns true on the next change
                                                        // and the text is kept.
                                                        stageEntry.setSpecification(defaultValueOf(stageEntry.getOperator()));
                                                        queryEditor.getViewer().getTextWidget().setText(stageEntry.getSpecification());
                                                        restoreCaretPosition();
                                                    }
                                                    aggregationBuilder.resetStageStates(stageEntry.getIndex(), false);
                                                }
                                            });
        operatorCombo.addSelectionListener(new FocusEditorListener(this));

        // The editor's context menu is disposed with the tab.
        Menu filterMenu = queryEditor.getContextMenu();
        addDisposeListener(disposeEvent -> filterMenu.dispose());
        filterMenu.addMenuListener(new CommentMenuListener(this, filterMenu));

        // Every key first goes to keyBindings. A key it handles gets doit=false, so the StyledText
        // does not also insert or act on it. Focus returns to the editor after each key.
        queryEditor.getViewer().getTextWidget().addVerifyKeyListener(verifyEvent ->
                                                                  {
                                                                      if (keyBindings.handle(verifyEvent.keyCode, verifyEvent.stateMask))
                                                                      {
                                                                          verifyEvent.doit = false;
                                                                      }
                                                                      queryEditor.setFocus();
                                                                  });
    }

    /**
     * Fills a stage context menu. Items tied to one stage are added only when stageEntry is
     * non-null, so a null entry gives a menu of pipeline-wide items only. The accelerators shown
     * match the keys bound in buildShortcuts.
     */
    static void fillContextMenu(Menu menu, AggregationComposite aggregationComposite, StageEntry stageEntry)
    {
        ActionMenuItem runSeparatelyItem2 = new ActionMenuItem(menu, SWT.NONE);
        runSeparatelyItem2.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
        runSeparatelyItem2.setText("&Execute Full Pipeline");
        runSeparatelyItem2.setAccelerator(SWT.F5);
        runSeparatelyItem2.setEnabled(true);
        runSeparatelyItem2.addSelectionListener(new ExecuteSelectionListener2(aggregationComposite));

        // Show Input and Show Output items, bound to F6 and F7 like the keys in buildShortcuts.
        if (stageEntry != null)
        {
            ActionMenuItem inputItem = new ActionMenuItem(menu, SWT.NONE);
            inputItem.reserveImageSpace();
            inputItem.setText("&Show Input To This Stage");
            inputItem.setAccelerator(SWT.F6);
            inputItem.setEnabled(true);
            inputItem.addSelectionListener(new MoveUpSelectionListener(aggregationComposite, stageEntry));

            ActionMenuItem outputItem = new ActionMenuItem(menu, SWT.NONE);
            outputItem.reserveImageSpace();
            outputItem.setText("&Show Output From This Stage");
            outputItem.setAccelerator(SWT.F7);
            outputItem.setEnabled(true);
            outputItem.addSelectionListener(new MoveDownSelectionListener(aggregationComposite, stageEntry));
        }
        new MenuItem(menu, SWT.SEPARATOR);
        // Present whether or not there is a stage, labelled with the same MOD1+Shift+N key as the
        // editor binding.
        ActionMenuItem addStageItem = new ActionMenuItem(menu, SWT.NONE);
        addStageItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/add_gt.png"));
        addStageItem.setText("&Add New Stage");
        addStageItem.setAccelerator(SWT.MOD1 | SWT.SHIFT | 'N');
        addStageItem.setEnabled(true);
        addStageItem.addSelectionListener(new AddStageSelectionListener(aggregationComposite));

        // Add-before, add-after, duplicate, delete and move items apply only to a concrete stage.
        if (stageEntry != null)
        {
            ActionMenuItem addBeforeItem = new ActionMenuItem(menu, SWT.NONE);
            addBeforeItem.reserveImageSpace();
            addBeforeItem.setText("Add New Stage &Before This Stage");
            addBeforeItem.addSelectionListener(new SelectStageListener(aggregationComposite, stageEntry));

            ActionMenuItem addAfterItem = new ActionMenuItem(menu, SWT.NONE);
            addAfterItem.reserveImageSpace();
            addAfterItem.setText("Add New Stage A&fter This Stage");
            addAfterItem.setEnabled(true);
            addAfterItem.addSelectionListener(new NextStageSelectionListener(aggregationComposite, stageEntry));

            ActionMenuItem duplicateItem = new ActionMenuItem(menu, SWT.NONE);
            duplicateItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/duplicate_stage.png"));
            duplicateItem.setText("D&uplicate This Stage");
            duplicateItem.addSelectionListener(new DeleteStageListener(aggregationComposite, stageEntry));

            ActionMenuItem deleteItem = new ActionMenuItem(menu, SWT.NONE);
            deleteItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/delete_gt.png"));
            deleteItem.setText("Dele&te This Stage");
            deleteItem.addSelectionListener(new ShowStageListener(aggregationComposite, stageEntry));
            new MenuItem(menu, SWT.SEPARATOR);
            ActionMenuItem moveUpItem = new ActionMenuItem(menu, SWT.NONE);
            moveUpItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_up.png"));
            moveUpItem.setText("&Move This Stage Up");
            moveUpItem.setAccelerator(SWT.SHIFT | SWT.F8);
            // stageNum counts from 1. With three stages, stage 1 has Move Up disabled and stage 3
            // has Move Down disabled, because 3 is not less than a size of 3.
            moveUpItem.setEnabled(stageEntry.stageNum > 1);
            moveUpItem.addSelectionListener(new RunStageListener(aggregationComposite, stageEntry));

            ActionMenuItem moveDownItem = new ActionMenuItem(menu, SWT.NONE);
            moveDownItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_down.png"));
            moveDownItem.setText("Move This Stage &Down");
            moveDownItem.setAccelerator(SWT.F8);
            moveDownItem.setEnabled(stageEntry.stageNum < aggregationComposite.stageEntries.size());
            moveDownItem.addSelectionListener(new EditStageListener(aggregationComposite, stageEntry));
        }

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem copyItem = new ActionMenuItem(menu, SWT.NONE);
        copyItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
        copyItem.setText("Cop&y Aggregate Query");
        copyItem.setEnabled(true);
        copyItem.addSelectionListener(new CopyQueryListener(aggregationComposite));

        ActionMenuItem pasteItem = new ActionMenuItem(menu, SWT.NONE);
        pasteItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/paste.png"));
        pasteItem.setText("&Paste Aggregate Query");
        pasteItem.setEnabled(true);
        pasteItem.addSelectionListener(new ReloadListener(aggregationComposite));

        new MenuItem(menu, SWT.SEPARATOR);
        ActionMenuItem openQueryItem = new ActionMenuItem(menu, SWT.NONE);
        openQueryItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/open.png"));
        openQueryItem.setText("&Open Aggregate Query");
        openQueryItem.setShortcut(SWT.MOD1 | 'O', true);
        openQueryItem.setEnabled(true);
        openQueryItem.addSelectionListener(new AttachListener(aggregationComposite));

        // A view editor gets a Create or Update View item, chosen by isCreatingView, in place of
        // Save. Other editors get Save plus the create-view item further down.
        if (!aggregationComposite.isViewEditor())
        {
            ActionMenuItem saveQueryItem = new ActionMenuItem(menu, SWT.NONE);
            saveQueryItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
            saveQueryItem.setText("&Save Aggregate Query");
            saveQueryItem.setShortcut(SWT.MOD1 | 'S', true);
            saveQueryItem.setEnabled(true);
            saveQueryItem.addSelectionListener(new SaveFavoriteListener(aggregationComposite));
        }

        else
        {
            ActionMenuItem addItem = new ActionMenuItem(menu, SWT.NONE);
            addItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));
            addItem.setText((aggregationComposite.isCreatingView() ? "Create" : "Update")
                    + " Vie&w");
            addItem.setEnabled(true);
            addItem.addSelectionListener(new AddToFavoritesListener(aggregationComposite));
        }

        ActionMenuItem saveAsItem = new ActionMenuItem(menu, SWT.NONE);
        saveAsItem.reserveImageSpace();
        saveAsItem.setText("Save Aggregate Query &As...");
        saveAsItem.setShortcut(SWT.MOD1 | SWT.SHIFT | 'S', true);
        saveAsItem.setEnabled(true);
        saveAsItem.addSelectionListener(new RemoveFromFavoritesListener(aggregationComposite));

        // Offered only outside the view editor, matching the Save branch above.
        if (!aggregationComposite.isViewEditor())
        {
            ActionMenuItem clearItem = new ActionMenuItem(menu, SWT.PUSH);
            clearItem.setText("Create view from this aggregation query...");
            clearItem.reserveImageSpace();
            clearItem.addSelectionListener(new ResetListener(aggregationComposite));
        }
    }

    /**
     * Caret placement uses the current operator's template. The offset is applied only when it is
     * strictly less than the text length: with offset 10, texts of length 5 or 10 leave the caret
     * where it is.
     */
    private void restoreCaretPosition()
    {
        // Place the caret at the offset preset by the operator's template
        final StageTemplate template = (StageTemplate) aggregationBuilder.stageOperators.get(stageEntry.getOperator());
        if (template == null) return; // Nothing to do

        if (template.caretOffset < queryEditor.getViewer().getTextWidget().getText().length())
        {
            queryEditor.getViewer().getTextWidget().setCaretOffset(template.caretOffset);
        }
    }

    /**
     * Whitespace anywhere is removed before comparing, so "{ $x: 1 }" and "{$x:1}" count as
     * unedited. An operator with no template counts as edited, so its text is never replaced.
     */
    private boolean isEdited(String previousOperator)
    {
        final StageTemplate template = (StageTemplate) aggregationBuilder.stageOperators.get(previousOperator);
        if (template == null) return true;

        final String s1 = template.defaultValue.trim().replaceAll("\\s", "");
        final String s2 = queryEditor.getText().trim().replaceAll("\\s", "");
        return !Objects.equals(s1, s2);
    }

    /**
     * Returns "" when the operator has no template.
     */
    private String defaultValueOf(String operator)
    {
        final StageTemplate template = (StageTemplate) aggregationBuilder.stageOperators.get(operator);
        if (template == null) return "";
        return template.defaultValue;
    }

    /**
     * Any resize of the data panel triggers saveState, so sash drags are kept.
     */
    private void buildDataPanels(Composite composite)
    {
        dataPanel = new Composite(composite, SWT.NONE);
        dataPanel.setLayout(LayoutBuilder.defaults().spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
        dataPanel.addListener(SWT.Resize, event -> saveState());

        new Label(dataPanel, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataBuilder.defaults().align(4, 16777216).indent(0, 10).grab(true, false).create());

        // Two-column header: the bold title takes the free width and the orientation toolbar sits
        // on the right.
        Composite header = new Composite(dataPanel, SWT.NONE);
        header.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        header.setLayout(LayoutBuilder.defaults().extendedMargins(2, 5, 0, 0).spacing(0, 0).numColumns(2).create());

        Label title = new Label(header, SWT.NONE);
        title.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        title.setText("Stage data");
        FontData[] fontData = title.getFont().getFontData();
        Font executionFont;
        if (fontData.length > 0)
        {
            executionFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
            title.setFont(executionFont);
            title.addDisposeListener(dispose -> executionFont.dispose());
        }

        ToolBar orientationToolbar = new ToolBar(header, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
        // The icon and tooltip describe the current arrangement. toggleOrientation swaps both.
        orientationItem = new ToolItem(orientationToolbar, SWT.PUSH);
        orientationItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/application_tile_vertical.png"));
        orientationItem.setToolTipText("Show stage input and output vertically");
        orientationItem.addSelectionListener(new RunEditorListener(this));

        dataContainer = new Composite(dataPanel, SWT.NONE);
        dataContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        dataContainer.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).extendedMargins(0, 0, 0, 0).margins(5, 5).create());

        // HORIZONTAL places the panels side by side, matching the initial vertical=true.
        dataSplit = new SashPane(dataContainer, SWT.HORIZONTAL);
        dataSplit.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // Input is created before output, so the sash order is input then output. collapseStage
        // relies on this to place the bar on the correct side.
        buildStagePane(dataSplit, INPUT_INDEX, "Stage Input", "To see the input for this stage, press the execution button immediately above.");
        buildStagePane(dataSplit, OUTPUT_INDEX, "Stage Output", "To see the output of this stage, press the execution button immediately above.");
    }

    /**
     * s is the panel's message and s2 is the hint text passed to the panel. The two callbacks run
     * this panel's side of the pipeline and collapse this panel, with the collapse saved.
     */
    private void buildStagePane(Composite composite, int index, String s, String s2)
    {
        stageViews[index] = new StageEditorItem(this,
                                                composite,
                                                aggregationBuilder,
                                                stageEntry,
                                                index == INPUT_INDEX
                                                ? SWT.LEFT
                                                : SWT.RIGHT,
                                                () -> executeStage(index == INPUT_INDEX ? PipelineType.Input : PipelineType.Output),
                                                () -> collapseStage(index, true),
                                                s2,
                                                index);
        stageViews[index].setMessage(s);
        // Panel resizes are saved the same way as data-panel resizes.
        stageViews[index].addListener(SWT.Resize, event -> saveState());
    }

    // /////////////////////////////////////////////////
    // Collapse, expand, toggleOrientation, refresh
    // /////////////////////////////////////////////////

    final void resetSplit(int initialOrientation)
    {
        // Undoes collapseStage: it drops the bar, returns to one column and un-maximizes the sash
        // so both panels show. visibleSide keeps its last value.
        if (!TabFolderUtils.isNullOrDisposed(collapsedPanel))
        {
            collapsedPanel.dispose();
            collapsedPanel = null;
        }

        ((GridLayout) dataContainer.getLayout()).numColumns = 1;
        expandState = ExpandState.Split;
        dataSplit.setMaximizedControl(null);
        dataContainer.layout(true, true);
    }

    private static int otherIndex(int i)
    {
        return i == INPUT_INDEX ? OUTPUT_INDEX : INPUT_INDEX;
    }

    /**
     * Hides panel i behind a clickable bar and maximizes the other panel. b says whether to save
     * state, and the restoring constructor passes false. Any earlier bar is disposed first, so a
     * repeated collapse, as in toggleOrientation, never leaves two bars.
     */
    private void collapseStage(int i, boolean b)
    {
        ((GridLayout) dataContainer.getLayout()).numColumns = vertical ? 2 : 1;
        if (!TabFolderUtils.isNullOrDisposed(collapsedPanel))
        {
            collapsedPanel.dispose();
        }

        collapsedPanel = new Composite(dataContainer, SWT.BORDER);
        // Example: side by side, the hint is 20 wide with the default height and grabs vertical
        // space. Stacked, it is 20 high with the default width and grabs horizontal space.
        collapsedPanel.setLayoutData(GridDataBuilder.defaults().grab(!vertical, vertical).align(4, 4).hint(vertical ? COLLAPSED_SIZE : -1, vertical ? -1 : COLLAPSED_SIZE).create());
        collapsedPanel.setLayout(LayoutBuilder.fillDefaults().create());
        // The bar label is rotated -90 degrees when it stands vertically beside the split.
        CollapsedBar bar = new CollapsedBar(collapsedPanel,
                                            i == INPUT_INDEX ? "Stage Input" : "Stage Output",
                                            vertical ? -90F : 0);
        bar.setLayoutData(GridDataBuilder.defaults().grab(true, true).align(4, 4).create());
        bar.addMouseListener(new StageMouseDownListener(this, i));
        bar.setToolTipText("Click to expand again");
        dataSplit.setMaximizedControl(stageViews[otherIndex(i)]);
        // The shown panel becomes the one that refresh and the other visibleSide queries act on.
        visibleSide = otherIndex(i);

        if (i == INPUT_INDEX)
        {
            // A newly created bar comes after dataSplit. An input bar is moved before it so it
            // appears on the left or top, where the input panel was.
            collapsedPanel.moveAbove(dataSplit);
        }

        dataContainer.layout(true, true);
        expandState = i == INPUT_INDEX ? ExpandState.InputCollapsed : ExpandState.OutputCollapsed;
        if (b)
        {
            saveState();
        }
    }

    // /////////////////////////////////////////////////
    // Enable stage
    // /////////////////////////////////////////////////

    void applyEnabled(boolean enabled)
    {
        includeButton.setSelection(enabled);
        aggregationBuilder.setStageEnabled(stageEntry, enabled);
        queryEditor.getViewer().getTextWidget().setEnabled(enabled);
        stageViews[INPUT_INDEX].setEnabled(enabled);
        stageViews[OUTPUT_INDEX].setEnabled(enabled);
        operatorCombo.setEnabled(enabled);
    }

    //////////////////////////////////////////////////////////////////////
    // PipelineOutputListener interface methods
    //////////////////////////////////////////////////////////////////////

    @Override
    public void showResults(Connection3 connection, Cursor cursor, Duration duration, AggregateQuery query, PipelineType type)
    {
        // Results can arrive after the tab is closed, and touching disposed SWT widgets throws, so
        // disposed tabs close them unread.
        if (isDisposed()) {
            cursor.close();
            return;
        }

        StageOutputPanel destination;
        if (type == PipelineType.Input)
        {
            destination = stageViews[INPUT_INDEX];
        }

        else
        {
            destination = stageViews[OUTPUT_INDEX];
        }

        destination.showResults(connection, cursor, duration, query);
    }


    @Override
    public void clearOutputThen(PipelineType type, Runnable runnable)
    {
        if (isDisposed()) return;

        if (type == PipelineType.Input)
        {
            stageViews[INPUT_INDEX].showExecutionPlaceholder(runnable);
        }
        else
        {
            stageViews[OUTPUT_INDEX].showExecutionPlaceholder(runnable);
        }
    }


    @Override
    public void clearOutput(PipelineType type)
    {
        if (isDisposed()) return;

        if (type == PipelineType.Input)
        {
            stageViews[INPUT_INDEX].showPlaceholder();
        }
        else
        {
            stageViews[OUTPUT_INDEX].showPlaceholder();
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Helpers
    //////////////////////////////////////////////////////////////////////

    void refresh()
    {
        executeStage(visibleSide == INPUT_INDEX ? PipelineType.Input : PipelineType.Output);
    }

    /**
     * A run is not started while the chosen panel shows the execution placeholder. The F6, F7 and
     * Enter bindings call the composite directly and skip this check.
     */
    void executeStage(PipelineType pipelineType)
    {
        if (pipelineType == PipelineType.Input)
        {
            if (stageViews[INPUT_INDEX].getState() == PanelState.ExecutionPlaceholder)
            {
                return;
            }
            aggregationBuilder.runInputStage(stageEntry.getIndex());
        }
        else
        {
            if (stageViews[OUTPUT_INDEX].getState() == PanelState.ExecutionPlaceholder)
            {
                return;
            }
            aggregationBuilder.runOutputStage(stageEntry.getIndex());
        }
    }

    /**
     * Ready means the visible panel is not showing the execution placeholder.
     */
    boolean isPaneReady()
    {
        return stageViews[visibleSide].getState() != PanelState.ExecutionPlaceholder;
    }


    boolean isShowingResults()
    {
        return stageViews[visibleSide].getState() == PanelState.Results;
    }

    BaseDocsView currentDocsView()
    {
        return stageViews[visibleSide].getDocsView();
    }

    /**
     * Flips between side-by-side and stacked panels. The icon and tooltip switch to describe the
     * next toggle.
     */
    final void toggleOrientation()
    {
        vertical = !vertical;

        if (vertical)
        {
            dataSplit.setOrientation(SWT.HORIZONTAL);
            stageViews[INPUT_INDEX].setDirection(SWT.LEFT);
            stageViews[OUTPUT_INDEX].setDirection(SWT.RIGHT);
            orientationItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/application_tile_vertical.png"));
            orientationItem.setToolTipText("Show stage input and output vertically");
        }
        else
        {
            dataSplit.setOrientation(SWT.VERTICAL);
            stageViews[INPUT_INDEX].setDirection(SWT.UP);
            stageViews[OUTPUT_INDEX].setDirection(SWT.DOWN);
            orientationItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/application_tile_horizontal.png"));
            orientationItem.setToolTipText("Show stage input and output horizontally");
        }

        dataSplit.layout(true, true);

        // A collapsed side is collapsed again so the bar is rebuilt with the new rotation, size
        // hint and column count. Passing true saves the new state.
        if (expandState == ExpandState.InputCollapsed)
        {
            collapseStage(INPUT_INDEX, true);
        }
        else if (expandState == ExpandState.OutputCollapsed)
        {
            collapseStage(OUTPUT_INDEX, true);
        }
    }

    final void commentSelection()
    {
        // Toggles "//" line comments on the editor text. It is bound to MOD1+/ and MOD1+Alt+7.
        TextUtils.toggleLineComment(queryEditor.getViewer().getTextWidget(), "//");
    }

    void setCaretAt(int line, int column)
    {
        // setFocus comes before moveCaret, and nothing happens once the editor is null or
        // disposed.
        if (!TabFolderUtils.isNullOrDisposed(queryEditor))
        {
            queryEditor.setFocus();
            TabFolderUtils.moveCaret(line, column, queryEditor.getViewer().getTextWidget());
        }
    }

    /**
     * Keys handled here are swallowed by the verify-key listener. MOD1+Enter and keypad Enter run
     * the output side, and adding Shift runs the input side. Lowercase 'n' is used because SWT
     * reports letter keys as lowercase key codes.
     */
    private ActionRegistry buildShortcuts()
    {
        final ActionRegistry registry = new ActionRegistry();
        registry.onKey(SWT.F5).perform(() -> aggregationBuilder.executePipeline());
        registry.onKey(SWT.F6).perform(() -> aggregationBuilder.runInputStage(stageEntry.getIndex()));
        registry.onKey(SWT.F7).perform(() -> aggregationBuilder.runOutputStage(stageEntry.getIndex()));
        registry.onKeys(SWT.MOD1 | SWT.SHIFT, 'n').perform(() -> aggregationBuilder.addStage());
        registry.onKeys(SWT.MOD1, ('\r')).perform(() -> aggregationBuilder.runOutputStage(stageEntry.getIndex()));
        registry.onKeys(SWT.MOD1, SWT.KEYPAD_CR).perform(() -> aggregationBuilder.runOutputStage(stageEntry.getIndex()));
        registry.onKeys(SWT.MOD1 | SWT.SHIFT, ('\r')).perform(() -> aggregationBuilder.runInputStage(stageEntry.getIndex()));
        registry.onKeys(SWT.MOD1 | SWT.SHIFT, SWT.KEYPAD_CR).perform(() -> aggregationBuilder.runInputStage(stageEntry.getIndex()));
        registry.onKey(SWT.F8).perform(() -> aggregationBuilder.moveStageDown(stageEntry, true));
        registry.onKeys(SWT.SHIFT, SWT.F8).perform(() -> aggregationBuilder.moveStageUp(stageEntry, true));
        registry.onKeys(SWT.MOD1, '/').perform(this::commentSelection);
        registry.onKeys(SWT.MOD1 | SWT.ALT, '7').perform(this::commentSelection);
        // Tab indents the selected lines when there is a selection and otherwise inserts a tab.
        // Shift+Tab unindents the selection, or the current line when nothing is selected.
        registry.onKey(('\t')).perform(() ->
                                  {
                                      if (!queryEditor.getViewer().getTextWidget().getSelectionText().isEmpty())
                                      {
                                          TextActions.indentSelection(queryEditor.getViewer().getTextWidget());
                                      }
                                      else
                                      {
                                          TextActions.insertTab(queryEditor.getViewer().getTextWidget());
                                      }
                                  });
        registry.onKeys(SWT.SHIFT, '\t').perform(() ->
                                          {
                                              if (!queryEditor.getViewer().getTextWidget().getSelectionText().isEmpty())
                                              {
                                                  TextActions.unindentSelection(queryEditor.getViewer().getTextWidget());
                                              }
                                              else
                                              {
                                                  TextActions.unindentLine(queryEditor.getViewer().getTextWidget());
                                              }
                                          });
        return registry;
    }

    @Override
    public void showProgress(PipelineType type, boolean starting)
    {
        if (type == PipelineType.Input)
        {
            stageViews[0].applyHeaderStyle(starting);
        }
        else
        {
            stageViews[1].applyHeaderStyle(starting);
        }
    }

    void focusEditor()
    {
        queryEditor.getViewer().getTextWidget().setFocus();
    }

    /**
     * The connection of the aggregation is known now (after a restore): the operators that its
     * server offers are listed again.
     */
    void updateConnection()
    {
        // Clearing first keeps items from being listed twice when the connection is updated again.
        operatorCombo.removeAll();
        fillOperatorCombo();
    }

    /**
     * A reference to the saved state of this tab, stored in the aggregation's state.
     */
    Map<String, Object> toStateMap(AggregationCompositeDescriptor parent)
    {
        return createRef(parent);
    }

    /**
     * Dark themes use the secondary background unchanged. Light themes darken the primary
     * background, or the system widget background, by 4 per channel: 240,240,240 becomes
     * 236,236,236.
     */
    static Color backgroundColor()
    {
        final Color backgroundColor;
        final int colorIntensity;

        if (ThemeSettings.INSTANCE.isDarkTheme())
        {
            backgroundColor = Theme.getColor("secondary-background");
            colorIntensity = 0;
        } else
        {
            backgroundColor = Theme.getColorOrDefault("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            colorIntensity = -4;
        }

        return ColorUtils.getColor(backgroundColor.getRed() + colorIntensity, backgroundColor.getGreen() + colorIntensity, backgroundColor.getBlue() + colorIntensity);
    }

    @Override
    public State captureState()
    {
        AggregationStageFactory state = new AggregationStageFactory();

        int[] weights = editorSplit.getWeights();
        if (weights.length == 2)
        {
            state.set("editorWeight", weights[0]);
            state.set("resultsWeight", weights[1]);
        }
        else
        {
            state.set("editorWeight", 10);
            state.set("resultsWeight", 10);
        }

        weights = dataSplit.getWeights();
        if (weights.length == 2)
        {
            state.set("inputWeight", weights[0]);
            state.set("outputWeight", weights[1]);
        }
        else
        {
            state.set("inputWeight", 10);
            state.set("outputWeight", 10);
        }

        // Stored as an index, which the restoring constructor turns back with
        // ExpandState.fromIndex.
        state.set("expandState", ExpandState.getIndex(expandState));
        
        return state;
    }
}
