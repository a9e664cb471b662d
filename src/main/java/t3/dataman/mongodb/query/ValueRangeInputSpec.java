/*
 * Saved state for a range input, holding the bound type as a Mongo type id plus the "from" and
 * "to" values under "input.type", "input.from" and "input.to". Restoring goes through
 * createStorage, which builds a ValueRangeEditor that reads these keys back through the
 * package-private getters.
 */
package t3.dataman.mongodb.query;

import java.util.Map;

import t3.utils.document.FieldType;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class ValueRangeInputSpec extends State {
	public ValueRangeInputSpec() {
	}
	
	public ValueRangeInputSpec(Map values) {
		super(values);
	}
	
	@Override
	public int defaultVersion() {
		return 2;
	}
	
	@Override
	public String getType() {
		return "ValueRangeInput";
	}
	
	public ValueRangeEditor createEditor(Parameters parms) {
		return new ValueRangeEditor(this, parms);
	}
	
	final FieldType getInputType() {
		return FieldType.fromMongoTypeId((Integer)this.get("input.type"));
	}
	
	final Object getInputFrom() {
		return this.get("input.from");
	}
	
	final Object getInputTo() {
		return this.get("input.to");
	}

	@Override
	public Stateful createStorage(Parameters parms) {
		return createEditor(parms);
	}
}
