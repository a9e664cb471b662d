/*
 * Updates one existing role on the server as a background action: MongoUserManager builds the
 * command from the role, and it runs on the role's own database against the primary.
 */
package t3.utils.mongousers;

import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.ReadPreference;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;
import t3.utils.mongousers.model.MongoRole;

class UpdateRoleTask extends ActionTask {
    final Connection3 connection;
    final MongoRole role;
    final MongoUserManager owner;

    UpdateRoleTask(MongoUserManager owner, Connection3 connection, MongoRole role) {
        super();
        this.owner = owner;
        this.connection = connection;
        this.role = role;
    }

    @Override
    public void execute() {
        DB db = this.connection.getDB(this.role.getDatabase());
        DBObject command = this.owner.updateRoleCommand(this.role);
        CommandResult result = db.command(command, ReadPreference.primary());
        // A reply whose ok flag is false is rethrown with the server's message, which marks the
        // task as failed.
        if (!result.ok()) {
            throw new IllegalArgumentException(result.getErrorMessage());
        }
    }
}
