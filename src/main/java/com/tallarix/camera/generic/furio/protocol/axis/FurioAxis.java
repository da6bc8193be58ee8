/*
 * Holds the mutable settings and state of one motion axis: tuning values that start at 50, lower
 * and upper limits, inversion, homing and enable states, and an initialized flag. The int and
 * boolean setters return true only when the value changes, so callers can skip unchanged settings.
 * reset clears only the initialized flag and keeps everything else. Only initialized is volatile,
 * and no other field is guarded for multi-threaded access.
 */
package com.tallarix.camera.generic.furio.protocol.axis;

public class FurioAxis {
    
    //If an axis name is in this list, then it does not require homing
    private static final String[] NO_HOMING = new String[] {
            FurioAxisNames.AXIS_FOCUS,
            FurioAxisNames.AXIS_IRIS,
            FurioAxisNames.AXIS_ZOOM
    };

    private final String name;
    
    private int ratio = 50;
    private int dynamicRatio = 50;
    private int damping = 50;
    /**
     * Both limits default to 0.0 and are stored as given, with no check that lower stays below
     * upper.
     */
    private float lowerLimit;
    private float upperLimit;
    
    private boolean invert = false;
    
    private FurioHomingState homing = FurioHomingState.Homed;
    
    private boolean hasDynamicRatio = false;
    
    private FurioEnableState enabled = FurioEnableState.Enabled;
    
    private volatile boolean initialized = false;
    
    public FurioAxis(String name) {
        this.name = name;
        
        //If the axis is one of the non-homable axes, then we pre-initialize to homed
        for (String noHomeAxisName : NO_HOMING) {
            if (name.equals(noHomeAxisName)) {
                this.homing = FurioHomingState.NotAppropriate;
                break;
            } else {
                this.homing = FurioHomingState.NotHomed;
            }
        }
    }
    
    public void reset() {
        this.initialized = false;
    }
    
    public void setInitialized() {
        this.initialized = true;
    }
    
    public String getName() {
        return name;
    }

    public int getRatio() {
        return ratio;
    }

    public boolean setRatio(int ratio) {
        if (this.ratio != ratio) {
            this.ratio = ratio;
            return true;
        }
        return false;
    }

    public int getDynamicRatio() {
        return dynamicRatio;
    }

    public boolean setDynamicRatio(int dynamicRatio) {
        if (this.dynamicRatio != dynamicRatio) {
            this.dynamicRatio = dynamicRatio;
            return true;
        }
        return false;
    }

    public int getDamping() {
        return damping;
    }

    public boolean setDamping(int damping) {
        if (this.damping != damping) {
            this.damping = damping;
            return true;
        }
        return false;
    }

    public float getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(float lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public float getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(float upperLimit) {
        this.upperLimit = upperLimit;
    }

    public boolean isInvert() {
        return invert;
    }
    
    public boolean setInvert(boolean invert) {
        if (this.invert != invert) {
            this.invert = invert;
            return true;
        }
        return false;
    }
    
    /**
     * Toggles unconditionally and, unlike setInvert, reports no change flag.
     */
    public void invert() {
        this.invert = !this.invert;
    }

    public FurioHomingState getHoming() {
        return homing;
    }

    public void setHoming(FurioHomingState homing) {
        this.homing = homing;
    }
    
    /**
     * True for Homed and also for NotAppropriate, so focus, iris and zoom axes count as homed from
     * construction.
     */
    public boolean isHomed() {
        return this.homing.isHomed();
    }
    
    public boolean isHoming() {
        if (this.homing == FurioHomingState.Homing) {
            return true;
        }
        return false;
    }

    public FurioEnableState getEnableState() {
        return enabled;
    }

    public void setEnableState(FurioEnableState enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Only Enabled counts; Disabled and Invalid both give false.
     */
    public boolean isEnabled() {
        if (this.enabled == FurioEnableState.Enabled) {
            return true;
        }
        return false;
    }
    
    /**
     * Maps the boolean to Enabled or Disabled only; Invalid can be set only through
     * setEnableState.
     */
    public void setEnabled(boolean enable) {
        if (enable) {
            this.enabled = FurioEnableState.Enabled;
        } else {
            this.enabled = FurioEnableState.Disabled;
        }
    }

    public boolean hasDynamicRatio() {
        return hasDynamicRatio;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

}
