/*
 * Background action for loading roles: it holds the arguments of fetchRoles and, when executed,
 * has MongoUserManager.collectRoles fill the shared roles list that the matching callback later
 * reads.
 */
package t3.utils.mongousers;

import java.util.ArrayList;

import t3.utils.connman.Connection3;
import t3.utils.bson.tasks.ActionTask;
import t3.utils.mongousers.model.MongoRole;

class RolesLoadTask extends ActionTask {
    final Connection3 connection;
    final String dbName;
    final boolean showBuiltinRoles;
    final boolean showPrivileges;
    final ArrayList<MongoRole> roles;
    
    final MongoUserManager owner;

    RolesLoadTask(MongoUserManager owner, Connection3 connection, String dbName, boolean showBuiltinRoles, boolean showPrivileges, ArrayList<MongoRole> roles) {
        super();
        this.owner = owner;
        this.connection = connection;
        this.dbName = dbName;
        this.showBuiltinRoles = showBuiltinRoles;
        this.showPrivileges = showPrivileges;
        this.roles = roles;
    }

    @Override
    public void execute() {
        // An IllegalArgumentException from a failed rolesInfo reply propagates out of execute.
        owner.collectRoles(connection, dbName, showBuiltinRoles, showPrivileges, roles);
    }
}
