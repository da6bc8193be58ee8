/*
 * Turns a completed ERROR or WARNING event into one readable message per info record and applies
 * it. The message is the event type, then ": code" and " - description" when present; it is stored
 * as the model's camera.error parameter and logged. The codes ESTOPACTIVE and WARN400 are passed
 * on to the system and preset managers. A true MUSTRECONNECT flag makes the device reconnect after
 * that step.
 */
package com.tallarix.camera.generic.furio.device.eventhandler;

import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;
import com.tallarix.camera.generic.furio.protocol.record.InfoRecord;

import java.util.List;

public class FurioErrorEventHandler implements IFurioEventHandler {

	@Override
	public boolean handleEvent(final FurioEvent event, final FurioModel model) {
		
		String errType = event.getType();

		// An incomplete event is neither logged nor applied, but it is still reported as handled.
		if (event.isComplete()) {
			final List<InfoRecord> infoRecords = event.getInfoRecords(); 
			if (!infoRecords.isEmpty()) {

				for (InfoRecord ir : infoRecords) {
					String errCode = "N/A";
					String errDesc = "N/A";
					boolean hasDescription = false;
					boolean hasCode = false;
					boolean doReconnect = false;
					
					// get error details
					if (ir.hasValue("CODE")) {
						errCode = ir.getStringValue("CODE");
						// The event's subtype is overwritten for each record, so the ESTOPACTIVE
						// forwarding below sees this record's code.
						event.setSubtype(errCode);
						hasCode = true;
					}
					if (ir.hasValue("DESCRIPTION")) {
						errDesc = ir.getStringValue("DESCRIPTION");
						hasDescription = true;
					}
					if (ir.hasValue("MUSTRECONNECT")) {
						doReconnect = ir.getBooleanValue("MUSTRECONNECT");
					}
					// Example: type ERROR, code ESTOPACTIVE and no description gives "ERROR:
					// ESTOPACTIVE", while the log line shows "N/A" for the description.
					String errString = errType;
					if (hasCode) {
						errString += ": " + errCode;
					}
					if (hasDescription) {
						errString += " - " + errDesc;
					}
					// set error param value on model
					model.setParamValue("camera.error", errString, false);

					// deal with server-level errors
					if (errCode.equals("ESTOPACTIVE")) {
						model.getSystemManager().onFurioEvent(event);
					} else
					if (errCode.equals("WARN400")) {
						model.getPresetManager().onFurioMotionAbortedWarning(errString);
					}
					
					if (doReconnect) {
						model.getLogger().warn(errType + " event received with code " + errCode + " and description " + errDesc + ". MUSTRECONNECT set - reconnecting.");
						model.getSystemManager().deviceReconnect(errCode);
					} else {
						model.getLogger().warn(errType + " event received with code " + errCode + " and description " + errDesc);
					}
					
				}
			} else {
				model.getLogger().warn(errType + " event received with no further information.");
			}
		}
		return true;

	}

}
