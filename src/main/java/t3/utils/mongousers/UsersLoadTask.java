/*
 * Completion callback for dropping users: once the task is done it hands the collected user list
 * to the success consumer or, if the task recorded an error, gives that list, the user in the
 * shared one-slot holder and the exception to the error handler.
 */
package t3.utils.mongousers;

import java.util.List;
import java.util.function.Consumer;

import app.utils.ErrorConsumer;
import t3.utils.bson.tasks.CallbackTask;
import t3.utils.mongousers.model.DbUser;

class UsersLoadTask extends CallbackTask {
    final Consumer callback;
    final List<DbUser> results;
    final ErrorConsumer errorHandler;
    final DbUser[] userHolder;
    
    final MongoUserManager owner;

    UsersLoadTask(MongoUserManager owner, Consumer callback, List<DbUser> results, ErrorConsumer errorHandler, DbUser[] userHolder) {
        super();
        this.owner = owner;
        this.callback = callback;
        this.results = results;
        this.errorHandler = errorHandler;
        this.userHolder = userHolder;
    }

    @Override
    public void run() {
        // The holder slot is read only on the error path, where it names the user being processed
        // when the failure happened.
        if(false == hasError()){
            callback.accept(results);
        }
        else{
            errorHandler.accept(results, userHolder[0], getException());
        }
    }
}
