/*
 * Pairs a source and a target BSON object under one field name, with position and length counters
 * that start at zero.
 */
package t3.utils.bson2;

import org.bson.BSONObject;

class FieldPair {
    BSONObject source;
    BSONObject target;

    String name;

    FieldPair(BSONObject source, BSONObject target, String name) {
        this.source = source;
        this.target = target;
        this.name = name;
    }

    int position = 0;
    int length = 0;
}
