/*
 * Builds the command-line arguments that connect a shell executable to a server: the host list,
 * the authentication options and the SSL or TLS options. Every option is created through the
 * shell, which throws OptionNotSupportedException for a flag it does not list, except where a
 * catch below logs the error and skips the option. hostArgs may open SSH tunnels; besides the host
 * argument, it returns a Runnable that closes them, which the caller must run once the process no
 * longer needs them. formatArgument and flattenArguments turn the results into strings for a
 * command line.
 */
package t3.mongo.shell;

import com.google.common.base.Strings;
import com.mongodb.MongoCredential;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.CliArgument;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnelFactory;
import t3.utils.ssh.TunnelException;
import t3.utils.connman.Connection2;
import t3.utils.connman.model.ConnectionHandle;

/**
 * Consolidates the code for generating the host, authentication and SSL/TLS arguments for various shell executables.
 */
public class ConnectionOptions
{
	/**
	 * Returns the closer and a list holding a single host argument. With onePerHost only the first
	 * host is used, so the connection must list at least one host.
	 */
	static Pair<Runnable, List<CliArgument>> hostArgs( ShellExecutable shell, final Connection2 connectionInfo, boolean onePerHost )
			throws ShellException
	{

		final List<CliArgument> args = new ArrayList<>();

		List<ConnectionHandle> hosts = connectionInfo.getHosts();
		if (onePerHost) {
			// Restrict to a single host
			hosts = Collections.singletonList(hosts.get(0));
		}

		// The default closer does nothing, so callers can run it whether or not tunnels were
		// opened.
		Runnable tunnelCloser = () -> {
		};
		if ( connectionInfo.isSshTunnelEnabled() )
		{
			// For an SSH tunnel
			final List<SshTunnel> tunnels = hosts.stream().map(address -> {
				final String host = address.getHost();
				final int port = address.getPort();

				SshTunnel tunnel = null;
				try
				{
					// A host whose tunnel fails is logged and dropped, so the shell connects
					// through whichever tunnels did open.
					tunnel = SshTunnelFactory.forConnection( connectionInfo ).openTunnel( host,
							port );
				}
				catch ( TunnelException e )
				{
					Logger.warn( e, "failed to open tunnel to {0}:{1}", host, port );
				}
				return tunnel;
			}).filter(Objects::nonNull).collect(Collectors.toList());

			if ( tunnels.isEmpty() )
			{
				// With no open tunnel, no host would be reachable, so the whole call fails here.
				throw new ShellException( "SSH tunnel could not be created to ANY server" );
			}

			tunnelCloser = () -> tunnels.forEach(tunnel -> {
				try
				{
					tunnel.close();
				}
				catch ( IOException ex )
				{
					// A failure to close one tunnel is only logged, so the remaining tunnels are
					// still closed.
					Logger.debug( ex );
				}
			});

			// From here on, the shell is pointed at the local end of each tunnel instead of the
			// real host.
			hosts = tunnels.stream().map(tun -> new ConnectionHandle( "localhost", tun.getLocalPort() )).collect(
					Collectors.toList());
		}

		final String pfx = connectionInfo.getHostPrefix();
		final String pre = pfx.isEmpty() ? "" : pfx + "/";
		// For example, prefix rs0 with addresses A and B yields rs0/A,B, while an empty prefix
		// yields just A,B.
		final String arg = pre + String.join( ",", hosts.stream()
				.map(ConnectionHandle::toAddressString).collect(Collectors.toList()) );
		final CliArgument hostArg = shell.optionWithArgument(ExportOption.HOST, arg);
		args.add( hostArg );

		return new Pair<Runnable, List<CliArgument>>( tunnelCloser, args );
	}

	/**
	 * Adds the authentication database when one is set, then a mechanism, a user name and a
	 * password, each only when the one before it was added.
	 */
	static List<CliArgument> authArgs( ShellExecutable shell, final Connection2 connectionInfo, boolean shouldIncludePassword )
	{

		final List<CliArgument> args = new ArrayList<>();

		final String db = connectionInfo.getAuthenticationDatabase();
		if ( !db.isEmpty() )
		{
			CliArgument dbNameOption = shell.optionWithArgument(ExportOption.AUTHENTICATION_DATABASE, db);
			args.add( dbNameOption );
		}

		final String mechanismString;
		switch ( connectionInfo.getAuthenticationMechanism() )
		{
			case X509:
				mechanismString = MongoCredential.MONGODB_X509_MECHANISM;
				break;
			case LDAP:
				mechanismString = MongoCredential.PLAIN_MECHANISM;
				break;
			case KERBEROS:
				mechanismString = MongoCredential.GSSAPI_MECHANISM;
				break;
			case SHA1:
				mechanismString = MongoCredential.SCRAM_SHA_1_MECHANISM;
				break;
			case SHA256:
				mechanismString = MongoCredential.SCRAM_SHA_256_MECHANISM;
				break;
			// Any other mechanism yields no mechanism option, and therefore no user name or
			// password either.
			default:
				mechanismString = "";
		}

		if ( !mechanismString.isEmpty() )
		{

			final String userName = connectionInfo.getUserName();
			CliArgument mechanismOption = shell.optionWithArgument(ExportOption.AUTHENTICATION_MECHANISM, mechanismString);
			args.add( mechanismOption );

			if ( !userName.isEmpty() )
			{
				CliArgument userNameOption =
						shell.optionWithArgument(ExportOption.USERNAME, userName);
				args.add( userNameOption );

				// The password is passed only when the caller allows it and one is stored;
				// otherwise it is left out without any log message.
				if ( shouldIncludePassword && connectionInfo.hasPassword() )
				{
					CliArgument passwordOption =
						shell.optionWithArgument(ExportOption.PASSWORD, connectionInfo.getPassword().getPlainText());
					args.add( passwordOption );
				}
			}
		}

		return args;
	}

	static List<CliArgument> sslOrTlsArgs( ShellExecutable shell, Connection2 connectionInfo, boolean shouldIncludePassword )
	{
		final List<CliArgument> args = new ArrayList<>();

		// Nothing is added when SSL is disabled.
		if ( connectionInfo.isSslEnabled() )
		{
			// TLS flag names are used only for a ModernShell at version 4.2.0 or later; every
			// other shell gets the SSL names.
			if ( shell instanceof ModernShell && (shell.isVersionAtLeast(4, 2, 0))) {
				args.addAll( tlsArgs( shell, connectionInfo, shouldIncludePassword ) );
			}
			else
			{
				args.addAll( sslArgs( shell, connectionInfo, shouldIncludePassword ) );
			}
		}

		return args;
	}

	private static List<CliArgument> tlsArgs( ShellExecutable shell, Connection2 connectionInfo, boolean shouldIncludePassword )
	{
		final List<CliArgument> args = new ArrayList<>();

		// The TLS flag and the CA file option have no catch, so a shell that lacks either one
		// throws here.
		args.add( shell.option(ExportOption.TLS) );

		switch ( connectionInfo.getCaCertificateSource() )
		{
			case FROM_FILE:
			{
				args.add( shell
						.optionWithArgument(ExportOption.TLS_CA_FILE, connectionInfo.getCaFile()));
				break;
			}
			case FROM_OS:
			{
				// If the OS certificate cannot be written to a file, the error is logged and no CA
				// file option is added.
				try
				{
					String certificatePath = connectionInfo.extractOsCertificate();
					Logger.debug("Using certificate extracted from OS store: {0}", certificatePath);
					args.add(shell
						.optionWithArgument(ExportOption.TLS_CA_FILE, certificatePath));
				}
				catch (IOException e)
				{
					Logger.error( e, "Failed to extract certificate into temporary file" );
				}
				break;
			}
			// Any source other than a file or the OS store adds the allow-invalid-certificates
			// option; a shell without that option gets a warning instead.
			default:
			{
				try
				{
					args.add( shell
							.option( ExportOption.TLS_ALLOW_INVALID_CERTIFICATES ) );
				}
				catch ( OptionNotSupportedException ex )
				{
					Logger.warn( ex );
				}
				break;
			}
		}

		if ( connectionInfo.isSslInvalidHostNameAllowed() )
		{
			try
			{
				args.add( shell
						.option(ExportOption.TLS_ALLOW_INVALID_HOSTNAMES) );
			}
			catch ( OptionNotSupportedException ex )
			{
				Logger.warn( ex );
			}
		}

		final String sslPEMKeyFilePath = connectionInfo.getPemKeyFile();
		if (!Strings.isNullOrEmpty(sslPEMKeyFilePath))
		{
			args.add(shell.optionWithArgument(ExportOption.TLS_CERTIFICATE_KEY_FILE, sslPEMKeyFilePath));
			// A stored key password is passed only when the caller allows it; otherwise a warning
			// is logged and the option is omitted.
			if (connectionInfo.hasPemKeyPassword())
			{
				if (shouldIncludePassword)
					args.add(shell
							.optionWithArgument(ExportOption.TLS_CERTIFICATE_KEY_FILE_PASSWORD,
									connectionInfo.getPemKeyPassword().getPlainText()));
				else
				{
					Logger.warn("--tlsCertificateKeyPassword is required but configured to NOT be provided");
				}
			}
		}
		return args;
	}

	/**
	 * Mirrors tlsArgs with the SSL flag names: the same CA-source cases, the same hostname option
	 * and the same PEM key handling.
	 */
	private static List<CliArgument> sslArgs( ShellExecutable shell, Connection2 connectionInfo, boolean shouldIncludePassword )
	{
		final List<CliArgument> args = new ArrayList<>();

		args.add( shell.option(ExportOption.SSL) );

		switch ( connectionInfo.getCaCertificateSource() )
		{
			case FROM_FILE:
			{
				args.add( shell
						.optionWithArgument(ExportOption.SSL_CA_FILE, connectionInfo.getCaFile()));
				break;
			}
			case FROM_OS:
			{
				try
				{
					String certificatePath = connectionInfo.extractOsCertificate();
					Logger.debug("Using certificate extracted from OS store: {0}", certificatePath);
					args.add(shell
						.optionWithArgument(ExportOption.SSL_CA_FILE, certificatePath));
				}
				catch (IOException e)
				{
					Logger.error( e, "Failed to extract certificate into temporary file" );
				}

				break;
			}
			default:
			{
				try
				{
					args.add( shell
							.option( ExportOption.SSL_ALLOW_INVALID_CERTIFICATES ) );
				}
				catch ( OptionNotSupportedException ex )
				{
					Logger.warn( ex );
				}
				break;
			}
		}

		if ( connectionInfo.isSslInvalidHostNameAllowed() )
		{
			try
			{
				args.add( shell
						.option(ExportOption.SSL_ALLOW_INVALID_HOSTNAMES) );
			}
			catch ( OptionNotSupportedException ex )
			{
				Logger.warn( ex );
			}
		}

		final String sslPEMKeyFilePath = connectionInfo.getPemKeyFile();
		if (!Strings.isNullOrEmpty(sslPEMKeyFilePath))
		{
			args.add(shell.optionWithArgument(ExportOption.SSL_PEM_KEY_FILE, sslPEMKeyFilePath));
			if (connectionInfo.hasPemKeyPassword())
			{
				if (shouldIncludePassword)
					args.add(shell
							.optionWithArgument(ExportOption.SSL_PEM_KEY_PASSWORD,
									connectionInfo.getPemKeyPassword().getPlainText()));
				else
				{
					Logger.warn("--sslPEMKeyPassword is required but configured to NOT be provided");
				}
			}
		}
		return args;
	}

	/**
	 * Formats an argument as flag="value", escaping backslashes and double quotes in the value.
	 * An argument without a value is formatted as the flag alone.
	 */
	static String formatArgument(final CliArgument opt)
	{
		if (opt.hasArgument())
		{
			// Backslashes are doubled before quotes are escaped, so the backslashes added for
			// quotes are not doubled again; for example, the value a"b\ is written as
			// flag="a\"b\\".
			final String escaped = opt.getArgument().replaceAll( "\\\\", "\\\\\\\\" ).replaceAll( "\"", "\\\\\"" );
			return opt.getFlag() + "=\"" + escaped + "\"";
		}
		else
		{
			return opt.getFlag();
		}
	}

	/**
	 * Flattens the CliArgument list into a list of flags, each followed by its value if it has one
	 *
	 * @param arguments The list to flatten
	 */
	static List<String> flattenArguments(final List<CliArgument> arguments)
	{
		// The capacity allows for every flag having a value; for example, --a with value x
		// followed by the bare flag --b flattens to --a, x, --b.
		final ArrayList<String> flat = new ArrayList<>( arguments.size() * 2 );
		arguments.forEach(arg -> {
			flat.add( arg.getFlag() );
			if ( arg.hasArgument() )
				flat.add( arg.getArgument() );
		});
		return flat;
	}
}
