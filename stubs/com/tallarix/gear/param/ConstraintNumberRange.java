/*
 * Stand-in for the host framework's numeric range constraint (bounds inclusive).
 */
package com.tallarix.gear.param;

public abstract class ConstraintNumberRange extends ConstraintNumber {

    public abstract Number getMinval();

    public abstract Number getMaxval();

    @Override
    public boolean isValid(Number value) {
        if (value == null) {
            return false;
        }
        double v = value.doubleValue();
        return v >= getMinval().doubleValue() && v <= getMaxval().doubleValue();
    }

    @Override
    public int getType() {
        return TYPE_RANGE;
    }

    @Override
    public String toString() {
        return "range[" + getMinval() + ".." + getMaxval() + "]";
    }
}
