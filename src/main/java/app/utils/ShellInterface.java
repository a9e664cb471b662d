package app.utils;

import java.nio.file.Path;
import java.util.Set;

/**
 * An external command-line executable: its path, the options it supports and properties read from it.
 */
public interface ShellInterface
{
	boolean supportsOption(String option);

	Set<String> getSupportedOptions();

	Path getPath();

	Object getProperty(String propertyName);

	Set<String> getPropertyNames();
}
