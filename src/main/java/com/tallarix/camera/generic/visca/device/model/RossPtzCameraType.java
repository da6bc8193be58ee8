/*
 * Lists the supported camera models, each with its display name, VISCA model number and whether it
 * supports NDI, exposed through the IPtzCameraType getters.
 */
package com.tallarix.camera.generic.visca.device.model;

public enum RossPtzCameraType implements IPtzCameraType
{
    /**
     * Only PTZ_12G is marked without NDI support; the names repeat the MODEL_NAME constants below.
     */
    PTZ_12G("PTZ-12G", RossPtzCameraType.PTZ_12G_VISCA_MODEL, false),
    PTZ_NDI("PTZ-NDI", RossPtzCameraType.PTZ_NDI_VISCA_MODEL, true),
    PTZ_12GPLUS("PTZ-12G+", RossPtzCameraType.PTZ_12G_PLUS_VISCA_MODEL, true);
    
    /**
     * Referred to by qualified name in the constants above; being compile-time constants, their
     * values are fixed before those constants are created.
     */
    public static final int PTZ_12G_PLUS_VISCA_MODEL = 0x013A;
    public static final int PTZ_NDI_VISCA_MODEL      = 0x012B;
    public static final int PTZ_12G_VISCA_MODEL      = 0x012A;
    
    public static final String PTZ_12G_PLUS_MODEL_NAME = "PTZ-12G+";
    public static final String PTZ_NDI_MODEL_NAME      = "PTZ-NDI";
    public static final String PTZ_12G_MODEL_NAME      = "PTZ-12G";
    
    private final String  modelName;
    private final int     modelNumber;
    private final boolean supportsNdi;
    
    
    RossPtzCameraType(String modelName, int modelNumber, boolean supportsNdi)
    {
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.supportsNdi = supportsNdi;
    }
    
    @Override
    public int getModelNumber()
    {
        return this.modelNumber;
    }

    @Override
    public String getModelName()
    {
        return this.modelName;
    }

    @Override
    public boolean getSupportsNdi()
    {
        return this.supportsNdi;
    }
}
