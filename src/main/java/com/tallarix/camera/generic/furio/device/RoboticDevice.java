/*
 * Represents a robotic pan/tilt head as a generic camera device whose parameters are defined by a
 * bundled template and whose control goes through a FurioModel rather than a protocol adapter or
 * command sender. At start-up, loadDeviceConnectionSettings copies the address and both channel
 * ports into setup parameters. loadDeviceOverrides and loadViscaGatewayOverrides then restore
 * stored values and write the values the parameters actually accepted back into the stored map. At
 * run time, processCameraParamChangeRequest sorts numeric parameter changes into PTZ, axis-config
 * or paint requests, runs them on the camera model and re-reports the current value when a request
 * is refused. The active-category access flag depends on shot.externalid.uniqueness and is set
 * both at gateway load and on every change of that parameter.
 */
package com.tallarix.camera.generic.furio.device;

import com.tallarix.camera.generic.device.CameraSettingType;
import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.GenericDeviceCommandMapper;
import com.tallarix.camera.generic.device.IGenericCameraStore;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.AxisConfigRequest;
import com.tallarix.camera.generic.device.model.requests.PaintControlRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlEnableRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlRequest;
import com.tallarix.camera.generic.furio.device.gateways.RoboticViscaGatewayInterface;
import com.tallarix.camera.generic.furio.device.model.FurioModel;
import com.tallarix.camera.generic.furio.device.model.FurioPresetManager;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Instances of this class provide the basic structure of a robotic device
 * </p>
 */
public class RoboticDevice extends GenericCameraDevice {

	/** Status value - command control disconnected */
	public static final int COMMS_STATUS_CMDCHANNEL_DISCONNECTED_SET = 0x01 << 1;

	/** Status value - command control in error */
	public static final int COMMS_STATUS_CMDCHANNEL_ERROR_SET = 0x01 << 2;

	/** Status value - status channel disconnected */
	public static final int COMMS_STATUS_STATUSCHANNEL_DISCONNECTED_SET = 0x01 << 3;

	/** Status value - status channel in error */
	public static final int COMMS_STATUS_STATUSCHANNEL_ERROR_SET = 0x01 << 4;

	/** Status value - camera is offline i.e. closed connection */
	public static final int COMMS_STATUS_OFFLINE_SET = 0x01 << 5;

	/** Status value - camera connection is closed */
	public static final int COMMS_STATUS_CONNECTION_CLOSED = 0x01 << 7;

	/** Status value - camera is offline fatal error (i.e. e.g. UDP port open failure) */
	public static final int COMMS_STATUS_FATAL_ERROR = 0x01 << 8;

	/** Status value - UDP_Direct has received a communicaiton exception */
	public static final int COMMS_STATUS_UDP_DIRECT_ERROR = 0x01 << 9;

	/** Status value - initalization from config file failed */
	public static final int COMMS_STATUS_INIT_ERROR_SET = 0x01 << 10;

	/** Default value for command channel ports */
	private static final String[] DEFAULT_CMD_CHANNEL_PORTS = { "10240" };

	/** Default value for status channel ports */
	private static final String[] DEFAULT_STATUS_CHANNEL_PORTS = { "10242" };

	/** Settings tag for status channel port */
	public static final String CAMERA_SETTINGS_STATUS_PORT_TAG = "CONNECTION_SETTINGS_STATUS_PORT";

	/** Validator for port settings */
	private static final CameraSettingType.ISettingValidator PORT_VALIDATOR = new CameraSettingType.ISettingValidator() {
		// Accepts only a String that is non-blank after trimming and parses as an int; for example
		// " 10240 " passes, while "abc" or an Integer object 10240 fail.
		@Override
		public boolean validate(Object requestedValue) {
			if (!(requestedValue instanceof String)) {
				return false;
			}
			// Check string is integer
			String requestedStr = ((String) requestedValue).trim();
			// A whitespace-only string trims to length 0 and is rejected here before parsing.
			if (requestedStr.length() <= 0) {
				return false;
			}
			try {
				// The parsed value is discarded, because parsing only tests the text; a value
				// outside int range such as "99999999999" throws NumberFormatException and so
				// returns false.
				@SuppressWarnings("unused")
				int port = Integer.parseInt(requestedStr);
				return true;
			} catch (NumberFormatException nex) {
				return false;
			}
		}

	};

	/**
	 * API setting type for command channel port settings
	 */
	public static final CameraSettingType CMD_PORT_SETTING_TYPE = CameraSettingType.getCameraSettingType(
			"Command Channel Port", "port", "COMBO", DEFAULT_CMD_CHANNEL_PORTS, PORT_VALIDATOR);

	/**
	 * API setting type for status channel port settings
	 */
	public static final CameraSettingType STATUS_PORT_SETTING_TYPE = CameraSettingType.getCameraSettingType(
			"Status Channel Port", CAMERA_SETTINGS_STATUS_PORT_TAG, "COMBO", DEFAULT_STATUS_CHANNEL_PORTS, PORT_VALIDATOR);

	// Store tags used by this device type
	static {
		// Adds this device type's store sections to the inherited static tag map when the class
		// loads; only "axis" is flagged true.
		storeTags.put("setup", false);
		storeTags.put("config", false);
		storeTags.put("model", false);
		storeTags.put("axis", true);
	}

	/**
	 * Construct new camera device of specified model.
	 * 
	 * @param slotNum    Slot number of camera (port number in Virtual Device envir).
	 * @param parent     GenericCameraFrame providing connection with controller.
	 * @param connection Connection settings used in SDK device connection commands.
	 */
	public RoboticDevice(int slotNum, GenericCameraFrame parent, ConnectionSettings connection) {
		super(slotNum, parent, connection);
	}

	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.device.GenericCameraDevice#getParamListenerList()
	 */
	@Override
	protected String[] getParamListenerList() {
		// Each OID listed here is routed to paramChanged when it changes; this class handles only
		// shot.externalid.uniqueness itself and passes the others to the superclass.
		return new String[] { "ptzjoystick.enable", "params.gateway.visca.enable",
				"params.gateway.visca.recall.mode", "params.gateway.visca.active.category",
				"params.gateway.visca.default.category", "shot.externalid.uniqueness" };
	}

	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.device.GenericCameraDevice#paramChanged(com.tallarix.gear.param.Param)
	 */
	@Override
	protected void paramChanged(Param<?> param) {
		switch (param.getOid().getStrOID()) {

		// A uniqueness change must re-derive the active category's access, because that access
		// depends on the new mode.
		case "shot.externalid.uniqueness":
			onExternalIdUniquenessChanged();
			break;

		default:
			// Every other listened OID keeps the base class behaviour.
			super.paramChanged(param);
		}

	}

	/**
	 * On external ID uniqueness changed notification. Reconfigures active
	 * category_configuration setting parameter. If uniqueness is per category then
	 * active value needs to be writable. Otherwise category is same as active so is
	 * read only.
	 */
	protected void onExternalIdUniquenessChanged() {
		// Called both on parameter change and right after the Visca gateway interface is created,
		// so the access flag matches the current mode from the start.
		getLogger().debug("On preset external ID uniqueness changed");
		Param<?> activeCatParam = locateParam("params.gateway.visca.active.category");
		Param<?> extIdParam = locateParam("shot.externalid.uniqueness");
		// Either parameter missing leaves access unchanged; the log message names only the active
		// category even when the uniqueness parameter is the missing one.
		if ((activeCatParam == null) || (extIdParam == null)) {
			getLogger().error(
					"Unable to locate active category parameter params.gateway.visca.active.category when handling change to external ID uniqueness.");
		} else {
			// Mode 1 gives access 1 (writable); any other value, such as 0 or 2, gives access 0
			// (read only).
			int extIdMode = (int) extIdParam.getValue(0);
			if (extIdMode == 1) {
				getLogger().info("External ID uniqueness mode changed to Category - set active category WRITE access");
				activeCatParam.setAccess(1);

			} else {
				getLogger()
						.info("External ID uniqueness mode changed to DEVICE - set active category READ ONLY access");
				activeCatParam.setAccess(0);
			}
		}
	}

	@Override
	protected InputStream getDeviceResourceStream() {
		// The path is relative to this class's package; getResourceAsStream returns null if the
		// template is not bundled.
		return RoboticDevice.class.getResourceAsStream("templates/FurioPTHead.ogjson");
	}

	/**
	 * Because this returns null, the comms-status branch in setOnline is skipped for this class.
	 */
	@Override
	public GenericProtocolAdapter getProtocolAdapter() {
		// Does not use protocol adapter - no status data
		return null;
	}

	@Override
	public GenericCommandSender createCommandSender(AllInOneCameraModel cameraModel) throws UnknownHostException {
		// Does not use command sender
		return null;
	}

	/**
	 * @return FurioModel - model used for the robotic head
	 */
	@Override
	protected ICameraModel createCameraModel() {		
		// Requests built in processCameraParamChangeRequest are executed through getCameraModel().
		return new FurioModel(this);
	}

	/**
	 * @return True - always support Visca
	 */
	@Override
	protected boolean supportsViscaGatewayInterface() {
		return true;
	}

	/**
	 * @return false - never support Furio remote control
	 */
	@Override
	protected boolean supportsFurioGatewayInterface() {
		return false;
	}

	@Override
	protected void initViscaGatewayInterface() {
		// The gateway interface is installed first, and the access sync follows, so the active
		// category's access reflects the current uniqueness mode once the gateway exists.
		setViscaGatewayInterface(new RoboticViscaGatewayInterface(this));
		onExternalIdUniquenessChanged();
	}

	/**
	 * Not used
	 */
	@Override
	protected void initFurioGatewayInterface() {
		// Does nothing - never support Furio
	}

	/**
	 * @return false - define the model completely in template
	 */
	@Override
	public boolean isDeviceModelLocked() {
		// Returning false lets the template define the model parameters.
		return false;
	}

	/**
	 * @return false - command not handled
	 */
	@Override
	protected boolean handleCommandLocally(Command c) {
		// No commands are handled
		return false;
	}

	/**
	 * @return Returns a list containing the parameter IDs for bank configuration data
	 */
	@Override
	protected List<String> getBankConfigParamList() {
		// Arrays.asList returns a fixed-size list backed by the BANK_CONFIG_DATA array, so callers
		// cannot add or remove entries.
		return Arrays.asList(FurioPresetManager.BANK_CONFIG_DATA);
	}

	@Override
	protected GenericDeviceCommandMapper getCommandMapper() {
		// The mapper comes from a static accessor on RoboticDeviceCommandMapper rather than being
		// built per device.
		return RoboticDeviceCommandMapper.getCommandMapper();
	}

	@Override
	protected boolean loadDeviceConnectionSettings() {

		// Settings loaded from connection.
		boolean success = true;
		// Address, command port and status port are checked one after another; a failure in one is
		// logged and clears success but does not stop the rest, so every problem is reported in
		// one pass. For example, settings with only address and port write both values and still
		// return false for the missing status port.
		ConnectionSettings settings = getConnectionSettings();

		// IP Address of camera
		if (settings.hasSetting("address")) {
			// The parameter must exist and be a ParamString; any other type is treated as absent.
			Param<?> camIpAddr = getParam(OIDUtils.getFrom("params.setup.ipaddress"));
			if ((camIpAddr != null) && (camIpAddr instanceof ParamString)) {
				String newIpAddr = settings.getSetting("address");
				try {
					camIpAddr.setValue(this, newIpAddr, 0, Param.UpdateType.Init);
				} catch (ParameterEncodingException pex) {
					getLogger().exception(pex, "when writing data to IP Address parameter when initializing device.");
					success = false;
				}
			} else {
				getLogger().error("ERROR: No IP Address parameter when initializing device.");
				success = false;
			}
		} else {
			getLogger().error("ERROR: No IP Address data provided in camera settings when initializing device.");
			success = false;
		}

		// Command channel port
		if (settings.hasSetting("port")) {
			// The port setting is text, so it must be parsed before it is written to the numeric
			// ParamNumber.
			Param<?> cmdPort = getParam(OIDUtils.getFrom("params.setup.cmdchannel.ipport"));
			if ((cmdPort != null) && (cmdPort instanceof ParamNumber)) {
				String newPortStr = settings.getSetting("port");
				try {
					// Text such as "abc" fails here and is logged through the
					// NumberFormatException branch without touching the parameter.
					int newPort = Integer.parseInt(newPortStr);
					cmdPort.setValue(this, newPort, 0, Param.UpdateType.Init);
				} catch (NumberFormatException nex) {
					getLogger().exception(nex, "when converting command port " + newPortStr + " to integer.");
					success = false;
				} catch (ParameterEncodingException pex) {
					getLogger().exception(pex, "when writing data to command port parameter when initializing device.");
					success = false;
				}
			} else {
				getLogger().error("ERROR: No Command port parameter when initializing device.");
				success = false;
			}
		} else {
			getLogger().error("ERROR: No command port data provided in camera settings when initializing device.");
			success = false;
		}

		// Status channel port
		if (settings.hasSetting(CAMERA_SETTINGS_STATUS_PORT_TAG)) {
			// The status port follows the same parse-and-write steps as the command port but is
			// read under CAMERA_SETTINGS_STATUS_PORT_TAG.
			Param<?> statusPort = getParam(OIDUtils.getFrom("params.setup.statuschannel.ipport"));
			if ((statusPort != null) && (statusPort instanceof ParamNumber)) {
				String newPortStr = settings.getSetting(CAMERA_SETTINGS_STATUS_PORT_TAG);
				try {
					int newPort = Integer.parseInt(newPortStr);
					statusPort.setValue(this, newPort, 0, Param.UpdateType.Init);
				} catch (NumberFormatException nex) {
					getLogger().exception(nex, "when converting status port " + newPortStr + " to integer.");
					success = false;
				} catch (ParameterEncodingException pex) {
					getLogger().exception(pex, "when writing data to status port parameter when initializing device.");
					success = false;
				}
			} else {
				getLogger().error("ERROR: No status port parameter when initializing device.");
				success = false;
			}
		} else {
			getLogger().error("ERROR: No status port data provided in camera settings when initializing device.");
			success = false;
		}

		return success;
	}

	@Override
	protected boolean loadDeviceOverrides(Map<String, Object> storedSetupData) {
		// success is never reassigned, so this method returns true; a failed default-bank write is
		// only logged.
		boolean success = true;
		// Write values from store to robotic head parameters
		updateIntFromStoredData(storedSetupData, "params.model.camera.ackDelayMillis");
		updateIntFromStoredData(storedSetupData, "params.model.camera.axisPollMillis");
		updateIntFromStoredData(storedSetupData, "params.model.camera.connectAttempts");
		updateIntFromStoredData(storedSetupData, "params.model.camera.connectRetryMillis");
		updateIntFromStoredData(storedSetupData, "params.model.camera.statusTimeoutSecs");
		// Unlike the plain int copies around it, the default bank is read back after writing, so
		// the stored map ends up holding whatever value the parameter kept.
		Param<?> dfltBankParam = locateParam("params.model.presets.defaultbank");
		if (dfltBankParam != null) {
			// A key absent from the store yields null here, and that null is still passed to
			// setValue.
			Object dfltBankObj = storedSetupData.get("params.model.presets.defaultbank");
			try {
				((Param<Object>) dfltBankParam).setValue(this, dfltBankObj, 0, Param.UpdateType.Init);
			} catch (ParameterEncodingException pex) {
				getLogger().exception(pex, "when saving default bank " + dfltBankObj + " to parameter.");
			}
			// If setValue threw, this reads the previous value, and that value then replaces the
			// stored entry.
			dfltBankObj = dfltBankParam.getValue(0);
			storedSetupData.put("params.model.presets.defaultbank", dfltBankObj);
		}
		updateIntFromStoredData(storedSetupData, "ptzjoystick.zoom.fixed.speed");
		updateIntFromStoredData(storedSetupData, "ptzjoystick.focus.fixed.speed");
		updateIntFromStoredData(storedSetupData, "paintbox.iris.fixed.speed");
		updateIntFromStoredData(storedSetupData, "params.axis.show.enable");
		updateIntFromStoredData(storedSetupData, "params.paintconfig.enable");
		updateIntFromStoredData(storedSetupData, "params.axis.joystick.mode");
		// Primary paint ID is a string, so it uses the string copy helper; the same key is later
		// saved by handlePaintConfigParamChangeRequest.
		updateStringFromStoredData(storedSetupData, "params.paintconfig.primaryid");

		return success;
	}

	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh)
			throws ExternalObjectException {
		// Step through non-standard external object IDs
		try {
			// Only OIDs 3, 503 and 160 are served from this class's own templates; any other OID,
			// or an IOException while loading one of these, falls through to the superclass lookup
			// below.
			switch (oid) {

			// Add robotic UI to generic camera UI
			case 3: {
				ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(oid,
						"xml",
						RoboticDevice.class.getResource("templates/Robotic device UI.grid"));
				// The UI grid and widget descriptor are created with show-status true, and the
				// config page with false.
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			}

			// Add special configuration page to generic page
			case 503: {
				ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(oid,
						"xml",
						RoboticDevice.class.getResource("templates/Furio-Config.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				return eo;
			}

			// Add special widget descriptor file to generic file
			case 160: {
				ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(oid,
						"file",
						RoboticDevice.class.getResource("templates/FurioControlWidgets.widgetdescriptor"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			}

			default:
				break;
			}
		} catch (IOException ioex) {
			// The OID is logged in hex, so OID 503 appears as "1f7".
			getLogger().exception(ioex, "loading external object " + Integer.toHexString(oid));
		}

		return super.getExternalObject(oid, storeInCache, forceRefresh);
	}

	@Override
	protected boolean loadViscaGatewayOverrides(Map<String, Object> storedSetupData) {
		// This class always returns true here, so the body always runs for RoboticDevice.
		if (supportsViscaGatewayInterface()) {
			// Write values from store to gateway parameters
			updateIntFromStoredData(storedSetupData, "params.gateway.visca.enable");
			updateIntFromStoredData(storedSetupData, "params.gateway.visca.ipport");
			updateIntFromStoredData(storedSetupData, "params.gateway.visca.recall.mode");
			// Default and active categories are written from the store and then read back, so the
			// stored map holds the value each parameter kept; a failed write leaves the old value
			// in both.
			Param<?> dfltBankParam = locateParam("params.gateway.visca.default.category");
			if (dfltBankParam != null) {
				Object dfltBankObj = storedSetupData.get("params.gateway.visca.default.category");
				try {
					((Param<Object>) dfltBankParam).setValue(this, dfltBankObj, 0, Param.UpdateType.Init);
				} catch (ParameterEncodingException pex) {
					getLogger().exception(pex, "when saving default category " + dfltBankObj + " to parameter.");
				}
				dfltBankObj = dfltBankParam.getValue(0);
				storedSetupData.put("params.gateway.visca.default.category", dfltBankObj);
			}
			Param<?> activeBankParam = locateParam("params.gateway.visca.active.category");
			if (activeBankParam != null) {
				Object activeBankObj = storedSetupData.get("params.gateway.visca.active.category");
				try {
					((Param<Object>) activeBankParam).setValue(this, activeBankObj, 0, Param.UpdateType.Init);
				} catch (ParameterEncodingException pex) {
					getLogger().exception(pex, "when saving active category " + activeBankObj + " to parameter.");
				}
				activeBankObj = activeBankParam.getValue(0);
				storedSetupData.put("params.gateway.visca.active.category", activeBankObj);
				// Access is set from the uniqueness parameter as stored at load time, using the
				// same rule as onExternalIdUniquenessChanged: 1 gives write access, anything else
				// gives read only.
				int extIdMode = getIntValueFromParam("shot.externalid.uniqueness", 0, false);
				if (extIdMode == 1) {
					getLogger().info("Initializing active bank to " + activeBankObj
							+ " - unique by category so set WRITE access");
					activeBankParam.setAccess(1);
				} else {
					getLogger().info("Initializing active bank to " + activeBankObj
							+ " - unique by device so set READ ONLY access");
					activeBankParam.setAccess(0);
				}
			}
			// If port param not initialised assume new config - set to default
			Param<?> portParam = getParam(OIDUtils.getFrom("params.gateway.visca.ipport"));
			if (portParam != null) {
				int portVal = (int) portParam.getValue(0);
				if (portVal == 0) {
					portVal = 8000 + getSlot();
					getLogger().info("Setting Visca Gateway IP Port to " + portVal);
					updateParameter("params.gateway.visca.ipport", portVal, 0, Param.UpdateType.Init, false);
					storedSetupData.put("params.gateway.visca.ipport", portVal);
				}
				// Update access - set to read only when gateway enabled
				if (isViscaGatewayEnabled()) {
					portParam.setAccess(0);
				} else {
					portParam.setAccess(1);
				}
			} else {
				getLogger().error("Unable to locate parameter params.gateway.visca.ipport");
			}
			// Set initial status
			updateParameter("params.gateway.visca.status", GenericProtocolAdapter.GatewayState.Closed.getUiVal(), 0,
					Param.UpdateType.Report, false);
			updateParameter("params.gateway.visca.numconnections", 0, 0, Param.UpdateType.Report, false);
		}

		// Always returns true; problems are only logged.
		return true;
	}

	@Override
	public void setOnline(boolean newState) {

		// The offline bit is set or cleared only when a protocol adapter exists; the superclass
		// call runs in every case.
		if (getProtocolAdapter() != null) {
			if (newState) {
				setCommsStatus(COMMS_STATUS_OFFLINE_SET, false, false);
			} else {
				setCommsStatus(COMMS_STATUS_OFFLINE_SET, true, false);
			}
		}
		super.setOnline(newState);
	}

	@Override
	public void setCommsGood(boolean isGood) {
		// Only logs - no actual comms
		if (isGood) {
			// Only logs the new quality and changes no comms status bits.
			getLogger().info("Comms quality set to good");
		} else {
			getLogger().info("Comms quality set to poor");
		}
	}

	@Override
	public boolean processCameraParamChangeRequest(Param<?> param, int index, Object newValue)
			throws ParameterEncodingException {

		// Only ParamNumber changes are handled here; for any other type, false is returned so the
		// caller applies its own handling.
		boolean pxDone = false;
		String oidStr = param.getOid().getStrOID();

		// Robotic-head-specific commands require special handling
		if (param instanceof ParamNumber) {
			// toSimpleObject converts the raw request value, and the result must be a Number or
			// the cast throws.
			Number iVal = (Number) param.toSimpleObject(newValue);
			// All AIO updates handled as request
			Param<?> toCameraParam = param;
			Object toCameraVal = iVal;

			// Build request for camera depending on parameter oid
			boolean doRequest = false;
			boolean isPtzControl = false;
			boolean isAxisConfig = false;
			boolean isPaint = false;
			// Checks run in this order and the first match wins, so an OID that is both a
			// focus-mode and a PTZ parameter is sent as a paint request.
			if (GenericProtocolAdapter.isFocusModeParameter(oidStr)) {
				doRequest = true;
				isPaint = true;
			} else if (GenericProtocolAdapter.isPtzControlParameter(oidStr)) {
				doRequest = true;
				isPtzControl = true;
			} else if (oidStr.equals("paintbox.vel.iris.control")) {
				doRequest = true;
				isPtzControl = true;
			} else if (GenericProtocolAdapter.isAxisConfigParameter(oidStr)) {
				doRequest = true;
				isAxisConfig = true;
			} else if (GenericProtocolAdapter.isPaintControlParameter(oidStr)) {
				doRequest = true;
				isPaint = true;
			}
			// pxDone is still false and toCameraParam is param, so this branch runs whenever a
			// category matched.
			if (!pxDone && (toCameraParam != null) && doRequest) {
				Map<String, Object> cmdArgs = new HashMap<>();
				// Each request carries a single-entry map from the parameter's OID to the
				// converted numeric value.
				cmdArgs.put(toCameraParam.getOid().getStrOID(), toCameraVal);
				ICameraModelRequest request = null;
				if (isPtzControl) {
					// Enable joystick is special case - need to take / release control
					if (toCameraParam.getOid().getStrOID().equals("ptzjoystick.enable")) {
						// 1 builds an enable request and 0 builds a disable one; any other value,
						// such as 2, builds none and re-reports the current value, so request
						// stays null and the "not recognised" branch below also runs.
						int tgtVal = iVal.intValue();
						if (tgtVal == 1) {
							getLogger().info(
									"Sending request to enable joystick control for session " + getSessionId());
							request = new PtzControlEnableRequest(getSessionId(), true, false);
						} else if (tgtVal == 0) {
							getLogger().info(
									"Sending request to disable joystick control for session " + getSessionId());
							request = new PtzControlEnableRequest(getSessionId(), true, true);
						} else {
							getLogger().error(
									"Request to set ptzjoystick.enable to invalid value " + tgtVal);
							((Param<Object>) toCameraParam).setValue(this,
									toCameraParam.getValue(0), 0, Param.UpdateType.SetResponse);
						}
					} else {
						// Standard PTZ control parameter - create control request
						getLogger().debug("Sending request to set PTZ parameter " + toCameraParam + " to " + toCameraVal);
						request = new PtzControlRequest(cmdArgs, getSessionId());
						// When this session is not the active one, an enable request runs on the
						// model before the control request, so control is requested before the
						// move.
						if (!isActiveSession(getSessionId())) {
							getLogger().info("Request to set axis parameter when not master - sending request to enable joystick control.");
							PtzControlEnableRequest enableRequest = new PtzControlEnableRequest(getSessionId(), false, false);
							getCameraModel().executeRequest(enableRequest);
						}
					}
				} else if (isAxisConfig) {
					// Axis config parameter - create axis request
					getLogger().debug("Sending request to set axis config parameter " + toCameraParam + " to "
							+ toCameraVal);
					request = new AxisConfigRequest(cmdArgs, getSessionId());
				} else if (isPaint) {
					// Paint control parameter - create paint request
					getLogger().debug("Sending request to set paint parameter " + toCameraParam + " to "
							+ toCameraVal);
					request = new PaintControlRequest(cmdArgs, getSessionId());
				}
				if (request != null) {
					// The response is read right after executeRequest returns, so the model must
					// have filled it in by then.
					getCameraModel().executeRequest(request);
					
					// Check response
					ICameraModelResponse response = request.getResponse();
					// A refused request leaves newValue unapplied; the current value is sent back
					// as a SetResponse.
					if (!response.isValid()) {
						getLogger().info("Request for parameter " + toCameraParam.getOid().getStrOID() + " rejected by model.");
						((Param<Object>) toCameraParam).setValue(this, toCameraParam.getValue(0), 0,
								Param.UpdateType.SetResponse);
					}
				} else {
					// Unrecognised command - reset to original value
					getLogger().info("Request for parameter " + toCameraParam.getOid().getStrOID()
							+ " not recognised by device.");
					((Param<Object>) toCameraParam).setValue(this, toCameraParam.getValue(0), 0,
							Param.UpdateType.SetResponse);
				}
				// Set once any request category matched, even when the model rejected or did not
				// recognise it, so the caller does not process the change again.
				pxDone = true;
			}
		}

		return pxDone;
	}

	@Override
	protected boolean handlePaintConfigParamChangeRequest(Param<?> param, int index, Object newValue) {
		// Update specified parameter
		String stroid = param.getOid().getStrOID();
		// Only enable and primary ID are accepted; any other OID is logged and rejected without
		// touching the store.
		boolean reject;
		if ((stroid.equals("params.paintconfig.enable"))
				|| (stroid.equals("params.paintconfig.primaryid"))) {
			IGenericCameraStore store = getStore();
			// The whole setup section is loaded, changed in one key and saved back; if no section
			// exists yet, a new map is started, so the saved section then holds just this entry.
			Map<String, Object> storedSetupData = store.loadStoreData("setup");
			if (storedSetupData == null) {
				storedSetupData = new HashMap<String, Object>();
			}
			// Save to persistent store
			getLogger().user("Parameter " + stroid + " updated to " + newValue + " on operator request.");
			// newValue is stored as given, without conversion, and the same value is reported back
			// to the parameter as a SetResponse.
			storedSetupData.put(stroid, newValue);
			updateParameter(stroid, newValue, 0, Param.UpdateType.SetResponse, false);

			store.saveStoreData("setup", storedSetupData);
			reject = false;

		} else {
			getLogger().error("Unable to update paint configuration parameter " + stroid + " - invalid parameter");
			reject = true;
		}
		return !reject;
	}

}
