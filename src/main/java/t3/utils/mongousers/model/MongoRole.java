package t3.utils.mongousers.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A MongoDB role: its name and database, whether it is built in, its privileges and the roles it
 * inherits from, each as defined directly and as inherited.
 */
public class MongoRole {

    private String name;
    private String database;
    private RoleType type;
    private List<Privilege> privileges = new ArrayList<>();
    private final List<Privilege> inheritedPrivileges = new ArrayList<>();
    private final List<MongoRole> roles = new ArrayList<>();
    private final List<MongoRole> inheritedRoles = new ArrayList<>();

    public MongoRole() {
    }

    public MongoRole(String name, String database) {
        this.name = name;
        this.database = database;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public RoleType getType() {
        return type;
    }

    public void setType(RoleType type) {
        this.type = type;
    }

    public List<Privilege> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List<Privilege> privileges) {
        this.privileges = privileges;
    }

    public List<Privilege> getInheritedPrivileges() {
        return inheritedPrivileges;
    }

    /** The roles this role inherits from directly. */
    public List<MongoRole> getRoles() {
        return roles;
    }

    public List<MongoRole> getInheritedRoles() {
        return inheritedRoles;
    }

    /** Whether the other role has the same name and database. */
    public boolean isSameRole(MongoRole other) {
        return other != null && name != null && name.equals(other.name) && database != null
                && database.equals(other.database);
    }

    @Override
    public String toString() {
        return name + "@" + database;
    }
}
