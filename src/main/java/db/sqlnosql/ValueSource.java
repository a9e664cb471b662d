/*
 * Exposes five values by rank. Each of the first four has an alias getter that returns the base
 * value unless an implementation overrides it; the fifth has no alias.
 */
package db.sqlnosql;

public interface ValueSource {
    Object getPrimary();

    default Object getPrimaryAlias(){
        return getPrimary();
    }

    Object getSecondary();

    default Object getSecondaryAlias(){
        return getSecondary();
    }

    Object getTertiary();

    default Object getTertiaryAlias(){
        return getTertiary();
    }

    Object getQuaternary();

    default Object getQuaternaryAlias(){
        return getQuaternary();
    }

    Object getQuinary();
}
