/*
 * Base for tabs in a map-reduce editor's stages folder. Each tab is registered in the editor's
 * tabs map under its title, so only one tab per title is live at a time. A tab carries a
 * use-in-job flag that is mirrored in an optional enable checkbox and in the tab label, and
 * saveSettings and loadSettings persist it. Subclasses supply the title, the icon and
 * buildParameters, which fills the job's option map and returns error messages.
 */
package t3.dataman.mapreduce;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.state.State;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.widgets.TabFolderUtils;

public abstract class AbstractJobTab extends EditorTabBase {
    protected boolean useInJob = true;
    protected MapReduceTab editor;
    protected Button enableCheckbox;

    public AbstractJobTab(MapReduceTab editor) {
        super(editor.stagesFolder);
        this.editor = editor;
        // An existing tab with the same title is closed first, so the map ends up holding only
        // this new tab.
        if (editor.tabs.containsKey(getTitle())) {
            Logger.error("MapReduceTab: " + getTitle() + ": Opening a new tab while the other still exists");
            ((AbstractJobTab) editor.tabs.get(getTitle())).close();
        }
        editor.tabs.put(getTitle(), this);
        // Disposing the tab item unregisters the tab from the editor's map.
        tabItem.addDisposeListener((DisposeEvent de) -> {
            removeFromEditor();
        });
        // This runs before any enable checkbox exists, so here it only sets the flag and the tab
        // label.
        setUseInJob(true);
    }

    
    /**
     * Each edit marks the owning editor dirty, and gaining focus is handled by TabFocusListener.
     */
    protected SourceEditor createJsonEditor(Composite parent) {
        SourceEditor jsonEditor = new SourceEditor(parent, SWT.NONE, EditorLanguage.JAVA_JSON, 6);
        jsonEditor.addEditorFocusListener(new TabFocusListener(this));
        jsonEditor.addEditorModifyListener((ModifyListener) (ModifyEvent me) -> {
            editor.setDirty(true);
        });
        return jsonEditor;
    }

    protected abstract List buildParameters(Map p);

    protected void removeFromEditor() {
        // remove(key, value) drops the entry only while it still maps to this tab, so disposing an
        // old tab never unregisters the tab that replaced it.
        if (editor.tabs.remove(getTitle(), this)) {
            Logger.debug(getTitle() + " was removed from the map<String, ParametersTab>");
        }
    }

    public abstract Image getIcon();

    /**
     * Keeps the flag, the checkbox and the label in step; the checkbox is skipped while it has not
     * been created yet.
     */
    public void setUseInJob(boolean usejob) {
        this.useInJob = usejob;
        if (enableCheckbox != null) {
            enableCheckbox.setSelection(usejob);
        }
        tabItem.setText(getTabLabel());
    }

    public boolean isUseInJob() {
        return this.useInJob;
    }

    /**
     * The checkbox is kept in enableCheckbox so that setUseInJob can update it later, and its
     * initial state comes from the current flag.
     */
    protected Button createEnableCheckbox(Composite parent, String title) {
        enableCheckbox = TabFolderUtils.createCheckbox(parent);
        enableCheckbox.setText(title);
        enableCheckbox.setSelection(isUseInJob());
        enableCheckbox.addSelectionListener(new EnableCheckboxListener(this));
        enableCheckbox.addFocusListener(new EnableCheckboxFocusListener(this));
        enableCheckbox.addSelectionListener(new EnableCheckboxSelectionListener(this));
        return enableCheckbox;
    }

    public abstract String getTitle();

    @Override
    public String getTabLabel() {
        // Example: a tab titled Options with the flag off gets the label "Options [disabled]".
        if (this.isDisposed()) {
            return "(disposed)";
        }
        return getTitle() + (isUseInJob() ? "" : " [disabled]");
    }

    protected void saveSettings(State state) {
        state.set("useInJob", useInJob);
    }

    protected void loadSettings(State state) {
        // Expects a Boolean under useInJob, as saveSettings writes it; a missing value fails when
        // it is unboxed for setUseInJob.
        this.setUseInJob((Boolean) state.get("useInJob"));
    }
    
}
