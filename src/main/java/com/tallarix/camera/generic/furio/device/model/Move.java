/*
 * Represents a move shot. Its id is fixed at construction, its type is always Move, its name
 * starts as "Move" and its external id starts at -1. Duration, validity and the display string
 * come from the IShot defaults.
 */
package com.tallarix.camera.generic.furio.device.model;

public class Move implements IShot {
    private static final String PLACEHOLDER_NAME = "Move";
        
    private final int moveId;
    private String name;
    private int externalId;
    
//----------------------------------------------------------------------------------------------------------------------
// INITIALIZATION
    
    public Move(int moveId) {
        this.externalId = -1;
        this.moveId = moveId;
        this.name = PLACEHOLDER_NAME;
    }

    @Override
    public int getShotId() {
        return moveId;
    }

    @Override
    public int getExternalId() {
        return this.externalId;
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public ShotType getShotType() {
        return ShotType.Move;
    }
    
}
