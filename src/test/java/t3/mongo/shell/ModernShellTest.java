/*
 * Checks how ModernShell learns a shell's version and which connection flags it writes. Each test
 * writes a POSIX shell script into the temporary directory and builds a ModernShell from it; the
 * script prints a given version line for --version and the HELP option list for anything else.
 * connection() supplies one replica set connection with SCRAM-SHA-256 login, a CA file, a client
 * key file and host name checking off. The 4.4 script must yield the tls spellings and the 4.0
 * script the ssl ones. A bare version line with no prefix must still parse.
 */
package t3.mongo.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.Version;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection2.AuthenticationMechanism;
import t3.utils.connman.Connection2.CaCertificateSource;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.security.Secret;

/**
 * The mongo shell command line built for a connection: hosts with the replica set prefix,
 * authentication, and TLS flags for a 4.2+ shell or SSL flags for an older one. The executable is a
 * small script that answers --help and --version as a mongo shell does.
 */
class ModernShellTest
{
	/**
	 * The option list both scripts print. It names the ssl and the tls forms alike, so both
	 * families look available whichever version a script reports.
	 */
	private static final String HELP = String.join("\n", "Options:", "  --host arg", "  --norc", "  --username arg",
		"  --password arg", "  --authenticationDatabase arg", "  --authenticationMechanism arg", "  --version",
		"  --ssl", "  --sslCAFile arg", "  --sslPEMKeyFile arg", "  --sslPEMKeyPassword arg", "  --sslAllowInvalidHostnames",
		"  --tls", "  --tlsCAFile arg", "  --tlsCertificateKeyFile arg", "  --tlsCertificateKeyFilePassword arg",
		"  --tlsAllowInvalidHostnames");

	@TempDir
	Path dir;

	/**
	 * Returns the script's path. The heredoc delimiter is quoted, so sh prints HELP verbatim with
	 * no expansion of its contents.
	 */
	private String shell(String name, String versionLine) throws IOException
	{
		Path script = dir.resolve(name);
		Files.write(script, Arrays.asList("#!/bin/sh", "if [ \"$1\" = --version ]; then echo '" + versionLine + "'; exit 0; fi",
			"cat <<'EOF'", HELP, "EOF"));
		// Without the execute bit the script could not be started as a program.
		script.toFile().setExecutable(true);
		return script.toString();
	}

	/**
	 * Returns a new Connection2 on every call, so each argument list below is built from its own
	 * copy of equal settings.
	 */
	private static Connection2 connection()
	{
		Connection2 connection = new Connection2();
		connection.setNodes(Arrays.asList(new ConnectionHandle("db1.example", 27017), new ConnectionHandle("db2.example", 27018)));
		connection.setHostPrefix("rs0");
		connection.setAuthenticationDatabase("admin");
		connection.setAuthenticationMechanism(AuthenticationMechanism.SHA256);
		connection.setUserName("alice");
		connection.setPassword(new Secret("s3cret"));
		connection.setSslEnabled(true);
		connection.setCaCertificateSource(CaCertificateSource.FROM_FILE);
		connection.setCaFile("/certs/ca.pem");
		connection.setSslInvalidHostNameAllowed(true);
		connection.setPemKeyFile("/certs/client.pem");
		connection.setPemKeyPassword(new Secret("keypass"));
		return connection;
	}

	@Test
	void authAndTlsForA42Shell() throws IOException
	{
		ModernShell shell = ModernShell.forExecutable(shell("mongo", "MongoDB shell version v4.4.6"), null);
		// 4.4.6 is read from the line the script prints for --version.
		assertEquals(new Version(4, 4, 6), shell.getVersion());

		// hostArgs returns a pair whose second element holds the host arguments, and
		// flattenArguments turns them into the plain list the shell receives. The prefix rs0 and a
		// slash come before the comma-separated host:port nodes, kept in their order.
		List<String> hostArgs = ConnectionOptions.flattenArguments(ConnectionOptions.hostArgs(shell, connection(), false).getSecond());
		assertEquals(Arrays.asList("--host", "rs0/db1.example:27017,db2.example:27018"), hostArgs);

		// The expected order is: authentication database and mechanism, then user and password,
		// then TLS with the CA file, host name checking off, the client key file and its password.
		// The mechanism SHA256 is written as SCRAM-SHA-256.
		assertEquals(Arrays.asList("--authenticationDatabase", "admin", "--authenticationMechanism", "SCRAM-SHA-256",
			"--username", "alice", "--password", "s3cret", "--tls", "--tlsCAFile", "/certs/ca.pem", "--tlsAllowInvalidHostnames",
			"--tlsCertificateKeyFile", "/certs/client.pem", "--tlsCertificateKeyFilePassword", "keypass"),
			shell.platformArgs(shell.connectionArgs(connection())));
	}

	@Test
	void sslFlagsBefore42AndThePlainVersionOfTheNewShell() throws IOException
	{
		ModernShell legacy = ModernShell.forExecutable(shell("mongo40", "MongoDB shell version v4.0.3"), null);
		List<String> args = legacy.platformArgs(legacy.connectionArgs(connection()));
		// The first 8 entries are the four flag-value pairs for authentication checked above. From
		// index 8 on, the 4.0 shell gets the ssl spellings of the same TLS options, in the same
		// order.
		assertEquals(Arrays.asList("--ssl", "--sslCAFile", "/certs/ca.pem", "--sslAllowInvalidHostnames",
			"--sslPEMKeyFile", "/certs/client.pem", "--sslPEMKeyPassword", "keypass"), args.subList(8, args.size()));

		// This version line is only the number, with no text and no leading v, and it still parses
		// as 1.10.6.
		assertEquals(new Version(1, 10, 6), ModernShell.forExecutable(shell("mongosh", "1.10.6"), null).getVersion());
	}
}
