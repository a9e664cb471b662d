/*
 * Holds the settings of one SSH tunnel as a mutable bean, starting disabled, with port 22 and
 * password login. The host, user name and key file setters turn null into an empty string and trim
 * the rest, so their getters never return null for values set through them, while the password and
 * passphrase may stay null.
 */
package t3.utils.ssh;

import t3.utils.security.Secret;

/**
 * The SSH server through which a connection is tunnelled, and how to log in to it.
 */
public class SshSettings
{
	/** How the user logs in to the SSH server. */
	public enum AuthMethod
	{
		PASSWORD, PRIVATE_KEY
	}

	private boolean enabled;
	private String host = "";
	private int port = 22;
	private String userName = "";
	private AuthMethod authMethod = AuthMethod.PASSWORD;
	private Secret password;
	private String privateKeyFile = "";
	private Secret passphrase;

	public SshSettings()
	{
	}

	/**
	 * Copies all eight fields; the two Secret fields are copied as references, so both instances
	 * then hold the same Secret objects.
	 */
	public SshSettings(SshSettings other)
	{
		enabled = other.enabled;
		host = other.host;
		port = other.port;
		userName = other.userName;
		authMethod = other.authMethod;
		password = other.password;
		privateKeyFile = other.privateKeyFile;
		passphrase = other.passphrase;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		// For example, " db.example " is stored as "db.example", and null is stored as "".
		this.host = host == null ? "" : host.trim();
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName == null ? "" : userName.trim();
	}

	public AuthMethod getAuthMethod()
	{
		return authMethod;
	}

	public void setAuthMethod(AuthMethod authMethod)
	{
		this.authMethod = authMethod;
	}

	public Secret getPassword()
	{
		return password;
	}

	public void setPassword(Secret password)
	{
		this.password = password;
	}

	public String getPrivateKeyFile()
	{
		return privateKeyFile;
	}

	public void setPrivateKeyFile(String privateKeyFile)
	{
		this.privateKeyFile = privateKeyFile == null ? "" : privateKeyFile.trim();
	}

	public Secret getPassphrase()
	{
		return passphrase;
	}

	public void setPassphrase(Secret passphrase)
	{
		this.passphrase = passphrase;
	}
}
