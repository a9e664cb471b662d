/*
 * A map-reduce editor tab that holds an optional finalize function in a source editor below an
 * enable checkbox. create either reuses a tab restored from saved state or builds a fresh one from
 * a template, and captureState with the state constructor saves and restores the function text and
 * the shared tab settings. buildParameters adds the trimmed text under "finalize" to the job's
 * parameter map. The show input and output actions ask the owning editor to run the job into a
 * named result.
 */
package t3.dataman.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import t3.dataman.ui.mapreduce.FinalizeFunctionState;
import t3.utils.gui.ImageLoader;
import t3.utils.l.editor.SourceEditor;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;

/**
 * The finalize() tab of the map-reduce editor: the optional function that changes the reduced
 * value of each key before it is output. It fills "finalize" in the job parameters.
 */
public final class FinalizeTab extends AbstractJobTab implements ShowInputOutput {
    /**
     * An identity function that returns the reduced value unchanged, so enabling the tab without
     * editing the text leaves the output as it was.
     */
    static final String TEMPLATE = "function(key, reducedValue) {\n    return reducedValue;\n}";

    protected SourceEditor functionText;

    /**
     * Reuses a tab rebuilt from saved state for this owner if there is one; a newly built tab is
     * not used in the job until it is enabled.
     */
    public static FinalizeTab create(MapReduceTab owner) {
        // A null result is treated as no saved tab to reuse for this owner.
        FinalizeTab tab = (FinalizeTab) Stateful.instantiateSubordinate(FinalizeTab.class, new Parameters("owner", owner));
        if (tab == null) {
            tab = new FinalizeTab(owner);
            // A fresh tab starts out of the job, so the template has no effect until the checkbox
            // is ticked.
            tab.setUseInJob(false);
            tab.initialize();
        }
        return tab;
    }

    public FinalizeTab(MapReduceTab editor) {
        super(editor);
        createEnableCheckbox(this, "Use finalize()");
        functionText = createJsonEditor(this);
        functionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        functionText.setText(TEMPLATE);
        tabItem.setToolTipText("The finalize() function: it returns the output value for a key and its reduced value");
    }

    public FinalizeTab(FinalizeFunctionState state, Parameters p) {
        // Builds the controls through the other constructor first, which writes the template; the
        // saved function text then replaces it, and loadSettings applies the saved base settings.
        this((MapReduceTab) p.get("owner"));
        functionText.setText((String) state.get("function"));
        loadSettings(state);
    }

    public static String getSubordinateStateKey() {
        return "finalizeTab";
    }

    public void setFunction(String function) {
        functionText.setText(function);
    }

    @Override
    public Image getIcon() {
        return ImageLoader.getImage("/t3/utils/fc/16x16/function.png");
    }

    @Override
    public String getTitle() {
        return "finalize()";
    }

    @Override
    protected List buildParameters(Map p) {
        String text = functionText.getText().trim();
        // Blank text adds no finalize entry at all instead of an empty one; the returned list is
        // always empty.
        if (!text.isEmpty()) {
            p.put("finalize", text);
        }
        return new ArrayList();
    }

    /**
     * The two show actions differ only in the result title and in the flag passed to runJobInto.
     */
    @Override
    public void showInput() {
        editor.runJobInto("finalize() input", false);
    }

    @Override
    public void showOutput() {
        editor.runJobInto("finalize() output", true);
    }

    @Override
    public String getShowInputLabel() {
        return "Show the reduced values that finalize() gets";
    }

    @Override
    public String getShowOutputLabel() {
        return "Show the output of finalize()";
    }

    @Override
    public State captureState() {
        FinalizeFunctionState state = new FinalizeFunctionState();
        // The untrimmed text is saved so the editor comes back exactly as it was; only
        // buildParameters trims.
        state.set("function", functionText.getText());
        saveSettings(state);
        return state;
    }
}
