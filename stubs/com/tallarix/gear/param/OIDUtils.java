/*
 * Stand-in for the host framework's OID helper: turns a string, a number or an ObjectID into an
 * ObjectID. A null string gives null.
 */
package com.tallarix.gear.param;

public final class OIDUtils {

    private OIDUtils() {
    }

    public static ObjectID getFrom(String oid) {
        return (oid == null) ? null : new ObjectID(oid);
    }

    public static ObjectID getFrom(int oid) {
        return new ObjectID(oid);
    }

    public static ObjectID getFrom(ObjectID oid) {
        return oid;
    }
}
