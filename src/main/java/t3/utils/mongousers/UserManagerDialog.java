/*
 * Shows the users and roles of one database in two tables side by side and changes them through
 * the MongoUserManager the dialog holds. Each button reads the current selection, or the values of
 * a FormDialog, and hands them to the manager with callbacks; the success and, for drops, grants
 * and revokes, the error callbacks call load, which fetches both lists again and sets them as the
 * tables' input. Callbacks check that the shell or table still exists, so one that runs after the
 * dialog has closed does nothing. The Roles fields are filled by join from each role's toString
 * and read back by parseRoles, so the two must agree on the text of a role.
 */
package t3.utils.mongousers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.ErrorConsumer;
import t3.utils.connman.Connection3;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.mongousers.model.Action2;
import t3.utils.mongousers.model.DbUser;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.Privilege;
import t3.utils.mongousers.model.Resource;
import t3.utils.mongousers.model.UserList;
import t3.utils.widgets.GridDataBuilder;

/**
 * The users and roles of one database, through MongoUserManager: adds, edits and drops users and
 * roles, and grants the roles selected on the right to the users selected on the left, or revokes
 * them. Roles are written "name" (of this database) or "name@database".
 */
public class UserManagerDialog extends Dialog {

    /**
     * Used for the shell title and as the title of every error shown by failure.
     */
    private static final String TITLE = "Users and Roles";

    private final Connection3 connection;
    private final String databaseName;
    private final MongoUserManager manager = new MongoUserManager();
    /**
     * Both viewers stay null until createDialogArea builds them, so load and the selection helpers
     * work only after that.
     */
    private TableViewer usersViewer;
    private TableViewer rolesViewer;

    public UserManagerDialog(Shell parentShell, Connection3 connection, String databaseName) {
        super(parentShell);
        this.connection = connection;
        this.databaseName = databaseName;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(TITLE + " - " + databaseName);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(900, 500);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Two equal columns, filled left to right: the two labels, then the two tables, then the
        // two button rows, so the order of creation below sets where each widget lands.
        area.setLayout(new GridLayout(2, true));
        new Label(area, SWT.NONE).setText("Users");
        new Label(area, SWT.NONE).setText("Roles");
        usersViewer = table(area);
        column(usersViewer, "User", user -> ((DbUser) user).getName());
        column(usersViewer, "Roles", user -> join(((DbUser) user).getRoles()));
        rolesViewer = table(area);
        // The role's own toString, the same text join and the drop confirmation use.
        column(rolesViewer, "Role", role -> role.toString());
        column(rolesViewer, "Roles", role -> join(((MongoRole) role).getRoles()));

        Composite userButtons = new Composite(area, SWT.NONE);
        userButtons.setLayout(new RowLayout());
        // grabbing, the row wraps its buttons rather than widen the dialog past its size
        userButtons.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        button(userButtons, "Add User...", () -> editUser(null));
        // Edits only the first selected user; with nothing selected the button does nothing.
        button(userButtons, "Edit User...", () -> selectedUsers().stream().findFirst().ifPresent(this::editUser));
        button(userButtons, "Drop Users", this::dropUsers);
        button(userButtons, "Grant Roles", this::grantRoles);
        button(userButtons, "Revoke Roles", this::revokeRoles);
        Composite roleButtons = new Composite(area, SWT.NONE);
        roleButtons.setLayout(new RowLayout());
        // grabbing, the row wraps its buttons rather than widen the dialog past its size
        roleButtons.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        button(roleButtons, "Add Role...", () -> editRole(null));
        button(roleButtons, "Edit Role...", () -> selectedRoles().stream().findFirst().ifPresent(this::editRole));
        button(roleButtons, "Drop Roles", this::dropRoles);
        // Called last, as its callbacks set the input of both viewers, which must exist by then.
        load();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only a Close button: each action is sent to the server at once, so there is nothing to
        // confirm or cancel.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        }
    }

    private static TableViewer table(Composite parent) {
        // SWT.MULTI lets several rows be selected, which drop, grant and revoke work on as a
        // whole.
        TableViewer viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        return viewer;
    }

    private static void column(TableViewer viewer, String title, Function<Object, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(200);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply(element);
            }
        });
    }

    private static void button(Composite parent, String label, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.addListener(SWT.Selection, e -> action.run());
    }

    /**
     * An empty list gives an empty string, e.g. read and dbAdmin become "read, dbAdmin" if those
     * are their toString texts.
     */
    private static String join(List<MongoRole> roles) {
        List<String> names = new ArrayList<>();
        roles.forEach(role -> names.add(role.toString()));
        return String.join(", ", names);
    }

    /** Reads the users and the roles (built-in ones too) of the database again. */
    private void load() {
        // The users callback casts its argument to UserList and shows its users; both fetches run
        // on every load.
        manager.fetchUsers(connection, databaseName, users -> show(usersViewer, ((UserList) users).getUsers()),
                failure(), null);
        manager.fetchRoles(connection, databaseName, true, true, roles -> show(rolesViewer, roles), failure());
    }

    private static Object show(TableViewer viewer, Object input) {
        // The viewer is gone once the dialog is closed, so a late result is dropped.
        if (!viewer.getControl().isDisposed()) {
            viewer.setInput(input);
        }
        // Returns null so the lambdas that call it can serve as callbacks that return a value as
        // well as void ones.
        return null;
    }

    /** Shows the error that the manager hands to its failure callback. */
    @SuppressWarnings("rawtypes")
    private Consumer failure() {
        return error -> {
            // The shell is null before the dialog opens and disposed after it closes; in both
            // cases the error is not shown.
            if (getShell() != null && !getShell().isDisposed()) {
                DialogUtils.showError(getShell(), TITLE, (Throwable) error);
            }
        };
    }

    /** On failure shows the error; either way the lists are read again. */
    @SuppressWarnings("unchecked")
    private ErrorConsumer<Object, Object, Object> reloadOnError() {
        // Of the three arguments only the error is used.
        return (done, current, error) -> {
            failure().accept(error);
            // Reloads even after a failure, so the tables show what the server holds after a
            // partly done change.
            load();
        };
    }

    /** Raw, as the manager hands over lists of other types than its parameters name. */
    @SuppressWarnings("rawtypes")
    private Consumer reloadOnSuccess() {
        return done -> load();
    }

    private List<DbUser> selectedUsers() {
        // The elements are what the viewer's input holds, the users of the last load.
        return usersViewer.getStructuredSelection().toList();
    }

    private List<MongoRole> selectedRoles() {
        return rolesViewer.getStructuredSelection().toList();
    }

    /** Roles written "name" or "name@database", separated by commas. */
    private List<MongoRole> parseRoles(String text) {
        List<MongoRole> roles = new ArrayList<>();
        // E.g. "read, dbAdmin@admin, " gives read of this database and dbAdmin of admin; the empty
        // entry after the last comma is skipped.
        for (String entry : text.split(",")) {
            String role = entry.trim();
            if (!role.isEmpty()) {
                // The last @ splits, so "a@b@c" becomes name "a@b" of database "c".
                int at = role.lastIndexOf('@');
                roles.add(at < 0 ? new MongoRole(role, databaseName)
                        : new MongoRole(role.substring(0, at), role.substring(at + 1)));
            }
        }
        return roles;
    }

    /** Creates a user (user null) or changes the user; a new name replaces the user. */
    private void editUser(DbUser old) {
        // The password always starts empty, and a new user's custom data starts as an empty
        // document.
        String[] values = FormDialog.ask(getShell(), old == null ? "Add User" : "Edit User",
                new String[] { "Name", "Password", "Roles", "Custom Data" },
                new String[] { old == null ? "" : old.getName(), "", old == null ? "" : join(old.getRoles()),
                        old == null ? "{\n}" : manager.customDataJson(old) }, null);
        if (values == null) {
            return;
        }
        // The name is trimmed; the user always belongs to this dialog's database.
        DbUser user = new DbUser(values[0].trim(), databaseName);
        user.setPassword(values[1]);
        user.setRoles(parseRoles(values[2]));
        try {
            user.setCustomData(manager.parseJsonDocument(values[3]));
        } catch (Exception e) {
            // Invalid custom data shows the error and sends nothing to the server.
            failure().accept(e);
            return;
        }
        // Reloads on success only; failures are just shown.
        com.google.common.base.Function reload = done -> {
            load();
            return null;
        };
        if (old == null) {
            manager.createUser(connection, databaseName, user, reload, failure(), null);
        } else {
            // Passes the old name along with the user built from the form, which may carry a new
            // name.
            manager.updateUser(connection, databaseName, user, old.getName(), reload, failure(), null);
        }
    }

    /**
     * Creates a role of this database (role null) or changes the role. Privileges are one a line:
     * "database.collection: action, action" (an empty name stands for all), "cluster: ..." or
     * "anyResource: ...".
     */
    private void editRole(MongoRole old) {
        StringBuilder privileges = new StringBuilder();
        // Writes each privilege of the old role as a line, e.g. a find and insert privilege on
        // shop.orders becomes "shop.orders: find, insert".
        for (Privilege privilege : old == null ? new ArrayList<Privilege>() : old.getPrivileges()) {
            Resource resource = privilege.getResource();
            privileges.append(resource.isCluster() ? "cluster" : resource.isAnyResource() ? "anyResource"
                    : resource.getDatabase() + "." + resource.getCollection()).append(": ");
            List<String> actions = new ArrayList<>();
            privilege.getActions().forEach(action -> actions.add(action.getName()));
            privileges.append(String.join(", ", actions)).append('\n');
        }
        String[] values = FormDialog.ask(getShell(), old == null ? "Add Role" : "Edit Role",
                new String[] { "Name", "Roles", "Privileges" },
                new String[] { old == null ? "" : old.getName(), old == null ? "" : join(old.getRoles()),
                        privileges.toString() }, old == null ? null : "Name");
        if (values == null) {
            return;
        }
        // A new role belongs to this database; an edited one keeps its own.
        MongoRole role = new MongoRole(values[0].trim(), old == null ? databaseName : old.getDatabase());
        role.getRoles().addAll(parseRoles(values[1]));
        List<Privilege> list = new ArrayList<>();
        for (String line : values[2].split("\n")) {
            int colon = line.indexOf(':');
            // Lines without a colon, blank ones included, are skipped.
            if (colon < 0) {
                continue;
            }
            String target = line.substring(0, colon).trim();
            // The first dot splits: "shop.orders.archive" gives database shop and collection
            // "orders.archive", and "orders" with no dot means collection orders of this database.
            int dot = target.indexOf('.');
            Privilege privilege = new Privilege();
            privilege.setResource(target.equals("cluster") ? Resource.clusterResource()
                    : target.equals("anyResource") ? Resource.anyResource()
                    : dot < 0 ? Resource.of(databaseName, target)
                    : Resource.of(target.substring(0, dot), target.substring(dot + 1)));
            // Actions are comma separated and blanks are dropped, so "cluster:" yields a privilege
            // with no actions.
            for (String action : line.substring(colon + 1).split(",")) {
                if (!action.trim().isEmpty()) {
                    privilege.getActions().add(new Action2(action.trim()));
                }
            }
            list.add(privilege);
        }
        role.setPrivileges(list);
        if (old == null) {
            // The role argument of the failure callback is ignored; unlike drops, a failed create
            // or update does not reload.
            manager.createRole(connection, role, reloadOnSuccess(), (r, error) -> failure().accept(error), null);
        } else {
            manager.updateRole(connection, role, reloadOnSuccess(), (r, error) -> failure().accept(error), null);
        }
    }

    private void dropUsers() {
        List<DbUser> users = selectedUsers();
        // Nothing happens with no selection or when the user declines the confirmation.
        if (!users.isEmpty() && MessageDialog.openConfirm(getShell(), "Drop Users", "Drop the users " + users + "?")) {
            manager.dropUsers(connection, databaseName, users, reloadOnSuccess(), reloadOnError(), null);
        }
    }

    private void dropRoles() {
        List<MongoRole> roles = selectedRoles();
        if (!roles.isEmpty() && MessageDialog.openConfirm(getShell(), "Drop Roles", "Drop the roles " + roles + "?")) {
            manager.dropRoles(connection, roles, reloadOnSuccess(), reloadOnError(), null);
        }
    }

    private void grantRoles() {
        List<DbUser> users = selectedUsers();
        List<MongoRole> roles = selectedRoles();
        // Needs at least one user and one role selected.
        if (!users.isEmpty() && !roles.isEmpty()) {
            manager.updateUserRoles(connection, users, roles, reloadOnSuccess(), reloadOnError(), null);
        }
    }

    private void revokeRoles() {
        List<MongoRole> roles = selectedRoles();
        // Each selected user is mapped to the same list of selected roles.
        Map<DbUser, List<MongoRole>> revoked = new LinkedHashMap<>();
        selectedUsers().forEach(user -> revoked.put(user, roles));
        // The map is empty when no users are selected.
        if (!revoked.isEmpty() && !roles.isEmpty()) {
            manager.importUsers(connection, revoked, reloadOnSuccess(), reloadOnError(), null);
        }
    }

    /** A form of labelled text fields; the last one has several lines. */
    static class FormDialog extends Dialog {
        private final String title;
        private final String[] labels;
        private final String[] values;
        private final String fixedLabel;
        private final List<Text> fields = new ArrayList<>();

        private FormDialog(Shell parent, String title, String[] labels, String[] values, String fixedLabel) {
            super(parent);
            this.title = title;
            this.labels = labels;
            this.values = values;
            this.fixedLabel = fixedLabel;
        }

        /** The entered values, or null when cancelled; the field of fixedLabel cannot be edited. */
        static String[] ask(Shell parent, String title, String[] labels, String[] values, String fixedLabel) {
            FormDialog dialog = new FormDialog(parent, title, labels, values, fixedLabel);
            // Returns the array the caller passed in, which okPressed has overwritten with the
            // entered texts.
            return dialog.open() == OK ? dialog.values : null;
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText(title);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            for (int i = 0; i < labels.length; i++) {
                new Label(area, SWT.NONE).setText(labels[i]);
                // The last field has several lines, grows in height with the dialog and starts 120
                // pixels high.
                boolean last = i == labels.length - 1;
                Text text = new Text(area, SWT.BORDER | (last ? SWT.MULTI | SWT.V_SCROLL : SWT.SINGLE)
                        | (labels[i].equals("Password") ? SWT.PASSWORD : SWT.NONE));
                text.setText(values[i]);
                // With fixedLabel null every field can be edited.
                text.setEditable(!labels[i].equals(fixedLabel));
                text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, last).hint(400, last ? 120 : SWT.DEFAULT).create());
                fields.add(text);
            }
            return area;
        }

        @Override
        protected void okPressed() {
            // The texts are copied before super.okPressed closes the dialog and disposes the
            // fields, after which they can no longer be read.
            for (int i = 0; i < fields.size(); i++) {
                values[i] = fields.get(i).getText();
            }
            super.okPressed();
        }
    }
}
