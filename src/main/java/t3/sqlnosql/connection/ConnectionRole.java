package t3.sqlnosql.connection;

/**
 * The role an Oracle user logs on with; sent to the driver as internal_logon unless it is the
 * default.
 */
public enum ConnectionRole {
    DEFAULT("", "Default"),
    SYSDBA("sysdba", "SYSDBA"),
    SYSOPER("sysoper", "SYSOPER");

    private final String roleString;
    private final String displayString;

    ConnectionRole(String roleString, String displayString) {
        this.roleString = roleString;
        this.displayString = displayString;
    }

    public String toRoleString() {
        return roleString;
    }

    public String getDisplayString() {
        return displayString;
    }

    /**
     * The role with the given role string, ignoring case; DEFAULT for null or an unknown string.
     */
    public static ConnectionRole fromRoleString(String role) {
        for (ConnectionRole r : values()) {
            if (r.roleString.equalsIgnoreCase(role == null ? "" : role.trim())) {
                return r;
            }
        }
        return DEFAULT;
    }
}
