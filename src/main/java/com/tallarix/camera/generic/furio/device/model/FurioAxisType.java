/*
 * Defines the fixed set of robotic axes a head exposes and derives the parameter OIDs each axis
 * uses. A static block builds an unmodifiable tag-to-axis map and an ordered tag list for pan,
 * tilt, zoom, focus and iris, plus a reverse map from velocity OIDs to axis tags. Pan and tilt
 * come from createPanTiltAxis (angle units, dynamic ratio, permanent velocity parameter), and the
 * lens axes come from createLensAxis. Each instance builds its status, config and active-config
 * base OIDs from its tag once, in the constructor, and getActiveConfigTags chooses its config
 * subkeys by whether the axis has a dynamic ratio.
 */
package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.furio.protocol.FurioProtocolAdapter;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintNumber;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FurioAxisType {
    private final static int AXIS_VEL_MIN = -100;
    private final static int AXIS_VEL_MAX = 100;
    /**
     * One constraint object is shared by every axis, so getVelConstraint returns the same -100 to
     * 100 range whatever the axis.
     */
    private final static ConstraintIntRange AXIS_VEL_CONSTRAINT = new ConstraintIntRange(AXIS_VEL_MIN, AXIS_VEL_MAX);
    
    private final String name;
    private final String tag;
    private final String velOid;
    private final boolean hasDynamicRatio;
    private final FurioProtocolAdapter.AxisUnit axisUnit;
    private final String statusBaseOid;
    private final String configBaseOid;
    private final String activeConfigBaseOid;
    private final boolean hasPermanentVelParam;
    
    private static final Map<String, FurioAxisType> KNOWN_AXES;
    private static final List<String> KNOWN_AXIS_TAGS;

    /**
     * Reverse lookup from velocity OID to axis tag. It also maps "ptzjoystick.vel.time" to "time",
     * which has no entry in KNOWN_AXES, so getAxisFromTag returns null for a tag that
     * getAxisFromVelOid can return.
     */
    private static final Map<String, String> VEL_OID_MAP;
    
    static {
        Map<String, FurioAxisType> intAxes = new HashMap<>();
        // The LinkedList keeps insertion order, so getSupportedAxisList yields pan, tilt, zoom,
        // focus, iris in that order, whereas the HashMap key order is undefined.
        LinkedList<String> axisTags = new LinkedList<>();
        
        VEL_OID_MAP = new HashMap<>();
        
        intAxes.put("pan", FurioAxisType.createPanTiltAxis("pan", "ptzjoystick.vel.pan"));
        axisTags.add("pan");
        VEL_OID_MAP.put("ptzjoystick.vel.pan", "pan");
        
        intAxes.put("tilt", FurioAxisType.createPanTiltAxis("tilt", "ptzjoystick.vel.tilt"));
        axisTags.add("tilt");
        VEL_OID_MAP.put("ptzjoystick.vel.tilt", "tilt");
        
        intAxes.put("zoom", FurioAxisType.createLensAxis("zoom", "ptzjoystick.vel.zoom"));
        axisTags.add("zoom");
        VEL_OID_MAP.put("ptzjoystick.vel.zoom", "zoom");
        
        intAxes.put("focus", FurioAxisType.createLensAxis("focus", "ptzjoystick.vel.focus"));
        axisTags.add("focus");
        VEL_OID_MAP.put("ptzjoystick.vel.focus", "focus");
        
        // Iris is a lens axis, but its velocity OID sits under paintbox rather than ptzjoystick.
        intAxes.put("iris", FurioAxisType.createLensAxis("iris", "paintbox.vel.iris.control"));
        axisTags.add("iris");
        VEL_OID_MAP.put("paintbox.vel.iris.control", "iris");

        VEL_OID_MAP.put("ptzjoystick.vel.time", "time");
        
        // Wrapped as unmodifiable so callers of getSupportedAxes and getSupportedAxisList cannot
        // alter the shared tables.
        KNOWN_AXES = Collections.unmodifiableMap(intAxes);
        KNOWN_AXIS_TAGS = Collections.unmodifiableList(axisTags);
    }
    
    public static Map<String, FurioAxisType> getSupportedAxes() {
        return KNOWN_AXES;
    }
    
    public static List<String> getSupportedAxisList() {
        return KNOWN_AXIS_TAGS;
    }
    
    /**
     * Returns null for any OID not registered in the static block.
     */
    public static String getAxisFromVelOid(String velOid) {
        return VEL_OID_MAP.get(velOid);
    }
    
    public static FurioAxisType getAxisFromTag(String tag) {
        return KNOWN_AXES.get(tag);
    }
    
    public static FurioAxisType createPanTiltAxis(String name, String velOid) {
        // The tag is the lower-cased name, so "pan" gets tag "pan" and status base
        // "axis.status.pan".
        return new FurioAxisType(name, name.toLowerCase(), velOid, true, FurioProtocolAdapter.AxisUnit.ANGLE, true);
    }
    
    public static FurioAxisType createLensAxis(String name, String velOid) {
        return new FurioAxisType(name, name.toLowerCase(), velOid, false, FurioProtocolAdapter.AxisUnit.LENSCOUNT, false);
    }
    
    public FurioAxisType(String name, String tag, String velOid, boolean hasDynamicRatio, FurioProtocolAdapter.AxisUnit axisUnit, boolean hasPermanentVelParam){
        this.name = name;
        this.tag = tag;
        this.velOid = velOid;
        this.hasDynamicRatio = hasDynamicRatio;
        this.axisUnit = axisUnit;
        // The base OIDs are fixed from the tag here; for example, tag "zoom" gives
        // "axis.status.zoom", "axis.config.zoom" and "axis.activeconfig.zoom".
        this.statusBaseOid = new StringBuilder("axis.status.").append(tag).toString();
        this.configBaseOid = new StringBuilder("axis.config.").append(tag).toString();
        this.activeConfigBaseOid = new StringBuilder("axis.activeconfig.").append(tag).toString();
        this.hasPermanentVelParam = hasPermanentVelParam;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getVelOid() {
        return velOid;
    }
    
    public ConstraintNumber getVelConstraint() {
        return AXIS_VEL_CONSTRAINT;
    }
    
    public boolean hasPermanentVelParam() {
        return hasPermanentVelParam;
    }

    public boolean isHasDynamicRatio() {
        return hasDynamicRatio;
    }
    
    /**
     * Formatting depends on the unit: ANGLE for pan and tilt, LENSCOUNT for the lens axes.
     */
    public String getPosString(float value) {
        return axisUnit.format(value);
    }
    
    /**
     * These arrays are returned directly and shared by all axes, so callers must treat them as
     * read-only. "dynamicratio" appears only for axes built with hasDynamicRatio, which are pan
     * and tilt.
     */
    private static String[] CONFIG_TAGS_WITH_DR = {"ratio","damping","dynamicratio","invert", "limitHigh", "limitLow"};
    private static String[] CONFIG_TAGS_WITHOUT_DR = {"ratio","damping","invert","limitHigh", "limitLow"};
    public String[] getActiveConfigTags() {
        if (hasDynamicRatio) {
            return CONFIG_TAGS_WITH_DR;
        } else {
            return CONFIG_TAGS_WITHOUT_DR;
        }
    }

    public String getStatusBaseOid() {
        return statusBaseOid;
    }
    
    public String getConfigBaseOid() {
        return configBaseOid;
    }
    
    public String getActiveConfigBaseOid() {
        return activeConfigBaseOid;
    }
}
