/*
 * Stand-in for the host framework's parameter constraint base. getType() codes: 0 unconstrained,
 * 1 range, 2 choice, 5 range with step, 16 param map (see DeviceUtils in the plug-in).
 */
package com.tallarix.gear.param;

public abstract class Constraint {

    public static final int TYPE_UNCONSTRAINED = 0;
    public static final int TYPE_RANGE = 1;
    public static final int TYPE_CHOICE = 2;
    public static final int TYPE_RANGE_STEP = 5;
    public static final int TYPE_PARAM_MAP = 16;

    public abstract int getType();
}
