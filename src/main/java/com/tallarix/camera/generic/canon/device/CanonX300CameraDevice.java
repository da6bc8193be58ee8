/*
 * Adapts the all-in-one VISCA device to a camera that also has an HTTP control link, with its
 * credentials held in a secure store. preProcessRequestParamChange intercepts change requests for
 * joystick inversion and for HTTP settings. HTTP settings are saved to the store's setup data and
 * switch the camera model's HTTP connection on or off, and loadDeviceOverrides reads the saved
 * values back at startup. paramChanged keeps parameter access in step: the HTTP port is locked
 * while HTTP is enabled, and wiper and washer are writable only while HTTP is connected and the
 * tally is not on air. Credential updates arrive as the cmds.updateAuth command.
 */
package com.tallarix.camera.generic.canon.device;

import com.tallarix.camera.generic.canon.device.drivers.CanonHybridCommandSender;
import com.tallarix.camera.generic.canon.device.model.CanonX300CameraModel;
import com.tallarix.camera.generic.canon.protocol.CanonX300ProtocolAdapter;
import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISecureCameraStore;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.camera.generic.visca.device.drivers.IPViscaCommandSender;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.SonyBrcX1000TallyManager;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.param.cmd.ICommandResponseListener;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.security.storage.StorageException;

public class CanonX300CameraDevice extends AllInOneDevice {
	private IGenericCameraLogger log = getLogger();
	/**
	 * Comms status bit that setHttpCommsBad raises or clears through setCommsStatus.
	 */
	public static final int COMMS_STATUS_HTTP_BAD_SET =0x0400;
	
	/**
	 * Timing values in milliseconds, handed in this order to the CanonHybridCommandSender built in
	 * createCommandSender.
	 */
	private static final int COMMAND_SENDER_GAP_MILLIS = 40;
	private static final int COMMAND_SENDER_ACK_TIMEOUT_MILLIS = 50;
	private static final int COMMAND_SENDER_DONE_TIMEOUT_MILLIS = 20000;
	private static final int COMMAND_SENDER_INQ_TIMEOUT_MILLIS = 50;
	private static final boolean DEVICE_MODEL_LOCKED = false;
	/**
	 * Also passed to the command sender, as its last argument.
	 */
	private static final int INQUIRE_AFTER_SET_DELAY = 200;
	
	/**
	 * Device resource stream supplied by the factory and returned unchanged from
	 * getDeviceResourceStream.
	 */
	private final InputStream stream;

	public CanonX300CameraDevice(int slotNum, GenericCameraFrame nodeContainer, ConnectionSettings settings, InputStream inputStream) {
		super(slotNum, nodeContainer, settings);
		this.stream = inputStream;
	}

	protected ICameraModel createCameraModel() {
		return new CanonX300CameraModel(this);
	}

	public CanonX300ProtocolAdapter getProtocolAdapter() {
		return CanonX300ProtocolAdapter.getInstance();
	}

	public CanonX300CameraModel getCameraModel() {
		return (CanonX300CameraModel) super.getCameraModel();
	}

	public boolean isDeviceModelLocked() {
		return DEVICE_MODEL_LOCKED;
	}
	
	public ISecureCameraStore getStore() {
		return (ISecureCameraStore)super.getStore();
	}
	
	@Override
	public TallyManager createTallyManager(GenericModel cm) {
		// Reuses another all-in-one model's tally manager; the cast requires the model passed in
		// to be an AllInOneCameraModel.
		return new SonyBrcX1000TallyManager((AllInOneCameraModel)cm);
	}
	
	@Override
	protected boolean getRequiresSecureStore() {
		// True because getStore, loadDeviceOverrides and setCredentials all use the store as an
		// ISecureCameraStore.
		return true;
	}
	
	@Override
	protected InputStream getDeviceResourceStream() {
		return stream;
	}
	
	@Override
	public IPViscaCommandSender createCommandSender(AllInOneCameraModel model) throws UnknownHostException {
		ConnectionSettings cameraSettings = getConnectionSettings();
		return new CanonHybridCommandSender((CanonX300CameraModel) model,
				cameraSettings, getStore(), COMMAND_SENDER_GAP_MILLIS, COMMAND_SENDER_ACK_TIMEOUT_MILLIS,
				COMMAND_SENDER_DONE_TIMEOUT_MILLIS, COMMAND_SENDER_INQ_TIMEOUT_MILLIS, INQUIRE_AFTER_SET_DELAY);
	}

	/**
	 * Names the parameters whose changes this device wants reported. paramChanged handles HTTP
	 * enable, HTTP connection status and tally state here, and the rest fall through to the
	 * superclass.
	 */
	protected String[] getParamListenerList() {
		return new String[] {
				"paintbox.whitebalance.mode",
				"paintbox.autoexposure.mode",
				"ptzjoystick.focus.auto_on",
				"camera.flicker.on",
				"params.gateway.visca.enable",
				"params.gateway.visca.block.auto",
				"params.gateway.furio.enable",
				"params.gateway.furio.pollOnStatus",
				"params.gateway.furio.invertIris",
				"tally.enable",
				"tally.to.camera",
				"params.http.enable",
				"params.http.connection.status",
				"tally.state"
		};
	}
	
	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {		 
		try {
			// Oids 3, 502, 503 and 504 are built from grid templates, and any other oid goes to
			// the superclass. Only oid 3 shows status. Only 503 is resolved relative to this class
			// rather than GenericCameraDevice.
			switch(oid) {
				
			case 3: {
				ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraDevice.class.getResource("templates/SonyBrcWrapper.grid")); 
				ExternalObjectCreator.getDefault().setShowStatus(eo,true);
				return eo;
			}
			
			case 502: {
				ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraDevice.class.getResource("templates/CanonPtz-Camera UI.grid")); 
				ExternalObjectCreator.getDefault().setShowStatus(eo,false);
				return eo;
			}
			case 503: {
				ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", CanonX300CameraDevice.class.getResource("templates/CanonX300-Config.grid")); 
				ExternalObjectCreator.getDefault().setShowStatus(eo,false);
				return eo;
			}
			case 504: {
				ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraDevice.class.getResource("templates/NoRecallOptions.grid")); 
				ExternalObjectCreator.getDefault().setShowStatus(eo,false);
				return eo;
			}
			}
			return super.getExternalObject(oid, storeInCache, forceRefresh);
		} catch (IOException e) {
			// A template that fails to load is logged with its oid in hex (502 appears as 1f6),
			// and the superclass is asked instead.
			log.exception(e, "loading external object "+Integer.toHexString(oid));
			return super.getExternalObject(oid, storeInCache, forceRefresh);	
		}
	}
	
	public boolean isHttpConnectionEnabled() {
		// Only a value of exactly 1 counts as enabled; any other value means disabled.
		if (getIntValueFromParam("params.http.enable", 0, false) == 1) {
			return true;
		}
		return false;
	}
	
	public int getHttpPort() {
		Integer port = getIntValueFromParam("params.http.ipport", 0, false);
		// Falls back to the protocol adapter's default port when the parameter yields null.
		if (port == null) {
			port = CanonX300ProtocolAdapter.DEFAULT_HTTP_PORT;
		}
		return port;
	}
	
	@Override
	protected boolean loadDeviceOverrides(Map<String, Object> storedSetupData) {
		// Get and update parameters with stored data
		boolean success = super.loadDeviceOverrides(storedSetupData);
		// Runs after the superclass so these values override what it loaded; HTTP enable and port
		// match what handleHttpSettingChangeRequest saves under setup.
		updateIntFromStoredData(storedSetupData, "camera.joystick.invert.horizontal");
		updateIntFromStoredData(storedSetupData, "camera.joystick.invert.vertical");
		updateIntFromStoredData(storedSetupData, "params.http.enable");
		updateIntFromStoredData(storedSetupData, "params.http.ipport");
		// Get credentials to show the HTTP username
		try {
			// The username comes from the secure store, not from setup data; a store failure is
			// logged and loading continues.
			updateParameter("params.http.username", 
					getStore().getUsername(),
					0, Param.UpdateType.SetResponse, false);
		} catch (StorageException e) {
			getLogger().exception(e,"when loading secure store settings.");
		}
		// Applied last so the port's access reflects the HTTP enable value just restored.
		onHttpEnableStateChanged(isHttpConnectionEnabled());
		return success;
	}
	
	protected boolean preProcessRequestParamChange(Param<?> param, int index,
			Object newValue) throws ParameterEncodingException {
		String oidstr = param.getOid().getStrOID();
		
		// pxDone marks the request as handled here. set writes the requested value back as a set
		// response. reject rewrites the current value, so the request is refused but still
		// answered.
		boolean pxDone = false;
		boolean set = false;
		boolean reject = false;

		 if (oidstr.equals("camera.joystick.invert.horizontal")
				|| oidstr.equals("camera.joystick.invert.vertical")) {
			// handleConfigSettingChangeRequest decides whether the joystick inversion change is
			// accepted or refused.
			if (handleConfigSettingChangeRequest(param, newValue)) {
				set = true;
			} else {
				reject = true;
			}
			pxDone = true;
			
		} else if (GenericProtocolAdapter.isHttpParam(oidstr)) {
			// HTTP parameters are always accepted; handling them also opens or closes the
			// connection and saves the value.
			set= true;
			handleHttpSettingChangeRequest(param, newValue);
			pxDone = true;
		}

		if (set) {
			((Param) param).setValue(this, newValue, index,Param.UpdateType.SetResponse);
		} else if (reject) {
			((Param) param).setValue(this, param.getValue(index),Param.UpdateType.SetResponse);
		}

		// Unhandled requests go to the superclass, whose result is returned; handled ones return
		// true.
		if (!pxDone) {
			return super.preProcessRequestParamChange(param, index, newValue);
		}
		return pxDone;
	}
	
	protected boolean handleCommandLocally(Command c) {
		boolean isHandled = false;
		// A null command or command id is reported as unhandled without asking the superclass.
		if ((c == null) || (c.getCommandID() == null)) {
			return false;
		}
		String cmdOid = c.getCommandID().getStrOID();
		Map<String, Object> commandArgs = c.getArguments();
		
		String responseMsg = "No handler";
		boolean isSuccess = false;
		// Only cmds.updateAuth is handled here. An empty message from setCredentials means
		// success, and the message is sent to the command's listener when it has one.
		if (c.getCommandID().getStrOID().equals("cmds.updateAuth")) {
			String username = (String)commandArgs.get("username");
			String password = (String)commandArgs.get("password");
			responseMsg = setCredentials(username, password);
			isSuccess = responseMsg.isEmpty();
			isHandled = true;
			getLogger().user("Operator updated HTTP connection credentials.");
		}
		
		ICommandResponseListener l = c.getListener();
		if (isHandled && (l != null)) {
			l.responseRecieved(c, isSuccess, responseMsg);
			getLogger().debug("Finished processing command " + cmdOid + " Results: " + isHandled +
					" Sending response to command: " + responseMsg);
		}
		
		// Any other command is passed to the superclass.
		if (!isHandled) {
			return super.handleCommandLocally(c);
		}
		return isHandled;
	}
	
	protected void paramChanged(Param<?> param) {
		String oidstr = param.getOid().toString();
		switch(oidstr) {
		case "params.http.enable":
			// Port access tracks the enable flag.
			onHttpEnableStateChanged(isHttpConnectionEnabled());
			break;
		case "params.http.connection.status":
			// Connection status 1 counts as connected.
			onHttpConnectionStateChanged(getIntValueFromParam((oidstr), 0, false) == 1);
			break;
		case "tally.state":
			// Tally state 0 counts as on air.
			onTallyStateChanged(getIntValueFromParam((oidstr), 0, false) == 0);
			break;
		default:
			super.paramChanged(param);
		}
		
	}
	
	protected String setCredentials(String username, String password) {
		
		String responseMsg = ""; 
		try {
			// Username is checked before password, so with both blank only the username message is
			// returned; whitespace-only values count as blank.
			if ((username == null) || (username.trim().isEmpty())) {
				responseMsg = "No username provided."; 
			} else if ((password == null) || (password.trim().isEmpty())) {
				responseMsg = "No password provided."; 
			} else { // Store and update the username parameter.
				ISecureCameraStore store = getStore();
				// Locking the store keeps the username and password writes together with respect
				// to other code that synchronizes on the same store.
				synchronized(store) {
					store.setUsername(username);
					store.setPassword(password);
				}
				updateParameter("params.http.username",
						username, 0,Param.UpdateType.SetResponse, false);
			}
			
		} catch (StorageException e) {
			responseMsg = "Failed to update stored camera settings: " + e.getMessage();
		} catch (IllegalStateException e) {
			responseMsg = "Failed to update the camera credentials storage as the storage node no longer exists";
		}
		
		// Any message means failure and is logged; the HTTP link is reconnected only after both
		// values are stored.
		if (!responseMsg.isEmpty()) {
			getLogger().warn(responseMsg);
		} else {
			getCameraModel().reconnectHttp();
		}
		return responseMsg;
	}
	
	public void setHttpCommsBad(boolean isBad) {
		setCommsStatus(COMMS_STATUS_HTTP_BAD_SET, isBad, false);
	}
	
	private void onHttpEnableStateChanged(boolean isEnabled) {
		// The port is writable (1) while HTTP is disabled and read-only (0) once it is enabled,
		// since the port is only read when HTTP is switched on.
		int access = 1; // Writable.
		if (isEnabled) {
			access = 0;
		} 
		setParamAccess("params.http.ipport", access);
	}
	
	private void onHttpConnectionStateChanged(boolean isConnected) {
		// Wiper and washer are writable only while HTTP is connected and tally state is not 0.
		// onTallyStateChanged applies the same rule to both parameters, so either change gives the
		// same result. Example: connected with tally 0 gives access 0.
		int access = 1;
		boolean isOnAir = getIntValueFromParam("tally.state", 0, false) == 0;
		if (!isConnected || isOnAir) {
			access = 0;
		} 
		setParamAccess("camera.wiper", access);
		setParamAccess("camera.washer", access);
	}
	
	private void onTallyStateChanged(boolean isOnAir) {
		int access = 1;
		boolean isHttpConnected = getIntValueFromParam("params.http.connection.status", 0, false) == 1;
		if (isOnAir || !isHttpConnected) {
			access = 0;
		}
		setParamAccess("camera.wiper", access);
		setParamAccess("camera.washer", access);
	}
	
	private void handleHttpSettingChangeRequest(Param<?> param, Object newValue) {
		String stroid = param.getOid().getStrOID();
		if (stroid.equals("params.http.enable")) {
			// Expects an Integer value. A value of 1 enables HTTP using the current port or the
			// default, and anything else disables it.
			int httpEnable = (int)newValue;
			if (httpEnable == 1) {
				Integer port = getIntValueFromParam("params.http.ipport", 0, false);
				if (port == null) {
					port = CanonX300ProtocolAdapter.DEFAULT_HTTP_PORT;
				}
				getCameraModel().enableHttpConnection(port);
			} else {
				getCameraModel().disableHttpConnection();
			}
		}
		// Persist the new setting in the store
		HashMap<String, Object> newData = new HashMap<String, Object>();
		newData.put(stroid, newValue);
		getStore().updateStoreData("setup", newData);
	}
}
