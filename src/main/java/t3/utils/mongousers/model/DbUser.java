package t3.utils.mongousers.model;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.Document2;

/**
 * A MongoDB user of a database: name, password (only set when it is to be changed), custom data
 * and the roles granted to it, directly and inherited.
 */
public class DbUser {

    private final String name;
    private final String database;
    private String password = "";
    private Document2 customData;
    private List<MongoRole> roles = new ArrayList<>();
    private final List<MongoRole> inheritedRoles = new ArrayList<>();

    public DbUser(String name, String database) {
        this.name = name;
        this.database = database;
    }

    public String getName() {
        return name;
    }

    public String getDatabase() {
        return database;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Document2 getCustomData() {
        return customData;
    }

    public void setCustomData(Document2 customData) {
        this.customData = customData;
    }

    public List<MongoRole> getRoles() {
        return roles;
    }

    public void setRoles(List<MongoRole> roles) {
        this.roles = roles;
    }

    public List<MongoRole> getInheritedRoles() {
        return inheritedRoles;
    }

    public void addInheritedRole(MongoRole role) {
        inheritedRoles.add(role);
    }

    /** Whether the role (same name and database) is granted to this user directly. */
    public boolean hasRole(MongoRole role) {
        return roles.stream().anyMatch(r -> r.isSameRole(role));
    }

    /** Adds the roles that this user does not hold yet. */
    public void grantRoles(List<MongoRole> granted) {
        for (MongoRole role : granted) {
            if (!hasRole(role)) {
                roles.add(new MongoRole(role.getName(), role.getDatabase()));
            }
        }
    }

    /** Removes the roles from those granted to this user directly. */
    public void revokeRoles(List<MongoRole> revoked) {
        roles.removeIf(r -> revoked.stream().anyMatch(r::isSameRole));
    }

    @Override
    public String toString() {
        return name + "@" + database;
    }
}
