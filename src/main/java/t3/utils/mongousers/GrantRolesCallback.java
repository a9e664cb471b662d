/*
 * Finishes a role-granting run by updating the in-memory DbUser models and then reporting. Each
 * user in grantedUsers gets the roles added locally before either callback runs, so the model
 * matches what the server accepted even when the run stopped partway.
 */
package t3.utils.mongousers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import app.utils.ErrorConsumer;
import t3.utils.bson.tasks.CallbackTask;
import t3.utils.mongousers.model.DbUser;

class GrantRolesCallback extends CallbackTask {
    final ArrayList grantedUsers;
    final List roles;
    final Consumer onSuccess;
    final ErrorConsumer onFailure;
    final DbUser[] currentUser;
    final MongoUserManager owner;

    GrantRolesCallback(MongoUserManager owner, ArrayList grantedUsers, List roles, Consumer onSuccess, ErrorConsumer onFailure, DbUser[] currentUser) {
        super();
        this.owner = owner;
        this.grantedUsers = grantedUsers;
        this.roles = roles;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.currentUser = currentUser;
    }

    @Override
    public void run() {
        Iterator iterator = this.grantedUsers.iterator();
        while (iterator.hasNext()) {
            DbUser user = (DbUser) iterator.next();
            user.grantRoles(this.roles);
        }

        // On failure, onFailure receives the users already granted, the user in progress from
        // currentUser[0] and the exception.
        if (!this.hasError()) {
            this.onSuccess.accept(this.grantedUsers);
        } else {
            this.onFailure.accept(this.grantedUsers, this.currentUser[0], this.getException());
        }

    }
}
