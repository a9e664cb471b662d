package t3.mongo;

import app.utils.Version;
import t3.mongo.shell.DumpCommandBuilder;
import t3.mongo.shell.ShellException;
import t3.utils.executables.Binding;
import t3.utils.settings.AppSettings;

/**
 * The mongorestore executable. It builds its command line for a connection the same way as the
 * mongodump one (hosts, through SSH tunnels where needed, authentication and TLS/SSL) and tells
 * which options it supports.
 */
public class MenuShowListener extends DumpCommandBuilder
{
	protected MenuShowListener(String executablePathString, String version) throws ShellException
	{
		super(executablePathString, version);
		// a property of mongodump only
		properties.remove("isLocalExcludedFromFullExport");
	}

	public static MenuShowListener forExecutable(String executablePathString, String version) throws ShellException
	{
		return new MenuShowListener(executablePathString, version);
	}

	/**
	 * The mongorestore that the tool settings name.
	 */
	public static MenuShowListener forSettings() throws ShellException
	{
		final Binding binding = AppSettings.getInstance().getBinding("mongorestore");
		return forExecutable(binding.getExecutable(), binding.getVersionString());
	}

	@Override
	public Version getVersion()
	{
		return version;
	}
}
