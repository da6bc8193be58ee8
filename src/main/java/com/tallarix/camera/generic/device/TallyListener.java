/*
 * Connects a camera to the global tally service for one tally ID and turns tally events into
 * TallyChangeRequests on the camera model. startService re-targets the listener to a new ID,
 * stopService unregisters it and sends a final all-off request, and close simply stops. The active
 * flag and tallyID field are shared between these calls and tallyUpdate.
 */
package com.tallarix.camera.generic.device;

import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.requests.TallyChangeRequest;
import com.tallarix.common.tally.ITallyListener;
import com.tallarix.common.tally.TallyEvent;
import com.tallarix.common.tally.TallyEventTSL5;
import com.tallarix.common.tally.TallyService;

public class TallyListener implements ITallyListener {

	private final IGenericCameraLogger 	log;
	private final GenericCameraDevice	device;
	private final ICameraModel			cameraModel;
	
	/**
	 * Both fields are volatile so that changes made by start and stop are visible to threads
	 * delivering tally updates.
	 */
	private volatile int 		tallyID = 0;
	private volatile boolean		active; 
	
	public TallyListener(GenericCameraDevice device) {
		this.device = device;
		this.cameraModel = device.getCameraModel();
		this.log = device.getLogger();
		active = false;
	}
	
	public void startService(int tallyID) {
		// Calling start again with the same ID while active does nothing; a different ID first
		// stops the current registration.
		if (this.tallyID == tallyID && active)
			return;
		if (active)
			stopService();
		
		active = true;
		this.tallyID = tallyID;
		
		// Pushes a synthetic event carrying the new ID through tallyUpdate before registering, so
		// the camera gets a request for this ID before any live update arrives.
		tallyUpdate(new TallyEventTSL5(-1, tallyID));
		
		TallyService.getGlobalService().addTallyListener(tallyID, this);
		log.info("Tally Listener registered for tally ID " + tallyID);
	}
	
	
	public void stopService() {
		if (active) {
			active = false;
			TallyService.getGlobalService().removeTallyListener(tallyID, this);
			
			// Uses active, which is already false here, with both lamps off, so the camera is told
			// tally is inactive.
			TallyChangeRequest tr = new TallyChangeRequest(active, false, false, device.getSessionId());
			cameraModel.executeRequest(tr);

			log.info("Tally Listener Stopped");
		}
	}
	
	
	@Override
	public void tallyUpdate(TallyEvent e) {
		// Left and right lamps are merged: red is on when either side is red, and green likewise.
		boolean newRed = e.isRedLeft() || e.isRedRight();
		boolean newGreen = e.isGreenLeft() || e.isGreenRight();
		int reqId = e.getId();
		// Events for any other ID are logged and produce no request.
		if (reqId == tallyID) {
			TallyChangeRequest tr = new TallyChangeRequest(active, newRed, newGreen, device.getSessionId());
			cameraModel.executeRequest(tr);
		} else {
			// unexpected!
			log.error("Tally Listener for tally ID " + tallyID + " received tally update for unexpected tally ID " + reqId);
		}
	}

	public void close() {
		log.info("Closing Tally Listener");
		stopService();
	}

}
