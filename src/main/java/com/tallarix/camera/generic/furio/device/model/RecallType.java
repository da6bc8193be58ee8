package com.tallarix.camera.generic.furio.device.model;

/**
 * Maps each recall type to the shot state used while it runs and once it finishes. A Cue ends in
 * PREPARED instead of COMPLETE, and None uses NONE for both states.
 */
public enum RecallType {

	/** No recall to take place.*/
	None(ShotState.NONE, ShotState.NONE),
	/** Cue the device to a preset. */
	Cue(ShotState.CUE_IN_PROGRESS, ShotState.PREPARED),
	/** Immediately cut the device to a preset location. */
	Cut(ShotState.CUT_IN_PROGRESS, ShotState.COMPLETE),
	/** Recall a preset and move the device over a specified time. */
	Run(ShotState.RUN_IN_PROGRESS, ShotState.COMPLETE);
	
	/** The state that should be set when the recall type is in progress.*/
	private final ShotState inProgressState;
	/** The state that should be set when the recall type has completed.*/
	private final ShotState doneState;
	
	/** Constructor for recall type enum.
	 * 
	 * @param inProgressState the state that should be set when the recall type 
	 * is in progress.
	 * @param doneState the state that should be set when the recall type has
	 * completed.
	 */
	private RecallType(ShotState inProgressState, ShotState doneState) {
		this.inProgressState = inProgressState;
		this.doneState = doneState;
	}
	
	public ShotState getInProgressState() {
		return inProgressState;
	}
	
	public ShotState getDoneState() {
		return doneState;
	}
	
}
