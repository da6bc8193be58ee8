/*
 * Gathers protocol-wide constants (connection status codes, paint-config status codes, limit
 * types) and static helpers for packing a 16-bit combined pan/tilt velocity, formatting axis
 * values by unit, parsing dotted axis OID strings, and shared sort-direction choice constraints.
 * The instance from getProtocolAdapter carries no state, and every helper is static.
 */
package com.tallarix.camera.generic.furio.protocol;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntChoice;

import java.text.NumberFormat;

public class FurioProtocolAdapter {
    
    public static final String FURIO_PROTOCOL_VERSION = "1.6";
    
    /**
     * Set on the first getProtocolAdapter call and reused afterwards.
     */
    private static FurioProtocolAdapter single = null;
    
    //Well known oids
    public static final int OID_DISABLE_VAL = 0;
    public static final int OID_ENABLE_VAL = 1;
    
    //Status Enums
    public static final int FURIO_CONFIG_STATUS_UNINIT = 0;
    public static final int FURIO_CONFIG_STATUS_INITIALIZING = 1;
    public static final int FURIO_CONFIG_STATUS_CONNECTING_STATUS = 2;
    public static final int FURIO_CONFIG_STATUS_CONNECTING_COMMAND = 3;
    public static final int FURIO_CONFIG_STATUS_ESTABLISH_SESSION = 4;
    public static final int FURIO_CONFIG_STATUS_INIT_SYSTEM = 5;
    public static final int FURIO_CONFIG_STATUS_INIT_AXES = 6;
    public static final int FURIO_CONFIG_STATUS_LOADING_PRESETS = 7;
    public static final int FURIO_CONFIG_STATUS_READY = 8;
    public static final int FURIO_CONFIG_STATUS_ESTOP = 9;
    public static final int FURIO_CONFIG_STATUS_ERROR = 10;
    public static final int FURIO_CONFIG_STATUS_CLOSED = 11;
    public static final int FURIO_CONFIG_STATUS_DISCONNECTED = 12;
    public static final int FURIO_CONFIG_STATUS_CONNECTFAIL = 13;
    public static final int FURIO_CONFIG_STATUS_DEVICE_ERROR = 14;

    
    public static final int PAINTCONFIG_STATUS_DISABLED = 0;
    public static final int PAINTCONFIG_STATUS_NO_CAMERA_SET = 1;
    public static final int PAINTCONFIG_STATUS_CAMERA_NOT_FOUND = 2;
    public static final int PAINTCONFIG_STATUS_CAMERA_CLOSED = 3;
    public static final int PAINTCONFIG_STATUS_CAMERA_CONNECTED = 4;
    public static final int PAINTCONFIG_STATUS_CAMERA_INVALID = 5;
    
    //Established Limit Types
    public static final int LIMIT_TYPE_UNKNOWN = 0;
    public static final int LIMIT_TYPE_SOFT = 1;
    public static final int LIMIT_TYPE_HARD = 2;
    
    /**
     * Synchronized so that threads calling at once cannot each see null and build separate
     * instances.
     */
    public static synchronized FurioProtocolAdapter getProtocolAdapter() {
        if (single == null) {
            single = new FurioProtocolAdapter();
        }
        return single;
    }
    
    public static enum AxisUnit {
        ANGLE(2),
        FSTOP(1),
        LENSCOUNT(0);
        
        private final int dp;
        
        private AxisUnit(int decPlaces) {
            dp = decPlaces;
        }
        
        /**
         * Uses the default locale, so the decimal separator follows it. Both fraction-digit bounds
         * are dp, so values are padded or rounded to exactly dp places, and grouping is off: in an
         * English locale, ANGLE 1234.5 gives "1234.50°" and LENSCOUNT 3.6 gives "4".
         */
        public String format(float val) {
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(dp);
            format.setMinimumFractionDigits(dp);
            format.setGroupingUsed(false);
            String axisStr = format.format(val);
            
            // Only ANGLE gets a suffix, the degree sign.
            if (this == ANGLE) {
                axisStr = axisStr + "\u00B0";
            }
            
            return axisStr;
        }
        
        
    }
    
    /**
     * Tilt occupies the low 8 bits of a combined velocity, and pan takes the next 8.
     */
    private static final int TILT_VEL_BITS = 8;
    private static final int TILT_VEL_MASK = (1 << TILT_VEL_BITS) - 1;
    
    private static final int PAN_VEL_MASK = 0x000000FF;
    
    /**
     * Gets the tilt velocity from the combined pan/tilt velocity.
     * 
     * @param combVel The combined pan/tilt velocity
     * @return The tilt velocity
     */
    public static int getTiltFromCombinedVel(int combVel) {
        // The byte cast sign-extends, so 128 to 255 come back negative: 0x05FF gives tilt -1.
        return (byte)(combVel & TILT_VEL_MASK);
    }
    
    /**
     * Gets the pan velocity from the combined pan/tilt velocity.
     * 
     * @param combVel The combined pan/tilt velocity
     * @return The pan velocity
     */
    public static int getPanFromCombinedVel(int combVel) {
        // Picks bits 8 to 15 and ignores any higher bits. The byte cast makes the result signed,
        // so 0x05FF gives pan 5.
        return (byte)((combVel >>> TILT_VEL_BITS) & TILT_VEL_MASK);
    }
    
    /**
     * Gets the combined pan/tilt velocity from the separate pan and tilt velocities.
     * 
     * @param panVel The pan velocity
     * @param tiltVel The tilt velocity
     * @return The combined pan/tilt velocity
     */
    public static int getCombinedVelFromPanTilt(int panVel, int tiltVel) {
        // Keeps only the low 8 bits of each argument, so negative values pack in two's-complement
        // form: pan 5 and tilt -1 give 0x0500 + 0xFF = 1535, which the two getters above turn back
        // into 5 and -1.
        return ((tiltVel & TILT_VEL_MASK) + ((panVel & PAN_VEL_MASK) << TILT_VEL_BITS));
    }
    
    public static class AxisParamData {
        
        private static final int TYPE_INDEX = 1;
        private static final int AXIS_INDEX = 2;
        private static final int TAG_INDEX = 3;
        
        private final String type;
        private final String axis;
        private final String tag;
        private final String stroid;
        
        /**
         * Puts no separator between type and axis: "a", "pan", "speed" gives "apan.speed".
         */
        public static String createOidString(String type, String axis, String tag) {
            return type + axis + "." + tag;
        }
        
     
        private AxisParamData(String stroid) {
            this.stroid = stroid;
            // Splits on a literal dot, needs exactly four parts and drops the first:
            // "x.cfg.tilt.ratio" gives type "cfg", axis "tilt", tag "ratio". split discards
            // trailing empty parts, so "x.cfg.tilt." yields three parts and is rejected.
            String[] split = stroid.split("\\.");
            if (split.length != 4) {
                throw new IllegalArgumentException("AxisParamData unable to parse " + this.stroid);
            }
            this.type = split[TYPE_INDEX];
            this.axis = split[AXIS_INDEX];
            this.tag = split[TAG_INDEX];
        }
        
        public String getType() {
            return this.type;
        }
        
        public String getAxis() {
            return this.axis;
        }
        
        public String getTag() {
            return this.tag;
        }
        
        public String getStroid() {
            return this.stroid;
        }
        
    }
    
    /**
     * Parses afresh on each call. A malformed string throws IllegalArgumentException, and null
     * throws NullPointerException from split.
     */
    public static final AxisParamData interpretAxisOid(String stroid) {
        return new AxisParamData(stroid);
    }
    
    /**
     * Choice 0 is ascending and 1 is descending, matching the name and external-id constraints
     * below. Each getter returns one shared instance.
     */
    private static final ConstraintIntChoice DATE_SORT_DIR_CONSTRAINT = 
            new ConstraintIntChoice(new NamedChoice[] {
                    new NamedChoice(0, "Old to New"), 
                    new NamedChoice(1, "New to Old")});  
    
    public static Constraint getDateSortDirConstraint() {
        return DATE_SORT_DIR_CONSTRAINT;
    }
    
    
    private static final ConstraintIntChoice NAME_SORT_DIR_CONSTRAINT = 
            new ConstraintIntChoice(new NamedChoice[] {
                    new NamedChoice(0, "A to Z"), 
                    new NamedChoice(1, "Z to A")}); 
    
    public static Constraint getNameSortDirConstraint() {
        return NAME_SORT_DIR_CONSTRAINT;
    }
    
    
    private static final ConstraintIntChoice EXTID_SORT_DIR_CONSTRAINT = 
            new ConstraintIntChoice(new NamedChoice[] {
                    new NamedChoice(0, "Low to High"), 
                    new NamedChoice(1, "High to Low")});  
    
    public static Constraint getExtIdSortDirConstraint() {
        return EXTID_SORT_DIR_CONSTRAINT;
    }
}
