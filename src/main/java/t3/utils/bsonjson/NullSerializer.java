/*
 * Writes the literal null under the null key the dispatcher registers, and keeps a reference to
 * that dispatcher.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;

class NullSerializer extends BaseSerializer {
	final DispatchingSerializer dispatcher;
	
	NullSerializer(DispatchingSerializer dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		append(output, "null");	
	}
}
