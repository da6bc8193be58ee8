package com.tallarix.camera.generic.furio.device.model;

/**
 * The number in each constant is its UI code, while the two flags feed getIsRecallInProgress and
 * getIsLastRecalled; only the three IN_PROGRESS states are in progress, and only COMPLETE and
 * MOVED_AWAY count as last recalled.
 */
public enum ShotState {
    NONE             (0, false, false),  //0
    CUE_IN_PROGRESS  (1, true, false),   //1
    CUT_IN_PROGRESS  (2, true, false),   //2
    RUN_IN_PROGRESS  (3, true, false),   //3
    PREPARED         (4, false, false),  //4
    COMPLETE         (5, false, true),   //5
    MOVED_AWAY       (6, false, true),   //6
    HALTED           (7, false, false);  //7
    
    private final int uiVal;
    private final boolean isRecallInProgress;
    private final boolean isLastRecalled;
    
    ShotState(int uiVal, boolean isRecallInProgress, boolean isLastRecalled) {
        this.uiVal = uiVal;
        this.isRecallInProgress = isRecallInProgress;
        this.isLastRecalled = isLastRecalled; 
    }

    /**
     * Parses the int value.
     * <br>
     * Note this is not the ordinal but the value corresponding to {@link #getUiValue()}.
     *
     * @param uiVal      integer code representing the state corresponding to {@link #getUiValue()}
     * @return the shot state or throws exception if not a valid int
     */
    public static ShotState parseInt(int uiVal) {
        // A linear scan is enough for eight values; codes must stay unique, or the first match
        // wins.
        for (ShotState state : ShotState.values()) {
            if (uiVal == state.uiVal) {
                return state;
            }
        }
        
        // An unknown code is not mapped to NONE; it throws.
        throw new IllegalArgumentException("Invalid Shot State " + uiVal);
    }
    
    /**
     * Gets the corresponding integer code for the VR-UI.
     * 
     * @return VR-UI value
     */
    public int getUiValue() {
        return uiVal;
    };

    /**
     * Checks if the current state means recall is in progress.
     * 
     * @return true if recall in progress
     */
    public boolean getIsRecallInProgress() {
        return isRecallInProgress;
    };
    
    /**
     * Checks if the given state means this shot was the last one recalled.
     * 
     * @return true if this shot has been recalled last
     */
    public boolean getIsLastRecalled() {
        return isLastRecalled;
    }
    
    /**
     * Returns true if the given <b>state</b> is equivalent to a cancelled recall.
     * 
     * @return true if this state represents a cancelled recall
     */
    public boolean isCancelled() {
        if (this == HALTED) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true if the given <b>state</b> is equivalent to a prepared recall.
     * 
     * @return true if this state represents a prepared recall
     */
    public boolean isPrepared() {
        if (this == PREPARED) {
            return true;
        } else {
            return false;
        }
    }
}
