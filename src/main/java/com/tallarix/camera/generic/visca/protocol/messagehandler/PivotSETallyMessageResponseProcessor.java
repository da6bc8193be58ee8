/*
 * Decodes a one-byte tally reply as its parent does, then mirrors the new value onto
 * camera.tally.on.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.gear.param.Param;

/**
 * <p>Title: PivotSETallyMessageResponseProcessor</p>

 * <p>Description: Specialized version of ViscaFullByteMessageResponseProcessor for tally.  Updates camera.tally.on
 * whenever the tally value changes.</p>
 * 
 */
public class PivotSETallyMessageResponseProcessor extends
		ViscaFullByteMessageResponseProcessor {

	public PivotSETallyMessageResponseProcessor(int dataLength) {
		super(dataLength);
	}

	/**
	 * Maps reply value 0 to 3 and any other value to 2, then writes the result as a SetResponse
	 * update at index 0 of camera.tally.on.
	 */
	@Override
	protected void postProcessChange(AllInOneCameraModel cameraModel,
			String oidStr, int newValue) {
		int tallyOn;
		// E.g. newValue 0 gives 3, while 1 or 5 gives 2.
		if (newValue==0) {
			tallyOn=3;
		} else {
			tallyOn=2;
		}

		cameraModel.getDevice().updateParameter("camera.tally.on", tallyOn, 0, Param.UpdateType.SetResponse, false);
	}
	
}
