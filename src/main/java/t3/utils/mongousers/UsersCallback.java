/*
 * Delivers the result of a task on a list of users: onSuccess receives the list when there is no
 * error, and onFailure receives the list and the exception otherwise.
 */
package t3.utils.mongousers;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.bson.tasks.CallbackTask;

class UsersCallback extends CallbackTask {
    final Consumer onSuccess;
    final List users;
    final BiConsumer onFailure;
    final MongoUserManager owner;

    UsersCallback(MongoUserManager owner, Consumer onSuccess, List users, BiConsumer onFailure) {
        super();
        this.owner = owner;
        this.onSuccess = onSuccess;
        this.users = users;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        if (!this.hasError()) {
            this.onSuccess.accept(this.users);
        } else {
            // Handing over the list on failure lets the caller see whatever the task had already
            // added.
            this.onFailure.accept(this.users, this.getException());
        }

    }
}
