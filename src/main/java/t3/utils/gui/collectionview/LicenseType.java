package t3.utils.gui.collectionview;

/**
 * The store that the caller of the preferences dialog hands to its Updates page.
 */
public interface LicenseType {
}
