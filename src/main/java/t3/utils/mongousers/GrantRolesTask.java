/*
 * Grants the same set of roles to each user in a list as a background action, sending one
 * grantRolesToUser command per user to that user's database on the primary. Each role is written
 * as a document with its name and database, so roles from other databases can be granted. A user
 * is appended to grantedUsers only after the server accepts it. currentUser marks the user being
 * processed, which lets the callback report a partial run.
 */
package t3.utils.mongousers;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.ReadPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;
import t3.utils.mongousers.model.DbUser;
import t3.utils.mongousers.model.MongoRole;

class GrantRolesTask extends ActionTask {
    final List users;
    // The user being processed, reported to the failure callback.
    final DbUser[] currentUser;
    final List roles;
    final ArrayList grantedUsers;
    final MongoUserManager owner;
    final Connection3 connection;

    GrantRolesTask(MongoUserManager owner, List users, Connection3 connection, DbUser[] currentUser, List roles, ArrayList grantedUsers) {
        super();
        this.owner = owner;
        this.users = users;
        this.connection = connection;
        this.currentUser = currentUser;
        this.roles = roles;
        this.grantedUsers = grantedUsers;
    }

    @Override
    public void execute() {
        Iterator iterator = this.users.iterator();

        // This loop runs once; the return after the inner loop ends execute.
        while(true) {
            DbUser user;
            while(iterator.hasNext()) {
                user = (DbUser)iterator.next();
                DB db0 = this.connection.getDB(user.getDatabase());
                this.currentUser[0] = user;
                BasicDBObject command = new BasicDBObject();
                command.put("grantRolesToUser", user.getName());
                // The roles array is rebuilt for each user from the same this.roles. Example:
                // roles read@app and dbAdmin@logs become [{role: read, db: app}, {role: dbAdmin,
                // db: logs}].
                BasicDBList roles0 = new BasicDBList();
                Iterator it = this.roles.iterator();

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
                    // The first rejected user stops the loop, so users after it get no command.
                    throw new IllegalArgumentException(cr.getErrorMessage());
                }

                this.grantedUsers.add(user);
            }

            return;
        }
    }
}
