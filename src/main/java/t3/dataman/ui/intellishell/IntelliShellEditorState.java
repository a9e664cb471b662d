package t3.dataman.ui.intellishell;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the editor of an IntelliShell tab, kept under its own type by StateRegistry. */
public class IntelliShellEditorState extends SimpleState {

    public IntelliShellEditorState() {
    }

    public IntelliShellEditorState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "IntelliShellEditorState";
    }
}
