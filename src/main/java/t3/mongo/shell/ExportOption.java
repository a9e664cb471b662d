/*
 * Maps each option to its command-line flag and records whether a value must follow that flag.
 * Callers then build argument lists from constants instead of literal strings, as ModernShell does
 * with VERSION.
 */
package t3.mongo.shell;

/**
 * The command-line options of the MongoDB tools (mongo shell, mongodump, mongorestore) that the
 * application sets, each with its flag and whether it takes a value.
 */
public enum ExportOption
{
	HOST("--host", true),
	USERNAME("--username", true),
	PASSWORD("--password", true),
	AUTHENTICATION_DATABASE("--authenticationDatabase", true),
	AUTHENTICATION_MECHANISM("--authenticationMechanism", true),
	/**
	 * Constants built with false are switches: the flag is present or absent, with no value after
	 * it.
	 */
	SSL("--ssl", false),
	SSL_CA_FILE("--sslCAFile", true),
	SSL_PEM_KEY_FILE("--sslPEMKeyFile", true),
	SSL_PEM_KEY_PASSWORD("--sslPEMKeyPassword", true),
	SSL_ALLOW_INVALID_CERTIFICATES("--sslAllowInvalidCertificates", false),
	SSL_ALLOW_INVALID_HOSTNAMES("--sslAllowInvalidHostnames", false),
	/**
	 * The TLS constants mirror the SSL ones above them, flag for flag.
	 */
	TLS("--tls", false),
	TLS_CA_FILE("--tlsCAFile", true),
	TLS_CERTIFICATE_KEY_FILE("--tlsCertificateKeyFile", true),
	TLS_CERTIFICATE_KEY_FILE_PASSWORD("--tlsCertificateKeyFilePassword", true),
	TLS_ALLOW_INVALID_CERTIFICATES("--tlsAllowInvalidCertificates", false),
	TLS_ALLOW_INVALID_HOSTNAMES("--tlsAllowInvalidHostnames", false),
	VERSION("--version", false),
	DATABASE("--db", true),
	COLLECTION("--collection", true),
	OUT("--out", true),
	ARCHIVE("--archive", true),
	GZIP("--gzip", false),
	QUERY_FILE("--queryFile", true),
	OPLOG("--oplog", false),
	REPAIR("--repair", false),
	DUMP_DB_USERS_AND_ROLES("--dumpDbUsersAndRoles", false),
	FORCE_TABLE_SCAN("--forceTableScan", false);

	/**
	 * Written exactly as the tool expects it, with the leading double dash.
	 */
	private final String flag;
	/**
	 * True when a value must follow the flag, as a host name follows --host; false for switches
	 * such as --gzip.
	 */
	private final boolean takesArgs;

	ExportOption(String flag, boolean takesArgs)
	{
		this.flag = flag;
		this.takesArgs = takesArgs;
	}

	public String getFlag()
	{
		return flag;
	}

	public boolean takesArgs()
	{
		return takesArgs;
	}
}
