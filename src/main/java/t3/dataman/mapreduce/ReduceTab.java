/*
 * Keeps the reduce() function's source in an editor that starts from TEMPLATE. A trimmed,
 * non-empty text becomes the "reduce" entry of the job parameters. Its state round-trips through
 * ReduceFunctionState in the same way as the map tab's. Showing its input asks the editor for a
 * preview, while showing its output calls runJobInto, so it takes a separate path from every
 * preview.
 */
package t3.dataman.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import t3.dataman.ui.mapreduce.ReduceFunctionState;
import t3.utils.gui.ImageLoader;
import t3.utils.l.editor.SourceEditor;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;

/**
 * The reduce() tab of the map-reduce editor: the function that combines the values emitted for
 * one key into a single value. It fills "reduce" in the job parameters.
 */
public final class ReduceTab extends AbstractJobTab implements ShowInputOutput {
    static final String TEMPLATE = "function(key, values) {\n    // return one value made from values\n}";

    protected SourceEditor functionText;

    /**
     * Reuses a tab rebuilt from saved state for this owner if there is one; only a newly built tab
     * gets initialize().
     */
    public static ReduceTab create(MapReduceTab owner) {
        // The owner goes under "owner" for the state constructor, and a null result means there is
        // no saved tab to reuse.
        ReduceTab tab = (ReduceTab) Stateful.instantiateSubordinate(ReduceTab.class, new Parameters("owner", owner));
        if (tab == null) {
            tab = new ReduceTab(owner);
            tab.initialize();
        }
        return tab;
    }

    public ReduceTab(MapReduceTab editor) {
        super(editor);
        // A new tab begins with the template, so the user starts from a function skeleton.
        functionText = createJsonEditor(this);
        functionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        functionText.setText(TEMPLATE);
        tabItem.setToolTipText("The reduce() function: it returns one value for a key and the values emitted for it");
    }

    public ReduceTab(ReduceFunctionState state, Parameters p) {
        // The template is written first by the delegated constructor and then replaced by the
        // saved function.
        this((MapReduceTab) p.get("owner"));
        functionText.setText((String) state.get("function"));
        loadSettings(state);
    }

    public static String getSubordinateStateKey() {
        return "reduceTab";
    }

    @Override
    public Image getIcon() {
        return ImageLoader.getImage("/t3/utils/fc/16x16/function.png");
    }

    @Override
    public String getTitle() {
        return "reduce()";
    }

    @Override
    protected List buildParameters(Map p) {
        // Blank text adds no "reduce" key. The function is not parsed, so no errors are ever
        // returned.
        String text = functionText.getText().trim();
        if (!text.isEmpty()) {
            p.put("reduce", text);
        }
        return new ArrayList();
    }

    @Override
    public void showInput() {
        // The input preview passes true, the same flag MapTab uses for its output preview.
        editor.runPreview("reduce() input", true);
    }

    @Override
    public void showOutput() {
        // The output goes through runJobInto with false, which is a separate call from the
        // previews above.
        editor.runJobInto("reduce() output", false);
    }

    @Override
    public String getShowInputLabel() {
        return "Show the key and value pairs that reduce() gets";
    }

    @Override
    public String getShowOutputLabel() {
        return "Show the output of reduce()";
    }

    @Override
    public State captureState() {
        ReduceFunctionState state = new ReduceFunctionState();
        // The untrimmed text is kept so that a restore shows exactly what was typed.
        state.set("function", functionText.getText());
        saveSettings(state);
        return state;
    }
}
