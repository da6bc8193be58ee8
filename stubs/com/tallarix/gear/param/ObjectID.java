/*
 * Stand-in for the host framework's parameter object identifier: a dotted OID string such as
 * "params.setup.role", or decimal digits for a numeric OID ("65281" is the camera name). Two
 * ObjectIDs are equal when their strings are equal, a hex string counting as its number, so
 * getFrom("65281") equals getFrom(65281) and getFrom("0x105") equals getFrom(261).
 */
package com.tallarix.gear.param;

public final class ObjectID {

    private final String strOid;
    private final String key;

    public ObjectID(String strOid) {
        if (strOid == null) {
            throw new IllegalArgumentException("null OID");
        }
        this.strOid = strOid.trim();
        this.key = this.strOid.matches("0[xX][0-9a-fA-F]+")
                ? new java.math.BigInteger(this.strOid.substring(2), 16).toString() : this.strOid;
    }

    public ObjectID(int numericOid) {
        this(Integer.toString(numericOid));
    }

    public String getStrOID() {
        return strOid;
    }

    /** True when the OID is made of decimal digits only (a numeric OID). */
    public boolean isNumeric() {
        if (strOid.isEmpty()) {
            return false;
        }
        for (int i = 0; i < strOid.length(); i++) {
            if (!Character.isDigit(strOid.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ObjectID) && ((ObjectID) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return strOid;
    }
}
