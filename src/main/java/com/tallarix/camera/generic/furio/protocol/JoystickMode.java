/*
 * Maps each joystick mode between its integer parameter value and the string sent to the device;
 * Default sends an empty string.
 */
package com.tallarix.camera.generic.furio.protocol;

public enum JoystickMode {
    
    Default(0, ""),
    Linear(1, "LINEAR")
    ;
    
    private final int paramVal;
    private final String furioVal;
    
    private JoystickMode(int paramVal, String furioVal) {
        this.paramVal = paramVal;
        this.furioVal = furioVal;
    }
    
    
    public int getParamVal() {
        return this.paramVal;
    }
    
    public String getFurioVal() {
        return this.furioVal;
    }
    
    /**
     * Linear scan over all modes. Any value without a match, such as 2, throws
     * IllegalArgumentException rather than falling back to Default.
     */
    public static JoystickMode parseFromParam(int paramValue) {
        for (JoystickMode mode : JoystickMode.values()) {
            if (mode.paramVal == paramValue) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Invalid Joystick Mode " + paramValue);
    }
    
}
