/*
 * Stand-in for the host framework's struct sub-param: one named member of a struct element.
 */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.param.Param;

public interface ISubParam {

    String getName();

    Param<?> getParam();
}
