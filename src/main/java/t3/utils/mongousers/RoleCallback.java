/*
 * Reports the result of a single-role task: without an error the role goes to onSuccess, otherwise
 * the role and the exception go to onFailure.
 */
package t3.utils.mongousers;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.bson.tasks.CallbackTask;
import t3.utils.mongousers.model.MongoRole;

class RoleCallback extends CallbackTask {
    final Consumer onSuccess;
    final MongoRole role;
    final BiConsumer onFailure;
    final MongoUserManager owner;

    RoleCallback(MongoUserManager owner, Consumer onSuccess, MongoRole role, BiConsumer onFailure) {
        super();
        this.owner = owner;
        this.onSuccess = onSuccess;
        this.role = role;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        if (!this.hasError()) {
            this.onSuccess.accept(this.role);
        } else {
            // Passing the role along with the exception lets the handler tell which role the error
            // belongs to.
            this.onFailure.accept(this.role, this.getException());
        }

    }
}
