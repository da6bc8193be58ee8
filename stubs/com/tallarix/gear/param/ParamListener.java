/*
 * Stand-in for the host framework's parameter value listener: told after every setValue.
 */
package com.tallarix.gear.param;

public interface ParamListener {
    void paramChanged(Param<?> param);
}
