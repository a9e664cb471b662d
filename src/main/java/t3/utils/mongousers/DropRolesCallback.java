/*
 * Reports the outcome of a role-dropping run: on success it passes the list of dropped roles to
 * onSuccess; otherwise it passes that partial list, the role in progress and the exception to
 * onFailure.
 */
package t3.utils.mongousers;

import java.util.List;
import java.util.function.Consumer;

import app.utils.ErrorConsumer;
import t3.utils.bson.tasks.CallbackTask;
import t3.utils.mongousers.model.MongoRole;

class DropRolesCallback extends CallbackTask {
    final Consumer onSuccess;
    final List droppedRoles;
    final ErrorConsumer onFailure;
    final MongoRole[] currentRole;
    final MongoUserManager owner;

    DropRolesCallback(MongoUserManager owner, Consumer onSuccess, List droppedRoles, ErrorConsumer onFailure, MongoRole[] currentRole) {
        super();
        this.owner = owner;
        this.onSuccess = onSuccess;
        this.droppedRoles = droppedRoles;
        this.onFailure = onFailure;
        this.currentRole = currentRole;
    }

    @Override
    public void run() {
        if (!this.hasError()) {
            this.onSuccess.accept(this.droppedRoles);
        } else {
            // droppedRoles holds only the roles confirmed before the error, so the handler can
            // tell which drops already took effect on the server.
            this.onFailure.accept(this.droppedRoles, this.currentRole[0], this.getException());
        }

    }
}
