/*
 * Wraps a shell executable at a fixed path. The constructor checks the file, runs it with --help
 * to learn the options it lists and then fixes its version, throwing ShellException if any step
 * fails. Options are checked against that probed set whenever they are created. Subclasses supply
 * the connection arguments and the platform-specific form of the arguments. executeWith puts the
 * connection arguments before the caller's, and createProcessBuilder turns them into a process
 * with a prepared environment and stderr merged into stdout.
 */
package t3.mongo.shell;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.CliArgument;
import app.utils.Platform;
import app.utils.ShellInterface;
import app.utils.Version;
import t3.utils.env.EnvironmentUtils;
import t3.utils.connman.Connection2;

/**
 * Represents a command-line shell executable. The complete executable-path is required; the constructor probes the
 * executable for its supported options and its version.
 * <p>
 * Use {@link #newBuilder(Connection2)} to create an instance of {@link ShellArgsBuilder} that can be used to execute the
 * executable with a series of arguments. The specific combination of arguments will depend on the type of executable that this
 * is.
 */

public abstract class ShellExecutable implements ShellInterface
{

	/**
	 * Matches text such as "version: r3.6.2" or "Version 4.2", ignoring case; the revision group
	 * is optional, and an -rcN suffix may follow it.
	 */
	private static final Pattern						VERSION_PATTERN	= Pattern.compile( 
			                                                               "version:?\\s*(r|v)?"
					                                                               + "(?<major>[0-9]+)"
					                                                               + "\\."
					                                                               + "(?<minor>[0-9]+)"
					                                                               + "(\\."
					                                                               + "(?<revision>[0-9]+)"
					                                                               + "(-(?<rc>rc[0-9]+))?"
					                                                               + ")?",
			                                                               Pattern.CASE_INSENSITIVE );


	/**
	 * The first pattern finds --name options at the start of a line or after whitespace. The
	 * second finds /name options of at least two word characters, ended by a colon, whitespace, a
	 * comma or the end of the line.
	 */
	private static final List<Pattern> OPTION_PATTERNS =
		Arrays.asList(
			Pattern.compile("(^|\\s)--(?<option>\\w+)(=|\\s|,|$)"),
			Pattern.compile("(^|\\s)/(?<option>\\w{2,})(:|\\s|,|$)")
		);

	/**
	 * Properties of this executable, looked up by name
	 */
	protected final Map<String, Object>	properties		= new HashMap<>();

	/**
	 * The set of options that this version of the shell supports.
	 */
	private final Set<String> supportedOptions;

	/**
	 * The path to the executable
	 */
	private final java.nio.file.Path	executablePath;

	/**
	 * The version number, either parsed from the given version string or as reported by the executable.
	 */
	public final Version				version;

	protected ShellExecutable(final String executablePathString, final String version) throws ShellException
	{
		try
		{
			this.executablePath = Paths.get( executablePathString );
		}
		catch (final InvalidPathException e)
		{
			throw new ShellException( executablePathString + " path is invalid: " + e.getMessage(), e );
		}
		if (!Files.exists( executablePath ))
			throw new ShellException( "File " + executablePathString + " could not be found" );
		if (Files.isDirectory( executablePath ))
			throw new ShellException( executablePathString + " is a directory, not a file" );
		if (!Files.isExecutable( executablePath ))
			throw new ShellException( "File " + executablePathString + " is not executable" );

		// The probed set is immutable, so the options recorded here stay fixed for the life of the
		// instance.
		this.supportedOptions =
				new ImmutableSet.Builder<String>()
						.addAll(probeSupportedOptions(executablePathString))
						.build();

		// An empty set means --help listed no recognizable options, and the executable is
		// rejected.
		if (supportedOptions.isEmpty())
			throw new ShellException( "The executable '" + executablePathString + "' is invalid (does not support any options)." );

		Version parsedVersion = null;
		// A version string that fails to parse falls back to asking the executable itself.
		if (version != null)
		{
			parsedVersion = parseVersion( version );
		}

		if (parsedVersion == null)
		{
			parsedVersion = detectVersion();
			Logger.debug( "Read version {0}", parsedVersion );
		}
		else
		{
			Logger.debug( "Parsed version string {0} as {1}", version, parsedVersion );
		}

		this.version = parsedVersion;

		// isVersionSupported runs inside this constructor, before any subclass constructor body,
		// so an override must not rely on subclass fields.
		if (!isVersionSupported()) {
			throw new ShellException(String.format("Version %d.%d.%d of %s is not supported", this.version.first, this.version.second, this.version.third, executablePathString));
		}
	}

	@Override
	public boolean supportsOption(final String option)
	{
		// Lookup is an exact string match against names stored with a -- prefix, so an option is
		// found only when given in that form.
		return supportedOptions.contains( option );
	}

	@Override
	public Set<String> getSupportedOptions()
	{
		return this.supportedOptions;
	}

	public final ShellProcess execute(final Connection2 connectionInfo, final CliArgument... arguments) throws IOException
	{
		return executeWith(connectionInfo, arguments.length > 0 ? Arrays.asList(arguments) : Collections.<CliArgument> emptyList());
	}

	public ShellArgsBuilder newBuilder(final Connection2 connectionInfo)
	{
		return new ShellArgsBuilder(this, connectionInfo);
	}

	@Override
	public Path getPath()
	{
		return this.executablePath;
	}

	@Override
	public Object getProperty(final String propertyName)
	{
		return this.properties.get(propertyName);
	}

	@Override
	public Set<String> getPropertyNames()
	{
		return this.properties.keySet();
	}

	/**
	 * Create and return a new CliArgument while ensuring that the option name is supported
	 * by this instance of the shell executable.
	 */
	public CliArgument createOption(String name, final String value)
	{
		final CliArgument option = new CliArgument(name, value);
		// An option missing from the probed --help output is rejected with
		// OptionNotSupportedException, which names the executable.
		if (!this.supportsOption(name))
			throw new OptionNotSupportedException(option, executablePath);
		return option;
	}

	public CliArgument optionWithArgument(final ExportOption option, final String argument)
	{
		return this.createOption(option.getFlag(), argument);
	}

	public CliArgument option(final ExportOption option)
	{
		// A flag without a value is represented by a null argument.
		return this.optionWithArgument(option, null);
	}

	CliArgument checkArgument(final CliArgument argument)
	{
		// Rebuilds the argument through createOption, so an unsupported flag throws instead of
		// reaching the command line.
		return createOption( argument.getFlag(), argument.getArgument() );
	}

	/**
	 * Creates the shell process for the provided connection-info and set of cli-arguments;
	 * the connection arguments come first.
	 */
	ShellProcess executeWith(final Connection2 connectionInfo, final List<CliArgument> arguments) throws ShellException
	{
		final List<CliArgument> direction = new ArrayList<>(connectionArgs(connectionInfo));
		direction.addAll( arguments );
		return new ShellProcess( this, createProcessBuilder( direction ) );
	}

	/**
	 * Allows each shell to validate that its version is supported.
	 *
	 * @return true if the version is supported by this implementation of this shell executable
	 */
	protected boolean isVersionSupported() throws ShellException
	{
		return true;
	}

	protected ProcessBuilder createProcessBuilder(final List<CliArgument> directions)
	{
		final List<String> commandLine = new ArrayList<String>();
		commandLine.add( executablePath.toString() );

		List<String> platformArgs = platformArgs(directions);
		if (Platform.isWindows()) {
			// On Windows each argument is quoted. Backslashes directly before a double quote are
			// doubled and the quote is escaped, so a"b becomes "a\"b" and a\"b becomes "a\\\"b".
			platformArgs =
				platformArgs.stream()
					.map(s -> s.replaceAll("((\\\\)*)[\"]", "$1$1\\\\\""))
					// trailing backslashes are doubled so they do not escape the closing quote
					.map(s -> "\"" + s.replaceAll("(\\\\+)$", "$1$1") + "\"")
					.collect(Collectors.toList());
		}
		commandLine.addAll(platformArgs);

		final ProcessBuilder builder = new ProcessBuilder( ImmutableList.copyOf( commandLine ) );

		final Map<String, String> environment = builder.environment();
		// HOME is set to the absolute form of the user.home property, or of .3T when that property
		// is missing.
		environment.put(
				"HOME",
				Paths.get(System.getProperty("user.home", ".3T"))
						.toAbsolutePath()
						.toString()
		);

		applyEnvironment(builder);
		// Merging stderr into stdout lets a single reader see all output, which detectVersion
		// relies on.
		builder.redirectErrorStream( true );
		return builder;
	}

	protected abstract List<CliArgument> connectionArgs(final Connection2 connectionInfo);

	protected abstract List<String> platformArgs(final List<CliArgument> argument);

	public Version detectVersion()
	{
		try
		{
			// Runs the executable with its version option; option() throws if the probed set lacks
			// that flag.
			final ShellProcess process = new ShellProcess( this, createProcessBuilder( Arrays.asList( option( ExportOption.VERSION ) ) ) );
			try (final BufferedReader reader = new BufferedReader( new InputStreamReader( process.getInputStream(), StandardCharsets.UTF_8 ) ))
			{
				Version version = null;
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					// The first line that parses as a version wins, and the remaining output is
					// not read.
					version = parseVersion( line );

					if (version != null)
					{
						return version;
					}
				}
			}
			finally
			{
				process.terminate();
			}
		}
		catch (IOException e)
		{
			Logger.error( e, "Unable to find version" );
		}
		// Reached when reading fails or the output ends without a version line.
		throw new ShellException("could not detect software version of " + executablePath);
	}

	public static Version parseVersion( final String versionString )
	{
		final Matcher matcher = VERSION_PATTERN.matcher( versionString );
		// find() accepts a match anywhere in the text; for example, "shell version v4.2.1" gives
		// 4.2.1. A missing revision becomes 0, so "version 3.6" gives 3.6.0, and text with no
		// match returns null.
		if (matcher.find())
		{
			String rev = matcher.group( "revision" );
			if (rev == null)
				rev = "0";
			return new Version( Integer.valueOf( Integer.parseInt( matcher.group( "major" ) ) ), Integer.valueOf( Integer.parseInt( matcher.group( "minor" ) ) ),
					Integer.valueOf( Integer.parseInt( rev ) ) );
		}

		return null;
	}

	/**
	 * Runs the executable with --help and collects the options named in its output.
	 */
	private static Set<String> probeSupportedOptions(final String executablePathString)
			throws ShellException
	{
		final List<String> outputLines = new ArrayList<String>();
		boolean complete = false;
		int exitValue = 0;
		try
		{
			final ProcessBuilder builder = new ProcessBuilder(executablePathString, "--help" );
			builder.redirectErrorStream( true );
			applyEnvironment(builder);
			final Process process = builder.start();
			final BufferedReader reader = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
			String line;
			final long start = System.currentTimeMillis();
			// The 10-second limit is checked only between lines, so a read that blocks is not cut
			// short by it.
			while ( ( line = reader.readLine() ) != null && System.currentTimeMillis() - start < 10000 )
			{
				outputLines.add( line );
			}
			// Waits up to another 10 seconds for the process to exit; only a finished process has
			// an exit value to check.
			complete = process.waitFor( 10000, TimeUnit.MILLISECONDS );
			if (complete)
				exitValue = process.exitValue();
			// Any error from destroying the process is only logged, so it cannot replace the probe
			// result.
			try
			{
				process.destroy();
			}
			catch (final Throwable ignored)
			{
				Logger.warn( ignored );
			}
		}
		catch (final Exception e)
		{
			Logger.warn( e,
					"Encountered exception whilst attempting to determine supported options of shell executable '" + executablePathString + "'." );
			throw new ShellException( e );
		}
		if (!complete)
		{
			throw new ShellException( "The executable '" + executablePathString + "' took too long to finish" );
		}
		else if (exitValue != 0)
		{
			// A non-zero exit turns the whole captured output into the exception message.
			throw new ShellException( StringUtils.join( outputLines, '\n' ) );
		}

		return parseOptions(outputLines);
	}

	private static void applyEnvironment(final ProcessBuilder processBuilder) {

		final Optional<String> oDyLdLibraryPath = EnvironmentUtils.getDyldLibraryPath();
		if (oDyLdLibraryPath.isPresent())
		{
			// DYLD_LIBRARY_PATH is put into the child's environment only when EnvironmentUtils
			// supplies a value.
			processBuilder.environment().put("DYLD_LIBRARY_PATH", oDyLdLibraryPath.get());
		}
	}

	private static Set<String> parseOptions(final List<String> lines) {

		final Set<String> optionsSet = new HashSet<String>();

		for (final String line : lines) {

			final Optional<String> oMatch = matchOptionName(line);

			if (oMatch.isPresent()) {

				// Each line adds at most one option, and /name matches are also stored with a --
				// prefix; for example, the line "-h, --host=<host>" yields --host.
				optionsSet.add("--" + oMatch.get());
			}
		}

		return optionsSet;
	}

	public static Optional<String> matchOptionName(String term) {

		if (Strings.isNullOrEmpty(term)) {

			return Optional.empty();
		}

		// The patterns are tried in order, and the first one that finds a match supplies the name;
		// null or empty text yields an empty result.
		return OPTION_PATTERNS.stream()
				.map(p -> p.matcher(term))
				.filter(Matcher::find)
				.map(m -> m.group("option"))
				.findFirst();
	}

	/**
	 * Determines whether the version of this shell executable is at least the indicated values.
	 */
	public boolean isVersionAtLeast( final int major, final int minor, final int revision)
	{
		// True when this version compares equal to or above the given one; for example, 4.2.0
		// counts as at least 4.2.0.
		return this.version.compareVersion( new Version(major, minor, revision) ) >= 0;
	}
}
