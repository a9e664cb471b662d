/*
 * Revokes roles from several users as a background action, where rolesByUser maps each DbUser to
 * the roles to remove from it. For each key it records the user in currentUser and builds a
 * revokeRolesFromUser command that lists those roles as name and database documents. The command
 * runs on the user's database on the primary, and the user is appended to revokedUsers once the
 * server reports ok. The first failed command throws and stops the run.
 */
package t3.utils.mongousers;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.ReadPreference;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;
import t3.utils.mongousers.model.DbUser;
import t3.utils.mongousers.model.MongoRole;

class RevokeRolesTask extends ActionTask {
    final Map rolesByUser;
    final Connection3 connection;
    // The user being processed, reported to the failure callback.
    final DbUser[] currentUser;
    final List revokedUsers;
    final MongoUserManager owner;

    RevokeRolesTask(MongoUserManager owner, Map rolesByUser, Connection3 connection, DbUser[] currentUser, List revokedUsers) {
        super();
        this.owner = owner;
        this.rolesByUser = rolesByUser;
        this.connection = connection;
        this.currentUser = currentUser;
        this.revokedUsers = revokedUsers;
    }

    @Override
    public void execute() {
        // Users are visited in the map's key order, so which users are done before a failure
        // depends on the map type.
        Iterator iterator = this.rolesByUser.keySet().iterator();

        // The outer loop runs only once; the return after the inner loop ends execute.
        while(true) {
            DbUser user;
            while(iterator.hasNext()) {
                user = (DbUser)iterator.next();
                DB db0 = this.connection.getDB(user.getDatabase());
                this.currentUser[0] = user;
                BasicDBObject command = new BasicDBObject();
                command.put("revokeRolesFromUser", user.getName());
                List roles = (List)this.rolesByUser.get(user);
                BasicDBList roles0 = new BasicDBList();
                // Example: a list holding read@app yields roles: [{role: read, db: app}] in the
                // command.
                Iterator it = roles.iterator();

                while(it.hasNext()) {
                    MongoRole role = (MongoRole)it.next();
                    BasicDBObject dbRole = new BasicDBObject();
                    dbRole.put("role", role.getName());
                    dbRole.put("db", role.getDatabase());
                    roles0.add(dbRole);
                }

                command.put("roles", roles0);
                CommandResult cr = db0.command(command, ReadPreference.primary());
                if (!cr.ok()) {
                    // Users after this one receive no command.
                    throw new IllegalArgumentException(cr.getErrorMessage());
                }

                this.revokedUsers.add(user);
            }

            return;
        }
    }
}
