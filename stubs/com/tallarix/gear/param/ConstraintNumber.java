/*
 * Stand-in for the host framework's constraint on numeric params.
 */
package com.tallarix.gear.param;

public abstract class ConstraintNumber extends Constraint {

    public abstract boolean isValid(Number value);
}
