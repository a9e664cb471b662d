/*
 * Validates a JSON file with FileJsonValidator on whichever thread calls run, and reports the
 * result to an optional listener. The task's finished flag is given to the validator as its cancel
 * flag, so cancel() stops the parse loop and makes run call onCancel instead of onComplete.
 * Progress is read from the validator's bytesRead and totalSize, which exist only after run has
 * created the validator. When run ends, finished is always true and the file stream is closed.
 */
package t3.utils.tools.dump;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.docsview.TrackedTask;

public class ValidationTask implements Runnable, TrackedTask {
    private boolean started = false;
    private AtomicBoolean finished = new AtomicBoolean(false);
    private ValidationListener listener;
    private JsonValidator validator;
    private ValidationResultImpl result;
    private boolean failed = false;
    private String path = null;

    public ValidationTask(String path) {
        this.path = path;
    }

    public boolean isFailed() {
        return this.failed;
    }

    @Override
    public boolean hasStarted() {
        return started;
    }

    @Override
    public boolean isDone() {
        return finished.get();
    }

    @Override
    public void cancel() {
        finished.set(true);
    }

    @Override
    public long getDoneCount() {
        return validator.bytesRead;
    }

    @Override
    public long getTotalCount() {
        return validator.totalSize;
    }

    @Override
    public void run() {
        try {
            Logger.debug("Json validation started: " + this);
            result = new ValidationResultImpl();
            validator = new FileJsonValidator(this.path);
            // This is reset before the flag is shared, so a finished state left from an earlier
            // run does not cancel the new one at once.
            finished.set(false);
            validator.setCancelFlag(finished);
            this.started = true;
            validator.validate();
            result.documentCount = validator.getDocumentCount();
            // finished is set at this point only if cancel() was called or the thread was
            // interrupted during validate; both count as failed.
            if (finished.get()) {
                if (listener != null) {
                    listener.onCancel(result);
                }
                failed = true;
            } else {
                if (listener != null) {
                    listener.onComplete(result);
                }
                failed = false;
            }
        } catch (Exception e) {
            // If opening the file fails, validator is still null and documentCount stays 0.
            if (validator != null) {
                result.documentCount = validator.getDocumentCount();
            }
            if (listener != null) {
                // The validator's message, with the absolute position and context, is preferred
                // over the raw exception.
                if (validator!=null&&validator.getException()!=null) {
                    listener.onError(result, validator.getException());
                } else {
                    listener.onError(result, e);
                }
            }
            failed = true;
        } finally {
            if (validator!=null) {
                validator.dispose();
            }
            this.started = false;
            // Because this is in finally, isDone is true after success, cancellation or error
            // alike.
            finished.set(true);
            Logger.debug("Json validation terminated with " + (!failed) + " : " + this);
        }
    }

    public void setListener(ValidationListener listener) {
        this.listener = listener;
    }
}
