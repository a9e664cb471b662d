/*
 * Walks a list of DbUser objects in one database as a background action, handing each user's name
 * to MongoUserManager.runDropUser and appending the user to createdUsers once that call returns.
 * Progress is kept in two caller-supplied holders so a callback can report how far the loop got.
 */
package t3.utils.mongousers;

import com.mongodb.DB;

import java.util.Iterator;
import java.util.List;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;
import t3.utils.mongousers.model.DbUser;

class CreateUsersTask extends ActionTask {
    final Connection3 connection;
    final String databaseName;
    final List users;
    // The user being processed, reported to the failure callback.
    final DbUser[] currentUser;
    final List createdUsers;
    final MongoUserManager owner;

    CreateUsersTask(MongoUserManager owner, Connection3 connection, String databaseName, List users, DbUser[] currentUser, List createdUsers) {
        super();
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.users = users;
        this.currentUser = currentUser;
        this.createdUsers = createdUsers;
    }

    @Override
    public void execute() {
        DB db = this.connection.getDB(this.databaseName);
        Iterator iterator = this.users.iterator();

        while(iterator.hasNext()) {
            DbUser user = (DbUser)iterator.next();
            // Set before the server call so that, if the call throws, index 0 still names the user
            // being handled at that moment.
            this.currentUser[0] = user;
            this.owner.runDropUser(db, user.getName());
            // Reached only when runDropUser returned normally, so createdUsers lists just the
            // users handled before any failure.
            this.createdUsers.add(user);
        }

    }
}
