/*
 * Routes PTZ and paint control requests to the camera and decides which client session may drive
 * the PTZ axes. Each request carries a map of OID strings to values. Every entry is checked
 * against the protocol adapter and passed through handleSpecialControlValues, which may rewrite
 * the command, mark it rejected, or return null so nothing is sent. Otherwise it goes out through
 * the model's command sender, and the device parameter is then set as a SetResponse, either to the
 * sent value or back to its current value. Switching the active session under controlLock stops
 * all axes, and fixed zoom and focus speeds are cached from option parameters.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.IAxisManager;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.requests.AxisConfigRequest;
import com.tallarix.camera.generic.device.model.requests.PaintControlRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlEnableRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.camera.generic.visca.protocol.AllInOneProtocolAdapter;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.HashMap;
import java.util.Map;

public class AllInOneAxisManager implements IAxisManager {

	private final AllInOneCameraModel cameraModel;
	private final AllInOneDevice device;
	private final IGenericCameraLogger log;
	/**
	 * The session manager's invalid id stands for "no session holds PTZ control"; the active id
	 * starts at this value and returns to it on release.
	 */
	private final ISessionId noActiveSessionId;
	/**
	 * Volatile so getActivePtzControlSessionId can read it without the lock; it is only written
	 * inside synchronized(controlLock).
	 */
	private volatile ISessionId activePtzControlSessionId;
	/**
	 * Receives iris velocity requests from handleIrisVelRequest instead of those requests being
	 * sent straight to the camera.
	 */
	private final IVelConverter irisConverter;
	/**
	 * Stays 3 unless initAxisOptionData or handleAxisOptionChanged finds an Integer in the
	 * matching speed parameter; handleFocusNearFarRequest and handleZoomTeleWideRequest read it on
	 * each call.
	 */
	private volatile int focusFixedVel = 3;
	private volatile int zoomFixedVel = 3;
	/**
	 * Guards the read-decide-write of activePtzControlSessionId; Java monitors are reentrant, so
	 * isActivePtzControlSession can take it again from inside handlePtzControlEnableRequest.
	 */
	private Object controlLock = new Object();
	/**
	 * Zero velocities that stopAllAxes pushes through sendPtzControlCommands, so each entry gets
	 * the same checks and special handling as a client entry; for example the pantilt entry also
	 * rewrites the pan and tilt parameters, and the iris entry reaches the iris converter.
	 */
	private static final HashMap<String, Object> ARGS_TO_RESET = new HashMap<>();
	static {
		ARGS_TO_RESET.put("ptzjoystick.vel.pantilt", 0);
		ARGS_TO_RESET.put("ptzjoystick.vel.zoom", 0);
		ARGS_TO_RESET.put("ptzjoystick.vel.focus", 0);
		ARGS_TO_RESET.put("paintbox.vel.iris.control", 0);
	}


	/**
	 * Order matters here: noActiveSessionId must be set before it seeds the active id, and
	 * initAxisOptionData runs last because it reads parameters through the model.
	 */
	public AllInOneAxisManager(AllInOneCameraModel cameraModel) {
		this.cameraModel = cameraModel;
		device = cameraModel.getDevice();
		log = cameraModel.getLogger();
		noActiveSessionId = device.getSessionIdManager().getInvalidSessionId();
		activePtzControlSessionId = noActiveSessionId;
		// createIrisConverter is overridable and runs from the constructor, so an override
		// executes before any subclass field initializers.
		irisConverter = createIrisConverter();
		initAxisOptionData();
	}
	
	/**
	 * Wires the converter to separate increment and decrement iris commands, which carry the
	 * values 2 and 3.
	 */
	protected IVelConverter createIrisConverter() {
		return new VelToUpDownConverter(cameraModel, 
				new GenericCameraCommand("paintbox.iris.control.inc", Integer.valueOf(2), true),
				new GenericCameraCommand("paintbox.iris.control.dec", Integer.valueOf(3), true), 4);
	}
	
	protected IVelConverter getIrisConverter() { return irisConverter; }

	/**
	 * @return the cameraModel
	 */
	protected AllInOneCameraModel getCameraModel() {
		return cameraModel;
	}

	/**
	 * @return the device
	 */
	protected AllInOneDevice getDevice() {
		return device;
	}
	
/*------------------------------------------------------------------------
Area: General code
------------------------------------------------------------------------*/
	
	private boolean isActivePtzControlSession(ISessionId sessionId) {
		synchronized(controlLock) {
			// Compares numeric ids rather than object identity, so two distinct ISessionId
			// instances with the same number count as the same session.
			return sessionId.intValue() == activePtzControlSessionId.intValue();
		}
	}
	
	/**
	 * Read without the lock; the volatile field makes the latest committed switch visible.
	 */
	public ISessionId getActivePtzControlSessionId() { return activePtzControlSessionId; }
/*------------------------------------------------------------------------
Area: Request handlers
------------------------------------------------------------------------*/
	
	@Override
	public ICameraModelRequest handlePtzControlEnableRequest(PtzControlEnableRequest request) {
		// Release succeeds when forced or when the target already holds control. Acquire succeeds
		// when forced, when no session holds control, or when the target already holds it.
		// Example: session 5 holds control and session 7 asks without force, so newSession stays
		// null and the failure response carries 5.
		ISessionId tgtSessionId = request.getTgtSessionId();
		ISessionId newSession = null;
		boolean stopAxes = false;
		// The decision and the switch are both made under the lock; stopping the axes and
		// reporting the change happen afterwards, outside it.
		synchronized(controlLock) {
			if (request.isReleaseSet()) {
				if (request.isForceSet() || isActivePtzControlSession(tgtSessionId)) {
					newSession = noActiveSessionId;
				}
			} else {
				if (request.isForceSet()
						|| isActivePtzControlSession(noActiveSessionId)
						|| isActivePtzControlSession(tgtSessionId) ) {
					newSession = tgtSessionId;
				}
			}
			if (newSession != null) {
				// Axes are stopped whenever some session held control before the switch, including
				// a release or a repeat acquire by the holder. Example: nobody holds control and 7
				// acquires, so no stop is sent.
				stopAxes = !isActivePtzControlSession(noActiveSessionId);
				activePtzControlSessionId = newSession;
			}
		} // end synchronized(controlLock)
		if (newSession != null) {
			// Runs after the new id is stored; sendPtzControlCommands does no session check, so
			// the stop goes out whoever now holds control.
			if (stopAxes) { stopAllAxes(); }
			cameraModel.getDevice().updateParameter("params.active.session",
					activePtzControlSessionId.intValue(), 0, UpdateType.Report, false);
			cameraModel.onEvent(new GenericCameraModelEvent("EVT_AXIS", "EVT_AXIS_PTZ_CONTROL_ENABLE", newSession, null));
			// Both success and denial report the id of the session that holds control after the
			// call.
			request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", activePtzControlSessionId));
		} else {
			request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Request denied.", activePtzControlSessionId));
		}
		return request;
	}

	@Override
	public ICameraModelRequest handlePtzControlRequest(PtzControlRequest request) {
		// Only the holder's commands reach the camera; any other session gets a failure, and no
		// parameters are touched.
		if (!isActivePtzControlSession(request.getSessionId())) {
			request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Not master"));
		} else {
			request.setResponse(sendPtzControlCommands(request.getArgs()));
		}
		return request;
	}
	
	/**
	 * Returns a summary response instead of setting it on a request, so stopAllAxes can reuse it.
	 * Per entry: validate the OID, apply special handling, send, then write a SetResponse value to
	 * the parameter of the command actually sent.
	 */
	private ICameraModelResponse sendPtzControlCommands(Map<String, Object> cmdArgs) {
		ICameraModelResponse retObj = null;
		GenericCommandSender cmdSender = cameraModel.getCommandSender();
		if (cmdSender != null) {
			StringBuilder errMsg = new StringBuilder("Failed to send: ");
			int cmdFailures = 0, cmdSent = 0, cmdInvalid = 0;
			for (Map.Entry<String, Object> arg : cmdArgs.entrySet()) {
				String tgtOid = arg.getKey();
				Object tgtValue = arg.getValue();
				// Looked up before validation because the invalid branch also rewrites this
				// parameter with its current value.
				Param<?> param = device.locateParam(tgtOid);
				try {
					// Only PTZ control OIDs and the iris velocity OID are accepted; anything else
					// counts as invalid.
					if ((GenericProtocolAdapter.isPtzControlParameter(tgtOid))
							||(tgtOid.equals("paintbox.vel.iris.control")) ) {
						GenericCameraCommand reqCommand = new GenericCameraCommand(tgtOid, tgtValue, true);
						GenericCameraCommand toSendCommand = handleSpecialControlValues(reqCommand);
						// Null means a handler consumed the entry, for example an iris velocity or
						// a one-push value other than 1. Nothing is sent and no counter changes.
						if (toSendCommand != null) { // special value handling
							// When the command was rewritten (say pan into pantilt), the OID,
							// value and parameter used below switch to the rewritten command.
							if (!reqCommand.equals(toSendCommand)) {
								tgtOid = toSendCommand.getOidString();
								tgtValue = toSendCommand.getValue();
								param = device.locateParam(tgtOid);
							}
							boolean success = cmdSender.sendCommandToCamera(toSendCommand);
							// A failed send puts the parameter's current value back as the
							// response, so clients see that the request did not take effect.
							if (!success) {
								errMsg.append("Cmd ").append(tgtOid).append(" with val ").append(tgtValue).append("; ");
								cmdFailures++;
								((Param) param).setValue(device, param.getValue(0), 0, UpdateType.SetResponse);
							} else {
								cmdSent++;
								// A rejected command was still sent and counted, but the parameter
								// keeps its old value, so a one-push trigger is never stored.
								if (toSendCommand.isReject()) {
									((Param) param).setValue(device, param.getValue(0), 0, UpdateType.SetResponse);
								} else {
									((Param) param).setValue(device, tgtValue, 0, UpdateType.SetResponse);
								}
							}
						} // end if still have a command to send
					} else { // not a recognized ptz control param!
						cmdInvalid++;
						errMsg.append("Cmd ").append(tgtOid).append(" is invalid; ");
						((Param) param).setValue(device, param.getValue(0), 0, UpdateType.SetResponse);
					} // end if ptz param/not
				} catch (NullPointerException | ParameterEncodingException e) {
					// One bad entry is logged and the loop moves on to the next, so the counters
					// cover only entries that got this far.
					log.exception(e, "Updating parameter " + tgtOid);
				}
			} // end for all args
			StringBuilder msg = new StringBuilder();
			boolean fail = false;
			if (cmdSent > 0) { msg.append(cmdSent).append(" successfully sent to camera; "); }
			// Only send failures make the response fail here; invalid entries alone still yield
			// done. Example: 2 sent and 1 invalid gives done with "2 successfully sent to camera;
			// 1 invalid requests; ".
			if (cmdFailures > 0) { msg.append(cmdFailures).append(" rejected by camera; "); fail = true; }
			if (cmdInvalid > 0) { msg.append(cmdInvalid).append(" invalid requests; "); }
			if (fail) {
				msg.append(errMsg);
				retObj = GenericCameraModelResponseFactory.getFailResponse(msg.toString());
			} else {
				if ((cmdFailures > 0) || (cmdInvalid > 0)) {
					retObj = GenericCameraModelResponseFactory.getDoneResponse(msg.toString());
				} else {
					retObj = GenericCameraModelResponseFactory.getDoneResponse(msg.toString());
				}
			}
		} else {
			// With no command sender, nothing is sent and no parameter is updated.
			retObj = GenericCameraModelResponseFactory.getFailResponse("Camera not connected");
		}
		return retObj;
	}

	@Override
	public ICameraModelRequest handlePaintControlRequest(PaintControlRequest request) {
		// Follows the same per-entry flow as sendPtzControlCommands, with two differences: it has
		// no session check, and it accepts only paint control OIDs.
		GenericCommandSender cmdSender = cameraModel.getCommandSender();
		if (cmdSender != null) {
			Map<String, Object> cmdArgs = request.getArgs();
			StringBuilder errMsg = new StringBuilder("Failed to send: ");
			int cmdFailures = 0, cmdSent = 0, cmdInvalid = 0;
			for (Map.Entry<String, Object> arg : cmdArgs.entrySet()) {
				String tgtOid = arg.getKey();
				Object tgtValue = arg.getValue();
				Param<?> param = device.locateParam(tgtOid);
				try {
					if ( GenericProtocolAdapter.isPaintControlParameter(tgtOid) ) {
						GenericCameraCommand reqCommand = new GenericCameraCommand(tgtOid, tgtValue, true);
						GenericCameraCommand toSendCommand = handleSpecialControlValues(reqCommand);
						if (toSendCommand != null) { // special value handling
							if (!reqCommand.equals(toSendCommand)) {
								tgtOid = toSendCommand.getOidString();
								tgtValue = toSendCommand.getValue();
								param = device.locateParam(tgtOid);
							}
							boolean success = cmdSender.sendCommandToCamera(toSendCommand);
							if (!success) {
								errMsg.append("Cmd ").append(tgtOid).append(" with val ").append(tgtValue).append("; ");
								cmdFailures++;
								((Param) param).setValue(device, param.getValue(0), 0, UpdateType.SetResponse);
							} else {
								cmdSent++;
								if (toSendCommand.isReject()) {
									((Param) param).setValue(device, param.getValue(0), 0, UpdateType.SetResponse);
								} else {
									((Param) param).setValue(device, tgtValue, 0, UpdateType.SetResponse);
								}
							}
						} // end if still have a command to send
					} else { // not a recognized paint param!
						cmdInvalid++;
						errMsg.append("Cmd ").append(tgtOid).append(" is invalid; ");
						((Param) param).setValue(device, param.getValue(0), 0, UpdateType.SetResponse);
					} // end if paint param/not
				} catch (NullPointerException | ParameterEncodingException e) {
					log.exception(e, "Updating parameter " + tgtOid);
				}
			} // end for all args
			StringBuilder msg = new StringBuilder();
			boolean fail = false;
			if (cmdSent > 0) { msg.append(cmdSent).append(" successfully sent to camera; "); }
			if (cmdFailures > 0) { msg.append(cmdFailures).append(" rejected by camera; "); fail = true; }
			// Unlike the PTZ path, invalid entries also fail the paint response. Example: 1 sent
			// and 1 invalid fails with "1 successfully sent to camera; 1 invalid requests; Failed
			// to send: Cmd … is invalid; ".
			if (cmdInvalid > 0) { msg.append(cmdInvalid).append(" invalid requests; "); fail = true; }
			if (fail) {
				msg.append(errMsg);
				request.setResponse(GenericCameraModelResponseFactory.getFailResponse(msg.toString()));
			} else {
				request.setResponse(GenericCameraModelResponseFactory.getDoneResponse(msg.toString()));
			}
		} else {
			request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Camera not connected"));
		}
		return request;
	} // end handlePaintControlRequest()

	@Override
	public ICameraModelRequest handleAxisConfigRequest(AxisConfigRequest request) {
		// Not supported: answer with an invalid response.
		request.setResponse(GenericCameraModelResponseFactory.getInvalidResponse("Request type not supported."));
		return request;
	}
	

	/** Stop all axes.  Used when the active PTZ control session changes. */
	private void stopAllAxes() {
		// sendPtzControlCommands always sets a response, so resp is never null here; a failure is
		// only logged and the session switch still stands.
		ICameraModelResponse resp = sendPtzControlCommands(ARGS_TO_RESET);
		if (!resp.isSuccess()) {
			log.error("Failed to stop all axes.  Error message: " + resp.getMessage());
		}
	}
	
	/** Some control commands must be ignored or modified before being sent.
	 * This method is where we apply any special input handling. */
	protected GenericCameraCommand handleSpecialControlValues(GenericCameraCommand command) {
		GenericCameraCommand retCommand = command;
		String tgtOid = command.getOidString();
		// OIDs not listed return the command unchanged. The caller reads the result this way: the
		// same command is sent as is, a different one is sent under its own OID, and null sends
		// nothing.
		switch (tgtOid) {
			case "ptzjoystick.vel.tilt":
			case "ptzjoystick.vel.pan":
			case "ptzjoystick.vel.pantilt":
				retCommand = handlePanTiltRequest(command);
				break;
			case "ptzjoystick.vel.zoom.tele.fixed":
			case "ptzjoystick.vel.zoom.wide.fixed":
				retCommand = handleZoomTeleWideRequest(command);
				break;
			case "ptzjoystick.vel.focus.near.fixed":
			case "ptzjoystick.vel.focus.far.fixed":
				retCommand = handleFocusNearFarRequest(command);
				break;
			case "paintbox.iris.control.inc":
			case "paintbox.iris.control.dec":
				retCommand = handleIrisUpDownRequest(command);
				break;
			case "paintbox.vel.iris.control":
				retCommand = handleIrisVelRequest(command);
				break;
			case "ptzjoystick.pos.pantilt":
			case "ptzjoystick.pos.pantilt.tilt":
			case "ptzjoystick.pos.pantilt.pan":
				retCommand = handlePanTiltPosRequest(command);
				break;
			case "ptzjoystick.focus.onepush.trigger":
			case "paintbox.whitebalance.onepush.trigger":
				retCommand = handleOnePushRequest(command);
				break;
		}
		return retCommand;
	}
	
	/** Pan and tilt are mutually exclusive, or you can use the &quot;pantilt&quot; OID.  A pan or tilt
	 * request is combined with the other axis into a pantilt command, and the pan and tilt parameters
	 * are kept in sync in both cases. */
	protected GenericCameraCommand handlePanTiltRequest(GenericCameraCommand command) {
		GenericCameraCommand retCommand = null;
		String tgtOid = command.getOidString();
		// The value must be an Integer; the unboxing cast throws ClassCastException otherwise, and
		// this method does not catch it.
		int tgtVal = (int)command.getValue();
		ParamNumber panParam = (ParamNumber)device.locateParam("ptzjoystick.vel.pan");
		ParamNumber tiltParam = (ParamNumber)device.locateParam("ptzjoystick.vel.tilt");
		Param<?> tgtParam = device.locateParam(tgtOid);
		try {
			switch(tgtOid) {
				case("ptzjoystick.vel.pan"):
				case("ptzjoystick.vel.tilt"):
					((Param) tgtParam).setValue(device, tgtVal, 0, UpdateType.SetResponse); // update received value
					int panVal = (int)panParam.getValue(0), tiltVal = (int)tiltParam.getValue(0);
					int combVal = AllInOneProtocolAdapter.getCombinedVelFromPanTilt(panVal, tiltVal);
					retCommand = new GenericCameraCommand("ptzjoystick.vel.pantilt", combVal, true);
					break;
				// A combined request is sent unchanged, but it is decoded so the separate pan and
				// tilt parameters match what was sent.
				case("ptzjoystick.vel.pantilt"):
					int combinedVal = tgtVal;
					panVal = AllInOneProtocolAdapter.getPanFromCombinedVel(combinedVal);
					tiltVal = AllInOneProtocolAdapter.getTiltFromCombinedVel(combinedVal);
					panParam.setValue(device, panVal, 0, UpdateType.SetResponse);
					tiltParam.setValue(device, tiltVal, 0, UpdateType.SetResponse);
					retCommand = command;
					break;
			}
		} catch (NullPointerException | ParameterEncodingException e) {
			log.exception(e, "When updating parameters after request to change " + tgtOid);
		}
		// Stays null if a parameter update throws, which makes the caller send nothing for this
		// entry.
		return retCommand;
	} // end handlePanTiltRequest()

	/**
	 * Fixed tele or wide requests become a variable zoom-velocity command scaled by the cached
	 * zoom speed. The fixed parameter is rewritten with its own current value, so it does not
	 * store the request.
	 */
	protected GenericCameraCommand handleZoomTeleWideRequest(GenericCameraCommand command) {
		GenericCameraCommand retCommand = null;
		String tgtOid = command.getOidString();
		int tgtVal = (int)command.getValue();
		Param<?> tgtParam = device.locateParam(tgtOid);
		retCommand = new GenericCameraCommand("ptzjoystick.vel.zoom", 
				cameraModel.getProtocolAdapter().convertFixedZoomVelToVariable(tgtVal, getZoomFixedVel()), true);
		try {
			((Param) tgtParam).setValue(device, tgtParam.getValue(0), 0, UpdateType.SetResponse);
		} catch (NullPointerException | ParameterEncodingException e) {
			log.exception(e, "When updating parameters after request to change " + tgtOid);
		}
		return retCommand;
	}

	/**
	 * Mirrors handleZoomTeleWideRequest for near and far focus, using the cached focus speed and
	 * the variable focus-velocity OID.
	 */
	protected GenericCameraCommand handleFocusNearFarRequest(GenericCameraCommand command) {
		GenericCameraCommand retCommand = null;
		String tgtOid = command.getOidString();
		int tgtVal = (int)command.getValue();
		Param<?> tgtParam = device.locateParam(tgtOid);
		retCommand = new GenericCameraCommand("ptzjoystick.vel.focus", 
				cameraModel.getProtocolAdapter().convertFixedFocusVelToVariable(tgtVal, getFocusFixedVel()), true);
		try {
			((Param) tgtParam).setValue(device, tgtParam.getValue(0), 0, UpdateType.SetResponse);
		} catch (NullPointerException | ParameterEncodingException e) {
			log.exception(e, "When updating parameters after request to change " + tgtOid);
		}
		return retCommand;
	}

	/**
	 * Increment and decrement iris commands pass through unchanged; the method is protected so
	 * subclasses can alter them.
	 */
	protected GenericCameraCommand handleIrisUpDownRequest(GenericCameraCommand command) {
		return command;
	}

	/**
	 * Single-axis position requests are merged into an Integer[]{pan, tilt} pantilt command after
	 * storing the received axis. A combined request is split back into the two axis parameters.
	 */
	protected GenericCameraCommand handlePanTiltPosRequest(GenericCameraCommand command) {
		GenericCameraCommand retCommand = command;
		String tgtOid = command.getOidString();
		Object tgtVal = command.getValue();
		ParamNumber panParam = (ParamNumber)device.locateParam("ptzjoystick.pos.pantilt.pan");
		ParamNumber tiltParam = (ParamNumber)device.locateParam("ptzjoystick.pos.pantilt.tilt");
		Param<?> tgtParam = device.locateParam(tgtOid);
		try {
			switch(tgtOid) {
				case("ptzjoystick.pos.pantilt.pan"):
				case("ptzjoystick.pos.pantilt.tilt"):
					((Param) tgtParam).setValue(device, tgtVal, 0, UpdateType.SetResponse); // update received value
					Integer panPos = (Integer)panParam.getValue(0);
					Integer tiltPos = (Integer)tiltParam.getValue(0);
					Integer[] combVal = new Integer[]{ panPos, tiltPos };
					retCommand = new GenericCameraCommand("ptzjoystick.pos.pantilt", combVal, true);
					break;
				case("ptzjoystick.pos.pantilt"):
					// A value that is not a two-element array falls through with retCommand still
					// the original command. It is then sent as is, without syncing the axis
					// parameters.
					if ((tgtVal instanceof Integer[]) || (tgtVal instanceof Object[])) {
						Object[] tgtArr = ((Object[])tgtVal);
						if (tgtArr.length == 2) {
							// Elements must be Integers; other types throw ClassCastException,
							// which is not caught here.
							panPos = (Integer)tgtArr[0];
							tiltPos = (Integer)tgtArr[1];
							panParam.setValue(device, panPos, 0, UpdateType.SetResponse);
							tiltParam.setValue(device, tiltPos, 0, UpdateType.SetResponse);
							retCommand = command;
						}
					}
					break;
			}
		} catch (NullPointerException | ParameterEncodingException e) {
			log.exception(e, "When updating parameters after request to change " + tgtOid);
		}
		return retCommand;
	} // end handlePanTiltPosRequest()

	
	protected GenericCameraCommand handleIrisVelRequest(GenericCameraCommand command) {
		log.debug("Send iris velocity request " + command.getValue());
		// The value must be an Integer. The converter issues the camera commands, and the velocity
		// parameter is set directly on the model.
		irisConverter.setVelRequest((Integer)command.getValue());
		cameraModel.setParamValue(command.getOidString(), command.getValue(), false);
		// Null tells the caller to send nothing and leave its counters unchanged for this entry.
		return null;
	}

	/** For one push type commands, we trigger the command in the camera by <b>not</b> updating the parameter.
	 * However, parameters can be turned on by being reported from the camera or a request.  In this case we 
	 * must update the parameter to turn them off, because there is no command for that in the api.  In this 
	 * case, the parameter value will eventually be reported as 0.  So send a reply with that value anyway.
	 */
	protected GenericCameraCommand handleOnePushRequest(GenericCameraCommand command) {
		GenericCameraCommand retCommand;
		// Value 1 is sent but marked rejected, so the caller keeps the parameter's old value. Any
		// other value sends nothing and rewrites the parameter with its current value.
		if (((int)command.getValue()) == 1) {
			retCommand = command;
			// just mark the command as rejected so it can be reported by the cam command sender
			command.setReject(true);
		} else {
			Param<?> param = device.locateParam(command.getOidString());
			try {
				((Param) param).setValue(device, param.getValue(0), 0, UpdateType.SetResponse);
			} catch (ParameterEncodingException | NullPointerException e) {
				log.exception(e, "When handling onepush request for " + command.getOidString() + " with value " + command.getValue());
			}
			retCommand = null;
		}
		return retCommand;
	} // end handleOnePushRequest()


/*------------------------------------------------------------------------
		Axis option handling
------------------------------------------------------------------------*/

	/** Caches the fixed focus or zoom velocity when the matching axis option parameter changes.
	 */
	public void handleAxisOptionChanged(Param<?> param) {
		// Other OIDs are ignored, and a non-Integer value leaves the cached speed unchanged.
		String strOid = param.getOid().getStrOID();
		if (strOid.equals("ptzjoystick.focus.fixed.speed")) {
			Object velObj = param.getValue(0);
			if ((velObj != null) && (velObj instanceof Integer)) {
				setFocusFixedVel((Integer)velObj);
				getCameraModel().getLogger().info("Setting focus fixed velocity to " + getFocusFixedVel());
			}
		} else if (strOid.equals("ptzjoystick.zoom.fixed.speed")) {
			Object velObj = param.getValue(0);
			if ((velObj != null) && (velObj instanceof Integer)) {
				setZoomFixedVel((Integer)velObj);
				getCameraModel().getLogger().info("Setting zoom fixed velocity to " + getZoomFixedVel());
			}
		}
	}

	/**
	 * @return the focusFixedVel
	 */
	protected int getFocusFixedVel() {
		return focusFixedVel;
	}

	/**
	 * @param focusFixedVel the focusFixedVel to set
	 */
	protected void setFocusFixedVel(int focusFixedVel) {
		this.focusFixedVel = focusFixedVel;
	}

	/**
	 * @return the zoomFixedVel
	 */
	protected int getZoomFixedVel() {
		return zoomFixedVel;
	}

	/**
	 * @param zoomFixedVel the zoomFixedVel to set
	 */
	protected void setZoomFixedVel(int zoomFixedVel) {
		this.zoomFixedVel = zoomFixedVel;
	}

	/** Set initial values for the axis option fields cached by this object.
	 */
	protected void initAxisOptionData() {
		// Seeds both cached speeds from the current parameter values; the field default of 3 stays
		// for any parameter whose value is not an Integer.
		handleAxisOptionChanged(getCameraModel().locateParam("ptzjoystick.zoom.fixed.speed"));
		handleAxisOptionChanged(getCameraModel().locateParam("ptzjoystick.focus.fixed.speed"));
	}


	/**
	 * Has no body, so calling it leaves the active session, the cached speeds and the iris
	 * converter as they were.
	 */
	public void close() {

	}

} // end AllInOneAxisManager
