/*
 * Stand-in for the host framework's struct element (the holder of named sub-params).
 */
package com.tallarix.gear.param.structs;

public interface ISubParamParent {

    /** The sub-param with that name, or null. */
    ISubParam getSubParam(String name);
}
