/*
 * Axis names as plain string constants. FurioAxis compares names against focus, iris and zoom with
 * case-sensitive equals to decide that no homing is needed.
 */
package com.tallarix.camera.generic.furio.protocol.axis;

public class FurioAxisNames {
    
    public static final String AXIS_PAN = "pan";
    public static final String AXIS_TILT = "tilt";
    public static final String AXIS_PANTILT = "pantilt";
    public static final String AXIS_ZOOM = "zoom";
    public static final String AXIS_FOCUS = "focus";
    public static final String AXIS_IRIS = "iris";
    public static final String AXIS_LIFT = "lift";
    public static final String AXIS_XY = "xy";
    public static final String AXIS_TRACK = "track";
    public static final String AXIS_TIME = "time";

}
