/*
 * Maps an axis enable state to and from its wire string, with Invalid standing for any
 * unrecognised value.
 */
package com.tallarix.camera.generic.furio.protocol.axis;

public enum FurioEnableState {

    Enabled("ENABLED"),
    Disabled("DISABLED"),
    Invalid("")
    ;
    
    private final String wireVal;
    
    private FurioEnableState(String wireVal) {
        this.wireVal = wireVal;
    }
    
    public String getWireVal() {
        return this.wireVal;
    }
    
    public boolean isEnabled() {
        if (this == Enabled) {
            return true;
        }
        return false;
    }
    
    public boolean isValid() {
        if (this != Invalid) {
            return true;
        }
        return false;
    }
    
    /**
     * Exact, case-sensitive match over all states, so "enabled" or null both yield Invalid rather
     * than an exception.
     */
    public static FurioEnableState getStateFromWire(String wireVal) {
        for (FurioEnableState state : values()) {
            if (state.wireVal.equals(wireVal)) {
                return state;
            }
        }
        return Invalid;
    }
    
}
