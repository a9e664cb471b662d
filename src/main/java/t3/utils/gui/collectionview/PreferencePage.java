package t3.utils.gui.collectionview;

import org.eclipse.swt.widgets.Composite;

/**
 * Contract for dialog tabs. createControl runs once when the dialog area is built. A non-null
 * result from performOk or validate keeps the dialog open.
 */
public interface PreferencePage {
    /**
     * Creates the preference page
     */
    Composite createControl(final Composite parent);

    /**
     * Called when the dialog fills its fields, after every page's controls exist.
     */
    default void dispose() {
    }

    /**
     * Validation on 'OK', run for every page first
     * @return null if no validation error
     * otherwise a ValidationError instance
     */
    default ValidationError performOk() {
        return null;
    }

    /**
     * Validation on 'OK', run for every page after all performOk calls passed
     * @return null if no validation error
     * otherwise a ValidationError instance
     */
    default ValidationError validate() {
        return null;
    }
}
