/*
 * Loads the users of one database and fills in the privileges of each role they hold.
 * loadUsersInfo reads the users into roleList, and collectRoles then queries each distinct
 * database named by those roles once. The results are indexed by database and role name. Finally
 * each role on each user is matched against that index and, where found, takes the privileges of
 * the loaded role.
 */
package t3.utils.mongousers;

import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;
import t3.utils.mongousers.model.DbUser;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.UserList;

class LoadUserRolesTask extends ActionTask {
    final Connection3 connection;
    final String databaseName;
    final UserList roleList;
    final MongoUserManager owner;

    LoadUserRolesTask(MongoUserManager owner, Connection3 connection, String databaseName, UserList roleList) {
        super();
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.roleList = roleList;
    }

    @Override
    public void execute() {
        MongoDatabase database = this.connection.getDatabase(this.databaseName);
        this.owner.loadUsersInfo(database, this.roleList);
        // Example: users holding read@app, readWrite@app and read@reporting give the list [app,
        // reporting], because distinct removes the repeated app.
        List databases = (List)this.roleList.getUsers().stream().flatMap((user) -> {
            return user.getRoles().stream();
        }).map(MongoRole::getDatabase).distinct().collect(Collectors.toList());
        // Role details keyed by (database, role name)
        Map roles = new HashMap();
        Iterator iterator = databases.iterator();

        while(iterator.hasNext()) {
            String dbName = (String)iterator.next();

            try {
                ArrayList roleListDb = new ArrayList();
                // Each database gets its own fresh list, and collectRoles puts the roles it finds
                // in dbName into it.
                this.owner.collectRoles(this.connection, dbName, true, false, roleListDb);
                Iterator iterator1 = roleListDb.iterator();

                while(iterator1.hasNext()) {
                    MongoRole role = (MongoRole)iterator1.next();
                    // Pair compares both parts, so a role with the same name in two databases gets
                    // two separate entries.
                    roles.put(new Pair(role.getDatabase(), role.getName()), role);
                }
            } catch (Exception e) {
                // A failure for one database is logged at debug level and skipped, so the roles of
                // that database keep their current privileges.
                Logger.debug(e);
            }
        }

        iterator = this.roleList.getUsers().iterator();

        while(iterator.hasNext()) {
            DbUser user = (DbUser)iterator.next();
            Iterator iterator2 = user.getRoles().iterator();

            while(iterator2.hasNext()) {
                MongoRole role = (MongoRole)iterator2.next();
                MongoRole roleDetail = (MongoRole)roles.get(new Pair(role.getDatabase(), role.getName()));
                // With no match, the role's privileges stay as they were rather than being
                // cleared.
                if (roleDetail != null) {
                    role.setPrivileges(roleDetail.getPrivileges());
                }
            }
        }
    }
}
