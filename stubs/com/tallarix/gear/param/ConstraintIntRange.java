/*
 * Stand-in for the host framework's integer range constraint: whole values min..max inclusive.
 */
package com.tallarix.gear.param;

public class ConstraintIntRange extends ConstraintNumberRange {

    private final int min;
    private final int max;

    public ConstraintIntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public Integer getMinval() {
        return Integer.valueOf(min);
    }

    @Override
    public Integer getMaxval() {
        return Integer.valueOf(max);
    }

    @Override
    public boolean isValid(Number value) {
        if (value == null) {
            return false;
        }
        double v = value.doubleValue();
        return v == Math.rint(v) && v >= min && v <= max;
    }
}
