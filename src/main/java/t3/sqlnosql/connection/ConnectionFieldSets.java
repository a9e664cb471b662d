/*
 * Maps each ValueSource slot to the list of field descriptors the connection dialog shows. The
 * tertiary slot gets the schema set and every other slot gets the basic set. SqlConnectionDialog
 * passes an instance to SqlFormat.visit, so the format picks a slot, and the returned list decides
 * which field widgets are visible and which get saved.
 */
package t3.sqlnosql.connection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import db.sqlnosql.ValueSource;

final class ConnectionFieldSets implements
ValueSource {

	private final List basicFields = Collections.unmodifiableList(
			Arrays.asList(SqlConnectionDialog.hostField, SqlConnectionDialog.usernameField,
					SqlConnectionDialog.passwordField, SqlConnectionDialog.databaseField));

	/**
	 * Uses the Schema/User field in place of Database. Both read and write the same database
	 * property, and neither list holds both.
	 */
	private final List schemaFields = Collections.unmodifiableList(
			Arrays.asList(SqlConnectionDialog.hostField, SqlConnectionDialog.schemaUserField,
					SqlConnectionDialog.roleField, SqlConnectionDialog.passwordField, SqlConnectionDialog.serviceNameField));

	public List getServerFields() {
		return basicFields;
	}

	public List getCredentialFields() {
		return basicFields;
	}

	public List getSchemaFields() {
		return schemaFields;
	}

	public List getExtendedFields() {
		return basicFields;
	}

	public List getDefaultFields() {
		return basicFields;
	}

	@Override
	public Object getQuinary() {
		return getDefaultFields();
	}

	@Override
	public Object getQuaternary() {
		return getExtendedFields();
	}

	@Override
	public Object getTertiary() {
		return getSchemaFields();
	}

	@Override
	public Object getSecondary() {
		return getCredentialFields();
	}

	@Override
	public Object getPrimary() {
		return getServerFields();
	}

}
