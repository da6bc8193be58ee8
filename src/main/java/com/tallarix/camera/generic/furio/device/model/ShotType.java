package com.tallarix.camera.generic.furio.device.model;

/**
 * The UI codes currently match the ordinals, but parseInt and getUiValue use uiVal, so reordering
 * the constants does not change the codes.
 */
public enum ShotType {
    None(0),
    Preset(1),
    Move(2);

    private final int uiVal;
    
    ShotType(int uiVal) {
        this.uiVal = uiVal;
    }

    /**
     * Parses the int value.
     * <br>
     * Note this is not the ordinal but the value corresponding to {@link #getUiValue()}.
     *
     * @param uiVal      integer code representing the shotType corresponding to {@link #getUiValue()}
     * @return the shot Type or throws exception if not a valid int
     */
    public static ShotType parseInt(int uiVal) {
        for (ShotType shotType : ShotType.values()) {
            if (uiVal == shotType.uiVal) {
                return shotType;
            }
        }
        
        // Any code other than 0, 1 or 2 throws instead of giving None.
        throw new IllegalArgumentException("Invalid Shot Type " + uiVal);
    }
    
    /**
     * Gets the corresponding integer code for the VR-UI.
     * 
     * @return VR-UI value
     */
    public int getUiValue() {
        return uiVal;
    };
}
