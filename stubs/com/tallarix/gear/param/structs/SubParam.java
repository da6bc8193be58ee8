/*
 * Stand-in for the host framework's struct sub-param: links a member param to its struct
 * element, so that a value change of the member reaches the struct's structure listeners.
 */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.param.Param;

public class SubParam implements ISubParam {

    private final ParamStruct struct;
    private final SubParamParent element;
    private final String name;
    private final Param<?> param;

    public SubParam(ParamStruct struct, SubParamParent element, String name, Param<?> param) {
        this.struct = struct;
        this.element = element;
        this.name = name;
        this.param = param;
        param.setOwnerSubParam(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Param<?> getParam() {
        return param;
    }

    public SubParamParent getElement() {
        return element;
    }

    public ParamStruct getStruct() {
        return struct;
    }

    /** Called by the member param after its value changed. */
    public void valueChanged(Object oldValue, Object newValue) {
        struct.subParamChanged(this, oldValue, newValue);
    }
}
