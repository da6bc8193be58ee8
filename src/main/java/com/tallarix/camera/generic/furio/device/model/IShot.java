package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;

/**
 * A preset-like shot identified by its type and id. The name is used only for display.
 */
public interface IShot {
    public static float INVALID_DURATION = -1.0f;
    public static float DEFAULT_DURATION = 5.0f;

    /**
     * Shots are the same when type and id match; the name and external id are not compared.
     */
    default boolean isSameShotAs(IShot otherShot) {
        return (this.getShotType() == otherShot.getShotType()) && (this.getShotId() == otherShot.getShotId());
    }
    
    
    /**
     * @param shotToTest
     * @return true if the shot isn't null, the shot type isn't None and a valid preset id has been assigned for the shot.
     */
    public static boolean isValid(IShot shotToTest) {
        // Checks null first, so a null shot returns false instead of throwing.
        boolean isInvalid = (shotToTest == null) || (shotToTest.getShotType() == ShotType.None) || (!FurioParsingTools.isValidPresetId(shotToTest.getShotId()));
        return !isInvalid;
    }
    
    public int getShotId();
    public int getExternalId();
    public String getName();
    public ShotType getShotType();
    
    default String getShotString() {
        return new StringBuilder(this.getShotType().name()).append(" ").append(this.getShotId()).append(": ").append(this.getName()).toString();
    }
    
    
    /**
     * Implementations without their own timing report 5 seconds.
     */
    default float getDurationSecs() {
        return DEFAULT_DURATION;
    } 
}
