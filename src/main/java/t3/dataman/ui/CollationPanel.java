/*
 * Edits a MongoDB collation as nine combo boxes, one per option, and keeps the document they
 * describe in a field that every edit rebuilds. Each modify event runs changed(), which enables
 * the option fields only while a locale is typed, rebuilds the document with readCollation() and
 * passes it to the one change listener. setCollation() fills the fields from a document with
 * notification held back, then rebuilds the stored document from what the fields could show. The
 * static toCollation() turns such a document into the driver's Collation.
 */
package t3.dataman.ui;

import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

/**
 * Edits a MongoDB collation document (locale, strength, case level, case first, numeric
 * ordering, alternate, max variable, backwards, normalization). Without a locale there is no
 * collation, and every other option is disabled.
 */
public class CollationPanel extends Composite {

    /**
     * First item of every list and the selection each field starts with; a field that shows it is
     * left out of the document.
     */
    private static final String UNSET = "";
    /**
     * The locale combo is a drop-down, not read-only, so a locale outside this list can also be
     * typed.
     */
    private static final String[] LOCALES = {UNSET, "simple", "af", "ar", "bg", "bn", "ca", "cs", "cy", "da", "de",
            "de@collation=phonebook", "el", "en", "en_US", "en_US_POSIX", "eo", "es", "es@collation=traditional", "et",
            "fa", "fi", "fil", "fo", "fr", "fr_CA", "ga", "gu", "ha", "haw", "he", "hi", "hr", "hu", "hy", "id", "ig",
            "is", "it", "ja", "ka", "kk", "kl", "km", "kn", "ko", "kok", "ky", "lb", "lkt", "ln", "lo", "lt", "lv",
            "mk", "ml", "mn", "mr", "mt", "my", "nb", "ne", "nl", "nn", "om", "or", "pa", "pl", "ps", "pt", "ro",
            "ru", "se", "si", "sk", "sl", "sq", "sr", "sr_Latn", "sv", "sw", "ta", "te", "th", "to", "tr", "uk",
            "ur", "vi", "wae", "yi", "yo", "zh", "zh@collation=big5han", "zh@collation=gb2312han", "zh_Hant", "zu"};
    /**
     * Matched both ways as text: readCollation parses "2" to the integer 2, and show() finds a
     * stored 2 again through String.valueOf.
     */
    private static final String[] STRENGTHS = {UNSET, "1", "2", "3", "4", "5"};
    private static final String[] CASE_FIRST = {UNSET, "upper", "lower", "off"};
    private static final String[] ALTERNATE = {UNSET, "non-ignorable", "shifted"};
    private static final String[] MAX_VARIABLE = {UNSET, "punct", "space"};
    /**
     * Shared by the four yes/no options; "true" and "false" become booleans through
     * Boolean.parseBoolean.
     */
    private static final String[] BOOLEANS = {UNSET, "true", "false"};

    private final Combo locale;
    private final Combo strength;
    private final Combo caseLevel;
    private final Combo caseFirst;
    private final Combo numericOrdering;
    private final Combo alternate;
    private final Combo maxVariable;
    private final Combo backwards;
    /**
     * Created last in the constructor, so changed() treats a non-null value as the sign that every
     * field exists.
     */
    private final Combo normalization;

    /** The collation as the fields last showed it; it stays readable once the panel is disposed. */
    private Optional<BasicDBObject> collation = Optional.empty();
    /**
     * Only one listener is held; setting another replaces it.
     */
    private Consumer<Optional> changeListener;
    private Runnable focusCallback;
    /**
     * True only while setCollation fills the fields, so those edits do not reach the listener.
     */
    private boolean updating;

    public CollationPanel(Composite parent, int style) {
        super(parent, style);
        // Two columns, so each label sits to the left of its combo.
        setLayout(new GridLayout(2, false));

        locale = addCombo("Locale:", LOCALES, SWT.DROP_DOWN);
        strength = addCombo("Strength:", STRENGTHS, SWT.READ_ONLY);
        caseLevel = addCombo("Case level:", BOOLEANS, SWT.READ_ONLY);
        caseFirst = addCombo("Case first:", CASE_FIRST, SWT.READ_ONLY);
        numericOrdering = addCombo("Numeric ordering:", BOOLEANS, SWT.READ_ONLY);
        alternate = addCombo("Alternate:", ALTERNATE, SWT.READ_ONLY);
        maxVariable = addCombo("Max variable:", MAX_VARIABLE, SWT.READ_ONLY);
        backwards = addCombo("Backwards:", BOOLEANS, SWT.READ_ONLY);
        normalization = addCombo("Normalization:", BOOLEANS, SWT.READ_ONLY);
        // The locale starts unset, so every other option starts disabled.
        updateEnabled();
    }

    /**
     * A panel whose fields run focusCallback when one of them gains the focus (null for none).
     */
    public static CollationPanel create(Composite parent, int style, Runnable focusCallback) {
        // Assigned after the constructor, so a focus event during construction finds no callback
        // and does nothing.
        CollationPanel panel = new CollationPanel(parent, style);
        panel.focusCallback = focusCallback;
        return panel;
    }

    /**
     * The first item is selected before the modify listener is added, so filling a new combo
     * raises no change.
     */
    private Combo addCombo(String text, String[] items, int style) {
        Label label = new Label(this, SWT.NONE);
        label.setText(text);
        Combo combo = new Combo(this, style);
        combo.setItems(items);
        combo.select(0);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        combo.addModifyListener(e -> changed());
        combo.addFocusListener(new FocusGainedAdapter(this));
        return combo;
    }

    /**
     * Runs the focus callback when one was given to create(); with none, focus changes nothing
     * here.
     */
    void onFocusGained() {
        if (focusCallback != null) {
            focusCallback.run();
        }
    }

    /** Sets the listener told of every change, with the collation as it now stands. */
    public void setChangeListener(Consumer<Optional> listener) {
        this.changeListener = listener;
    }

    /**
     * Same as setChangeListener.
     */
    public void onChange(Consumer<Optional> listener) {
        setChangeListener(listener);
    }

    private void changed() {
        if (normalization == null) {
            // still being built
            return;
        }
        updateEnabled();
        // Rebuilt even while updating is set, so getCollation() matches the fields during and
        // after setCollation.
        collation = readCollation();
        if (!updating && changeListener != null) {
            changeListener.accept(getCollation());
        }
    }

    private void updateEnabled() {
        // The locale is trimmed, so a locale of only spaces counts as none and disables the other
        // fields.
        boolean hasLocale = !locale.getText().trim().isEmpty();
        for (Control control : new Control[]{strength, caseLevel, caseFirst, numericOrdering, alternate,
                maxVariable, backwards, normalization}) {
            control.setEnabled(hasLocale);
        }
    }

    /**
     * The collation document, or empty when no locale is given. It can still be read after the
     * dialog holding the panel has closed.
     */
    public Optional<BasicDBObject> getCollation() {
        return collation;
    }

    /**
     * Disabled fields can still hold values, but without a locale they are never read. Example:
     * locale "fr", strength "2", case first "upper", the rest unset gives {locale: "fr", strength:
     * 2, caseFirst: "upper"}.
     */
    private Optional<BasicDBObject> readCollation() {
        String localeText = locale.getText().trim();
        if (localeText.isEmpty()) {
            return Optional.empty();
        }
        BasicDBObject collation = new BasicDBObject("locale", localeText);
        if (!strength.getText().isEmpty()) {
            // The strength combo is read-only, so its text is one of the listed digits and parses.
            collation.put("strength", Integer.parseInt(strength.getText()));
        }
        putBoolean(collation, "caseLevel", caseLevel);
        putString(collation, "caseFirst", caseFirst);
        putBoolean(collation, "numericOrdering", numericOrdering);
        putString(collation, "alternate", alternate);
        putString(collation, "maxVariable", maxVariable);
        putBoolean(collation, "backwards", backwards);
        putBoolean(collation, "normalization", normalization);
        return Optional.of(collation);
    }

    private static void putBoolean(BasicDBObject collation, String key, Combo combo) {
        if (!combo.getText().isEmpty()) {
            collation.put(key, Boolean.parseBoolean(combo.getText()));
        }
    }

    private static void putString(BasicDBObject collation, String key, Combo combo) {
        if (!combo.getText().isEmpty()) {
            collation.put(key, combo.getText());
        }
    }

    /**
     * Shows the given collation document; null clears every field.
     */
    public void setCollation(BasicDBObject collation) {
        // Reset in the finally block, so a failure while filling cannot leave notification
        // switched off.
        updating = true;
        try {
            // setText rather than select, because a stored locale may not be in the list; a null
            // document blanks it.
            locale.setText(collation == null ? UNSET : String.valueOf(collation.getOrDefault("locale", UNSET)));
            show(strength, collation, "strength");
            show(caseLevel, collation, "caseLevel");
            show(caseFirst, collation, "caseFirst");
            show(numericOrdering, collation, "numericOrdering");
            show(alternate, collation, "alternate");
            show(maxVariable, collation, "maxVariable");
            show(backwards, collation, "backwards");
            show(normalization, collation, "normalization");
        } finally {
            updating = false;
        }
        // Rebuilt from the fields, not copied from the argument, so a value the lists lack is
        // dropped. For example, strength 7 is shown as unset and left out.
        updateEnabled();
        this.collation = readCollation();
    }

    /**
     * indexOf gives -1 for a value not in the list, and Math.max turns that into 0, the unset
     * item. For example, caseLevel true becomes "true" at index 1.
     */
    private static void show(Combo combo, BasicDBObject collation, String key) {
        Object value = collation == null ? null : collation.get(key);
        int index = value == null ? 0 : combo.indexOf(String.valueOf(value));
        combo.select(Math.max(index, 0));
    }

    /**
     * Turns a collation document into the driver's collation options.
     */
    public static Collation toCollation(DBObject document) {
        // Only keys present in the document are set on the builder; the others keep the builder's
        // defaults. The casts expect a Number for strength and Booleans for the yes/no keys, as
        // readCollation writes them.
        Collation.Builder builder = Collation.builder();
        if (document.containsField("locale")) {
            builder.locale(String.valueOf(document.get("locale")));
        }
        if (document.containsField("strength")) {
            // Any Number is accepted, because intValue() reduces it to the int that fromInt needs.
            builder.collationStrength(CollationStrength.fromInt(((Number) document.get("strength")).intValue()));
        }
        if (document.containsField("caseLevel")) {
            builder.caseLevel((Boolean) document.get("caseLevel"));
        }
        if (document.containsField("caseFirst")) {
            builder.collationCaseFirst(CollationCaseFirst.fromString(String.valueOf(document.get("caseFirst"))));
        }
        if (document.containsField("numericOrdering")) {
            builder.numericOrdering((Boolean) document.get("numericOrdering"));
        }
        if (document.containsField("alternate")) {
            builder.collationAlternate(CollationAlternate.fromString(String.valueOf(document.get("alternate"))));
        }
        if (document.containsField("maxVariable")) {
            builder.collationMaxVariable(CollationMaxVariable.fromString(String.valueOf(document.get("maxVariable"))));
        }
        if (document.containsField("backwards")) {
            builder.backwards((Boolean) document.get("backwards"));
        }
        if (document.containsField("normalization")) {
            builder.normalization((Boolean) document.get("normalization"));
        }
        return builder.build();
    }
}
