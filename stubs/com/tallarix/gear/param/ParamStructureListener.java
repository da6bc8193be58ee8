/*
 * Stand-in for the host framework's parameter structure listener: told when a param's shape
 * changes (property "Constraint", "Access", "Closed") and, for a struct, when one of its
 * sub-params changes value (property = the sub-param name).
 */
package com.tallarix.gear.param;

public interface ParamStructureListener {
    boolean paramStructureChanged(Param<?> param, String propertyName, Object oldValue, Object newValue);
}
