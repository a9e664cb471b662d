package t3.dataman.ui;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Saved state of a DatabaseInfoBar: its user, host, database, collection and index texts and its
 * auto-layout flag. createStorage rebuilds the bar through its restore constructor.
 */
public class DatabaseInfoBarState extends State {

    public DatabaseInfoBarState() {
        super();
    }

    public DatabaseInfoBarState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "DatabaseInfoBar";
    }

    @Override
    public Stateful createStorage(Parameters params) {
        return new DatabaseInfoBar(this, params);
    }
}
