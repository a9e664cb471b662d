/*
 * Extends ConnectionInfo with the replica set name, authentication, TLS files, a read-only flag
 * and a label colour. Most setters turn null into a default and trim text, so getters return no
 * null strings and no null enums. copyFrom copies the base fields first and then these, and the
 * copy constructor uses it. Each getConnection call opens a fresh Connection3.
 * extractOsCertificate turns the platform trust store into a PEM file for tools that take a CA
 * file.
 */
package t3.utils.connman;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;
import java.util.List;

import t3.utils.certificate.CertificateSourceException;
import t3.utils.certificate.CertificateSources;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.security.Secret;

/**
 * A saved MongoDB connection: servers, authentication, TLS, SSH tunnel and options. It is kept
 * by {@link ConnectionManager2} and opened into a {@link Connection3}.
 */
public class Connection2 extends ConnectionInfo
{
	/** How the client proves who it is. */
	public enum AuthenticationMechanism
	{
		/**
		 * Screens show the label, while code compares the constants; Connection3, for example,
		 * authenticates X509, LDAP and KERBEROS against "$external".
		 */
		NONE("None"), SHA1("SCRAM-SHA-1"), SHA256("SCRAM-SHA-256"), X509("X.509"), LDAP("LDAP (PLAIN)"), KERBEROS("Kerberos (GSSAPI)");

		private final String label;

		AuthenticationMechanism(String label)
		{
			this.label = label;
		}

		public String getLabel()
		{
			return label;
		}
	}

	/** Where the certificates that the server's certificate is checked against come from. */
	public enum CaCertificateSource
	{
		FROM_FILE("CA certificate file"), FROM_OS("Certificates of the operating system"), ANY("Accept any server certificate");

		private final String label;

		CaCertificateSource(String label)
		{
			this.label = label;
		}

		public String getLabel()
		{
			return label;
		}
	}

	/**
	 * These four strings are never null: their setters store null as "" and trim the rest, so
	 * callers can test isEmpty.
	 */
	private String hostPrefix = "";
	private String authenticationDatabase = "";
	/**
	 * NONE is the default, and the setter also stores NONE for null.
	 */
	private AuthenticationMechanism authenticationMechanism = AuthenticationMechanism.NONE;
	private boolean sslEnabled;
	private CaCertificateSource caCertificateSource = CaCertificateSource.FROM_OS;
	private String caFile = "";
	private String pemKeyFile = "";
	/**
	 * May be null; hasPemKeyPassword treats null and an empty plain text alike.
	 */
	private Secret pemKeyPassword;
	private boolean sslInvalidHostNameAllowed;
	private boolean readOnly;
	/**
	 * Null means no colour. getColor and setColor pass the array itself, while copyFrom clones it.
	 */
	private int[] color;

	/**
	 * A new connection starts with a single server, localhost on the default port.
	 */
	public Connection2()
	{
		addNode(new ConnectionHandle("localhost", ConnectionHandle.DEFAULT_PORT));
	}

	/** A full copy, with the same id. */
	public Connection2(Connection2 other)
	{
		// The field initialisers run first, so the defaults are set before copyFrom overwrites
		// them, and the localhost node of the other constructor is not added.
		copyFrom(other, true);
	}

	@Override
	public ConnectionInfo copyFrom(ConnectionInfo src, boolean fully)
	{
		// The base fields are copied first. The fields below are copied only from another
		// Connection2, so copying a plain ConnectionInfo leaves them as they were.
		super.copyFrom(src, fully);
		if (src instanceof Connection2)
		{
			Connection2 other = (Connection2) src;
			hostPrefix = other.hostPrefix;
			authenticationDatabase = other.authenticationDatabase;
			authenticationMechanism = other.authenticationMechanism;
			sslEnabled = other.sslEnabled;
			caCertificateSource = other.caCertificateSource;
			caFile = other.caFile;
			pemKeyFile = other.pemKeyFile;
			// This copies the reference, so both connections share one Secret object.
			pemKeyPassword = other.pemKeyPassword;
			sslInvalidHostNameAllowed = other.sslInvalidHostNameAllowed;
			readOnly = other.readOnly;
			color = other.color == null ? null : other.color.clone();
		}
		return this;
	}

	@Override
	public String getTitle()
	{
		// With user name "reader" the title is "reader @ " followed by the description. With no
		// user name, the title is the description alone.
		return getUserName().isEmpty() ? getDescription() : getUserName() + " @ " + getDescription();
	}

	@Override
	public Connection3 getConnection() throws ConnectionException
	{
		// Nothing is cached here; each call opens a new connection through ConnectionOpener.
		return new ConnectionOpener().connect(this);
	}

	/** The name, or the servers when the connection has no name. */
	public String getDisplayName()
	{
		return getName().isEmpty() ? getDescription() : getName();
	}

	public String getDisplayName(boolean withServer)
	{
		// For a connection named "Prod", withServer gives "Prod (" plus the description plus ")".
		return withServer ? getDisplayName() + " (" + getDescription() + ")" : getDisplayName();
	}

	public String getLabel()
	{
		return getDisplayName();
	}

	@Override
	public String getDescription()
	{
		// With replica set name "rs0" the base description gets the prefix "rs0/".
		return hostPrefix.isEmpty() ? super.getDescription() : hostPrefix + "/" + super.getDescription();
	}

	public List<ConnectionHandle> getHosts()
	{
		return getNodes();
	}

	/** The replica set name, or "" when the servers are not reached as a replica set. */
	public String getHostPrefix()
	{
		return hostPrefix;
	}

	public void setHostPrefix(String hostPrefix)
	{
		// A name made only of spaces becomes "", which isReplicaSet treats as no replica set.
		this.hostPrefix = hostPrefix == null ? "" : hostPrefix.trim();
	}

	public boolean isReplicaSet()
	{
		return !hostPrefix.isEmpty();
	}

	public String getAuthenticationDatabase()
	{
		return authenticationDatabase;
	}

	public void setAuthenticationDatabase(String authenticationDatabase)
	{
		// Empty means unset. Connection3 then uses "admin" for the mechanisms that do not
		// authenticate against "$external".
		this.authenticationDatabase = authenticationDatabase == null ? "" : authenticationDatabase.trim();
	}

	public AuthenticationMechanism getAuthenticationMechanism()
	{
		return authenticationMechanism;
	}

	public void setAuthenticationMechanism(AuthenticationMechanism authenticationMechanism)
	{
		this.authenticationMechanism = authenticationMechanism == null ? AuthenticationMechanism.NONE : authenticationMechanism;
	}

	public boolean isSslEnabled()
	{
		return sslEnabled;
	}

	public void setSslEnabled(boolean sslEnabled)
	{
		this.sslEnabled = sslEnabled;
	}

	public CaCertificateSource getCaCertificateSource()
	{
		return caCertificateSource;
	}

	public void setCaCertificateSource(CaCertificateSource caCertificateSource)
	{
		// Null falls back to FROM_OS, the same as the field default.
		this.caCertificateSource = caCertificateSource == null ? CaCertificateSource.FROM_OS : caCertificateSource;
	}

	public String getCaFile()
	{
		return caFile;
	}

	public void setCaFile(String caFile)
	{
		this.caFile = caFile == null ? "" : caFile.trim();
	}

	public String getPemKeyFile()
	{
		return pemKeyFile;
	}

	public void setPemKeyFile(String pemKeyFile)
	{
		this.pemKeyFile = pemKeyFile == null ? "" : pemKeyFile.trim();
	}

	public Secret getPemKeyPassword()
	{
		return pemKeyPassword;
	}

	public void setPemKeyPassword(Secret pemKeyPassword)
	{
		this.pemKeyPassword = pemKeyPassword;
	}

	public boolean hasPemKeyPassword()
	{
		return pemKeyPassword != null && !pemKeyPassword.getPlainText().isEmpty();
	}

	public boolean isSslInvalidHostNameAllowed()
	{
		return sslInvalidHostNameAllowed;
	}

	public void setSslInvalidHostNameAllowed(boolean sslInvalidHostNameAllowed)
	{
		this.sslInvalidHostNameAllowed = sslInvalidHostNameAllowed;
	}

	public boolean isSshTunnelEnabled()
	{
		// This class has no tunnel field of its own; the value comes from the base class.
		return usesTunnel();
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	/** The label colour as red, green and blue, or null for none. */
	public int[] getColor()
	{
		return color;
	}

	public void setColor(int[] color)
	{
		this.color = color;
	}

	public ConnectionAppearance getAppearance()
	{
		// Each call builds a new appearance on this connection, and ColorSettings reads its colour
		// from it.
		return new ConnectionAppearance(this);
	}

	/**
	 * Writes the certificates of the operating system's trust store into a temporary PEM file,
	 * for tools that take a CA file, and gives its path.
	 */
	public String extractOsCertificate() throws IOException
	{
		List<?> certificates;
		try
		{
			// A CertificateSourceException is rethrown as an IOException, so callers handle a
			// single exception type.
			certificates = CertificateSources.platformSource().getCertificates();
		}
		catch (CertificateSourceException e)
		{
			throw new IOException("Could not read the certificates of the operating system", e);
		}
		Path file = Files.createTempFile("ca-certificates", ".pem");
		// The temporary file is deleted only when the JVM exits normally.
		file.toFile().deleteOnExit();
		// The MIME encoder breaks the Base64 text every 64 characters with "\n", and adds no
		// newline at the end, so the END line starts with its own newline.
		Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
		try (Writer out = Files.newBufferedWriter(file, StandardCharsets.US_ASCII))
		{
			// An empty trust store still gives a file, an empty one, and its path.
			for (Object certificate : certificates)
			{
				out.write("-----BEGIN CERTIFICATE-----\n");
				out.write(encoder.encodeToString(((Certificate) certificate).getEncoded()));
				out.write("\n-----END CERTIFICATE-----\n");
			}
		}
		catch (CertificateEncodingException e)
		{
			// A certificate that fails here stops the write, and no path is returned. The file may
			// already hold the certificates written before it.
			throw new IOException("Could not encode a certificate", e);
		}
		return file.toString();
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
