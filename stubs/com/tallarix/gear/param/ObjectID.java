/*
 * Stand-in for the host framework's parameter object identifier: a dotted OID string such as
 * "params.setup.role", or decimal digits for a numeric OID ("65281" is the camera name). Two
 * ObjectIDs are equal when their strings are equal, so getFrom("65281") equals getFrom(65281).
 */
package com.tallarix.gear.param;

public final class ObjectID {

    private final String strOid;

    public ObjectID(String strOid) {
        if (strOid == null) {
            throw new IllegalArgumentException("null OID");
        }
        this.strOid = strOid.trim();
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
        return (o instanceof ObjectID) && ((ObjectID) o).strOid.equals(strOid);
    }

    @Override
    public int hashCode() {
        return strOid.hashCode();
    }

    @Override
    public String toString() {
        return strOid;
    }
}
