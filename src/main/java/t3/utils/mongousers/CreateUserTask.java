/*
 * Creates one user in a named database as a background action, opening the database through the
 * connection and passing the actual command to MongoUserManager.runCreateUser.
 */
package t3.utils.mongousers;

import com.mongodb.DB;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;
import t3.utils.mongousers.model.DbUser;

class CreateUserTask extends ActionTask {
    final Connection3 connection;
    final String databaseName;
    final DbUser user;
    final MongoUserManager owner;

    CreateUserTask(MongoUserManager owner, Connection3 connection, String databaseName, DbUser user) {
        super();
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.user = user;
    }

    @Override
    public void execute() {
        DB db = this.connection.getDB(this.databaseName);
        // Any exception thrown by runCreateUser propagates out of execute, and that is the only
        // way this task signals failure.
        this.owner.runCreateUser(db, this.user);
    }
}
