/*
 * Finishes a role-revoking run by updating the in-memory DbUser models and then reporting. For
 * each user in revokedUsers, the roles sent for that user are looked up in rolesByUser and removed
 * locally before onSuccess or onFailure is called.
 */
package t3.utils.mongousers;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.utils.ErrorConsumer;
import t3.utils.bson.tasks.CallbackTask;
import t3.utils.mongousers.model.DbUser;

class RevokeRolesCallback extends CallbackTask {
    final List revokedUsers;
    final Map rolesByUser;
    final Consumer onSuccess;
    final ErrorConsumer onFailure;
    final DbUser[] currentUser;
    final MongoUserManager owner;

    RevokeRolesCallback(MongoUserManager owner, List revokedUsers, Map rolesByUser, Consumer onSuccess, ErrorConsumer onFailure, DbUser[] currentUser) {
        super();
        this.owner = owner;
        this.revokedUsers = revokedUsers;
        this.rolesByUser = rolesByUser;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.currentUser = currentUser;
    }

    @Override
    public void run() {
        Iterator iterator = this.revokedUsers.iterator();
        while (iterator.hasNext()) {
            DbUser user = (DbUser) iterator.next();
            // The lookup uses the user as map key, so it finds a list only if that user object, or
            // one equal to it, is a key of rolesByUser.
            List roles = (List) this.rolesByUser.get(user);
            user.revokeRoles(roles);
        }

        if (!this.hasError()) {
            this.onSuccess.accept(this.revokedUsers);
        } else {
            // On failure, onFailure receives the users whose revoke already succeeded, the user in
            // progress and the exception.
            this.onFailure.accept(this.revokedUsers, this.currentUser[0], this.getException());
        }

    }
}
