package t3.dataman.ui.startup;

/**
 * What the startup dialog shows. FEATURES is the overview shown on the first run.
 */
public enum StartupDialogType {
    FEATURES
}
