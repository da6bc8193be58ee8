/*
 * Configures a camera slot device for a Sony FR7 on top of the all-in-one VISCA device: it
 * supplies the FR7 model, protocol adapter, tally manager and resource template, plus an IP VISCA
 * command sender built with fixed timing values. Parameter changes come in through paramChanged,
 * which sends ND filter, auto iris, detail and pan/tilt speed step changes to handlers; each
 * handler reads the current stored values and recomputes the access level of the parameters that
 * depend on them, and all other changes go to the base class. Joystick invert requests are
 * intercepted in preProcessRequestParamChange before the base class sees them. getExternalObject
 * serves four FR7 grid templates by OID.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.GenericCameraSlot0Device;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.drivers.IPViscaCommandSender;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.SonyFr7CameraModel;
import com.tallarix.camera.generic.visca.device.model.SonyFr7TallyManager;
import com.tallarix.camera.generic.visca.protocol.SonyFr7ProtocolAdapter;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Map;

public class SonyFr7CameraDevice extends AllInOneDevice {

	/** Logger */
	private IGenericCameraLogger log = getLogger();
	
    /** Gap between commands to be sent **/
	private static final int COMMAND_SENDER_GAP_MILLIS = 40;   
    /** Timeout for command ACK **/
	private static final int COMMAND_SENDER_ACK_TIMEOUT_MILLIS = 50; 
    /** Timeout for command DONE **/
	private static final int COMMAND_SENDER_DONE_TIMEOUT_MILLIS = 20000;    
    /** Timeout for INQ reply **/
	private static final int COMMAND_SENDER_INQ_TIMEOUT_MILLIS = 50;        
    /** Amount of time to wait before INQ after setting a value **/
	private static final int COMMAND_SENDER_INQ_AFTER_SET_MILLIS = 100;  
    
    /** Model is not locked */
    private static final boolean DEVICE_MODEL_LOCKED = false;

	public SonyFr7CameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings settings) {
		super(slotNum, frame, settings);
	}
	
	@Override
	protected ICameraModel createCameraModel() {
		return new SonyFr7CameraModel(this);
	}

	@Override
	public SonyFr7ProtocolAdapter getProtocolAdapter() {
		return SonyFr7ProtocolAdapter.getProtocolAdapter();
	}

	@Override
	public boolean isDeviceModelLocked() {
		return DEVICE_MODEL_LOCKED;
	}

	@Override
	public TallyManager createTallyManager(GenericModel model) {
		// The cast requires the model to be an AllInOneCameraModel; any other GenericModel type
		// throws ClassCastException here.
		return new SonyFr7TallyManager((AllInOneCameraModel) model);
	}

	@Override
	protected InputStream getDeviceResourceStream() {
		// The relative path resolves inside GenericCameraDevice's package, not this class's, and a
		// missing resource yields null.
		return GenericCameraDevice.class.getResourceAsStream("templates/SonyFr7.ogjson");
	}

	@Override 
	public IPViscaCommandSender createCommandSender(AllInOneCameraModel cameraModel) throws UnknownHostException {
		ConnectionSettings cameraSettings = getConnectionSettings();
    	// The five timing constants are passed in milliseconds in the order gap, ACK timeout, DONE
    	// timeout, INQ timeout, INQ-after-set delay.
    	return new IPViscaCommandSender(cameraModel, cameraSettings,
    			COMMAND_SENDER_GAP_MILLIS,
    			COMMAND_SENDER_ACK_TIMEOUT_MILLIS,
    			COMMAND_SENDER_DONE_TIMEOUT_MILLIS,
    			COMMAND_SENDER_INQ_TIMEOUT_MILLIS,
    			COMMAND_SENDER_INQ_AFTER_SET_MILLIS);
	}
	
	/**
	 * Only the ND filter, auto iris, detail and speed step OIDs have cases in paramChanged;
	 * changes to the others, such as the tally and gateway ones, fall to the base class.
	 */
	@Override
	protected String[] getParamListenerList() {
		// Derived classes to override this to add params
		return new String[] { "paintbox.whitebalance.mode",
				"ptzjoystick.focus.auto_on",
				"params.gateway.visca.enable",
				"params.gateway.visca.block.auto",
				"params.gateway.furio.enable",
				"params.gateway.furio.pollOnStatus",
				"params.gateway.furio.invertIris",
				"paintbox.nd_filter.on",
				"paintbox.nd_filter.mode",
				"paintbox.nd_filter.auto_on",
				"paintbox.iris.auto_on",
				"tally.enable",
				"tally.to.camera",
				"paintbox.detail.on",
				"camera.pantilt.speed.step"
				};
	}
	@Override
    protected void setCameraTallyParameterAccess(int accessValue) {
		// Set the access level on the camera tally params to accessValue.
		Param<?> camTallyOn = locateParam("camera.tally.on");
		// Either tally param may be absent from the loaded template; a missing one is skipped and
		// the other still gets the access value.
		if (camTallyOn != null) {
			camTallyOn.setAccess(accessValue);
		}
		Param<?> camTallyGreenOn = locateParam("camera.tally.green.on");
		if (camTallyGreenOn != null) {
			camTallyGreenOn.setAccess(accessValue);
		}
	}

	/**
	 * No checking or translation happens here: the requested value goes out unchanged under the
	 * same OID.
	 */
	@Override
	protected GenericCameraCommand handleAutoIrisChange(Param<?> param, Object reqValue) throws ParameterEncodingException {
		// Forward the requested auto iris value as a command
    	return new GenericCameraCommand("paintbox.iris.auto_on", reqValue, true);
	}

    @Override
    protected boolean loadDeviceOverrides(Map<String, Object> storedSetupData) {
    	// The base result is what is returned; the four extra values are read from storedSetupData
    	// even when the base load reports failure.
    	boolean success = super.loadDeviceOverrides(storedSetupData);
    	updateIntFromStoredData(storedSetupData, "camera.joystick.invert.horizontal");
    	updateIntFromStoredData(storedSetupData, "camera.joystick.invert.vertical");
    	updateIntFromStoredData(storedSetupData, "paintbox.iris.fixed.step");
    	updateIntFromStoredData(storedSetupData, "paintbox.iris.fixed.speed");
    	return success;
    }	

	@Override
	protected boolean preProcessRequestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		String oidstr = param.getOid().getStrOID();
		boolean pxDone = false;
		boolean set = false;
		boolean reject = false;
		// Only the two joystick invert OIDs are handled here, and handleConfigSettingChangeRequest
		// decides whether the new value is accepted.
		if (oidstr.equals("camera.joystick.invert.horizontal") ||
			oidstr.equals("camera.joystick.invert.vertical")) {
			if (handleConfigSettingChangeRequest(param, newValue)) {
				set = true;
			}
			else {
				reject = true;
			}
			pxDone = true;
		}
		// An accepted value is stored as a SetResponse; a rejected one sends the current value
		// back as a SetResponse, so the requester sees the unchanged state.
		if (set) {
			((Param<Object>) param).setValue(this, newValue, index, Param.UpdateType.SetResponse);
		}
		else if (reject) {
			((Param<Object>) param).setValue(this, param.getValue(index), Param.UpdateType.SetResponse);
		}
		// When pxDone is true, the request is fully handled here and the base class never sees it;
		// for any other OID, the base result is returned.
		if (!pxDone) {
			return super.preProcessRequestParamChange(param, index, newValue);
		}
		return pxDone;
	}
	
	@Override
	protected void paramChanged(Param<?> param) {
		// Handle the listened params handled here; all others go to the base class.
		String oidstr = param.getOid().toString();
		// Each handled case calls a handler that rereads the stored values itself, so the order in
		// which related params change does not matter.
		switch (oidstr) {
			case "paintbox.nd_filter.on":
			case "paintbox.nd_filter.mode":
			case "paintbox.nd_filter.auto_on": {
				onNdFilterSettingsChanged();
				break;
			}
			case "paintbox.iris.auto_on": {
				Integer aeVal = getIntValueFromParam(oidstr, 0, false);
				onAutoExposureModeChanged(aeVal.byteValue());	
				break;
			}
			case "paintbox.detail.on": {
				onDetailModeChanged();
				break;
			}
			case "camera.pantilt.speed.step": {
				onPanTiltSpeedStepChanged();
				break;
			}
			default: {
				super.paramChanged(param);
			}
		}
	}
	@Override
	protected void onAutoExposureModeChanged(byte aeMode) {
		// Access comes from the stored paintbox.iris.auto_on value, not from aeMode: 2 gives the
		// three iris controls access 0, and any other value gives 1.
		int autoIris = getIntValueFromParam("paintbox.iris.auto_on", 0, false);
		int irisAccess = (autoIris == 2) ? 0 : 1;
		setParamAccess("paintbox.iris.control.inc", irisAccess);
		setParamAccess("paintbox.iris.control.dec", irisAccess);
		setParamAccess("paintbox.vel.iris.control", irisAccess);
	}
	protected void onNdFilterSettingsChanged() {
		Integer ndOn = getIntValueFromParam("paintbox.nd_filter.on", 0, false);
		Integer ndMode = getIntValueFromParam("paintbox.nd_filter.mode", 0, false);
		Integer ndAuto = getIntValueFromParam("paintbox.nd_filter.auto_on", 0, false);
		// If any of the three values is unavailable, every access level is left as it was.
		if ((ndOn==null) || (ndMode==null) || (ndAuto==null)) {
			return;
		}
		// Everything starts at 0, so only the branch taken grants access. With on=2, mode=1 and
		// auto=3, the mode, auto and variable controls get 1 and preset gets 0. With on=2 and
		// mode=0, mode and preset get 1. Any on value other than 2 leaves all six at 0.
		int varAccess = 0, modeAccess = 0, autoAccess = 0, presetAccess = 0;
		if (ndOn == 2) {
			modeAccess = 1;
			if (ndMode == 1) {
				autoAccess = 1;
				if (ndAuto == 3) {
					varAccess = 1;
				}
			}
			else {
				presetAccess = 1;
			}
		}
		setParamAccess("paintbox.nd_filter.mode", modeAccess);
		setParamAccess("paintbox.nd_filter", varAccess);
		setParamAccess("paintbox.nd_filter.inc", varAccess);
		setParamAccess("paintbox.nd_filter.dec", varAccess);
		setParamAccess("paintbox.nd_filter.auto_on", autoAccess);
		setParamAccess("paintbox.nd_filter.preset", presetAccess);
	}
	
	@Override
	protected void onWhiteBalanceChanged(byte wbMode) {
		// Each group gets access 1 when the adapter reports that the white balance mode uses it
		// and 0 otherwise; the groups are independent, so one mode can enable several groups or
		// none.
		int tempAccess = getProtocolAdapter().isWhiteBalanceColorTempActive(wbMode) ? 1 : 0;
		int rbGainAccess = getProtocolAdapter().isWhiteBalanceRBGainActive(wbMode) ? 1 : 0;
		int opAccess = getProtocolAdapter().isWhiteBalanceOnepush(wbMode) ? 1 : 0;
		setParamAccess("paintbox.whitebalance.gain.r", rbGainAccess);
		setParamAccess("paintbox.whitebalance.gain.r.inc", rbGainAccess);
		setParamAccess("paintbox.whitebalance.gain.r.dec", rbGainAccess);
		setParamAccess("paintbox.whitebalance.gain.b", rbGainAccess);
		setParamAccess("paintbox.whitebalance.gain.b.inc", rbGainAccess);
		setParamAccess("paintbox.whitebalance.gain.b.dec", rbGainAccess);
		setParamAccess("paintbox.whitebalance.color.dec", tempAccess);
		setParamAccess("paintbox.whitebalance.color.inc", tempAccess);
		setParamAccess("paintbox.whitebalance.color.slider", tempAccess);
		setParamAccess("paintbox.whitebalance.onepush.trigger", opAccess);
	}

	protected void onPanTiltSpeedStepChanged() {
		int speedStep = getIntValueFromParam("camera.pantilt.speed.step", 0, false);
		int access; Constraint panTiltConstraint; Constraint combConstraint;
		// Any step value other than EXTENDED takes the NORMAL branch.
		if (speedStep == SonyFr7ProtocolAdapter.OID_PANTILT_SPEED_STEP_EXTENDED) {
			// Extended speed range
			access = 0;
			panTiltConstraint = getProtocolAdapter().getPanTiltVelConstraint(SonyFr7ProtocolAdapter.OID_PANTILT_SPEED_STEP_EXTENDED);
			combConstraint = getProtocolAdapter().getPanTiltVelCombinedConstraint(SonyFr7ProtocolAdapter.OID_PANTILT_SPEED_STEP_EXTENDED);
		}
		else {
			access = 1;
			panTiltConstraint = getProtocolAdapter().getPanTiltVelConstraint(SonyFr7ProtocolAdapter.OID_PANTILT_SPEED_STEP_NORMAL);
			combConstraint = getProtocolAdapter().getPanTiltVelCombinedConstraint(SonyFr7ProtocolAdapter.OID_PANTILT_SPEED_STEP_NORMAL);
		}
		// The speed mode param gets access 0 in the extended range and 1 in the normal range.
		setParamAccess("camera.pantilt.speed.mode", access);
		log.info("Setting pantilt velocity constraints for mode " + ((speedStep==SonyFr7ProtocolAdapter.OID_PANTILT_SPEED_STEP_EXTENDED) ? "EXTENDED" : "NORMAL") + " mode");
		Param<?> combParam = getParam(OIDUtils.getFrom("ptzjoystick.vel.pantilt"));
		Param<?> panParam = getParam(OIDUtils.getFrom("ptzjoystick.vel.pan"));
		Param<?> tiltParam = getParam(OIDUtils.getFrom("ptzjoystick.vel.tilt"));
		// Pan and tilt share one constraint, while the combined pan/tilt velocity gets its own;
		// each replaces the param's current constraint.
		combParam.replaceConstraint(combParam.getConstraint(), combConstraint);
		panParam.replaceConstraint(panParam.getConstraint(), panTiltConstraint);
		tiltParam.replaceConstraint(tiltParam.getConstraint(), panTiltConstraint);
	}

	protected void onDetailModeChanged() {
		int detail = getIntValueFromParam("paintbox.detail.on", 0, false);
		// The detail level gets access 1 only when paintbox.detail.on is 2.
		int access = (detail == 2) ? 1 : 0;
		setParamAccess("paintbox.detail.level", access);
	}
	
	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
		try {
			// Only OIDs 3, 502, 503 and 504 are built here: OID 3 shows its status and the others
			// hide it. Any other OID goes straight to the base class.
			switch (oid) {
				case 3 : {
		            ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(
		                    oid, "xml", GenericCameraSlot0Device.class.getResource("templates/SonyBrcWrapper.grid"));
		            ExternalObjectCreator.getDefault().setShowStatus(eo, true);
		            return eo;
				}
		        case 502: {
		            ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(
		                    oid, "xml", GenericCameraSlot0Device.class.getResource("templates/SonyFr7-Paint.grid"));
		            ExternalObjectCreator.getDefault().setShowStatus(eo, false);
		            return eo;
		        }
		        case 503: {
		            ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(
		                    oid, "xml", GenericCameraSlot0Device.class.getResource("templates/SonyFr7-Config.grid"));
		            ExternalObjectCreator.getDefault().setShowStatus(eo, false);
		            return eo;
		        }
		        case 504: {
			        ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(
			                    oid, "xml", GenericCameraDevice.class.getResource("templates/SonyFr7-RecallOptions.grid"));
		            ExternalObjectCreator.getDefault().setShowStatus(eo, false);
			        return eo;
				}
			}
		}
		catch (IOException e) {
			// A load failure is logged with the OID in hex (502 appears as 1f6), and the request
			// then falls through to the base class.
			log.exception(e, "loading external object " + Integer.toHexString(oid));
		}
		return super.getExternalObject(oid, storeInCache, forceRefresh);
	}
	
}
