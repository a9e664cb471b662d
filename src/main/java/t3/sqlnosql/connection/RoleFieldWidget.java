package t3.sqlnosql.connection;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldDescriptor;
import t3.utils.gui.EnumFieldWidget;

class RoleFieldWidget extends EnumFieldWidget {
	final SqlConnectionDialog dialog;

	RoleFieldWidget(SqlConnectionDialog dialog2, Composite composite, FieldDescriptor descriptor,
			Supplier supplier) {
		super(composite, descriptor, supplier);
		dialog = dialog2;
	}

	/**
	 * Shows the role by its display string; a value that is not a ConnectionRole fails the cast in
	 * toText.
	 */
	protected String roleText(ConnectionRole enm) {
		return enm.getDisplayString();
	}

	@Override
	protected String toText(Enum value) {
		return roleText((ConnectionRole) value);
	}
}
