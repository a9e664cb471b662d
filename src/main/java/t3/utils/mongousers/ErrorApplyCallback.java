/*
 * Reports the outcome of a role task: without an error it applies mapper to the roles list,
 * otherwise it hands only the exception to onFailure.
 */
package t3.utils.mongousers;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.function.Consumer;

import t3.utils.bson.tasks.CallbackTask;

class ErrorApplyCallback extends CallbackTask {
    final Function mapper;
    final ArrayList roles;
    final Consumer onFailure;
    final MongoUserManager owner;

    ErrorApplyCallback(MongoUserManager owner, Function mapper, ArrayList roles, Consumer onFailure) {
        super();
        this.owner = owner;
        this.mapper = mapper;
        this.roles = roles;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        if (!this.hasError()) {
            // The value mapper returns is not used; only its side effects count.
            this.mapper.apply(this.roles);
        } else {
            this.onFailure.accept(this.getException());
        }

    }
}
