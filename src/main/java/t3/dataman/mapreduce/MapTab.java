/*
 * Keeps the map() function's source in an editor that starts from TEMPLATE. A trimmed, non-empty
 * text becomes the "map" entry of the job parameters. captureState saves the raw text and the tab
 * settings in a MapFunctionState, and the state constructor later restores them over a freshly
 * built tab. The show input and show output actions ask the owning editor for named previews
 * around map().
 */
package t3.dataman.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import t3.dataman.ui.mapreduce.MapFunctionState;
import t3.utils.gui.ImageLoader;
import t3.utils.l.editor.SourceEditor;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;

/**
 * The map() tab of the map-reduce editor: the function that emits key and value pairs for each
 * input document. It fills "map" in the job parameters.
 */
public final class MapTab extends AbstractJobTab implements ShowInputOutput {
    static final String TEMPLATE = "function() {\n    // emit(key, value);\n}";

    protected SourceEditor functionText;

    /**
     * Reuses a tab rebuilt from saved state for this owner if there is one; only a newly built tab
     * gets initialize().
     */
    public static MapTab create(MapReduceTab owner) {
        // The owner is passed under "owner", which is the key the state constructor reads. A null
        // result means there is no saved tab to reuse.
        MapTab tab = (MapTab) Stateful.instantiateSubordinate(MapTab.class, new Parameters("owner", owner));
        if (tab == null) {
            tab = new MapTab(owner);
            tab.initialize();
        }
        return tab;
    }

    public MapTab(MapReduceTab editor) {
        super(editor);
        // Each new tab begins with the template, so the user sees a skeleton function to fill in.
        functionText = createJsonEditor(this);
        functionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        functionText.setText(TEMPLATE);
        tabItem.setToolTipText("The map() function: it calls emit(key, value) for each input document");
    }

    public MapTab(MapFunctionState state, Parameters p) {
        // The widgets are built with the template first and then overwritten with the saved
        // function, so the template never survives a restore.
        this((MapReduceTab) p.get("owner"));
        functionText.setText((String) state.get("function"));
        loadSettings(state);
    }

    public static String getSubordinateStateKey() {
        return "mapTab";
    }

    @Override
    public Image getIcon() {
        return ImageLoader.getImage("/t3/utils/fc/16x16/function.png");
    }

    @Override
    public String getTitle() {
        return "map()";
    }

    @Override
    protected List buildParameters(Map p) {
        // A blank editor adds no "map" key. No parsing is done, so the returned error list is
        // always empty.
        String text = functionText.getText().trim();
        if (!text.isEmpty()) {
            p.put("map", text);
        }
        return new ArrayList();
    }

    @Override
    public void showInput() {
        editor.runPreview("map() input", false);
    }

    @Override
    public void showOutput() {
        // The output preview passes true, the same flag ReduceTab uses for its input preview.
        editor.runPreview("map() output", true);
    }

    @Override
    public String getShowInputLabel() {
        return "Show the input documents of map()";
    }

    @Override
    public String getShowOutputLabel() {
        return "Show the key and value pairs that map() emits";
    }

    @Override
    public State captureState() {
        MapFunctionState state = new MapFunctionState();
        // The text is stored untrimmed so that a restore shows exactly what was typed.
        state.set("function", functionText.getText());
        saveSettings(state);
        return state;
    }
}
