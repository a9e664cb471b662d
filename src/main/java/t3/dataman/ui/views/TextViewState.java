package t3.dataman.ui.views;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the text view of a result, kept under its own type by StateRegistry. */
public class TextViewState extends SimpleState {

    public TextViewState() {
    }

    public TextViewState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "TextViewState";
    }
}
