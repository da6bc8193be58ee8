/*
 * Provides one shared placeholder IShot, reached only through getNullShot, whose shot id and
 * external id are -1, whose name is empty and whose type is ShotType.None.
 */
package com.tallarix.camera.generic.furio.device.model;

public class NullShot implements IShot {
    
    private static final NullShot nullShot = new NullShot();
    
    public static NullShot getNullShot() {
        return nullShot;
    }

    private final int id = -1;
    private final String name = "";
    private final int externalId = -1;
    
    /**
     * The private constructor keeps the static field the only instance.
     */
    private NullShot() {
        
    }
    
    
    @Override
    public int getShotId() {
        return id;
    }

    @Override
    public int getExternalId() {
        return externalId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ShotType getShotType() {
        return ShotType.None;
    }

}
