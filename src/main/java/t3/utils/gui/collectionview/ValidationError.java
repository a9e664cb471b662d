/*
 * Result a page returns to block OK: PreferencesDialog shows the title and description, then runs
 * fixAction if it is not null.
 */
package t3.utils.gui.collectionview;

public class ValidationError {

    final String title;
    final String description;
    final Runnable fixAction;

    ValidationError(final String title, final String description, final Runnable fixAction) {
        this.title = title;
        this.description = description;
        this.fixAction = fixAction;
    }
}
