package app.utils;

/**
 * A top-level tab of the main window that hosts its own result tabs.
 */
public interface TabHost
{
}
