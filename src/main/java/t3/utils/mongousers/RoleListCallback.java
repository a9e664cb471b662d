/*
 * Delivers the result of a task that filled a UserList: when no error occurred the list is passed
 * to mapper, otherwise only the exception is passed to onFailure.
 */
package t3.utils.mongousers;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.bson.tasks.CallbackTask;
import t3.utils.mongousers.model.UserList;

class RoleListCallback extends CallbackTask {
    final Function mapper;
    final UserList roleList;
    final Consumer onFailure;
    final MongoUserManager owner;

    RoleListCallback(MongoUserManager owner, Function mapper, UserList roleList, Consumer onFailure) {
        super();
        this.owner = owner;
        this.mapper = mapper;
        this.roleList = roleList;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        if (!this.hasError()) {
            // The mapper's return value is discarded; only its side effects count.
            this.mapper.apply(this.roleList);
        } else {
            this.onFailure.accept(this.getException());
        }

    }
}
