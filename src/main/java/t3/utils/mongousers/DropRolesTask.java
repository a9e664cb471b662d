/*
 * Drops a list of MongoRole objects one at a time, each in its own database, as a background
 * action. For every role it records the role in currentRole and sends a dropRole command on the
 * primary. The role is appended to droppedRoles only after the server reports ok, and the first
 * failure stops the loop with an exception.
 */
package t3.utils.mongousers;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.ReadPreference;

import java.util.Iterator;
import java.util.List;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;
import t3.utils.mongousers.model.MongoRole;

class DropRolesTask extends ActionTask {
    final List users;
    final Connection3 connection;
    // The role being processed, reported to the failure callback.
    final MongoRole[] currentRole;
    final List droppedRoles;
    final MongoUserManager owner;

    DropRolesTask(MongoUserManager owner, List users, Connection3 connection, MongoRole[] currentRole, List droppedRoles) {
        super();
        this.owner = owner;
        this.users = users;
        this.connection = connection;
        this.currentRole = currentRole;
        this.droppedRoles = droppedRoles;
    }

    @Override
    public void execute() {
        Iterator iterator = this.users.iterator();

        // The outer loop runs a single time: the inner loop drains the iterator, and the return
        // then ends execute.
        while(true) {
            MongoRole role;
            while(iterator.hasNext()) {
                role = (MongoRole)iterator.next();
                // The database is looked up per role, so roles from different databases can be
                // mixed in one list.
                DB db0 = this.connection.getDB(role.getDatabase());
                this.currentRole[0] = role;
                BasicDBObject command = new BasicDBObject();
                command.put("dropRole", role.getName());
                CommandResult cr = db0.command(command, ReadPreference.primary());
                if (!cr.ok()) {
                    // Throwing here leaves the later roles untouched and keeps currentRole
                    // pointing at this role.
                    throw new IllegalArgumentException(cr.getErrorMessage());
                }

                this.droppedRoles.add(role);
            }

            return;
        }
    }
}
