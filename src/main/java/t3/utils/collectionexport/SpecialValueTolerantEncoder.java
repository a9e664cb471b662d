/*
 * Encodes BSON while tolerating values the base encoder rejects: undefined values pass silently,
 * and other unknown types are logged and treated as handled.
 */
package t3.utils.collectionexport;

import com.mongodb.DefaultDBEncoder;

import org.bson.BsonUndefined;
import org.pmw.tinylog.Logger;

final class SpecialValueTolerantEncoder extends DefaultDBEncoder {
	@Override
	protected boolean putSpecial(final String name, final Object val) {
		if( super.putSpecial( name, val ) ) return true;
		if( val instanceof BsonUndefined ) return true;
		Logger.debug( "Unexpected value type: " + val.getClass().getCanonicalName() );
		return true;
	}
}
