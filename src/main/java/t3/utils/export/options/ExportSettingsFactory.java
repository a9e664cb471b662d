/*
 * Builds preset ExportSettings by switching on chosen flags in a fresh default instance; every
 * other flag stays false and every source stays null.
 */
package t3.utils.export.options;

public class ExportSettingsFactory {

    public static ExportSettings createFull() {
        ExportSettings settings = new ExportSettings();
        settings.includeData = true;
        settings.includeSchema = true;
        return settings;
    }

    /**
     * Sets the same two flags as createFull, so both presets produce equal field values.
     */
    public static ExportSettings createFullOrdered() {
        ExportSettings settings = new ExportSettings();
        settings.includeSchema = true;
        settings.includeData = true;

        return settings;
    }

    public static ExportSettings createFlat() {
        ExportSettings settings = new ExportSettings();
        settings.flat = true;
        return settings;
    }

    public static ExportSettings createFlatNested() {
        ExportSettings settings = new ExportSettings();
        settings.flat = true;
        settings.nested = true;
        return settings;
    }
}
