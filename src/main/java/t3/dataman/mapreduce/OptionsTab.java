/*
 * Options tab of a map-reduce editor, where the user picks an output action, output collection and
 * database, the sharded and non-atomic flags, and a preview limit. The chosen OutputMode is held
 * in outputMode, and updateEnabled uses it to decide which controls are enabled. Both setOutput
 * and the action combo's listener update that mode. buildParameters writes the input and output
 * options into the job's parameter map and returns validation errors. Controls are bound to state
 * keys with bindControl, and getOrCreate restores a tab from saved state when possible or else
 * builds a fresh one.
 */
package t3.dataman.mapreduce;

import static t3.utils.mapreduce.OutputMode.INLINE;
import static t3.utils.mapreduce.OutputMode.REDUCE;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.ImageLoader;
import t3.utils.mapreduce.OutputMode;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public final class OptionsTab extends AbstractJobTab {
    /**
     * Applied in createContent through setOutput, so a new tab starts in INLINE mode with its
     * output controls disabled.
     */
    public final OutputMode defaultOutputMode = INLINE;
    public final boolean shardedDefault = false;
    public final boolean nonAtomicDefault = false;

    protected OutputMode outputMode;
    protected Label outputCollectionLabel;
    protected Text outputCollectionField;
    Text previewLimitField;
    Combo outputActionCombo;
    /**
     * Filled in the same order as the action combo's items, so a combo index and a list index name
     * the same mode.
     */
    protected List<OutputMode> outputModes = new ArrayList<OutputMode>();
    protected Label outputDatabaseLabel;
    protected Combo outputDatabaseCombo;
    /**
     * Sorted names kept in combo order, used to map between database names and combo indices.
     */
    protected List<String> databaseNames;
    protected Button shardedCheckbox;
    protected Button nonAtomicCheckbox;
    
    private static final String TYPE_NAME = "OptionsTab";
    
    /**
     * Tries to rebuild the tab from saved state, passing the owner under the owner key; when that
     * yields null, a fresh tab is built and initialized.
     */
    public static OptionsTab getOrCreate(MapReduceTab owner){
        Parameters p = new Parameters("owner", owner);
        OptionsTab tab = (OptionsTab) Stateful.instantiateSubordinate(OptionsTab.class,  p);
        if (tab == null){
            tab = new OptionsTab(owner);
            tab.initialize();
        }
        return tab;
    }
    

    public OptionsTab(MapReduceTab editor) {
        super(editor);
        createContent(this);
        tabItem.setToolTipText("Set the various options");
    }
    
    /**
     * Used by OptionsState.createTab; the owner key must hold a MapReduceTab, or the cast fails.
     */
    OptionsTab(OptionsState state, Parameters p){
        this((MapReduceTab)p.get("owner"));
        captureControls();
    }

    @Override
    public Image getIcon() {
        return ImageLoader.getImage("/t3/utils/fc/16x16/settings_tools.png");
    }

    @Override
    public String getTitle() {
        return "Options";
    }

    protected void createContent(Composite parent) {
        // The scroller's minimum size is taken from the panel's computed size after all controls
        // exist, so scrollbars appear when the tab is smaller than the panel.
        ScrolledComposite pscroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        pscroller.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        Composite panel = new Composite(pscroller, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        panel.setLayout(LayoutBuilder.fillDefaults().create());
        
        createOutputControls(panel);
        
        // Selects INLINE in the combo, clears the collection field (replacing the text set in
        // createOutputControls) and updates the enabled states. It must run after
        // createOutputControls, because setOutput works on the widgets created there.
        setOutput(defaultOutputMode, null);
        
        pscroller.setContent(panel);
        pscroller.setExpandHorizontal(true);
        pscroller.setExpandVertical(true);
        pscroller.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
    
    
    
    protected void createOutputControls(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.fillDefaults().numColumns(3).create());
        panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        
        OutputFocusListener outputFl = new OutputFocusListener(this);
        OutputSelectionListener outputSl = new OutputSelectionListener(this);
        
        Label outputActionLabel = new Label(panel, SWT.NONE);
        outputActionLabel.setText("Output action:");
        outputActionCombo = TabFolderUtils.createCombo(panel);
        outputActionCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // The combo items and outputModes are built in one loop, which keeps their indices
        // aligned.
        for (OutputMode mode : OutputMode.values()) {
            outputActionCombo.add(mode.toString());
            outputModes.add(mode);
        }
        outputActionCombo.addSelectionListener(new OutputActionListener(this));
        outputActionCombo.addFocusListener(outputFl);
        
        // Joins every mode as its upper-case name, a colon and its help text, with a blank line
        // between entries; the result serves as the help icon text.
        String outputHelp = Arrays.asList(OutputMode.values()).stream().map(mode -> mode.toString().toUpperCase() + ": " + mode.getHelp()).reduce((acc, e) -> acc == null ? e: acc + "\n\n" + e).get();
        outputActionCombo.setToolTipText(String.join("\n\n", outputHelp));
        TabFolderUtils.addHelpIcon(panel, outputHelp);
        outputActionCombo.addModifyListener((ModifyEvent event) -> {
            editor.setDirty(true);
        });
        bindControl(outputActionCombo, "outputAction");
        

        outputCollectionLabel = new Label(panel, SWT.NONE);
        outputCollectionLabel.setText("Output collection:");
        outputCollectionField = new Text(panel, SWT.BORDER);
        // This text is selected so that typing replaces it, but setOutput clears the field later
        // during createContent.
        outputCollectionField.setText("<collection_name>");
        outputCollectionField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        outputCollectionField.selectAll();
        TabFolderUtils.addHelpIcon(panel, "The collection to export the results. Will be created if it does not already exist.");
        outputCollectionField.addModifyListener((ModifyEvent event) -> {
            editor.setDirty(true);
        });
        outputCollectionField.addFocusListener(outputFl);
        bindControl(outputCollectionField, "outputCollection");

        outputDatabaseLabel = new Label(panel, SWT.NONE);
        outputDatabaseLabel.setText("Output database:");
        outputDatabaseCombo = TabFolderUtils.createCombo(panel);
        outputDatabaseCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        TabFolderUtils.addHelpIcon(panel, "The name of the database that you want the map-reduce operation to write its output.\n\nBy default this will be the same database as the input collection.");
        outputDatabaseCombo.addModifyListener((ModifyEvent event) -> {
            editor.setDirty(true);
        });
        outputDatabaseCombo.addFocusListener(outputFl);
        //Make sure the databases are sorted
        databaseNames = (editor.getConnection() != null ? new ArrayList<String>(editor.getConnection().getDatabaseNames()) : new ArrayList<String>());
        Collections.sort(databaseNames);
        databaseNames.forEach(outputDatabaseCombo::add);
        // If the editor's database is not in the list, indexOf returns -1, which Combo.select
        // ignores, leaving the combo with no selection.
        outputDatabaseCombo.select(databaseNames.indexOf(editor.getDatabase()));
        
        
        bindControl(outputDatabaseCombo, "outputDatabase");

        Composite optionsComposite = new Composite(panel, SWT.NONE);
        // One row of eight columns holds the sharded and non-atomic checkboxes with their help
        // icons, the spacer labels and the preview-limit panel.
        optionsComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(8).create());
        optionsComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(3, 1).create());

        shardedCheckbox = TabFolderUtils.createCheckbox(optionsComposite);
        shardedCheckbox.setText("Sharded output");
        shardedCheckbox.setSelection(shardedDefault);
        TabFolderUtils.addHelpIcon(optionsComposite, "If checked *and* you have enabled sharding on output database, the map-reduce operation will shard the output collection using the _id field as the shard key.");
        // Two selection listeners are attached: one marks the editor dirty and the other sets the
        // editor's focus area.
        shardedCheckbox.addSelectionListener(new ShardedSelectionListener(this));
        shardedCheckbox.addFocusListener(outputFl);
        shardedCheckbox.addSelectionListener(outputSl);
        bindControl(shardedCheckbox, "sharded");

        new Label(optionsComposite, SWT.NONE).setText("   ");

        nonAtomicCheckbox = TabFolderUtils.createCheckbox(optionsComposite);
        nonAtomicCheckbox.setText("Non-atomic");
        nonAtomicCheckbox.setSelection(nonAtomicDefault);
        TabFolderUtils.addHelpIcon(optionsComposite, "By default unchecked. The map-reduce operation locks the database during post-processing. If checked, the post-processing step prevents MongoDB from locking the database: during this time, other clients will be able to read intermediate states of the output collection.\n\nThis applies only to the merge and reduce output modes, which may take minutes to execute.");
        nonAtomicCheckbox.addSelectionListener(new NonAtomicSelectionListener(this));
        nonAtomicCheckbox.addFocusListener(outputFl);
        nonAtomicCheckbox.addSelectionListener(outputSl);
        bindControl(nonAtomicCheckbox, "nonAtomic");

        new Label(optionsComposite, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().create());

        createPreviewControls(optionsComposite);
    }

    protected void createPreviewControls(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Label label = new Label(panel, SWT.NONE);
        label.setText("Preview limit:");
        label.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.CENTER).create());
        previewLimitField = new Text(panel, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
        // The preview limit starts at 50 and is bound to the limit state key.
        previewLimitField.setText("50");
        previewLimitField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        previewLimitField.addModifyListener((ModifyEvent event) -> {
            editor.setDirty(true);
        });
        previewLimitField.addFocusListener(new PreviewLimitFocusListener(this));
        bindControl(previewLimitField, "limit");
        // The help icon is added to the outer options row, not to this two-column panel.
        TabFolderUtils.addHelpIcon(parent, 
            "Number of documents to show when viewing intermediate steps of the map-reduce process."
            + "\n\n"
            + "These are inline results of custom map-reduce jobs which are limited to maximum BSON document size");
    }

    /**
     * A null mode is derived from the collection: a null or empty collection gives INLINE and any
     * other name gives MERGE. For example, setOutput(null, "results") selects MERGE and writes
     * "results" into the field.
     */
    public void setOutput(OutputMode outputMode, String outputCollection) {
        String localOutputCollection = Strings.nullToEmpty(outputCollection);
        if (outputMode == null) {
            if (localOutputCollection.isEmpty()) {
                outputMode = OutputMode.INLINE;
            } else {
                outputMode = OutputMode.MERGE;
            }
        }
        // Because outputModes shares the combo's order, the mode's list index is also its combo
        // index.
        outputActionCombo.select(outputModes.indexOf(outputMode));
        this.outputMode = outputMode;
        outputCollectionField.setText(localOutputCollection);

        updateEnabled();
    }

    /**
     * INLINE disables every output control, and the non-atomic checkbox is enabled only for MERGE
     * and REDUCE; for example, REDUCE enables the collection, database, sharded and non-atomic
     * controls.
     */
    protected void updateEnabled() {
        outputActionCombo.setToolTipText(this.outputMode != null ? TabFolderUtils.formatTooltip(this.outputMode.getHelp()): "");
        
        outputCollectionLabel.setEnabled(outputMode != INLINE);
        outputCollectionField.setEnabled(outputMode != INLINE);
        outputDatabaseLabel.setEnabled(outputMode != INLINE);
        outputDatabaseCombo.setEnabled(outputMode != INLINE);
        shardedCheckbox.setEnabled(outputMode != INLINE);
        nonAtomicCheckbox.setEnabled(outputMode == OutputMode.MERGE || outputMode == REDUCE);
    }

    public void selectDatabase(String name) {
        outputDatabaseCombo.select(databaseNames.indexOf(name));
    }

    /**
     * With no selection, getSelectionIndex is -1 and the editor's database is returned.
     */
    public String getSelectedDatabase() {
        int index = outputDatabaseCombo.getSelectionIndex();
        return index < 0 ? editor.getDatabase() : outputDatabaseCombo.getItem(index);
    }
    
    @Override
    public void setActive(boolean force) {
        super.setActive(force);
        // Only a forced activation moves keyboard focus to the output action combo.
        if (force) {
            outputActionCombo.setFocus();
        }
    }

    @Override
    protected List buildParameters(Map p) {
        // The input options are written before validation, so they are in the map even when errors
        // are returned.
        p.put("outAction", outputMode);
        p.put("inputDB", editor.getDatabase());
        p.put("mapReduce", editor.getLabel());

        List errors = new ArrayList(1);
        
        // An empty input collection label is reported as an error, and focus moves to the editor's
        // collection field.
        if (editor.getLabel().isEmpty()) {
            errors.add("[Map-Reduce] Input collection required");
            editor.collectionText.setFocus();
        }
        
        // Inline output needs no output collection
        if (outputMode == INLINE) {
            return errors;
        }
        // The trimmed name is checked against the forbidden prefixes in turn, and only a name that
        // passes every check is stored under out; for example, "system.tmp" adds an error and no
        // out entry.
        String outputCollection = outputCollectionField.getText().trim();
        if (outputCollection.isEmpty()) {
            errors.add("[" + getTitle() + "] Output collection missing");
        } else if (outputCollection.startsWith("$")){
                errors.add("[" + getTitle() + "] Collection name cannot start with '$'");
        } else if (outputCollection.startsWith("system.")){
                errors.add("[" + getTitle() + "] Collection name cannot start with 'system.'");
        } else if (outputCollection.startsWith(".")) {
            errors.add("[" + getTitle() + "] Collection name cannot start with '.'");
        } else {
            p.put("out", outputCollection);
        }
        // The output database is stored even when the collection name was rejected.
        p.put("db", getSelectedDatabase());
        // These follow updateEnabled: the sharded flag is sent for any mode other than INLINE, and
        // the non-atomic flag only for MERGE and REDUCE.
        if (shardedCheckbox.isEnabled()) {
            p.put("sharded", shardedCheckbox.getSelection());
        }
        if (nonAtomicCheckbox.isEnabled()) {
            p.put("nonAtomic", nonAtomicCheckbox.getSelection());
        }
        return errors;
    }
    
    public static String getSubordinateStateKey(){
        return "optionsTab";
    }
    
    /**
     * Builds a fresh OptionsState from the bound controls; captureState returns this state.
     */
    public final OptionsState createState(){
        OptionsState state = new OptionsState();
        restoreControls(state);
        saveExtras(state);
        return state;
    }

    private void saveExtras(OptionsState state) {
        
    }

    private void restoreState(OptionsState state) {
        outputMode = OutputMode.fromString((String)state.get("outAction"));
        updateEnabled();
    }

    @Override
    public State captureState() {
        return createState();
    }

}
