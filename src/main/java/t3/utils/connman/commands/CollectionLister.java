package t3.utils.connman.commands;

import java.util.function.Consumer;

import org.bson.Document;

import app.utils.NamedThread;
import t3.utils.connman.Connection3;
import t3.utils.document.Document2;

/**
 * Runs administrative commands against a server on a background thread.
 */
public class CollectionLister
{
	private static final CollectionLister INSTANCE = new CollectionLister();

	public static CollectionLister getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Kills the operation that a currentOp entry describes by its "opid". Gives false, and starts
	 * nothing, when the entry has no opid; otherwise calls done with null, or with the error, once
	 * the server has answered.
	 */
	public boolean killOperation(Connection3 connection, String database, Document2 operation, Consumer<Throwable> done)
	{
		Object opid = operation.getFieldValue("opid");
		if (opid == null || connection == null)
			return false;
		new NamedThread(() -> {
			Throwable error = null;
			try
			{
				connection.getDatabase("admin").runCommand(new Document("killOp", 1).append("op", opid));
			}
			catch (RuntimeException e)
			{
				error = e;
			}
			done.accept(error);
		}, "Kill operation " + opid).start();
		return true;
	}
}
