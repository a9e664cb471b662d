/*
 * Edits the query, sort and limit that select the job's input, using two source editors and a
 * one-line text field under an enable checkbox. buildParameters validates all three fields in one
 * pass. It puts only the valid, non-empty ones into the parameter map and collects an error
 * message for each bad field. The fields round-trip as raw strings through MapReduceInputState,
 * and create reuses a tab rebuilt from that saved state when one exists.
 */
package t3.dataman.mapreduce;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.dataman.ui.mapreduce.MapReduceInputState;
import t3.utils.bson2.JsonParser2;
import t3.utils.gui.ImageLoader;
import t3.utils.json.JsonParseException;
import t3.utils.l.editor.SourceEditor;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;

/**
 * The query tab of the map-reduce editor: the query, sort and limit that select the input
 * documents of the job. It fills "query", "sort" and "limit" in the job parameters.
 */
public final class QueryTab extends AbstractJobTab {
    protected SourceEditor queryText;
    protected SourceEditor sortText;
    protected Text limitText;

    /**
     * Reuses a tab rebuilt from saved state for this owner if there is one; only a newly built tab
     * gets initialize(). Null values leave the fields empty.
     */
    public static QueryTab create(MapReduceTab owner, String query, String sort, String limit) {
        // When a saved tab is reused, the query, sort and limit arguments are ignored and the
        // saved values take their place.
        QueryTab tab = (QueryTab) Stateful.instantiateSubordinate(QueryTab.class, new Parameters("owner", owner));
        if (tab == null) {
            tab = new QueryTab(owner, query, sort, limit);
            tab.initialize();
        }
        return tab;
    }

    public QueryTab(MapReduceTab editor, String query, String sort, String limit) {
        super(editor);
        // The checkbox is created first so that it sits above the labelled fields in the tab.
        createEnableCheckbox(this, "Select the input documents with this query, sort and limit");

        new Label(this, SWT.NONE).setText("Query:");
        queryText = createJsonEditor(this);
        queryText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        new Label(this, SWT.NONE).setText("Sort:");
        sortText = createJsonEditor(this);
        sortText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        new Label(this, SWT.NONE).setText("Limit:");
        limitText = new Text(this, SWT.SINGLE | SWT.BORDER);
        limitText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Any edit to the limit marks the whole editor dirty.
        limitText.addModifyListener(event -> editor.setDirty(true));

        // The setters turn null into an empty string, so a missing value leaves the field blank.
        setQuery(query);
        setSort(sort);
        setLimit(limit);
        tabItem.setToolTipText("The documents of the input collection that the job reads");
    }

    public QueryTab(MapReduceInputState state, Parameters p) {
        // A key that is missing from the saved state yields null, and the setters show it as an
        // empty field.
        this((MapReduceTab) p.get("owner"), (String) state.get("query"), (String) state.get("sort"), (String) state.get("limit"));
        loadSettings(state);
    }

    public static String getSubordinateStateKey() {
        return "queryTab";
    }

    public void setQuery(String query) {
        queryText.setText(Strings.nullToEmpty(query));
    }

    public void setSort(String sort) {
        sortText.setText(Strings.nullToEmpty(sort));
    }

    public void setLimit(String limit) {
        limitText.setText(Strings.nullToEmpty(limit));
    }

    @Override
    public Image getIcon() {
        return ImageLoader.getImage("/t3/utils/fc/16x16/filter.png");
    }

    @Override
    public String getTitle() {
        return "Query";
    }

    /**
     * Empty fields are left out. The query and the sort must be documents and the limit a whole
     * number, or an error names the field.
     */
    @Override
    protected List buildParameters(Map p) {
        // Errors are gathered rather than thrown, so one call reports every bad field. For
        // example, with an invalid query and a limit of "abc", both messages come back together
        // while a valid sort is still put into p.
        List errors = new ArrayList();
        addDocument(p, errors, "query", queryText.getText());
        addDocument(p, errors, "sort", sortText.getText());
        String limit = limitText.getText().trim();
        if (!limit.isEmpty()) {
            try {
                // The limit is stored as an Integer, not as text. "10" becomes 10, and "-5" parses
                // and is put as -5. "10.5", "abc" and "3000000000" (beyond int range) all throw
                // NumberFormatException and produce the error.
                p.put("limit", Integer.parseInt(limit));
            }
            catch (NumberFormatException e) {
                errors.add("[" + getTitle() + "] The limit must be a whole number");
            }
        }
        return errors;
    }

    private void addDocument(Map p, List errors, String key, String text) {
        if (text.trim().isEmpty()) {
            return;
        }
        try {
            // The parse only validates the text. The trimmed source text, not the parsed value,
            // goes into p; " {a: 1} " is stored as "{a: 1}".
            new JsonParser2().parse(text);
            p.put(key, text.trim());
        }
        catch (JsonParseException e) {
            errors.add("[" + getTitle() + "] Invalid " + key + ": " + e.getMessage());
        }
    }

    @Override
    public State captureState() {
        MapReduceInputState state = new MapReduceInputState();
        state.set("query", queryText.getText());
        state.set("sort", sortText.getText());
        // All three fields are saved as the raw text in the widgets, and the limit is not parsed
        // here.
        state.set("limit", limitText.getText());
        saveSettings(state);
        return state;
    }
}
