/*
 * Strip of icon-and-text label pairs showing user, host, database, collection (or view or bucket)
 * and index. Each setter hides its pair when given null or empty text; otherwise it shows the text
 * and an optional tooltip. It then relayouts if autoLayout is on and calls saveState. State is
 * captured as the five label texts plus the autoLayout flag and is restored through the
 * package-private constructor that Stateful.instantiateSubordinate uses. getOrCreate tries that
 * path first and builds a fresh bar only when it yields null.
 */
package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.ImageLoader;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class DatabaseInfoBar
        extends Composite
        implements Stateful {

    private Label userLabel;
    private Label userIcon;
    private Label hostLabel;
    private Label hostIcon;
    private Label databaseLabel;
    private Label databaseIcon;
    private Label collectionLabel;
    private Label collectionIcon;
    private Label indexLabel;
    private Label indexIcon;

    /**
     * When false, setters change labels and visibility but leave relayout to the caller.
     */
    private boolean autoLayout = false;

    /**
     * True until the first setter runs. setup then hides all five rows once, so only rows later
     * given text become visible.
     */
    private boolean setupPending = true;

    private static final String DISPLAY_NAME = "DatabaseInfoBar";

    /**
     * Asks Stateful for an instance restored from saved state using these parameters; when none
     * comes back it constructs a new bar of the given type. initialize is called only on that
     * fresh path.
     */
    public static DatabaseInfoBar getOrCreate(Composite parent, DatabaseObjectType type) {
        Parameters params = new Parameters("parent", parent, "type", type);
        DatabaseInfoBar databaseInfoBar = (DatabaseInfoBar) Stateful.instantiateSubordinate(DatabaseInfoBar.class, params);
        if (databaseInfoBar == null) {
            databaseInfoBar = new DatabaseInfoBar(parent, SWT.NONE, type);
            databaseInfoBar.initialize();
        }
        return databaseInfoBar;
    }


    public static DatabaseInfoBar createCollection(Composite parent) {
        return getOrCreate(parent,DatabaseObjectType.Collection);
    }




    /**
     * Defaults to the Collection type, which selects the collection icon.
     */
    public DatabaseInfoBar(Composite parent, int style) {
        this(parent,style,DatabaseObjectType.Collection);

    }

    /**
     * Creates ten labels in a ten-column grid, an icon followed by a text label for each of the
     * five rows. Every icon starts hidden, and the collection icon image depends on type.
     */
    public DatabaseInfoBar(Composite parent, int style,DatabaseObjectType type) {
        super(parent, style);

        // Fills the parent's width while keeping its natural height.
        setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());

        // Ten columns place all five icon/text pairs side by side in one row, with 2 pixels
        // between cells and no vertical spacing.
        setLayout(LayoutBuilder.fillDefaults()
                .numColumns(10).equalWidth(false)
                .spacing(2, 0).margins(0, 0)
                .extendedMargins(5, 5, 4, 0)
                .create());

        userIcon = new Label(this, SWT.NONE);
        userIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/user.png"));
        // Unlike the other rows, the user pair starts excluded from the layout, so it takes no
        // space until setup or a setter changes it.
        userIcon.setLayoutData(GridDataBuilder.swtDefaults()
                .exclude(true)
                .create());
        userIcon.setVisible(false);

        userLabel = new Label(this, SWT.NONE);
        userLabel.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(1, 1)
                .grab(false, false)
                .exclude(true)
                .create());
        TabFolderUtils.styleLabel(userLabel);

        hostIcon = new Label(this, SWT.NONE);
        hostIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server.png"));
        hostIcon.setLayoutData(GridDataBuilder.swtDefaults()
                .create());
        hostIcon.setVisible(false);

        hostLabel = new Label(this, SWT.NONE);
        hostLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(1, 1)
                .grab(false, false)
                .create());
        TabFolderUtils.styleLabel(hostLabel);

        databaseIcon = new Label(this, SWT.NONE);
        databaseIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png"));
        databaseIcon.setLayoutData(GridDataBuilder.swtDefaults().create());
        databaseIcon.setVisible(false);
        databaseLabel = new Label(this, SWT.NONE);
        databaseLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(1, 1)
                .grab(false, false)
                .create());
        TabFolderUtils.styleLabel(databaseLabel);

        collectionIcon = new Label(this,SWT.NONE);
        // Collection and View each get their own icon; every other type, Bucket included, takes
        // the last branch.
        if ( type.equals( DatabaseObjectType.Collection)) {
            collectionIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/collection.png"));
        }
        else if ( type.equals( DatabaseObjectType.View)) {
            collectionIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/view_tz.png"));
        }
        else {
            collectionIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/gridfs.png"));
        }
        collectionIcon.setLayoutData( GridDataBuilder.swtDefaults().create());
        collectionIcon.setVisible(false);

        collectionLabel = new Label( this,SWT.NONE);
        collectionLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL,SWT.CENTER)
                .span(1,1)
                .grab(false,false)
                .create());
        TabFolderUtils.styleLabel(collectionLabel);

        indexIcon = new Label(this,SWT.NONE);
        indexIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/index.png"));
        indexIcon.setLayoutData(GridDataBuilder.swtDefaults().create());
        indexIcon.setVisible(false);

        indexLabel = new Label(this,SWT.NONE);
        indexLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL,SWT.CENTER)
                .span(1,1)
                .grab(false,false)
                .create());
        TabFolderUtils.styleLabel(indexLabel);
    }



    // ------------------------------------------------------------------------
    //
    // State persistence
    //
    // ------------------------------------------------------------------------

    /**
     * Invoked through {@link Stateful#instantiateSubordinate}.
     * <p>The instance is restored to the state that was captured previously with {@link #captureState()}.</p>
     */
    DatabaseInfoBar(DatabaseInfoBarState state, Parameters params) {
        // Reads the same parent and type keys that getOrCreate puts into its Parameters.
        this((Composite) params.get("parent"), SWT.NONE,(DatabaseObjectType) params.get("type"));
        // Restores only after the full constructor has created all labels, since restoreState
        // writes to each of them.
        restoreState(state);
    }

    private void setup() {
        // Runs once. It excludes every row before the first value is applied, because the
        // constructor leaves four of the five pairs in the layout with empty text.
        if (setupPending) {
            setRowExcluded(userIcon, userLabel, true);
            setRowExcluded(hostIcon, hostLabel, true);
            setRowExcluded(databaseIcon, databaseLabel, true);
            setRowExcluded(collectionIcon, collectionLabel, true);
            setRowExcluded(indexIcon, indexLabel, true);
            setupPending = false;
        }
    }

    /**
     * Toggles layout exclusion for both cells but visibility only for the icon. The setters clear
     * the text label's contents when they hide a row.
     */
    private void setRowExcluded(Label iconLabel, Label textLabel, boolean excluded) {
        ((GridData) iconLabel.getLayoutData()).exclude = excluded;
        ((GridData) textLabel.getLayoutData()).exclude = excluded;
        iconLabel.setVisible(!excluded);
    }

    public void setUser(String user) {
        setUserDetail(user, null);
    }

    /**
     * Null or empty user hides the row and clears its text. A non-empty detail becomes the
     * tooltip, while a null or empty detail leaves any earlier tooltip unchanged; e.g.
     * setUserDetail("admin", null) after ("root", "tip") shows admin with tooltip tip.
     */
    public void setUserDetail(String user, String detail) {
        setup();
        boolean excluded = isBlank(user);
        if (!excluded) {
            userLabel.setText(user);
            if (detail != null && !detail.isEmpty()) {
                userLabel.setToolTipText(detail);
            }
        }
        else {
            userLabel.setText("");
        }
        setRowExcluded(userIcon, userLabel, excluded);
        // layout(true, true) flushes cached sizes and lays out all descendants, so changed label
        // widths take effect.
        if (autoLayout) layout(true, true);
        // Called after every change, including changes that hide the row.
        saveState();
    }

    public void setHost(String host) {
        setHostDetail(host, null);
    }

    /**
     * Same rules as setUserDetail, applied to the host row.
     */
    public void setHostDetail(String host, String detail) {
        setup();
        boolean excluded = isBlank(host);
        if (!excluded) {
            hostLabel.setText(host);
            if (detail != null && !detail.isEmpty()) {
                hostLabel.setToolTipText(detail);
            }
        }
        else {
            hostLabel.setText("");
        }
        setRowExcluded(hostIcon, hostLabel, excluded);
        if (autoLayout) layout(true, true);
        saveState();
    }

    public void setDatabase(String database) {
        setDatabase(database, null);
    }

    /**
     * Same rules as setUserDetail, applied to the database row.
     */
    public void setDatabase(String database, String detail) {
        setup();
        boolean excluded = isBlank(database);
        if (!excluded) {
            databaseLabel.setText(database);
            if (detail != null && !detail.isEmpty()) {
                databaseLabel.setToolTipText(detail);
            }
        }
        else {
            databaseLabel.setText("");
        }
        setRowExcluded(databaseIcon, databaseLabel, excluded);
        if (autoLayout) layout(true, true);
        saveState();
    }

    public void setCollection(String collection) {
        setCollectionDetail( collection, null);
    }

    /**
     * Same rules as setUserDetail, applied to the collection row, whose icon reflects the type
     * chosen at construction.
     */
    public void setCollectionDetail( String collection, String detail) {
        setup();
        boolean excluded = isBlank(collection);
        if ( !excluded) {
            collectionLabel.setText(collection);
            if ( detail != null && !detail.isEmpty()) {
                collectionLabel.setToolTipText(detail);
            }
        }
        else {
            collectionLabel.setText("");
        }
        setRowExcluded(collectionIcon,collectionLabel, excluded);
        if ( autoLayout) layout(true,true);
        saveState();
    }

    public void setIndex(String index) {
        setIndexDetail(index, null);
    }

    /**
     * Same rules as setUserDetail, applied to the index row.
     */
    public void setIndexDetail(String index, String detail) {
        setup();
        boolean excluded = isBlank(index);
        if (!excluded) {
            indexLabel.setText(index);
            if (detail != null && !detail.isEmpty()) {
                indexLabel.setToolTipText(detail);
            }
        }
        else {
            indexLabel.setText("");
        }
        setRowExcluded(indexIcon, indexLabel, excluded);
        if (autoLayout) layout(true, true);
        saveState();
    }

    public void setAutoLayout(boolean b) {
        autoLayout = b;
    }

    /**
     * Whitespace is not blank here, so a string of spaces still shows its row.
     */
    private boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }

    public static String getSubordinateStateKey() {
        return "databaseInfoBar";
    }

    /**
     * Snapshot of the five label texts plus autoLayout. Hidden rows are stored as empty strings
     * because the setters clear their text.
     */
    public final DatabaseInfoBarState createState() {
        DatabaseInfoBarState state = new DatabaseInfoBarState();
        writeState(state);
        state.set("autolayout", autoLayout);
        return state;
    }

    private void writeState(DatabaseInfoBarState state) {
        state.set("user", userLabel.getText());
        state.set("hostDescription", hostLabel.getText());
        state.set("database", databaseLabel.getText());
        // Stored under collectionOrView; restoreState reads that same key, so both must change
        // together.
        state.set("collectionOrView",collectionLabel.getText());
        state.set("index", indexLabel.getText());
    }

    private void restoreState(DatabaseInfoBarState state) {
        // autoLayout is forced off so the five setters below do not each relayout; a single layout
        // call follows, and the saved flag is applied last.
        autoLayout = false;
        // Marking setup as done skips the blanket hide, because each setter below sets its own
        // row's exclusion anyway.
        setupPending = false;

        String user = (String) state.get("user");
        String host = (String) state.get("hostDescription");
        String database = (String) state.get("database");
        String collection = (String) state.get("collectionOrView");
        String index = (String) state.get("index");

        // Each of these setters also calls saveState while the restore is running.
        setUser(user);
        setHost(host);
        setDatabase(database);
        setCollection(collection);
        setIndex(index);

        layout(true, true);

        // Applies the stored flag last, so later setter calls relayout only if the flag was saved
        // as true.
        autoLayout = (Boolean) state.get("autolayout");
    }

    /**
     * Each getter returns the label text, which is empty for a hidden row.
     */
    public String getUser() {
        return userLabel.getText();
    }

    public String getHost() {
        return hostLabel.getText();
    }

    public String getDatabase() {
        return databaseLabel.getText();
    }

    public String getCollection() {
        return collectionLabel.getText();
    }

    public String getIndex() {
        return indexLabel.getText();
    }

    /**
     * Each capture builds a new state object from the current labels.
     */
    @Override
    public State captureState() {
        return createState();
    }

}
