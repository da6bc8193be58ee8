/*
 * Stand-in for the host framework's float range constraint: min..max inclusive, plus the
 * display range, step and precision a UI would use.
 */
package com.tallarix.gear.param;

public class ConstraintFloatRange extends ConstraintNumberRange {

    private final float min;
    private final float max;
    private final float displayMin;
    private final float displayMax;
    private final float step;
    private final int precision;

    public ConstraintFloatRange(float min, float max, float displayMin, float displayMax, float step, int precision) {
        this.min = min;
        this.max = max;
        this.displayMin = displayMin;
        this.displayMax = displayMax;
        this.step = step;
        this.precision = precision;
    }

    @Override
    public Float getMinval() {
        return Float.valueOf(min);
    }

    @Override
    public Float getMaxval() {
        return Float.valueOf(max);
    }

    public float getDisplayMin() {
        return displayMin;
    }

    public float getDisplayMax() {
        return displayMax;
    }

    public float getStep() {
        return step;
    }

    public int getPrecision() {
        return precision;
    }

    @Override
    public boolean isValid(Number value) {
        if (value == null) {
            return false;
        }
        float v = value.floatValue();
        return v >= min && v <= max;
    }
}
