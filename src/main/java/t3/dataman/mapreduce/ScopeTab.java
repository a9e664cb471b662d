package t3.dataman.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import t3.utils.bson2.JsonParser2;
import t3.utils.gui.ImageLoader;
import t3.utils.json.JsonParseException;
import t3.utils.l.editor.SourceEditor;
import t3.utils.widgets.GridDataBuilder;

/**
 * The scope tab of the map-reduce editor: a document whose fields are global variables of the map,
 * reduce and finalize functions. It fills "scope" in the job parameters.
 */
public final class ScopeTab extends AbstractJobTab {
    static final String TEMPLATE = "{\n    \n}";

    protected SourceEditor scopeText;

    /**
     * A new tab is not used in the job until it is enabled.
     */
    public static ScopeTab create(MapReduceTab owner) {
        ScopeTab tab = new ScopeTab(owner);
        tab.setUseInJob(false);
        tab.initialize();
        return tab;
    }

    public ScopeTab(MapReduceTab editor) {
        super(editor);
        createEnableCheckbox(this, "Use this scope");
        scopeText = createJsonEditor(this);
        scopeText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        scopeText.setText(TEMPLATE);
        tabItem.setToolTipText("Global variables for the map(), reduce() and finalize() functions");
    }

    public void setScope(String scope) {
        scopeText.setText(scope);
    }

    @Override
    public Image getIcon() {
        return ImageLoader.getImage("/t3/utils/fc/16x16/variable.png");
    }

    @Override
    public String getTitle() {
        return "Scope";
    }

    @Override
    protected List buildParameters(Map p) {
        List errors = new ArrayList();
        String text = scopeText.getText().trim();
        if (text.isEmpty()) {
            return errors;
        }
        try {
            new JsonParser2().parse(text);
            p.put("scope", text);
        }
        catch (JsonParseException e) {
            errors.add("[" + getTitle() + "] Invalid scope: " + e.getMessage());
        }
        return errors;
    }
}
