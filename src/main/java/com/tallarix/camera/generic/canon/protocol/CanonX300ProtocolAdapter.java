package com.tallarix.camera.generic.canon.protocol;

import com.tallarix.camera.generic.canon.device.drivers.CanonCameraParamChangeRequest;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.protocol.CanonPTZProtocolAdapter;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

/**
 * The CanonX300ProtocolAdapter is a protocol implementation class for Canon X300 HTTP commands.
 */
public class CanonX300ProtocolAdapter extends CanonPTZProtocolAdapter {

	private static CanonX300ProtocolAdapter instance = null;
	
	public static final String MODEL_CR_X300 = "CR-X300";

	/** The OID prefix for system parameters. */
	public static final String SYSTEM_PARAM_PREFIX = "s";
	/** The OID prefix for camera-specific parameters. */
	public static final String CAMERA_PARAM_PREFIX = "c";
	/** The OID prefix for menu-type parameters. */
	public static final String MENU_PARAM_PREFIX = "m";
	/** The OID prefix for function-type parameters. */
	public static final String FUNCTION_PARAM_PREFIX = "f";
	
	/** The OID suffix of a list of allowed parameter values. */
	public static final String PARAM_LIST_SUFFIX = ".list";
	/** The OID suffix indicating a parameter min value. */
	public static final String PARAM_MIN_SUFFIX = ".min";
	/** The OID suffix indicating a parameter max value */
	public static final String PARAM_MAX_SUFFIX = ".max";
	/** The OID suffix indicating a parameter mode value */
	public static final String PARAM_MODE_SUFFIX = ".mode";
	/** The OID suffix indicating a parameter action value */
	public static final String PARAM_ACTION_SUFFIX = ".action";
	
	// camera information
	/** 
	 * The request parameters to interrogate all system information for the HTTP command.
	 */
	public static final String ALL_CAMERA_INFO = SYSTEM_PARAM_PREFIX
										+ "," + CAMERA_PARAM_PREFIX
										+ "," + MENU_PARAM_PREFIX
										+ "," + FUNCTION_PARAM_PREFIX;
	/** The request parameters to interrogate the camera for hardware information-related values. */
	public static final String HARDWARE_INFO = SYSTEM_PARAM_PREFIX + ".hardware";
	/** The request parameter to interrogate the camera for its hardware ID. */
	public static final String HARDWARE_ID_INFO = SYSTEM_PARAM_PREFIX + ".hardware.id";
	public static final String HARDWARE_ADDRESS_INFO = SYSTEM_PARAM_PREFIX + ".hardware.address";
	
	/** The request parameters to interrogate the camera for firmware-related values. */
	public static final String FIRMWARE_INFO = SYSTEM_PARAM_PREFIX + ".firmware";
	
	/** The request parameters to interrogate the camera for HTTP protocol-related values. */
	public static final String PROTOCOL_INFO = SYSTEM_PARAM_PREFIX + ".protocol";
	
	// Camera-specific values:
	/** The parameter OID for the first camera attached to the camera unit. */
	public static final String CAMERA_ID = "1";
	/** The <b>OID</b> of the parameter used to indicate the camera type.
	 * <p>Possible values: <b>Ct_STANDARD, Ct_BROADCAST</b>. */
	public static final String CAMERA_TYPE = CAMERA_PARAM_PREFIX + "." + CAMERA_ID + ".type";
	/** The <b>OID</b> of the parameter used to indicate the status of the camera.
	 * <p>Possible values: <b>Cs_INITIALIZING, Cs_PREPARING, Cs_NORMAL_OPERATION, Cs_GET_CAMERA_INFO,
	 * Cs_FIRMWARE_UPDATE, Cs_NETWORK_INITIALIZATION, Cs_SYSTEM_SETTINGS, Cs_CHECKING, 
	 * Cs_CAMERA_INITIALIZATION, Cs_NOT_RECOGNIZED, Cs_BOOTING, Cs_ERROR</b>. */
	public static final String CAMERA_STATUS = CAMERA_PARAM_PREFIX  + "." + CAMERA_ID + ".status";
	/** The <b>OID</b> of the parameter used to indicate a camera or CCU name. */
	public static final String CAMERA_NAME = CAMERA_PARAM_PREFIX  + "." + CAMERA_ID + ".name.utf8";
	/** The <b>OID</b> used to interrogate the status and control the use of the wiper function for broadcast cameras. */
	public static final String CAMERA_WIPER = FUNCTION_PARAM_PREFIX + ".wiper";
	/** The <b>OID</b> used to interrogate the status and control the use of the washer function for broadcast cameras. */
	public static final String CAMERA_WASHER = FUNCTION_PARAM_PREFIX + ".washer";
	/** The <b>OID</b> used to interrogate the configuration of the wiper and washer functions for broadcast cameras. */
	public static final String CAMERA_WIPER_LIST = CAMERA_WIPER + PARAM_LIST_SUFFIX;
	
	/** The stream request parameter used when requesting for a full parameter streaming feedback update. */
	public static final String STREAM_REQUEST = "all";
	
	// List of values that are used by Camera GUI
	public static final String CAM_VAL_OFF         = "off";
	public static final String CAM_VAL_ON          = "on";
	
	// Equivalent UI values
	public static final int UI_VAL_OFF = 0;
	public static final int UI_VAL_ON = 1;
	
	// list of valid ON_OFF values used by Camera GUI
	protected static final String[] CAM_ON_OFF_VALUES = new String[]{CAM_VAL_OFF, CAM_VAL_ON};
	/**
	 * This lines up by index with CAM_ON_OFF_VALUES, so "off" maps to 0 and "on" maps to 1.
	 */
	protected static final Integer[] UI_ON_OFF_VALUES = new Integer[]{UI_VAL_OFF, UI_VAL_ON};
	
	public static final int DEFAULT_HTTP_PORT = 80;
	
	// Connection Status values:
	public static final int CAMERA_HTTP_STATUS_DISABLED = 0;
	public static final int CAMERA_HTTP_STATUS_CONNECTED = 1;
	public static final int CAMERA_HTTP_STATUS_DISCONNECTED = 2;
	
	private CanonRequestBuilder requestBuilder = null;
	
	private CanonX300ProtocolAdapter() {}

	/**
	 * Method creates and returns the protocol adapter instance.
	 * 
	 * @return
	 * 		The protocol adapter instance.
	 */
	public static CanonPTZProtocolAdapter getProtocolAdapter () {
		// This gives the same shared instance, typed as the parent adapter.
		return getInstance();
	}
	
	/**
	 * Method creates and returns the protocol adapter instance.
	 * 
	 * @return
	 * 		The protocol adapter instance.
	 */
	public static synchronized CanonX300ProtocolAdapter getInstance() {
		
		if (instance == null) {
			instance = new CanonX300ProtocolAdapter();
			instance.initialise();
		}

		return instance;
	}
	
	/**
	 * The method is used to initialise various members that are used later on.
	 */
	private void initialise() {
		requestBuilder = CanonRequestBuilder.getInstance();
	}

	/**
	 * Method returns a HTTP request query used to retrieve the state of the specified HTTP parameter.
	 * 
	 * @param cmd
	 * 		The GenericCameraCommand instance that specifies the parameter to be interrogated.
	 * @return
	 * 		The HTTP request instance defining the interrogation request.
	 * @throws 
	 * 		MessageHandlerException if there is a problem generating the request.
	 */
	public CanonCameraParamChangeRequest[] getQueriesForOid(GenericCameraCommand cmd) throws MessageHandlerException {

		String oid = cmd.getOidString();
		String camParam = null;
		
		// Determine the camera equivalent of the parameter to be interrogated:
		if ("params.http.camera.name".equals(oid)) {
			// The internal name and the camera OID differ. The request keeps the internal oid, so
			// the reply can be matched back to it.
			camParam = CanonX300ProtocolAdapter.CAMERA_NAME;
		}
		else if (STREAM_REQUEST.equals(oid)) {
			// A full-stream request asks for the system, camera, menu and function groups in one
			// info.cgi call.
			camParam = ALL_CAMERA_INFO;
		}

		if (camParam != null) {
			// Only one parameter is asked for, so the URL is info.cgi?item= followed by that name.
			// For the camera name that is info.cgi?item=c.1.name.utf8.
			String cmdUrl = requestBuilder.getInfoUrl(new String[]{camParam});

			if (!cmdUrl.isEmpty()) {
				return new CanonCameraParamChangeRequest[]{CanonCameraParamChangeRequest.getRequestForInquiry(oid, cmdUrl)};
			}
		}
		
		// no camera parameter matches the OID
		return new CanonCameraParamChangeRequest[]{};
	}

	/**
	 * Method returns a HTTP request command used to set the state of the specified HTTP parameter.
	 * 
	 * @param cmd
	 * 		The GenericCameraCommand instance that specifies the parameter to be set.
	 * @return
	 * 		The HTTP request instance defining the set request.
	 * @throws 
	 * 		MessageHandlerException if there is a problem generating the request.
	 */
	public CanonCameraParamChangeRequest[] getCommandsForOid(GenericCameraCommand cmd) throws MessageHandlerException {
		
		String oid = cmd.getOidString();
		String camParam = null;
		
		// Determine the camera equivalent of the parameter to be set:
		if ("camera.wiper".equals(oid)) {
			camParam = CanonX300ProtocolAdapter.CAMERA_WIPER;
		}
		else if ("camera.washer".equals(oid)) {
			camParam = CanonX300ProtocolAdapter.CAMERA_WASHER;
		}
		
		if (camParam != null) {
			// The command's value picks "on" or "off". For wiper on this gives control.cgi?f.wiper=on.
			String camValue = Integer.valueOf(UI_VAL_ON).equals(cmd.getValue()) ? CAM_VAL_ON : CAM_VAL_OFF;
			String cmdUrl = requestBuilder.getControlUrl(camParam, camValue);
			
			if (!cmdUrl.isEmpty()) {
				return new CanonCameraParamChangeRequest[]{CanonCameraParamChangeRequest.getRequestForCommand(oid, cmdUrl)};
			}
		}
		
		// no camera parameter matches the OID
		return new CanonCameraParamChangeRequest[]{};
	}
}
