/*
 * Checks that a text stream is a sequence of complete JSON documents and counts them; subclasses
 * supply readChunk and dispose. validate keeps a buffer and parses one document from its start
 * with JsonParser2, then drops the parsed text. When a parse fails, it appends the next chunk and
 * tries again, so a document split across chunks is still accepted. setCancelFlag can swap in a
 * caller's shared flag to stop the loop, and bytesRead reports how many characters have been
 * consumed so far.
 */
package t3.utils.tools.dump;

import com.google.common.base.Strings;
import com.mongodb.BasicDBObject;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.utils.json.JsonParseException;
import t3.utils.bson2.JsonParser2;

public abstract class JsonValidator {
    private final JsonParser2 parser = new JsonParser2();
    public long totalSize;
    public long bytesRead;

    public JsonValidator() {
        this.bytesRead = 0L;
        this.totalSize = 0L;
    }

    public int getDocumentCount() {
        return this.documentCount;
    }

    protected abstract String readChunk();

    private int documentCount = 0;
    private Exception exception = null;

    public boolean isInterrupted() {
        return cancelFlag.get();
    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    private AtomicBoolean cancelFlag = new AtomicBoolean(false);

    public Exception getException() {
        return exception;
    }

    public abstract boolean dispose();

    public void validate() throws JsonParseException {
        // This resets the flag, so a shared flag that was set before the call is cleared and does
        // not cancel the run.
        cancelFlag.set(false);
        int cur = 0;

        String curChunk = "";
        int prevErrorPos = -1;
        long parsedDocumentSize = 0;
        bytesRead = 0L;
        try {
            JsonParseException parseException = null;

            curChunk = readChunk();
            // Each pass parses at most one document; if curDocument is still null at the end of a
            // pass, no document was parsed and the run ends.
            while (true) {
                BasicDBObject curDocument = null;
                while (cur < curChunk.length()) {
                    // An interrupted thread also sets the cancel flag, so the caller sees the run
                    // as cancelled; because curDocument is null at that point, validate returns
                    // without throwing.
                    if (Thread.currentThread().isInterrupted()) {
                        cancelFlag.set(true);
                        break;
                    }
                    if (cancelFlag.get()) {
                        break;
                    }
                    curDocument = new BasicDBObject();
                    int end;
                    try {
                        end = parser.parse(curChunk, curDocument, cur, true).getFirst();
                        prevErrorPos = -1;
                        parseException = null;
                    } catch (JsonParseException exc) {
                        // failing twice at the same position means more input will not help
                        if (exc.getPosition() == prevErrorPos) {
                            // Example: the buffer fails at position 40, the next chunk is
                            // appended, and the parser fails at 40 again, so the error is thrown.
                            throw exc;
                        }
                        parseException = exc;
                        Logger.debug("let's try parsing one more time with a larger buffer");
                        end = -1;
                        prevErrorPos = exc.getPosition();
                    }
                    // Example: the buffer "{a:1}{b:2}" parses with end 5, so it becomes "{b:2}"
                    // and parsedDocumentSize becomes 5.
                    if (end != -1) {
                        // a document was parsed: drop it from the buffer
                        if (end >= curChunk.length()) {
                            parsedDocumentSize += curChunk.length();
                            curChunk = readChunk();
                        } else {
                            parsedDocumentSize += end;
                            curChunk = curChunk.substring(end, curChunk.length());
                        }
                        cur = 0;
                        bytesRead = parsedDocumentSize;
                        break;
                    }
                    // incomplete document: append the next chunk and retry
                    curDocument = null;
                    String nextChunk = readChunk();
                    // If the input runs out while a parse error is pending, the loop ends with
                    // curDocument null and the error is rethrown below.
                    if (Strings.isNullOrEmpty(nextChunk)) {
                        break;
                    }
                    curChunk = curChunk + nextChunk;
                }
                if (curDocument == null) {
                    if (parseException != null) {
                        throw parseException;
                    }
                    return;
                }
                documentCount++;
            }
        } catch (JsonParseException ex) {
            // The reported position counts from the start of the input (already parsed size plus
            // the position in the buffer) and is followed by up to 10 characters of context on
            // each side.
            String msg = "JSON parse error at position " + (parsedDocumentSize + ex.getPosition()) + ":\n"
                    + ex.getMessage() + ":\n\n"
                    + curChunk.substring(Math.max(0, ex.getPosition() - 10), Math.min(curChunk.length(), ex.getPosition() + 10))
                    + "\n\nOnly complete JSON documents can be parsed.\n"
                    + "Did you maybe copy individual fields rather than only documents?";
            Logger.debug("JsonValidator: validate finished");
            // The detailed message is stored so that getException can give callers the readable
            // text instead of the raw parser error.
            exception = new Exception(msg, ex);
            throw ex;
        } catch (Exception ex) {
            Logger.error(ex, "Couldn't import documents:\n" + ex.getMessage());
            Logger.debug("JsonValidator: validate finished");
        }
    }
}
