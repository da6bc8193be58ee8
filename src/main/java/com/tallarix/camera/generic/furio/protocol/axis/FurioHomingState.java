package com.tallarix.camera.generic.furio.protocol.axis;

/**
 * Homing state of an axis as sent on the wire. "NA" marks axes that need no homing.
 */
public enum FurioHomingState {
    
    NotHomed("NOTHOMED"),
    Homing("HOMING"),
    Homed("HOMED"),
    NotAppropriate("NA"),
    Error("ERROR"),
    Invalid("")
    ;
    
    private final String wireVal;
    
    private FurioHomingState(String wireVal) {
        this.wireVal = wireVal;
    }
    
    public String getWireVal() {
        return this.wireVal;
    }
    
    /**
     * NotAppropriate counts as homed, so axes that never home do not block callers waiting for
     * homing to finish.
     */
    public boolean isHomed() {
        if (this == Homed || this == NotAppropriate) {
            return true;
        }
        return false;
    }
    
    public boolean isHoming() {
        if (this == Homing) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks if the state returned by the wire is valid
     * 
     * @return True if the state is valid, false otherwise.
     */
    public boolean isValid() {
        if (this != Invalid) {
            return true;
        }
        return false;
    }
    
    /**
     * Gets the state for the parsed from the wire string, or returns {@code Invalid}
     * if the state is not valid
     * 
     * @param wireVal The string form of the state from the wire
     * @return The corresponding state
     */
    public static FurioHomingState getStateFromWire(String wireVal) {
        // Exact, case-sensitive match. An empty string matches Invalid itself, and any other
        // unknown value also ends as Invalid.
        for (FurioHomingState state : values()) {
            if (state.wireVal.equals(wireVal)) {
                return state;
            }
        }
        return Invalid;
    }

}
