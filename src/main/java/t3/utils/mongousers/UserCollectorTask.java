/*
 * Finds the users that hold a given role, as a background action. It scans either every database
 * on the connection or only the role's own database. For each database it loads the users through
 * MongoUserManager.loadUsersInfo and appends to users those for which hasRole reports true.
 */
package t3.utils.mongousers;

import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;
import t3.utils.mongousers.model.DbUser;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.UserList;

class UserCollectorTask extends ActionTask {
    final boolean allDatabases;
    final Connection3 connection;
    final MongoRole role;
    final List users;
    final MongoUserManager owner;

    UserCollectorTask(MongoUserManager owner, boolean allDatabases, Connection3 connection, MongoRole role, List users) {
        super();
        this.owner = owner;
        this.allDatabases = allDatabases;
        this.connection = connection;
        this.role = role;
        this.users = users;
    }

    @Override
    public void execute() {
        List databases;
        // Scanning all databases finds users defined in other databases who were granted this
        // role.
        if (this.allDatabases) {
            databases = this.connection.getDatabaseNames();
        } else {
            databases = new ArrayList();
            databases.add(this.role.getDatabase());
        }
        Iterator iterator = databases.iterator();

        while(iterator.hasNext()) {
            String dbName = (String)iterator.next();
            MongoDatabase database = this.connection.getDatabase(dbName);
            // A fresh UserList per database keeps the users of one database out of the next
            // database's check.
            UserList usersFound = new UserList();
            this.owner.loadUsersInfo(database, usersFound);
            Iterator iterator1 = usersFound.getUsers().iterator();

            while(iterator1.hasNext()) {
                DbUser userFound = (DbUser)iterator1.next();
                // Matches are appended in database order, and the list is not cleared first, so
                // anything already in it stays.
                if (userFound.hasRole(this.role)) {
                    this.users.add(userFound);
                }
            }
        }

    }
}
