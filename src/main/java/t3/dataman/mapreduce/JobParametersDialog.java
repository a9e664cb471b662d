/*
 * Read-only dialog showing the parameters a map-reduce job was run with. createDialogArea builds a
 * tab folder with an Information tab for status, timing, counts and I/O options. It also adds one
 * script tab for each of map, reduce, finalize and scope that is present in the job's options.
 * Text fields are created holding a placeholder and are queued as updaters; afterCreate runs every
 * updater once the dialog is built, writing in the real values. Only an OK button is shown, and
 * pressing it closes the dialog.
 */
package t3.dataman.mapreduce;

import com.google.common.base.Strings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.StringUtils3;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.TabFolderUtils;

public class JobParametersDialog extends BaseDialog{
    /**
     * Shown in each read-only field from the moment it is created until afterCreate replaces it
     * with the real value.
     */
    protected static final String PLACEHOLDER_TEXT = "1234567890123456789012324567890";
    
    protected TabContainer paramTable;

    /**
     * The same id is passed to createButton and checked in buttonPressed, so the two must agree.
     */
    int okButtonId = 1;
    /**
     * Filled by addField and addOptionRow while the dialog area is built, then run in queue order
     * by afterCreate.
     */
    protected List<Runnable> updaters = new ArrayList<>();
    final MapReduceJob job;    

    public JobParametersDialog(MapReduceJob job, Shell parentShell){
        super(parentShell);
        this.job = job;
    }

    
    @Override
    protected boolean isResizable() {
        return true;
    }

    //We show just an OK button
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, okButtonId, "OK", true);
    }


    @Override
    protected void buttonPressed(int buttonId) {
        // Any other button id is ignored, so only the OK button closes the dialog.
        if (buttonId == okButtonId) {
            close();
        }
    }
    
    @Override
    public void create(){
        super.create();
        setDialogTitle("Parameters");
    }

    @Override
    protected Control createDialogArea(Composite parent){
        Composite panel = (Composite) super.createDialogArea(parent);
        panel.setLayout(LayoutBuilder.fillDefaults().margins(5,5).create());
        panel.setLayoutData(GridDataBuilder.fillDefaults().indent(5, 5).grab(true, true).create());
         
        Label titleLabel = new Label(panel, SWT.NONE);
        titleLabel.setText("Parameters submitted to this job");
             
        paramTable = new TabContainer(panel);
        paramTable.getTabFolder().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        paramTable.addTab("Information", createStatusPanel(paramTable.getTabFolder()));
        
        // Each script tab is added only when its key is present in the job options, which
        // addScriptViewer relies on because it calls toString on the stored value.
        if (job.options.containsKey("map")){
            Composite viewer = addScriptViewer(paramTable.getTabFolder(), "map");
            paramTable.addTab("map()", "The map() function used", viewer);
        }
        if (job.options.containsKey("reduce")){
            Composite viewer = addScriptViewer(paramTable.getTabFolder(), "reduce");
            paramTable.addTab("reduce()", "The reduce() function used", viewer);
        }
        if (job.options.containsKey("finalize")){
            Composite viewer = addScriptViewer(paramTable.getTabFolder(), "finalize");
            paramTable.addTab("finalize()", "The finalize() function used", viewer);
        }
        if (job.options.containsKey("scope")){
            Composite viewer = addScriptViewer(paramTable.getTabFolder(), "scope");
            paramTable.addTab("Global scope", "Global scope for all functions", viewer);
        }
        
        return paramTable.getTabFolder();
    }
    
    protected Composite createStatusPanel(Composite parent){
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.fillDefaults().margins(5,5).create());
        panel.setLayoutData(GridDataBuilder.fillDefaults().create());
        
        
        {
        //Two columns with general info about the job
        Composite columns = new Composite(panel, SWT.NONE);
        columns.setLayout(LayoutBuilder.fillDefaults().equalWidth(true).numColumns(2).create());
        columns.setLayoutData(GridDataBuilder.fillDefaults().create());
        
        Composite left = new Composite(columns, SWT.NONE);
        left.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        left.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(5, 5).create());
        
        Composite right = new Composite(columns, SWT.NONE);
        right.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        right.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(5, 5).create());
               

        // The left column holds status and timing, and a null start or finish time is shown as
        // "-".
        addField(left, "Status:", job.running ? "in progress": "finished");
        addField(left, "Started:", job.started == null ? "-": job.started.toString());
        addField(left, "Finished:", job.finished == null ? "-": job.finished.toString());
        
        // A null duration is shown as "-"; any other duration is formatted by StringUtils3.
        Duration d = job.getDuration();
        String s = "-";
        if (d != null){
            s = StringUtils3.formatDuration(d);
        }
        addField(left, "Duration:", s);
        
        // Counts of zero or less are shown as "-", so a job with an input count of 0 shows "-"
        // rather than 0.
        addField(right, "Input count:", job.inputCount > 0 ? job.inputCount + "": "-");
        addField(right, "Emit count:", job.emitCount > 0 ? job.emitCount + "": "-");
        addField(right, "Output count:", job.outputCount > 0 ? job.outputCount + "": "-");
        
        }
        
        //Job I/O
        //The Map-Reduce options relative to the job I/O are separate from all others
        boolean containsIO = false; 
        // The I/O panel is built only if at least one of these keys is present, and the loop stops
        // at the first match.
        for (String opt: Arrays.asList("out", "outAction", "db", "query", "sort", "limit", "nonAtomic", "sharded", "inputDB", "mapReduce")){
            if (job.options.containsKey(opt)){
                containsIO = true;
                break;
            }
        }
        if (containsIO){
            Composite panelIO = new Composite(panel, SWT.NONE);
            // Each row has three cells: the label, the value field, and either a help icon or a
            // filler label.
            panelIO.setLayout(LayoutBuilder.fillDefaults().numColumns(3).create());        
            panelIO.setLayoutData(GridDataBuilder.fillDefaults().indent(5, 5).grab(true, false).create());
        
            //Order is important!
            addOptionRow(panelIO, "inputDB", "Input database:", "The database containing the input collection");
            addOptionRow(panelIO, "mapReduce", "Input collection:", "The collection with the input documents");
            addOptionRow(panelIO, "query", "Input filter query:", "The query filtering input documents before map()");
            addOptionRow(panelIO, "sort", "Input sort:", "The query sorting input documents before map()");
            addOptionRow(panelIO, "limit", "Input limit:", "The max number of input documents used");
            addOptionRow(panelIO, "outAction", "Output:", "How the output is produced");
            addOptionRow(panelIO, "db", "Output database:", "The database for the output collection");
            addOptionRow(panelIO, "out", "Output collection:", "The output collection for the results");
            addOptionRow(panelIO, "sharded", "Sharded output:", "Whether the output collection is sharded (if option is already supported)");
            addOptionRow(panelIO, "nonAtomic", "Non-atomic output:", "Whether the output database is locked during post-processing");
        
        }
        
        //Padding at the bottom
        new Label(panel, SWT.NONE).setText("    ");
        new Label(panel, SWT.NONE).setText("    ");        
        return panel;
    }
    
    /**
     * Adds a label and a single-line read-only text to a two-column parent; an updater writes the
     * value later, turning null into an empty string and trimming it.
     */
    protected void addField(Composite parent, String fieldLabel, String value){
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(GridDataBuilder.swtDefaults().create());
        label.setText(fieldLabel);
        
        Text field = new Text(parent, SWT.SINGLE | SWT.READ_ONLY | SWT.H_SCROLL);
        field.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        //Placeholder text until the value is set
        field.setText(PLACEHOLDER_TEXT);
        
        //We set the value later
        this.updaters.add((java.lang.Runnable)() -> {
            field.setText(Strings.nullToEmpty(value).trim());
        });
    }
    
    protected void addOptionRow(Composite parent, String optionkey, String label, String help){
        // When the trimmed text is empty, the whole row is skipped, so no label, field or help
        // icon is added for that option.
        String value = StringUtils3.toSafeString(job.options.get(optionkey)).trim();
        
        if (!value.isEmpty()){
        
            Label fieldLabel = new Label(parent, SWT.NONE);
            fieldLabel.setText(label);
            fieldLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        
            //What we want as field depends on the content. 
            int style = SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY;
            // A value without a newline gets a single-line field; any newline switches to a
            // multi-line field with vertical scrolling, such as for a query written over several
            // lines.
            if (!value.contains("\n")){
                style |= SWT.SINGLE;
            } else {
                style |= SWT.MULTI | SWT.V_SCROLL;
            }
        
            Text field = new Text(parent, style);
            //Placeholder text until the value is set
            field.setText(PLACEHOLDER_TEXT);
            //We set the value later
            this.updaters.add((java.lang.Runnable)() -> {
                field.setText(value);
            });
            field.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        
            // An empty help text still needs a widget in the third column, otherwise every later
            // row would shift by one cell.
            if (help.isEmpty()){
                new Label(parent, SWT.NONE); //To fill the third column
            } else {
                TabFolderUtils.addHelpIcon(parent, help);
            }
        }
    }
    
    
    @Override
    protected void afterCreate(){
       // The updaters run only after super.afterCreate(), and each one writes into a field created
       // during createDialogArea.
       super.afterCreate();
       //Fill the fields with their values
       this.updaters.forEach((Runnable t) -> {t.run();});
    }
    
    /**
     * Builds a JSON source viewer showing the trimmed option value; the key must be present, since
     * toString is called on whatever options returns for it.
     */
    protected Composite addScriptViewer(Composite parent, String optionkey){
        SourceEditor editor = new SourceEditor(parent, SWT.BORDER, EditorLanguage.JAVA_JSON, 10);
        String script = job.options.get(optionkey).toString().trim();
        editor.setText(script);
        editor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        return editor;
    }
    
}
