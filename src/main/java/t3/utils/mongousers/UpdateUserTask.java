/*
 * Saves changes to one user in a given database as a background action. When the name is
 * unchanged, the update goes through runUpdateUser. When the name changes, the code checks whether
 * a user with the new name already exists, drops that user if so, and then calls runCreateUser
 * with the edited user.
 */
package t3.utils.mongousers;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.ReadPreference;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;
import t3.utils.mongousers.model.DbUser;

class UpdateUserTask extends ActionTask {
    final Connection3 connection;
    final String databaseName;
    final DbUser user;
    final String newName;
    final MongoUserManager owner;

    UpdateUserTask(MongoUserManager owner, Connection3 connection, String databaseName, DbUser user, String newName) {
        super();
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.user = user;
        this.newName = newName;
    }

    @Override
    public void execute() {
        DB db = this.connection.getDB(this.databaseName);
        if (this.user.getName().equals(this.newName)) {
            this.owner.runUpdateUser(db, this.user);
        } else {
            // A rename needs a password, except in the $external database. Example: renaming with
            // an empty password in app throws, while the same rename in $external proceeds.
            if (this.user.getPassword().isEmpty() && !"$external".equals(this.databaseName)) {
              throw new IllegalArgumentException("You need to specify a password when changing the user name.");
            }
            BasicDBObject query = new BasicDBObject();
            query.put("user", this.newName);
            query.put("db", this.databaseName);
            BasicDBObject command = new BasicDBObject();
            command.put("usersInfo", query);
            // usersInfo with a user and db document asks the server about that single user; an
            // empty users array means no user has the new name yet.
            CommandResult result = db.command(command, ReadPreference.primary());
            if (!result.ok()) {
                throw new IllegalArgumentException(result.getErrorMessage());
            } else {
                // Drop an existing user with the new name before creating the user.
                Object users = result.get("users");
                // Only a BasicDBList with at least one entry counts as a match, so a missing or
                // differently typed users field skips the drop.
                if (users instanceof BasicDBList && ((BasicDBList)users).size() > 0) {
                    this.owner.runDropUser(db, this.newName);
                }
                this.owner.runCreateUser(db, this.user);
            }
        }
    }
}
