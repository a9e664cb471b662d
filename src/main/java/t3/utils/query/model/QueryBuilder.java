package t3.utils.query.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The method calls of a shell query chain such as db.coll.find(q).sort(s).limit(5), in their
 * order; CollectionQuery and AggregateQuery are built from it.
 */
public class QueryBuilder {
	private final List<MethodCall> calls = new ArrayList<>();

	public void add(int index, MethodCall call) {
		calls.add(index, call);
	}

	public List<MethodCall> getCalls() {
		return calls;
	}
}
