/*
 * Delivers the result of a task on one user: mapper is applied to the user when hasError() is
 * false, and onFailure receives the stored exception otherwise.
 */
package t3.utils.mongousers;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.bson.tasks.CallbackTask;
import t3.utils.mongousers.model.DbUser;

class UserCallback extends CallbackTask {
    final Function mapper;
    final DbUser user;
    final Consumer onFailure;
    final MongoUserManager owner;

    UserCallback(MongoUserManager owner, Function mapper, DbUser user, Consumer onFailure) {
        super();
        this.owner = owner;
        this.mapper = mapper;
        this.user = user;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        if (!this.hasError()) {
            // The mapper's return value is not used.
            this.mapper.apply(this.user);
        } else {
            this.onFailure.accept(this.getException());
        }

    }
}
