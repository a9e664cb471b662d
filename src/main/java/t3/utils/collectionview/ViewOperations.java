package t3.utils.collectionview;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DBObject;

import java.util.List;

import app.utils.CurrentOpFilter;
import app.utils.QueryResultModel;
import t3.utils.bson.DbObjectConverter;
import t3.utils.connman.Connection3;
import t3.utils.query.model.CollectionQuery;

/**
 * Builds the reads that the collection view tabs run (their operationFactory).
 */
public class ViewOperations {

	/**
	 * The server's current operations (the currentOp command on admin) that the filter selects;
	 * with ownOps only those of the signed-in user. Each operation becomes a document named by
	 * its opid. The first load reports an error in a dialog, later (timed) loads in the status.
	 */
	public ViewOperation currentOperations(Connection3 connection, String database, CollectionViewTab tab, boolean firstLoad,
			boolean ownOps, CurrentOpFilter filter, Runnable onLoaded) {
		return new ViewOperation("Current operations", firstLoad, onLoaded) {
			@Override
			protected QueryResultModel execute() {
				BasicDBObject command = new BasicDBObject("currentOp", 1);
				command.putAll(filter.toDocument());
				if (ownOps) {
					command.append("$ownOps", true);
				}
				CommandResult reply = connection.getDB("admin").command(command);
				reply.throwOnError();
				QueryResultModel model = new QueryResultModel(CollectionQuery.create(connection, "admin", "$cmd.currentOp"));
				model.setConnection(connection);
				Object operations = reply.get("inprog");
				if (operations instanceof List) {
					for (Object operation : (List<?>) operations) {
						DBObject op = (DBObject) operation;
						model.addDocument(DbObjectConverter.convert(op, String.valueOf(op.get("opid"))));
					}
				}
				return model;
			}
		};
	}
}
