/*
 * Base class for camera devices: it builds a parameter tree from a JSON table, connection settings
 * and stored setup data, then sends parameter changes and commands to a camera model that a
 * subclass supplies. connect() moves onto the pooled queue thread, starts the DeviceMonitor and
 * calls initCamera. initCamera tears down any old model, gateways and tally listener, then runs
 * genericInit, which loads the table, merges stored setup data into params and saves the resulting
 * values back. It then creates the model, gateways, tally listener and param listener before
 * marking the device initialized. Parameter changes go through requestParamChange, then
 * preProcessRequestParamChange for shared OIDs, then the subclass hook; the old value is sent back
 * when nothing accepts them. Commands that finish later wait in commandsInProgress until
 * handleResponse answers them, and setOnline opens or closes the gateways and tally service.
 */
package com.tallarix.camera.generic.device;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.gateways.GenericViscaGatewayInterface;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.device.model.requests.BankConfigChangeRequest;
import com.tallarix.camera.generic.device.model.requests.EditBankRequest;
import com.tallarix.camera.generic.device.model.requests.EditPresetRequest;
import com.tallarix.camera.generic.device.model.requests.RefreshDataRequest;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.utils.GenericCameraLogger;
import com.tallarix.camera.generic.utils.GenericSessionIdManager;
import com.tallarix.camera.generic.utils.IpAddressFinder;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.gateway.ViscaCommandReceiver;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.util.IQueueThread;
import com.tallarix.common.connection.util.PooledQueueThread;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.datasafe.ISaveableDevice;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.device.IAlwaysRemovableDevice;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.device.monitor.DeviceMonitor;
import com.tallarix.gear.device.monitor.IMonitoredDevice;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintFloatRange;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintNumber;
import com.tallarix.gear.param.ConstraintParamMap;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParamFloat;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.param.cmd.ICommandResponseListener;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.gear.sharecentre.IRemoteChangeDevice;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class should be extended for all specific implementations of camera devices.
 * <P>
 * It sits between the core common code and the specific device protocol code for the camera. 
 */
public abstract class GenericCameraDevice extends Device
implements 
IAlwaysRemovableDevice, 
IMonitoredDevice, 
ISaveableDevice, 
ICameraModelResponseHandler,
IGenericSessionHost, 
IGenericCameraStoreClientDevice, 
IRemoteChangeDevice
{
	/**
	 * getSessionName returns this fixed name for every instance, whatever the subclass or slot.
	 */
	private static final String DASHBOARD_PTZ_SESSION_NAME = "DashBoard";
	
	/**
	 * Key for the camera model in cameraSettings. getModel reads it with getPersistentSetting,
	 * while loadGlobalDeviceOverrides, importCameraData and exportCameraData read it with
	 * getSetting.
	 */
	public static final String CONNECTION_SETTINGS_CAM_MODEL="cameramodel";
	/**
	 * Key for the slot setting. loadGlobalDeviceOverrides parses its text with Integer.parseInt
	 * into params.setup.slot, and exportCameraData copies it unchanged.
	 */
	public static final String CONNECTION_SETTINGS_CAM_SLOT="slot";
	
	/**
	 * Base for the VISCA gateway port when the stored port is 0. loadViscaGatewayOverrides adds
	 * the slot number, so slot 3 gets 8003.
	 */
	public static final int DEFAULT_BASE_VISCA_GATEWAY_PORT = 8000;
	
	/**
	 * Base for the two TCP ports of the furio gateway. Each slot takes a pair: command = 15000 + 2
	 * * slot and status = that + 1, so slot 3 gets 15006 and 15007.
	 */
	public static final int DEFAULT_BASE_FURIO_GATEWAY_TCP_PORT = 15000;	
	/**
	 * Base for the UDP direct port, which adds the slot number only, so slot 3 gets 15003.
	 */
	public static final int DEFAULT_BASE_FURIO_GATEWAY_UDP_PORT = 15000;
	/**
	 * Used in place of the udpdirect address param when that param is empty or holds
	 * NO_IP_ADDRESS, both in setOnline and when the gateway is enabled on request.
	 */
	public static final String DEFAULT_FURIO_GATEWAY_UDPDIRECT_ADDRESS = "127.0.0.1";
	
	/**
	 * Store tags used with IGenericCameraStore. setup holds the per-device settings that
	 * genericInit merges and saves. config, banks and shot are written by importCameraData and
	 * read by exportCameraData.
	 */
	public static final String STORE_SETUP_TAG = "setup";
	public static final String STORE_CONFIG_TAG = "config";
	public static final String STORE_BANKS_TAG = "banks";
	public static final String STORE_SHOTS_TAG = "shot";
	public static final String STORE_MODEL_TAG = "model";
	public static final String STORE_AXIS_TAG = "axis";
	
	/**
	 * Name of the only choice offered when no public IP address is found. Readers of the udpdirect
	 * address treat this text like an empty address.
	 */
	private static final String NO_IP_ADDRESS = "No IP Addresses Found";
				
	/**
	 * Connection settings for the camera.
	 */
	private ConnectionSettings cameraSettings;
	
	/**
	 * Static, so every instance and subclass shares this one map. getStoreTags returns this same
	 * map object.
	 */
	protected static final HashMap<String,Boolean> storeTags = new HashMap<String, Boolean>();

	/**
	 * Whether this device has been initialized.
	 */
	private boolean initialized = false;
	
	/**
	 * Set if anything has changed that needs to trigger a sync to the dashboard.
	 */
	private volatile boolean isDirty = false;
	
	
	/**
	 * Created in initCamera by createCameraModel, and set back to null by close and before each
	 * re-init. The request handlers call executeRequest on it directly, so they assume initCamera
	 * has succeeded.
	 */
	private ICameraModel cameraModel;
	
	/**
	 * Device monitor thread that manages the reconnect logic on network errors.
	 */
	private DeviceMonitor monitor;
	
	/**
	 * OIDs that initializeParamListener attaches internalUpdates to. Changes to those params then
	 * reach paramChanged.
	 */
	protected abstract String[] getParamListenerList();
	
	/**
	 * The persistent store for the camera data.  This may be a secure store that requires user identification,
	 * if the getRequiresSecureStore method is overwritten to return true for a specific model.
	 */
	private IGenericCameraStore store;
		
	/**
	 * Named after the node-name setting, or after the primary identifier when that setting is
	 * missing or empty.
	 */
	private final GenericCameraLogger log;
	
	private GenericViscaGatewayInterface viscaGatewayInterface;
	
	private GenericFurioGatewayInterface furioGatewayInterface;
	
	private TallyListener tallyListener;

	/**
	 * Set once in the constructor from getCommandMapper. A subclass override of that method
	 * therefore runs before the subclass's own field initializers.
	 */
	private final GenericDeviceCommandMapper deviceCommandMapper;

	/**
	 * Tally ID passed to TallyListener.startService. It is loaded from the tally.id param in
	 * loadTallyInterfaceOverrides and replaced by handleTallyParamChangeRequest. Negative values
	 * block starting the service on request.
	 */
	private int tallyID;
	
	/**
	 * Maps each model request that has been sent to the command waiting for its reply. Every
	 * access synchronizes on the map itself. Whichever of reallyExecuteCommand or handleResponse
	 * removes an entry is the one that replies.
	 */
	private Map<ICameraModelRequest, Command> commandsInProgress = new HashMap<ICameraModelRequest, Command>();
	
	/**
	 * Starts as the manager's invalid id until genericInit gets a real one. It is attached to
	 * every model request and released again in close.
	 */
	private ISessionId sessionId=GenericSessionIdManager.getSessionIdManager().getInvalidSessionId();
	
	/**
	 * Queue used by connect() so that startDeviceMonitor and initCamera run on a queue thread
	 * rather than on the caller's thread.
	 */
	IQueueThread poolThread = new PooledQueueThread(threadPool);
	
	/**
	 * This method should return a stream with the JSON data
	 * containing the device parameter data.
	 * @return
	 */
	protected abstract InputStream getDeviceResourceStream();
	
	

	/**
	 * The core method that receives parameter change requests from the device controller.
	 * <P>
	 * Override this for each specific device.
	 * @param param 
	 * @param index 
	 * @param newValue
	 * @return true if it was a valid change.
	 * @throws ParameterEncodingException 
	 */
	public abstract boolean processCameraParamChangeRequest(Param<?> param, int index, Object newValue) throws ParameterEncodingException;

	
	/**
	 * Creates the camera model based on the camera variant and current device settings.
	 * @return
	 */
	protected abstract ICameraModel createCameraModel();
	
	/**
	 * @return The protocol adapter for this camera model.
	 */
	public abstract GenericProtocolAdapter getProtocolAdapter();
	
	/**
	 * Create the command sender for this camera model.
	 * @param session 
	 * @return
	 * @throws UnknownHostException 
	 */
	public abstract GenericCommandSender createCommandSender(AllInOneCameraModel session) throws UnknownHostException;
	
	/**
	 * @return The object that deals with remote commands for this device.
	 */
	protected abstract GenericDeviceCommandMapper getCommandMapper();
	
	/**
	 * @return A list of all bank config params.
	 */
	protected abstract List<String> getBankConfigParamList();
	
	/**
	 * Order matters here: the settings must be stored before the logger name is read, and the
	 * store and command mapper are fetched before the device is added to the frame.
	 */
	protected GenericCameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings cameraSettings) {
		super(slotNum, frame);
		
		this.cameraSettings = cameraSettings;
		// An explicit node-name wins. When it is null or empty, the logger falls back to
		// getPrimaryIdentifier.
		String camName = this.cameraSettings.getSetting("node-name");
		if((camName == null) || camName.isEmpty()) {
			camName = getPrimaryIdentifier();
		}
		
		this.log = GenericCameraLogger.getLogger(camName);
		// getRequiresSecureStore is an overridable call made during construction, so a subclass
		// override must not depend on its own fields.
		this.store = frame.getCameraStore(this, this.getRequiresSecureStore());
		deviceCommandMapper=getCommandMapper();
		
		frame.addDevice(this);
		
		// No gateway or tally listener exists yet, so the offline branch of setOnline only records
		// the offline state.
		setOnline(false);
	}
	
	/**
	 * Reads the persistent form of the model setting, while the rest of the class uses getSetting
	 * for the same key.
	 */
	public String getModel(){
		return cameraSettings.getPersistentSetting(CONNECTION_SETTINGS_CAM_MODEL);
	}
	
	
	/**
	 * Get the unique identifiying ID to be used in the data save process.
	 * @return
	 */
	public String getUniqueIdentifier(){
		
		// Value of the node-id connection setting; null if that setting is absent.
		return cameraSettings.getSetting("node-id");
	}
	
	/* (non-Javadoc)
	 * @see com.tallarix.gear.datasafe.ISaveableDevice#getStoreTags()
	 */
	public Map<String, Boolean> getStoreTags() {
		return storeTags;
	}

	public String getLongName() {	
		// Falls back to "unknown" when there are no settings or no address. With the slot visible,
		// slot name "3" and device name "Cam", the result is "3: Cam (unknown)".
		String ip = (cameraSettings != null) ? cameraSettings.getSetting("address") : null;
		if(ip == null) ip = "unknown";
		
		String displayName = getDeviceName();
		return 
		(isSlotNumberVisible() ? (getSlotName() + ": ") : "") + displayName + " (" + ip + ")" ;
	}
	
	public IGenericCameraStore getStore(){
		return store;
	}
	
	/**
	 * Returns the GenericCameraLogger so that it does not have to be created for each command.
	 */
	public IGenericCameraLogger getLogger() {
		return this.log;
	}
	
	/**
	 * @return The singleton session id manager.
	 */
	public IGenericSessionIdManager getSessionIdManager(){
		return GenericSessionIdManager.getSessionIdManager();
	}
	
	public ConnectionSettings getConnectionSettings(){
		return this.cameraSettings;
	}
	
	public ICameraModel getCameraModel(){
		return this.cameraModel;
	}
	
	public void requestDeviceRefresh(){
		notifyDeviceChanged();
	}
	
	public String getHostName() {
		return getPrimaryIdentifier();
	}
	
	public String getSessionName(){
		return DASHBOARD_PTZ_SESSION_NAME;
	}
	
	/**
	 * Looks up a device through the slot 0 device of the frame.
	 */	
	 public Device findDeviceWithPrimaryId(DeviceFinder.DeviceFinderRequest request)
	 {
		// The frame must be a GenericCameraFrame. The lookup itself is done by that frame's slot 0
		// device.
		GenericCameraSlot0Device d = ((GenericCameraFrame)getFrame()).getSlot0Device();
		return d.findDevice(request);
	 }
	
	public void setViscaGatewayInterface(GenericViscaGatewayInterface viscaGatewayInterface) {
		this.viscaGatewayInterface = viscaGatewayInterface;
	}
	
	public GenericViscaGatewayInterface getViscaGatewayInterface() {
		return this.viscaGatewayInterface;
	}
	
	public void setFurioGatewayInterface(GenericFurioGatewayInterface furioGatewayInterface) {
		this.furioGatewayInterface = furioGatewayInterface;
	}
	
	public GenericFurioGatewayInterface getFurioGatewayInterface() {
		return this.furioGatewayInterface;
	}
	
	/**
	 * Override for each specific device, to create the custom tally manager.
	 * @param m 
	 * 
	 * @return null by default
	 */
	public TallyManager createTallyManager(GenericModel m){
		// Returning null means the device has no custom tally manager; subclasses override this.
		return null;
	}
	
	public TallyListener getTallyListener(){
		return this.tallyListener;
	}
	
	public void setTallyListener(TallyListener tallyListener) {
		this.tallyListener = tallyListener;
	}
	
	/**
	 * Read once, in the constructor, to choose the store. Override it to return true to ask the
	 * frame for a secure store.
	 */
	protected boolean getRequiresSecureStore() {
		return false;
	}
	
	protected ISessionId getSessionId() {
		return this.sessionId;
	}
	
	protected void setSessionId(ISessionId sessionId) {
		this.sessionId = sessionId;
	}
	
	protected boolean supportsViscaGatewayInterface() {
		return false;
	}
	
	/**
	 * Create specific visca gateway interface.
	 */
	protected void initViscaGatewayInterface() {}
	
	public boolean supportsTallyInterface() {
		return false;
	}
	
	/**
	 * Called from initCamera after the gateways are set up. It creates a listener only when the
	 * subclass supports tally, so tallyListener stays null otherwise.
	 */
	protected void initTallyInterface() {
		if(this.supportsTallyInterface()) {
			this.tallyListener = new TallyListener(this);
		}
	}
	
	protected boolean supportsFurioGatewayInterface() {
		return false;
	}
	
	/**
	 * Create specific furio gateway interface if supported.
	 */
	protected void initFurioGatewayInterface() {}
	
	/**
	 * Returns true if the device is connected and its model
	 * is known.
	 * @return
	 */
	public abstract boolean isDeviceModelLocked();
	
	/**
	 * True only when the subclass supports the VISCA gateway and params.gateway.visca.enable reads
	 * exactly 1. A missing param, a null value or any other number gives false.
	 */
	protected boolean isViscaGatewayEnabled() {
		if(this.supportsViscaGatewayInterface()) {
			Integer gwEnabled = getIntValueFromParam("params.gateway.visca.enable",0,false);
			if(gwEnabled != null) {
				return (gwEnabled.intValue() == 1) ? true : false;
			}
		}
		return false;
	}
	
	/**
	 * Same rule as isViscaGatewayEnabled, applied to params.gateway.furio.enable.
	 */
	protected boolean isFurioGatewayEnabled() {
		if(this.supportsFurioGatewayInterface()) {
			Integer gwEnabled = getIntValueFromParam("params.gateway.furio.enable",0,false);
			if(gwEnabled != null) {
				return (gwEnabled.intValue() == 1) ? true : false;
			}
		}
		return false;
	}
	
	/**
	 * Same rule for tally.enable, and only when supportsTallyInterface is true.
	 */
	protected boolean isTallyEnabled() {
		if(this.supportsTallyInterface()) {
			Integer tEnabled = getIntValueFromParam("tally.enable",0, false);
			if(tEnabled != null) {
				return (tEnabled.intValue() == 1) ? true : false;
			}
		}
		return false;
	}
	
	/**
	 * A single listener instance is shared by every param in getParamListenerList. It forwards to
	 * the overridable paramChanged, so subclasses can extend the dispatch.
	 */
	protected ParamListener internalUpdates = new ParamListener(){

		public void paramChanged(Param<?> param) {
			GenericCameraDevice.this.paramChanged(param);
		}		
	};
	
	/**
	 * Enable changes switch the access of the related port params, option changes tell the live
	 * gateway to re-read its settings, and tally changes recompute tally param access. All other
	 * OIDs are ignored.
	 */
	protected void paramChanged(Param<?> param) {
		String strOID = param.getOid().getStrOID();
		switch(strOID) {
		case "params.gateway.visca.enable":
			this.onViscaGatewayEnableChanged();
			break;
		case "params.gateway.visca.block.auto":
		case "params.gateway.visca.recall.mode":
		case "params.gateway.visca.active.category":
		case "params.gateway.visca.default.category":
			this.onViscaGatewayOptionsChanged();
			break;
		case "params.gateway.furio.enable":
			this.onFurioGatewayEnableChanged();
			break;
		case "params.gateway.furio.pollOnStatus":
		case "params.gateway.furio.invertIris":
			this.onFurioGatewayOptionsChanged();
			break;
		case "tally.to.camera":
		case "tally.enable":
			this.onTallyInterfaceOptionsChange();
			break;
		default:			
		}
	}
	
	protected void initializeParamListener() {
		String[] oids = this.getParamListenerList();
		for(String oidStr : oids) {
			try {
				// getParam returns null for an OID missing from the table. The
				// NullPointerException from addParamListener is caught, so one missing OID does
				// not stop the rest from registering.
				Param<?> p = this.getParam(OIDUtils.getFrom(oidStr));
				p.addParamListener(this.internalUpdates);
			}
			catch(NullPointerException e) {
				log.error("Unable to access parameter " + oidStr + " when initializing parameter listener.");
			}
		}
	}
	
	/**
	 * Finds or creates a struct param whose constraint is built from the template OID. Only a
	 * newly created param is put and announced, but defaultMap is written at index 0 in both
	 * cases, so an existing value is overwritten.
	 */
	public Param<?> createStructParam(String paramOid, String templateOid, Map<String, Object> defaultMap) {
		ObjectID oid = OIDUtils.getFrom(paramOid);
		Param<?> param  = locateParam(OIDUtils.getFrom(oid));
		if(param == null) {
			ConstraintParamMap constraint = new ConstraintParamMap(templateOid,templateOid,OIDUtils.getFrom(templateOid));
			param = new ParamStruct(this,paramOid, oid, 1, 10, 36, constraint);
			this.putParam(param);
			this.notifyPropertyUpdated(true,"Param", param, param);
		}
		try {
			((Param<Object>)param).setValue(this, defaultMap, 0, UpdateType.Report);
		}
		catch(ParameterEncodingException e) {
			log.exception(e, "Setting default value for newly created parameter " + paramOid);
		}
		return param;
	}
	
	/**
	 * Finds or creates a numeric param, choosing ParamInt or ParamFloat from dataType. When the
	 * param already exists, it logs and overwrites the whole value array with vals instead.
	 */
	public Param<?> createNumberParam(String paramOid, int access, int dataType, int widgetHint, Number[] vals, int precision, ConstraintNumber constraint) {
		ObjectID oid = OIDUtils.getFrom(paramOid);
		Object o = locateParam(OIDUtils.getFrom(oid));
		
		if(o == null) {
			// The four data type codes here build a ParamInt and the two in the next branch a
			// ParamFloat. Any other code leaves o null, so nothing is stored and null is returned.
			if(dataType == 12 ||
					dataType == 2 ||
					dataType == 14 ||
					dataType == 4) {
				if(constraint == null) {
					o = new ParamInt(this, paramOid, oid, access, dataType, widgetHint, vals, precision);
				}
				else {
					o = new ParamInt(this, paramOid, oid, access, dataType, widgetHint, vals, precision, constraint);
				}
			}
			else if(dataType == 6 ||
					dataType == 16) {
				if(constraint == null) {
					o = new ParamFloat(this, paramOid, oid, access, precision,dataType, widgetHint, vals);
				}
				else {
					// Note the difference in the order of parameters for the call to constructor.
					o = new ParamFloat(this, paramOid, oid, access, dataType, widgetHint, vals, precision, constraint);
				}
			}
			else {
				log.error("GenericCameraDevice: Request to create number parameter " + paramOid + " of invalid data type " + dataType);
			}
			// Only a successfully built param is stored and announced to listeners.
			if(o != null) {
				this.putParam((Param<?>)o);
				this.notifyPropertyUpdated(true,"Param", o, o);
			}
		}
		else {
			try {
				// The existing param keeps its type, constraint and precision; only its values
				// change.
				log.error("GenericCameraDevice: Request to create number parameter " + paramOid + " which already exists. Updating value.");
				((Param<Number>)o).setValue(this, vals, UpdateType.Report);
			}
			catch(ParameterEncodingException e) {
				log.exception(e, "Setting default value for newly created parameter " + paramOid);
			}
		}
		return (Param<?>)o;
	}

	
	/**
	 * Closes p when it is non-null and returns true in every case, including null.
	 */
	public boolean removeAndCloseParam(Param<?> p) {
		if(p != null) p.close();
		return true;
	}
	
	public boolean isAutoSave() {
		return true;
	}


	public boolean isSaveableRoot() {
		return true;
	}

	
	public boolean save() {
		
		// Saving is entirely delegated to the store; this class keeps no unsaved state of its own.
		return this.store.save();
	}
	
	
	public boolean isDirty() {		
		return this.isDirty;
	}

	
	public boolean markDirty() {
		// markDirty never changes isDirty and always returns false; only setDirty changes the
		// flag.
		log.debug("Mark dirty called on device - ignored.");
        return false;
	}

	/**
	 * Set the dirty state of the device, If 'newState' is different to the current state
	 * then a property change is notified (i.e. an event sent to dashboard)
	 * @param newState the new dirty state
     * @return true if property change generated
	 */
	 public boolean setDirty(boolean newState)
	 {
		// Notifies with the old and new values on every call, whether or not they differ. The
		// field is updated afterwards, and the method always returns true.
		notifyPropertyUpdated(false, "dirtyState", isDirty, newState);
		this.isDirty = newState;
		return true;
	 }
	
	/**
	 * @returns whether this device has been initialized
	 */
	public boolean isInitialized(){
		return this.initialized;				
	}
	
	/**
	 * InitDevice is called when the DeviceController has identified a device
	 * of the correct type with the correct slot number based on the connection
	 * info provided.  The new device can initialize cross-device links with the
	 * view of being able to abandon the link later, rather than trying to
	 * establish it at that time.
	 *
	 */
	public void initDevice()
	{
		// Only logs; the real setup happens in initCamera and in setInitialized(true).
		log.debug("InitDevice on slot " + this.getSlot());
	}
	
	/**
	 * @return true if the device uses the serviceDevice() functionality.
	 * This is generally only needed for devices that do not have their
	 * own connection monitor thread.
	 */
	public boolean serviceDevice(){
		// Always false, so this device never asks to be serviced this way; reconnects come from
		// the DeviceMonitor instead.
		log.debug("ServiceDevice on slot " + this.getSlot());
		return false;
	}
	
	/**
	 * Called by the device monitor to check that we are still online, if this is a model that's
	 * capable that. 
	 * 
	 * @return true if the camera was online.
	 */
	public boolean tickOnline() {
		// checkOnline may call back into setOnline, so the returned flag reflects any change it
		// made.
		if(this.cameraModel != null)
			this.cameraModel.checkOnline();
		return isOnline();
	}
	
	public void setOnline(boolean newState) {
		
		// Only a real change of state is logged, passed to the superclass and announced.
		if(newState != isOnline()){
			log.info("Setting device online: " + newState);
			super.setOnline(newState);
			notifyStatusChanged();
		}

		// The gateway and tally steps below run on every call, not only on a change. Repeated
		// setOnline(true) calls therefore reopen the gateways with the current port params.
		if(newState) {
			if(this.isViscaGatewayEnabled()) {
				Integer tgtPort = getIntValueFromParam("params.gateway.visca.ipport",0,false);
				
				// A missing or non-numeric port param leaves the gateway closed and logs an error.
				// A null viscaGatewayInterface skips opening without logging.
				if(tgtPort != null) {
					if(this.viscaGatewayInterface != null) {
						this.viscaGatewayInterface.openGateway(tgtPort);
					}
				}
				else {
					log.error("Camera set online. Visca gateway is enabled but unable to read gateway port.");
				}
			}
			
			if(this.isFurioGatewayEnabled()) {
				Integer ctrlPort = getIntValueFromParam("params.gateway.furio.command.channel.port",0,false);
				Integer statusPort = getIntValueFromParam("params.gateway.furio.status.channel.port",0,false);
				Integer slavingPort = getIntValueFromParam("params.gateway.furio.udpdirect.port",0,false);
				// locateParam must find the address param here; an empty address or the no-address
				// placeholder becomes the loopback default.
				String slavingAddr = locateParam("params.gateway.furio.udpdirect.address").getValueAsString();
				if(slavingAddr.equals("")|| slavingAddr.equals(NO_IP_ADDRESS)){
					slavingAddr = DEFAULT_FURIO_GATEWAY_UDPDIRECT_ADDRESS;
				}
				
				// All three ports must be readable, otherwise the gateway is not opened at all.
				if((ctrlPort != null) && (statusPort != null) && (slavingPort != null)) {
					if(this.furioGatewayInterface != null) {
						this.furioGatewayInterface.openGateway(ctrlPort, statusPort, slavingPort, slavingAddr);
					}
				}
				else {
					log.error("Camera set online. Furio gateway is enabled but unable to read one or more port parameters.");
				}
			}
			
			// tallyListener exists only after initTallyInterface ran on a device that supports
			// tally.
			if(this.isTallyEnabled() && (this.tallyListener != null)) {
				this.tallyListener.startService(tallyID);
			}
		}
		else {
			// Going offline closes whatever gateways and tally listener exist, whatever their
			// enable params say.
			if(this.viscaGatewayInterface != null) {
				this.viscaGatewayInterface.closeGateway();
			}
			if(this.furioGatewayInterface != null) {
				this.furioGatewayInterface.closeGateway();
			}
			if(this.tallyListener != null) {
				this.tallyListener.stopService();
			}
		}
	}

	/**
	 * Set the device to be initialized. When the device is initialized, then the 
	 * device will be let go into the world so to speak. This method should be called
	 * as soon as you are (a) reasonably sure that it is a device that you would like to keep
	 * and (b) that the device has got sufficient initialization to be operated.
	 * @param initialized The state to set. If true, the device will be initialized.
	 */
	protected void setInitialized(boolean initialized)
	{
		// The flag is set first. true then runs the inherited doInitDevice; false only announces a
		// device change.
		this.initialized = initialized;		
		if(initialized) 
			doInitDevice();
		else
			notifyDeviceChanged();
	}
	
	/**
	 * Set an error flag on a bitfield.
	 * @param paramValue
	 * @param errFlag
	 * @return
	 */
	protected static int setErrorFlag(final int paramValue, final int errFlag){
		// Sets the bits of errFlag; for example, 0x1 with flag 0x4 gives 0x5.
		return (paramValue | errFlag);
	}
	
	/**
	 * Clear an error flag on a bitfield.
	 * @param paramValue Current value for the field.
	 * @param errFlag Flag to clear.
	 * @return The new value.
	 */
	protected static int clearErrorFlag(final int paramValue, final int errFlag){
		// Clears the bits of errFlag; for example, 0x5 with flag 0x4 gives 0x1.
		int clear = ~(errFlag);
		return (paramValue & clear);
	}
	
	public abstract void setCommsGood(boolean commsGood);
	
	/**
	 * Updates the bitfield in params.comms.status. clearAll zeroes it first, then errToSet is set
	 * or cleared. For example, current 0x6, errToSet 0x1, newState true and clearAll true gives
	 * 0x1. The param is written only when the result differs from the current value.
	 */
	public void setCommsStatus(int errToSet, boolean newState, boolean clearAll) {
		Param<?> p = locateParam("params.comms.status");
		if(p != null) {
			// The current value must be an Integer; the casts assume the table defines this param
			// as an integer.
			int currentValue = ((Integer)p.getValue(0)).intValue();
			int newValue;
			if(clearAll == true) {
				newValue = 0;
			}
			else {
				newValue = currentValue;
			}
			if(newState == true) {
				newValue = setErrorFlag(newValue,errToSet);
			}
			else {
				newValue = clearErrorFlag(newValue,errToSet);
			}
			if(newValue != currentValue) {
				try {
					((Param<Object>)p).setValue(this, Integer.valueOf(newValue), 0, UpdateType.Report);
					log.info("Updated Communications Status from 0x" + Integer.toHexString(currentValue) + " to 0x" + Integer.toHexString(newValue));
				} catch (ParameterEncodingException e) {
					log.exception(e, "updating Communications Status from 0x" + Integer.toHexString(currentValue) + " to 0x" + Integer.toHexString(newValue));
				}
			}
			
		}
		else {
			log.error("Unable to locate parameter params.comms.status when updating comms status.");
		}
	}
	
	/**
	 * Put the call to kick off the connection in the queue thread.
	 */
	public void connect() {
		// With no settings the request is only logged. Off the queue thread it posts itself to the
		// queue and returns, so the second call takes the last branch.
		if(this.cameraSettings == null) {
			log.error("Rejected request to connect to camera.  No camera settings available.");
		}
		else if(!poolThread.isInQueueThread())
		{
			//If we aren't in a queue thread, then queue ourselves and retry from there.
			poolThread.invokeLater(new Runnable(){
				public void run() {
					connect();
				}
			});
		}
		else{
			log.debug("Connecting to camera on slot " + this.getSlot());
			
			// startDeviceMonitor does nothing when a monitor exists, so repeated connects keep a
			// single monitor while initCamera rebuilds everything else.
			startDeviceMonitor();
			initCamera();
		}
	}

	
	/*
	 * Closes the camera model, the store and the device monitor.
	 */
	public void close() {
		log.user("Device closed.");
		// Marking the device uninitialized first makes requestParamChange reject changes while
		// teardown runs.
		setInitialized(false);
		
		if(this.cameraModel != null) {
			this.cameraModel.close();
			this.cameraModel = null;
		}
		// The store is removed from the frame, but the field keeps pointing at it, so getStore
		// still returns it.
		if(this.store != null){
			((GenericCameraFrame)getFrame()).removeCameraStore(this, false);
		}
    	// Releases the id obtained in genericInit, or the invalid id if init never reached that
    	// point.
    	getSessionIdManager().releaseSessionId(getSessionId(), this);
    	
		stopDeviceMonitor();
		
		// The superclass close runs last, after the model, store, session and monitor have been
		// released.
		super.close();
	}	
	
	/**
	 * Carries out all required initializations of a generic camera after creation.
	 * 
	 */
	public void initCamera() {
		// Marked uninitialized before anything else, so parameter changes are rejected during the
		// rebuild. The closed check comes after this, so a closed device still ends up
		// uninitialized.
		setInitialized(false);
		log.debug("Starting camera initialization.");
		
		if(this.isClosed()) return;
		
		// Any gateway from a previous init is closed and dropped. Only initViscaGatewayInterface
		// and initFurioGatewayInterface below can create new ones, and their base versions do
		// nothing.
		if(this.viscaGatewayInterface != null){
			log.warn("VISCA Gateway Preset on Startup - closing gateway");
			this.viscaGatewayInterface.closeGateway();
			this.viscaGatewayInterface = null;
		}
		
		if(this.furioGatewayInterface != null){
			log.warn("Furio Gateway Preset on Startup - closing gateway");
			this.furioGatewayInterface.closeGateway();
			this.furioGatewayInterface = null;
		}
		
		if(this.tallyListener != null) {
			log.warn("Closing tally listener interface prior to initializing camera");
			this.tallyListener.close();
			this.tallyListener = null;
		}
		
		// The old model is closed before genericInit reloads params, so it cannot act on the new
		// ones.
		if(this.cameraModel != null){
			log.warn("Closing camera model prior to initializing camera");
			this.cameraModel.close();
			this.cameraModel = null;
		}
	
		log.debug("Initializing device parameters...");
		
		// On failure close() runs, which stops the monitor and releases the session. The
		// notifications after this block still fire in either case.
		if(this.genericInit()){
			log.debug("Creating camera model...");
			// The model is created only after genericInit, so it sees the loaded params and the
			// new session id.
			this.cameraModel = this.createCameraModel();

			log.debug("Initializing gateways...");
			this.initViscaGatewayInterface();
			this.initFurioGatewayInterface();
			
			log.debug("Initializing tally interface...");
			this.initTallyInterface();
					
			// Listeners are attached after the params exist; attaching them earlier would hit
			// missing params.
			this.initializeParamListener();

			log.debug("Setting device initialized.");	
			// Runs doInitDevice before the model is told the device is initialized.
			this.setInitialized(true);		
			this.cameraModel.setDeviceInitialized(true);
		}
		else{
			log.error("Unable to initialize device.");
			this.close();
		}		
		
		this.notifyDeviceChanged();
		this.notifyStatusChanged();
	}

	/**
	 * Load parameters from a resource stream containing the JSON parameter table.
	 * The payload of the table is used to initialize the device parameters.
	 * @param is The stream with the JSON.
	 * @return <code>true</code> if the load was successful or <code>false</code> otherwise.
	 */
	protected boolean loadParameters(InputStream is){
		// Reads the whole stream in 1024-byte chunks until read returns -1, then decodes it as
		// UTF-8 JSON. The stream is closed on both the success and the IOException path.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read = 0;
		byte[] inBytes = new byte[1024];
		
		try {
			read = is.read(inBytes); 
			while (read>=0) 
			{ 
				baos.write(inBytes, 0, read); 
				read = is.read(inBytes); 
			}
			is.close();
		} catch (IOException e) {
			log.exception(e, "loading camera parameter table");
			try { is.close(); } catch (IOException ignored) { }
			return false;
		}
		
		try {
			Map<String,Object> retMap = JsonParserUtils.getDefault().jsonToMap(new String(baos.toByteArray(), "UTF-8"));
			// Only the payload entry is used. If payload is missing or is not a map, the method
			// still returns true without building any params.
			Object payload = retMap.get("payload");
			if(payload instanceof Map)
				JsonDeviceLink.getDefault().initDevice(this,(Map<String,Object>)payload);
			return true;
		} catch (UnsupportedEncodingException | ParameterEncodingException e) {
			log.exception(e, "reading camera parameters");
		}
		
		return false;
	}	
	
	/**
	 * Hook for subclasses. genericInit ignores its result, as it does for all the load methods.
	 */
	protected boolean loadModelOverrides() {
		return true;
	}
	
	/**
	 * Applies the stored log level, name, role, model and slot to params. The role actually chosen
	 * is written back into storedSetupData. Returns false when a required param is missing or a
	 * write fails.
	 */
	protected boolean loadGlobalDeviceOverrides(Map<String, Object> storedSetupData) {
		boolean success = true;
		/*
		 * Clear any stored data from config status as param
		 */		
		this.updateParameter("params.setup.configstatus", 1, 0, UpdateType.Init, false);
		
		/* 
		 * Initialise logging levels
		 */
		this.updateIntFromStoredData(storedSetupData, "params.log.level");
		// setLogLevel returns the level it actually applied. When that differs from the stored
		// one, for example for an out-of-range value, the param is rewritten with the applied
		// level.
		Integer logLevel = getIntValueFromParam("params.log.level",0, false);
		if (logLevel != null)
		{
			int newLogLevel = this.log.setLogLevel(logLevel);
			if (!logLevel.equals(newLogLevel))
			{
				this.log.error("Invalid log level " + logLevel + " when updating from stored data at startup.");
				this.updateParameter("params.log.level",newLogLevel, 0, UpdateType.Init, false);
			}
		}
		else{
			log.error("Unable to read parameter for params.log.level");
		}
	    
		if (this.cameraSettings.hasSetting("node-name")) {
			// The param at this numeric OID must be a ParamString; it receives the node-name
			// setting. Without that setting this whole step is skipped.
			Param<?> nameOverride = this.getParam(OIDUtils.getFrom(65281));
			if (nameOverride instanceof ParamString) {
				String camName = this.cameraSettings.getSetting("node-name");
				
				try {
					nameOverride.setValue(this,camName, 0, UpdateType.Init);
				} catch (ParameterEncodingException e) {
					this.log.exception(e, "when storing camera name override.");
					success = false;
				}
			}
			else{
				this.log.error("ERROR: No name override parameter when initializing device.");
				success = false;
			}
		}
	    
		/*
		 * Look up the stored role in device controller if available 
		 * otherwise get the currently saved role. Make sure this role 
		 * is validated and if invalid (such as dup) select a new one.
		 */
		 Object camRoleObj = storedSetupData.get("params.setup.role");
		 Param<?> camRoleParam = this.getParam(OIDUtils.getFrom("params.setup.role"));
		 String camRole = "NO ROLE";
		 if( (camRoleParam != null) && (camRoleParam instanceof ParamString) ) {
		 
			 if ((camRoleObj != null) && (camRoleObj instanceof String)){
				 //Use the stored value
			 }
			 else {
				 camRoleObj = camRoleParam.getValue(0);
			 }
	
			 // If the stored value is absent or not a string, the parameter's current value is
			 // used instead; an invalid result (empty, badly formed or a duplicate) then asks
			 // slot 0 to generate a role.
			 if ((camRoleObj != null) || (camRoleObj instanceof String)) {
		 
				 camRole = (String) camRoleObj;
			 }
			 // The slot 0 device decides whether the role is acceptable. If it is not, that device
			 // supplies a new one, which is also stored so that genericInit saves it.
			 if(!((GenericCameraFrame)getFrame()).getSlot0Device().validateCameraRole(this, camRole)){
				 camRole = ((GenericCameraFrame)getFrame()).getSlot0Device().getRoleForCamera(this);
				 log.info("Camera has no valid role saved for it.  Generating default " + camRole);
				}
     
			 try {
				 camRoleParam.setValue(this, camRole, 0, UpdateType.Init);
			 } catch (ParameterEncodingException e) {
				 this.log.exception(e, "when storing camera role.");
				 success = false;
			 }
	
			 storedSetupData.put("params.setup.role", camRole);		 
		 }
		 else{
			 this.log.error("ERROR: No camera role parameter when initializing device.");
			 success = false;
		 }
		 
		 // Copying the model setting is optional: no setting means nothing is done and no error is
		 // reported.
		 if (this.cameraSettings.hasSetting(CONNECTION_SETTINGS_CAM_MODEL)) {
			 Param<?> camModel = this.getParam(OIDUtils.getFrom("params.setup.model"));
			 if ((camModel != null) && (camModel instanceof ParamString)) {
				 try {
					 camModel.setValue(this, this.cameraSettings.getSetting(CONNECTION_SETTINGS_CAM_MODEL), 0, UpdateType.Init);
				 } catch (ParameterEncodingException e) {
					 this.log.exception(e, "when writing camera model parameter when initializing device.");
					 success = false;
				 }
			 }
			 else{
				 this.log.error("ERROR: No camera model parameter when initializing device.");
				 success = false;
			 }
		 }
		  
		 if (this.cameraSettings.hasSetting(CONNECTION_SETTINGS_CAM_SLOT)) {
			 Param<?> camSlot = this.getParam(OIDUtils.getFrom("params.setup.slot"));
			 if ((camSlot != null) && (camSlot instanceof ParamNumber)) {
				 try {
					 // The slot setting text is parsed as a decimal integer before it is written.
					 camSlot.setValue(this, Integer.parseInt(this.cameraSettings.getSetting(CONNECTION_SETTINGS_CAM_SLOT)), 0, UpdateType.Init);
				 } catch (ParameterEncodingException e) {
					 this.log.exception(e, "when writing camera slot parameter when initializing device.");
					 success = false;
				 }
			 }
			 else{
				 this.log.error("ERROR: No camera slot parameter when initializing device.");
				 success = false;
			 }
		 }
		 return success;
	}
	
	/**
	 * Copies the address and port settings into params.setup.ipaddress and params.setup.ipport. A
	 * missing setting or param is logged and makes the result false, but genericInit continues
	 * either way.
	 */
	protected boolean loadDeviceConnectionSettings() {
		boolean success = true;
		/*
		 * Update the device ipaddress param if it was part of connection data provided.
		 */
	    if (this.cameraSettings.hasSetting("address")) {
	    	Param<?> camIpAddr = this.getParam(OIDUtils.getFrom("params.setup.ipaddress"));
	    	if((camIpAddr != null) && (camIpAddr instanceof ParamString)) {
	    		String newIpAddr = this.cameraSettings.getSetting("address");

	    		try{
	    			camIpAddr.setValue(this, newIpAddr, 0, UpdateType.Init);
	    		} catch (ParameterEncodingException e) {
	    			this.log.exception(e, "when writing data to IP Address parameter when initializing device.");
	    			success = false;
	    		}
	    	}
	    	else{
	    		this.log.error("ERROR: No IP Address parameter when initializing device.");
	    		success = false;
	    	}
	    }
	    else{
	    	this.log.error("ERROR: No IP Address data provided in camera settings when initializing device.");
	    	success = false;
	    }
	    
		/*
		 * Update the device ipport param if it was part of connection data provided.
		 */
	    if (this.cameraSettings.hasSetting("port")) {
	    	Param<?> camIpPort = this.getParam(OIDUtils.getFrom("params.setup.ipport"));
	    	if((camIpPort != null) && (camIpPort instanceof ParamNumber)) {
	    		String portString = this.cameraSettings.getSetting("port");
	    		try{
	    			// Non-numeric port text is caught together with encoding errors and logged
	    			// with the text that failed.
	    			int newIpPort = Integer.parseInt(portString);
	    			camIpPort.setValue(this, Integer.valueOf(newIpPort), 0, UpdateType.Init);
	    		} catch (ParameterEncodingException | NumberFormatException e) {
	    			this.log.exception(e, "when writing value " + portString + " to IP Port parameter when initializing device.");
	    			success = false;
	    		}
	    	}
	    	else{
	    		this.log.error("ERROR: No IP Address parameter when initializing device.");
	    		success = false;
	    	}
	    }
	    else{
	    	this.log.error("ERROR: No IP Address data provided in camera settings when initializing device.");
	    	success = false;
	    }
	    
	    return success;
	}
	
	protected boolean loadDeviceOverrides(Map<String, Object> storedSetupData) {
		boolean success = true;
		try{
			// A missing name param causes a NullPointerException, which is caught below, so the
			// save option is left as it was.
			String camName = this.locateParam(65281).getValueAsString();
			// Choice value 225 is the id that getExternalObject answers with the exported camera
			// data, so the save entry offers that export under the camera name.
			NamedChoice saveChoice = new NamedChoice(225, camName + ".camera");
			Constraint saveConstraint = new ConstraintIntChoice(new NamedChoice[]{saveChoice});
			
	    	/*
			 * Create the save names / file name properly from the camera name.
			 */
			Param<?> fileParam = this.getParam(OIDUtils.getFrom("params.file"));	
			if(fileParam != null) {
				fileParam.replaceConstraint(fileParam.getConstraint(), saveConstraint);					
			}
		} catch (NullPointerException e) {
			this.log.exception(e, "When reading camera name to update save option");
			success = false;
		}
		/*
		 * Config parameters
		 */
	    this.updateIntFromStoredData(storedSetupData, "params.model.presets.numoncamera");
		// Each call applies a valid stored value to the param and then writes the param's value
		// back into the map.
		this.updateIntFromStoredData(storedSetupData, "params.model.presets.managecamera");
		this.updateIntFromStoredData(storedSetupData, "params.model.presets.validate");		
		this.updateIntFromStoredData(storedSetupData, "params.model.presets.recallsource");
		this.updateIntFromStoredData(storedSetupData, "params.model.presets.recallempty");
		this.updateIntFromStoredData(storedSetupData, "params.model.camera.ackDelayMillis");
		this.updateIntFromStoredData(storedSetupData, "params.model.camera.pollSeconds");
		
		
		// The stored default bank, possibly null, is written first. The param's value is then read
		// back and stored, so a value the param refused is replaced in storedSetupData by the
		// param's own value.
		Param<?> dfltBankParam = this.locateParam("params.model.presets.defaultbank");
		if(dfltBankParam != null){
			Object dfltBankObj = storedSetupData.get("params.model.presets.defaultbank");
			try {
				dfltBankParam.setValue(this, dfltBankObj, 0, UpdateType.Init);
			} catch (ParameterEncodingException e) {
				log.exception(e, "when saving default bank " + dfltBankObj + " to parameter.");
			}
			dfltBankObj = dfltBankParam.getValue(0);
			storedSetupData.put("params.model.presets.defaultbank", dfltBankObj);
		}
		/*
		 * PTZ Joystick parameters
		 */
		this.updateIntFromStoredData(storedSetupData, "ptzjoystick.zoom.fixed.speed");
		this.updateIntFromStoredData(storedSetupData, "ptzjoystick.focus.fixed.speed");
		return success;
	}
	
	protected boolean loadViscaGatewayOverrides(Map<String, Object> storedSetupData) {
		/*
		 * VISCA Gateway parameters
		 */
		
		if(this.supportsViscaGatewayInterface()) {
			this.updateIntFromStoredData(storedSetupData, "params.gateway.visca.enable");
			this.updateIntFromStoredData(storedSetupData, "params.gateway.visca.ipport");
			this.updateIntFromStoredData(storedSetupData, "params.gateway.visca.block.auto");
			// A port of 0 means no port has been set, so the slot-based default is written to both
			// the param and storedSetupData.
			Param<?> portParam = this.getParam(OIDUtils.getFrom("params.gateway.visca.ipport"));
			if(portParam != null) {
				int portVal = ((Integer)portParam.getValue(0)).intValue();
				if(portVal == 0) {
					portVal = DEFAULT_BASE_VISCA_GATEWAY_PORT + this.getSlot();
					log.info("Setting Visca Gateway IP Port to " + portVal);
					this.updateParameter("params.gateway.visca.ipport",portVal, 0, UpdateType.Init, false);
					storedSetupData.put("params.gateway.visca.ipport", portVal);
				}
				// While the gateway is enabled the port gets access 0, which requestParamChange
				// rejects as read-only. Otherwise it gets access 1.
				if(this.isViscaGatewayEnabled()) {
					portParam.setAccess(0);
				}
				else {
					portParam.setAccess(1);
				}
			}
			else {
				log.error("Unable to locate parameter params.gateway.visca.ipport");
			}
			// No gateway is open at this point, so the status is reported as Closed with zero
			// connections.
			this.updateParameter("params.gateway.visca.status", GenericProtocolAdapter.GatewayState.Closed.getUiVal(), 0, UpdateType.Report, false);
			this.updateParameter("params.gateway.visca.numconnections", 0, 0, UpdateType.Report, false);
		}
		return true;
	}
	
	protected boolean loadFurioGatewayOverrides(Map<String, Object> storedSetupData) {
		/*
		 * Furio Gateway parameters
		 */
		if(this.supportsFurioGatewayInterface()) {
			// The address is handled first because updateUDPAddressFromStoredData replaces its
			// choice list with the host's current addresses.
			Param<?> udpAddrParam = this.getParam(OIDUtils.getFrom("params.gateway.furio.udpdirect.address"));
			this.updateUDPAddressFromStoredData(storedSetupData,udpAddrParam);
			
			this.updateIntFromStoredData(storedSetupData, "params.gateway.furio.enable");
			this.updateIntFromStoredData(storedSetupData, "params.gateway.furio.command.channel.port");
			this.updateIntFromStoredData(storedSetupData, "params.gateway.furio.status.channel.port");
			this.updateIntFromStoredData(storedSetupData, "params.gateway.furio.udpdirect.port");
			this.updateIntFromStoredData(storedSetupData, "params.gateway.furio.pollOnStatus");
			this.updateIntFromStoredData(storedSetupData, "params.gateway.furio.invertIris");
			
			
			Param<?> ctrlPortParam = this.getParam(OIDUtils.getFrom("params.gateway.furio.command.channel.port"));
			Param<?> statusPortParam = this.getParam(OIDUtils.getFrom("params.gateway.furio.status.channel.port"));
			Param<?> slavingPortParam = this.getParam(OIDUtils.getFrom("params.gateway.furio.udpdirect.port"));
			
			Param<?> invertIrisParam = this.getParam(OIDUtils.getFrom("params.gateway.furio.invertIris"));
			// Any of these params being missing raises a NullPointerException, which is caught
			// below; later defaults and access settings are then skipped.
			try {
				int portVal = ((Integer)ctrlPortParam.getValue(0)).intValue();
				if(portVal == 0) {
					// Slot 3 gives 15006 for the command port, 15007 for status and 15003 for UDP.
					portVal = DEFAULT_BASE_FURIO_GATEWAY_TCP_PORT + (2 * this.getSlot());
					log.info("Setting Furio Gateway Control Port to " + portVal);
					this.updateParameter("params.gateway.furio.command.channel.port",portVal, 0, UpdateType.Init, false);
					storedSetupData.put("params.gateway.furio.command.channel.port", portVal);
				}
				portVal = ((Integer)statusPortParam.getValue(0)).intValue();
				if(portVal == 0) {
					portVal = DEFAULT_BASE_FURIO_GATEWAY_TCP_PORT + (2 * this.getSlot()) + 1;
					log.info("Setting Furio Gateway Status Port to " + portVal);
					this.updateParameter("params.gateway.furio.status.channel.port",portVal, 0, UpdateType.Init, false);
					storedSetupData.put("params.gateway.furio.status.channel.port", portVal);
				}
				portVal = ((Integer)slavingPortParam.getValue(0)).intValue();
				if(portVal == 0) {
					portVal = DEFAULT_BASE_FURIO_GATEWAY_UDP_PORT + this.getSlot();
					log.info("Setting Furio Gateway UDP Slaving Port to " + portVal);
					this.updateParameter("params.gateway.furio.udpdirect.port",portVal, 0, UpdateType.Init, false);
					storedSetupData.put("params.gateway.furio.udpdirect.port", portVal);
				}
				// When the gateway is enabled, the ports, address and invertIris get access 0,
				// which requestParamChange treats as read-only. Otherwise they get access 1.
				if(this.isFurioGatewayEnabled()) {
					ctrlPortParam.setAccess(0);
					statusPortParam.setAccess(0);
					slavingPortParam.setAccess(0);
					udpAddrParam.setAccess(0);
					invertIrisParam.setAccess(0);
				}
				else {
					ctrlPortParam.setAccess(1);
					statusPortParam.setAccess(1);
					slavingPortParam.setAccess(1);
					udpAddrParam.setAccess(1);
					invertIrisParam.setAccess(1);
				}
			}
			catch(NullPointerException e) {
				log.error("Unable to locate Furio port parameters");
			}
			// Status params start as Closed with zero connections, since nothing is open yet.
			this.updateParameter("params.gateway.furio.command.channel.status", GenericProtocolAdapter.GatewayState.Closed.getUiVal(), 0, UpdateType.Report, false);
			this.updateParameter("params.gateway.furio.command.channel.numconnections", 0, 0, UpdateType.Report, false);
			this.updateParameter("params.gateway.furio.status.channel.status", GenericProtocolAdapter.GatewayState.Closed.getUiVal(), 0, UpdateType.Report, false);
			this.updateParameter("params.gateway.furio.status.channel.numconnections", 0, 0, UpdateType.Report, false);
			this.updateParameter("params.gateway.furio.udpdirect.status", GenericProtocolAdapter.GatewayState.Closed.getUiVal(), 0, UpdateType.Report, false);
		}
		return true;
	}
	
	protected NamedChoice[] createNamedChoiceArray(String[] addresses){
		int index = 0;
		// Always returns at least one element, which updateUDPAddress relies on for addresses[0].
		// An empty or null input gives (0, NO_IP_ADDRESS), and ["a","b"] gives (0,"a") and
		// (1,"b").
		if((addresses == null) || (addresses.length == 0)){
			NamedChoice[] named = new NamedChoice[1];
			named[0] = new NamedChoice(0,NO_IP_ADDRESS);
			return named;
		}
		NamedChoice[] named = new NamedChoice[addresses.length];
		for(String address : addresses ){
			named[index] = new NamedChoice(index,address);
			index++;
		}	
		return named;
	}
	
	protected void updateUDPAddressFromStoredData(Map<String, Object> storedData, Param<?> udpAddrParam){
			/*
			 * Update list of available IP choices in Furio Gateway parameters
			 */
			String[] addresses = IpAddressFinder.getPublicIpAddresses();
			// The choice values are positions in this list, so the param stores an index while the
			// saved data stores the address text.
			NamedChoice[] named = createNamedChoiceArray(addresses);
        	
			if(udpAddrParam != null){
	            Constraint udpAddrConstraint = udpAddrParam.getConstraint();
	            Constraint ipConstraint = new ConstraintIntChoice(named);
	            if(udpAddrConstraint != null){
	              	udpAddrParam.replaceConstraint(udpAddrConstraint, ipConstraint);
	            }
	            else{
	            	log.error("Unable to locate UDP Direct Address constraint");
	            }
	            // Runs even when the old constraint was missing and could not be replaced.
	            updateUDPAddress(storedData, named);
			}
			else{
        		log.error("Unable to locate UDP Direct Address parameter");
			}
	}
	
	/**
	 * Does nothing unless storedData has the address key. A stored address that matches a choice
	 * name selects that choice's index; for example, "b" among (0,"a"),(1,"b") sets 1. An unknown
	 * text, or a non-string value, selects addresses[0].
	 */
	protected void updateUDPAddress(Map<String,Object> storedData, NamedChoice[] addresses) {
		/*
		 * Update saved and stored Furio Gateway UDP Direct Address if invalid
		 */
		if(storedData.containsKey("params.gateway.furio.udpdirect.address"))
		{
    		Object storedVal = storedData.get("params.gateway.furio.udpdirect.address");
    		Param<?> param = this.getParam(OIDUtils.getFrom("params.gateway.furio.udpdirect.address"));
    		boolean found = false;
    		if ((storedVal != null) && (storedVal instanceof String)) {
    			String val = (String) storedVal;
        		for(NamedChoice address : addresses){
        			if(address.getName().equals(val)){
        				found = true;
        				try{
        					log.info("Stored value:" + val +" was found in array of IP addresses.");
	        				param.setValue(this,address.getValue(), 0, UpdateType.Init);
	        				break;
	        			} catch (ParameterEncodingException e) {
	        			this.log.exception(e, "when writing value " + address.getValue() + " to parameter params.gateway.furio.udpdirect.address");
	        			}
	        		}		
	        	}
	        			
	    		if(!found){
	    			try{
	    				this.log.warn( "Stored Furio Gateway UDP Direct Control Address "+ storedVal + " is not valid. Setting address to " + addresses[0].getName());
	    				param.setValue(this,addresses[0].getValue(), 0, UpdateType.Init);    				
	    			} catch (ParameterEncodingException e) {
	    				this.log.exception(e, "when writing value " + addresses[0].getValue() + " to parameter params.gateway.furio.udpdirect.address");
	    			}
	    		}
	    	}
	    	else{
	    		this.log.user("No stored value for Furio Gateway UDP Direct Control Address.  Setting address to " + addresses[0].getName() + ".");
				try {
					param.setValue(this,addresses[0].getValue(), 0, UpdateType.Init);
				} catch (ParameterEncodingException e) {
    				this.log.exception(e, "when writing value " + addresses[0].getValue() + " to parameter params.gateway.furio.udpdirect.address");
				}
	    	}
    		// Stores the chosen address text, not its index, so the next start can match it by
    		// name even if the list order changes.
    		storedData.put("params.gateway.furio.udpdirect.address", param.getValueAsString());
		}
	}
	
	protected boolean loadTallyInterfaceOverrides(Map<String, Object> storedSetupData){
		if(this.supportsTallyInterface()) {
			this.updateIntFromStoredData(storedSetupData, "tally.enable");
			this.updateIntFromStoredData(storedSetupData, "tally.to.camera");
			this.updateIntFromStoredData(storedSetupData, "tally.id");
			// The value is unboxed into the int field, so the tally.id param must exist and hold a
			// number.
			tallyID = getIntValueFromParam("tally.id", 0, false);
			
			// Sets the tally param access to match the restored enable flags.
			this.onTallyInterfaceOptionsChange();
		}
		return true;
	}
	
	/**
	 * Do the generic initialization - load parameters, load stored data.
	 * 
	 * @return true if successful.
	 */
	protected boolean genericInit() {	
		log.debug("Loading camera parameter table.");
		// Returns false only when the parameter table fails to load; the results of the load steps
		// below are ignored.
		if(!this.loadParameters(this.getDeviceResourceStream())) return false;
		
		log.debug("Loading camera settings from Dashboard.");
		
		Map<String, Object> storedSetupData = null;
		// A missing setup record becomes an empty map. Each loader below then fills it with
		// current param values, so the save writes a complete record.
		storedSetupData = this.store.loadStoreData(STORE_SETUP_TAG);
		if(storedSetupData == null)
		{
			storedSetupData = new HashMap<String, Object>(0);
		}

		// Order matters: the table is loaded, then global and connection settings, then device,
		// gateway and tally settings. The furio port defaults depend on params loaded earlier.
		this.loadModelOverrides();
		this.loadGlobalDeviceOverrides(storedSetupData);
		this.loadDeviceConnectionSettings();
		this.loadDeviceOverrides(storedSetupData);

		this.loadViscaGatewayOverrides(storedSetupData);
		
		this.loadFurioGatewayOverrides(storedSetupData);
		
		this.loadTallyInterfaceOverrides(storedSetupData);
		
		
		// All the merged values are written in one save after every loader has run.
		this.store.saveStoreData(STORE_SETUP_TAG, storedSetupData);
		// A new session id is requested on every genericInit, including imports that restore
		// defaults.
		this.setSessionId(this.getSessionIdManager().getSessionId(this));
		
		log.debug("Device parameter initialization complete. Session is " + this.getSessionId());
		// We've changed a lot of stuff, might as well update the tree.
		notifyStatusChanged();
		
		return true;
	}
	
	/**
	 * Applies a stored Integer to the param when validateParamChange accepts it, then always
	 * writes the param's current value back under the key. Invalid or missing stored values are
	 * therefore replaced by the param's value. Nothing is written if the param cannot be read.
	 */
	protected void updateIntFromStoredData(Map<String, Object> storedData, String key){
		if(storedData.containsKey(key)) {
            Object storedVal = storedData.get(key);
            if ((storedVal != null) && (storedVal instanceof Integer)){
            	int val = ((Integer) storedVal).intValue();
            	Param<?> param = this.getParam(OIDUtils.getFrom(key));
            	if(param != null) {
            		if( this.validateParamChange(param,Integer.valueOf(val)) ) {
	            		try{
	            			param.setValue(this,Integer.valueOf(val), 0, UpdateType.Init);
	            			} catch (ParameterEncodingException e) {
	            				this.log.exception(e, "Updating " + key + " from stored data.");
	            			}
	            	}
            		else {
            			this.log.warn("Stored value for " + key + " - " + val + " - is invalid.");
            		}
	    		}
	            else {
	            	this.log.error("Unable to locate parameter " + key);
	            }
            }
            else{
            	this.log.error("Invalid parameter " + key);
            }
		}
		Integer paramValue = this.getIntValueFromParam(key, 0, false);
		if(paramValue != null) {
			storedData.put(key, paramValue);
		}
	}
	
	/**
	 * String version of updateIntFromStoredData. It also returns the param's resulting value, or
	 * null when the param cannot be read as a string.
	 */
	protected String updateStringFromStoredData(Map<String, Object> storedData, String key){
		if(storedData.containsKey(key)) {
            Object storedVal = storedData.get(key);
            if ((storedVal != null)&&(storedVal instanceof String)){
            	String val = (String)storedVal;
            	Param<?> param = this.getParam(OIDUtils.getFrom(key));
            	if(param != null) {
            		if( this.validateParamChange(param,val) ) {
	            		try{
	            			param.setValue(this,val, 0, UpdateType.Init);
	            		} catch (ParameterEncodingException e) {
	            			this.log.exception(e, "Updating " + key + " from stored data.");
	            		}
	            	}
	        		else {
	        			this.log.warn("Stored value for " + key + " - " + val + " - is invalid.");
	        		}
	    		}
	            else {
	            	this.log.error("Unable to locate parameter " + key);
	            }
            }
            else{
            	this.log.error("Invalid parameter " + key);
            }
		}
		String retString = this.getStringValueFromParam(key, 0, false);
		if(retString != null) {
			storedData.put(key, retString);				
		}
		return retString;
	}
	
	/**
	 * Start the network connection monitor thread.
	 * <P>
	 * The network connection monitor detects network errors, and triggers a reconnect.
	 * It is called from connect().
	 */
	protected void startDeviceMonitor() {
		// At most one monitor exists per device; stopDeviceMonitor clears it so a later connect can
		// start a new one.
		if(monitor != null) return;
		
		// The monitor is registered with dmp, which drives the reconnect checks through
		// tickOnline.
		monitor = new DeviceMonitor(this);
		
		if(monitor != null){
			dmp.addDevice(monitor);
		}
	}
	
	protected void stopDeviceMonitor() {
		// Clearing the field lets a later connect create a fresh monitor.
		if(monitor != null){
			dmp.removeDevice(monitor);
			monitor = null;
		}
	}
	
	/**
	 * Returns true when the command's argument keys, arguments or definition cannot be read, so
	 * such commands are not blocked here. A missing argument fails unless it is in optionalArgs,
	 * and each present argument must pass validateParamChange against its sub-param.
	 */
	protected boolean validateCommand(Command c, List<String> optionalArgs)
	{
		String[] argKeys = c.getArgumentKeys();
		Param<?> cmdDef = c.getDefinition();
		Map<String,Object> commandArgs = c.getArguments();
				
		if ((commandArgs==null) || (argKeys == null) || (cmdDef == null) || !(cmdDef instanceof ParamStruct)){
			this.log.error("Unable to access data to validate command " + c.getCommandID().getStrOID());
			return true;
		}

		// The struct definition holds one sub-param per argument key, and each one supplies that
		// argument's constraint.
		ISubParamParent cmdParent = (ISubParamParent)cmdDef.getValue(0);		
		for(String key : argKeys){
			Object arg = commandArgs.get(key);
			if(arg == null){
				// optionalArgs must be non-null whenever an argument is missing.
				if(!optionalArgs.contains(key)){
					this.log.warn("Missing argument " + key + " when validating command " + c.getCommandID().getStrOID());
					return false;
				}
				this.log.debug("Missing optional argument " + key + " when validating command " + c.getCommandID().getStrOID());
				continue;
			}
				
			Param<?> param = cmdParent.getSubParam(key).getParam();		
			if(!this.validateParamChange(param, arg)){			
				this.log.warn("Invalid value " + arg +  " for argument " + key + " when validating command " + c.getCommandID().getStrOID());
				return false;			
			}
		}
		return true;		
	}
	
	protected boolean reallyExecuteCommand(Command c) {
		
		// A null command or command id is refused before any mapping is tried.
		if ((c == null) || (c.getCommandID() == null)) return false;
		
		String cmdOid = c.getCommandID().getStrOID();
		Map<String,Object> commandArgs = c.getArguments();
		
		// cmdFound stays true for every mapped command, so those never fall through to the
		// superclass.
		boolean cmdFound = true;
		boolean delayResponse = false;
		String cmdResponse = ("FAIL");
		boolean cmdResult  = false;
		ICameraModelResponse response = null;
		
		// The mapper returns null for OIDs the model does not handle; those go to
		// handleCommandLocally.
		ICameraModelRequest request = this.deviceCommandMapper.getRequest(cmdOid, commandArgs, this.sessionId);
		List<String> optionalArgs = this.deviceCommandMapper.getOptArgs(cmdOid);
		
		if(request != null){
			// A failed validation replies right away with a fixed message and a false result.
			if(!this.validateCommand(c, optionalArgs)){
				cmdResponse = "One or more of requested parameters are invalid";
			}
			else{
				this.log.info("Sending request to execute command " + c.getCommandID() + " to device model.");

				// The device is set as response handler so that late completions arrive in
				// handleResponse.
				request.setResponseHandler(this);
				// Parked before it runs: its completion may reach handleResponse from another
				// thread before executeRequest returns.
				synchronized(commandsInProgress) {
					commandsInProgress.put(request, c);
				}
				// The response may still be incomplete; the model can complete it later through
				// handleResponse.
				response = cameraModel.executeRequest(request).getResponse();
				cmdResponse = response.getMessage();
				cmdResult = response.isSuccess();
				// Incomplete requests stay parked in commandsInProgress. handleResponse later
				// removes the entry and replies to the listener, so exactly one response is sent
				// per command.
				if(!response.isComplete()){
					// The response is sent from handleResponse once the request completes.
					delayResponse = true;
				}
				else {
					// Answered here unless handleResponse has already taken it and answered.
					synchronized(commandsInProgress) {
						// remove returns null when handleResponse has already removed and answered
						// the entry; delayResponse then stops a second reply.
						delayResponse = (commandsInProgress.remove(request) == null);
					}
				}
			}
			
			if(!delayResponse) {
				ICommandResponseListener l = c.getListener();
				if( l != null ){
					l.responseRecieved(c, cmdResult, cmdResponse);
					this.log.info("Finished processing command " + c.getCommandID().getStrOID() + " Results: " + cmdResult + " Sending response to command " + cmdResponse);
				}
			}
			
		}
		else{
			cmdFound = handleCommandLocally(c);
		}
		// Mapped or locally handled commands stop here; anything else goes to the superclass.
		if(cmdFound) {
			return true;
		}

		return super.reallyExecuteCommand(c);
	}
	/**
	 * Used to handle commands at the device level that are not handled by the
	 * camera model, such as importing camera data.
	 * 
	 * @param c
	 * @return
	 */
	protected boolean handleCommandLocally(Command c){
		// Handles only cmds.import.camera.data. Success is judged by an exact match with
		// importCameraData's success text, so that text must stay identical in both places.
		boolean cmdFound = false;
		String cmdResponse = "FAIL";
		boolean cmdResult = false;
		if(c.getCommandID().getStrOID().equals("cmds.import.camera.data")){
			cmdFound = true;
			Map<String,Object> commandArgs = c.getArguments();
			List<String> optionalArgs = this.deviceCommandMapper.getOptArgs(c.getCommandID().getStrOID());
			if(!this.validateCommand(c, optionalArgs)){
				cmdResponse = "One or more of requested parameters are invalid";
			}
			else{
				String jsonString = (String)commandArgs.get("cameradata");
				cmdResponse = this.importCameraData(jsonString);
				if(cmdResponse.equals("Camera Data Successfully Imported")){
					cmdResult = true;
				}
				else{
					cmdResult = false;
				}
			}
		}
		if(cmdFound) {
			ICommandResponseListener l = c.getListener();
			if( l != null ){
				l.responseRecieved(c, cmdResult, cmdResponse);
				this.log.debug("Finished processing command " + c.getCommandID().getStrOID() + " Results: " + cmdResult + " Sending response to command " + cmdResponse);
			}
		}
		return cmdFound;
	}

	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.device.model.ICameraModelResponseHandler#handleResponse(com.tallarix.camera.generic.device.model.ICameraModelRequest)
	 */
	@Override
	public void handleResponse(ICameraModelRequest request) {
		ICameraModelResponse response = request.getResponse();
		// Incomplete responses are only logged; the command stays waiting for a later call.
		if(response.isComplete()){
			Command c = null;
			synchronized(this.commandsInProgress) {
				// A request that reallyExecuteCommand already answered is no longer in the map, so
				// nothing is sent twice.
				if(this.commandsInProgress.containsKey(request)) {
					c = this.commandsInProgress.remove(request);
				}
			}
			if(c!= null) {
				ICommandResponseListener l = c.getListener();
				if( l != null ){
					l.responseRecieved( c,response.isSuccess(), response.getMessage());
					this.log.info("Command Complete notification received for "  + c.getCommandID().getStrOID() + ": Results: " + response.isSuccess() + " Sending response to command " + response.getMessage());
				}
			}	
		}
		else {
			this.log.error("Response received to request " + request.getRequestType() + " when not complete. Message is " + response.getMessage());
		}
	}

	/**
	 * Reduces the new value to its first element and forwards it as a change of index 0.
	 */
	public void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException {
		// Only the first element of an array is forwarded, at index 0. A value that is neither
		// text nor number after toSimpleArray is silently dropped.
		newValue = param.toSimpleArray(newValue);
		if(newValue instanceof String[])
		{
			String[] nv = (String[])newValue;
			requestParamChange(param, 0, nv[0]);
		}
		else if(newValue instanceof String)
		{
			requestParamChange(param, 0, newValue);
		}
		else if(newValue instanceof Number[])
		{
			Number[] nv = (Number[])newValue;
			requestParamChange(param, 0, nv[0]);
		}
		else if(newValue instanceof Number)
		{
			requestParamChange(param, 0, newValue);
		}
	}
	
	/**
	 * Use this to handle internal shuttle requests.  There is no external Visca equivalent Shuttle-only
	 * requests and they may bypass certain protections such as parameter access.
	 * @param param 
	 * @param index 
	 * @param newValue 
	 * @throws ParameterEncodingException 
	 */
	public boolean handleInternalParamChangeRequest(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		// Skips the null, access, validation and initialized checks of requestParamChange and
		// never reaches processCameraParamChangeRequest. A false result means no shared handler
		// took the param.
		return preProcessRequestParamChange(param, index, newValue);
	}
	
	/**
	 * Pre-processing of common params to be handled by all solutions, and 
	 * also some common rejections to stop processing if conditions are met.
	 * @param param 
	 * @param index 
	 * @param newValue
	 * @return Flag indicating the parameter change has been processed.
	 * @throws ParameterEncodingException 
	 */
	protected boolean preProcessRequestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		
		// The first matching branch wins, so order matters. shot.list and preset.item are checked
		// before bank.list, the bank config list before the gateway prefixes, and every OID
		// starting with tally goes to the tally handler.
		String oidstr = param.getOid().getStrOID();

		boolean pxDone = false;
		boolean set = false;
		boolean reject = false;
		
		// After dispatch, set writes newValue and reject writes the current value back so the
		// requester sees the change refused. When neither is set, the handler has already replied
		// itself.
		if(oidstr.startsWith("shot.list")
				|| oidstr.startsWith("preset.item.")) {
			handleShotListParamChangeRequest(param,index,newValue);
			pxDone = true;
		}
		else if(oidstr.startsWith("bank.list")) {
			handleBankListParamChangeRequest(param,index,newValue);
			pxDone = true;
		}
		else if(getBankConfigParamList().contains(oidstr)) {
			handleBankConfigParamChange(param,index,newValue);
			pxDone = true;
		}		
		else if(oidstr.startsWith("params.gateway.visca")) {
			handleViscaGatewayParamChangeRequest(param,index,newValue);
			pxDone = true;
		}
		else if(oidstr.startsWith("params.gateway.furio")) {
			handleFurioGatewayParamChangeRequest(param,index,newValue);
			pxDone = true;
		}
		else if(oidstr.startsWith("tally")) {
			handleTallyParamChangeRequest(param,newValue);
			pxDone = true;
		}
		else if(GenericProtocolAdapter.isModelParameter(oidstr)){				
			// A model param change that is refused is echoed back with its current value.
			if(!handleCameraModelParamChangeRequest(param, index, newValue)) reject = true;
			pxDone = true;
		}
		else if(param.getOid().equals(OIDUtils.getFrom("params.setup.role"))){				
			this.handleCameraRoleSettingChangeRequest(param, newValue);
			pxDone = true;
		}				
		else if(oidstr.equals("params.settings_restore")) {
			String jsonString = (String)newValue;
			// The param works only as a trigger for the import, so its current value is always
			// echoed back.
			this.importCameraData(jsonString);
			//This is just a command, we shouldn't expect any change request on return.
			reject = true;
			pxDone = true;
		}
		else if(oidstr.equals("params.file.done")) {
			// No action required for this one.
			set = true;
			pxDone = true;						
		}
		else if((oidstr.equals("ptzjoystick.zoom.fixed.speed")) ||
        		(oidstr.equals("ptzjoystick.focus.fixed.speed")) ||
	        	(oidstr.equals("paintbox.iris.fixed.speed")) ||
	        	(oidstr.equals("paintbox.iris.fixed.step")) ||
	        	(oidstr.equals("params.axis.show.enable")) ||
	        	(oidstr.equals("params.axis.joystick.mode"))) { //parameter update for joystick / axis.
		// handleConfigSettingChangeRequest always returns true, so these OIDs are always saved and
		// set.
		if(handleConfigSettingChangeRequest(param, newValue)){
				set = true;
			}
			else {
				reject = true;
			}
			pxDone = true;
		}
		else if(oidstr.equals("params.log.level")) {
			handleLogLevelSettingChangeRequest(param,newValue);
			pxDone = true;
		}
		else if( (oidstr.equals("camera.refresh")) ||
						(oidstr.equals("camera.connect")) ||
						(oidstr.equals("camera.disconnect"))) {
			// Connect, disconnect and refresh act as triggers; the request is sent to the model
			// and the param keeps its value.
			handleRefreshRequest(param, newValue);
			reject = true;
			pxDone = true;
		}
		else if(GenericProtocolAdapter.isShotControlParameter(oidstr)) {
			// Shot control params are accepted as they are, with no further checks.
			set = true;
			pxDone = true;
			this.log.info("Accepting operator request to change shot control parameter " + oidstr + " to " + newValue);
		}
		else if(GenericProtocolAdapter.isPaintConfigParameter(oidstr)) {
			// The base handler returns false, so paint config changes are refused unless a
			// subclass overrides it.
			if(!handlePaintConfigParamChangeRequest(param,index,newValue)) reject = true;
			pxDone = true;
		}
		if(set) {
			try {
				((Param<Object>)param).setValue(this, newValue, index, UpdateType.SetResponse);
			}
			catch(ParameterEncodingException e) {
				throw e;
			}
		}
		else if(reject) {
			((Param<Object>)param).setValue(this, param.getValue(index), UpdateType.SetResponse);
		}
		return pxDone;
	}
	

	/**
	 * Writes value at index. A missing param raises a NullPointerException that is caught;
	 * okIfNull only selects debug instead of exception logging. Returns false on any failure.
	 */
	public boolean updateParameter(String oid, Object value, int index, UpdateType updateType, boolean okIfNull) {
		Param<?> p = this.locateParam(oid);
		boolean success = false;
		try {
			((Param<Object>)p).setValue(this, value, index, updateType);
			success = true;
		}
		catch(ParameterEncodingException e) {
			log.exception(e,"Updating parameter " + oid + " with value " + value.toString());
		}
		catch(NullPointerException e) {
			if(okIfNull) {
				log.debug("Failed to locate parameter " + oid + " on update request ");
			}
			else {
				log.exception(e,"Failed to locate parameter " + oid + " on update request ");
			}
		}
		return success;
	}
	
	/**
	 * Returns false when the param cannot be found, and true after setting its access.
	 */
	public boolean setParamAccess(String stroid, int access) {
		
		Param<?> param = this.locateParam(stroid);
		if(param != null) {
			param.setAccess(access);
			return true;
		}
		return false;
	}
	
	/**
	 * Numbers are truncated by intValue, so a float value of 2.7 gives 2. Returns null when the
	 * param is missing, its value is null or it is not a Number, logging at error level except for
	 * a missing param with okIfNull.
	 */
	public Integer getIntValueFromParam(String oid, int index, boolean okIfNull) {
		Param<?> p = locateParam(oid);
		Integer retVal = null;
		if(p != null){
			Object value = p.getValue(index);
			if(value != null){
				if(value instanceof Number) {
					retVal = ((Number)value).intValue();
				}
				else {
					log.error("Request to get integer value from parameter " + oid + " failed - return value is an instance of " + value.getClass());
				}
			}
			else{
				log.error("Request to get integer value from parameter " + oid + " failed - value returned was null.");
			}
		}
		else if(okIfNull) {
			log.debug("Request to get integer value from parameter " + oid + " failed - unable to locate parameter.");
		}
		else {
			log.error("Request to get integer value from parameter " + oid + " failed - unable to locate parameter.");
		}
		return retVal;
	}

	/**
	 * String counterpart of getIntValueFromParam. A non-string value gives null rather than its
	 * text.
	 */
	public String getStringValueFromParam(String oid, int index, boolean okIfNull) {
		Param<?> p = locateParam(oid);
		String retVal = null;
		if(p != null){
			Object value = p.getValue(index);
			if(value != null){
				if(value instanceof String) {
					retVal = (String)value;
				}
				else {
					log.error("Request to get string value from parameter " + oid + " failed - return value is an instance of " + value.getClass());
				}
			}
			else{
				log.error("Request to get string value from parameter " + oid + " failed - value returned was null.");
			}
		}
		else if(okIfNull) {
			log.debug("Request to get string value from parameter " + oid + " failed - unable to locate parameter.");
		}
		else {
			log.error("Request to get string value from parameter " + oid + " failed - unable to locate parameter.");
		}
		return retVal;
	}
	
	/**
	 * @return The param's value as text, or the given default when the param is absent.
	 */
	public String getParamValue(ObjectID oid, String defaultValue) {
		Param<?> param = getParam(oid);
		// Falls back to defaultValue only when the param is absent, not when its value is empty.
		return (param != null) ? param.getValueAsString() : defaultValue;
	}

	public Object getParamValue(String remoteID, Param<?> param, int index)
			throws ParameterEncodingException {
		return param.getValue(index);
	}

	public Object[] getParamValue(String remoteID, Param<?> param)
			throws ParameterEncodingException {
		return param.getValue();
	}

	public boolean requestRemoteParamChange(String remoteID, Param<?> param,
			Object newValue) throws ParameterEncodingException {
		// Shot control params are refused for remote callers, and false is returned without
		// sending the old value back.
		if(isValidRemoteParam(param)) {
			requestParamChange(param,newValue);
			return true;
		}
		return false;
	}

	public boolean requestRemoteParamChange(String remoteID, Param<?> param,
			int index, Object newValue) throws ParameterEncodingException {
		if(isValidRemoteParam(param)) {
			requestParamChange(param,index,newValue);
			return true;
		}
		return false;
	}

	protected boolean isValidRemoteParam(Param<?> param){
		String stroid = param.getOid().getStrOID();
		if(GenericProtocolAdapter.isShotControlParameter(stroid)){	
			this.getLogger().warn("Parameter " + stroid + " is not supported from remote devices.");
			return false;
		}
		return true;
	}
	
	/**
	 * Parameter parsing and relevant action
	 * 
	 * Override this function to handle device specific parameter interactions
	 * 
	 * @param param 
	 * @param index 
	 * @param newValue
	 * @throws ParameterEncodingException 
	 */
	@SuppressWarnings("unchecked")
	public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		 //this is set to true if it can be 'processed' and doesn't need to get any further.
		boolean pxDone = false;		
		// Checks run in order: null value, access 0 (read-only), failed validation, then not
		// initialized. The first failure decides the logged reason and sends the current value
		// back at index.
		boolean reject = false;
		String rejectMsg = null;
		
		String oidstr = param.getOid().toString();

		if (newValue == null)
		{
			reject = true;
			rejectMsg = "null value";
		}
		
		else if(param.getAccess() == 0)
		{
			reject = true;
			rejectMsg = "parameter is read-only";
		}
		
		else if (!validateParamChange(param, newValue))
		{
			reject = true;
			rejectMsg = "invalid value"; 
		}
		
		else if (!isInitialized())
		{
			reject = true;
			rejectMsg = "camera not initialized";
		}

		if(reject)
		{
			log.warn("Request to change parameter " + oidstr + " to " + newValue + " rejected - " + rejectMsg);
			((Param<Object>)param).setValue(this, param.getValue(index), index, UpdateType.SetResponse);
			pxDone=true;
		}
		else
		{
			String stroid = param.getOid().getStrOID();
			if(param instanceof ParamString)
			{
				String toPrint = (String)newValue;
				// Long string values are shortened only in the log: the first 249 characters
				// followed by " ... ".
				if(toPrint.length()>250)
				{
					toPrint=toPrint.substring(0, 249) + " ... ";
				}
				log.debug("RequestParamChange " + stroid + " new value "+ toPrint);
			}
			else
			{
				log.debug("RequestParamChange " + stroid + " new value "+ newValue);
			}
		}
		

		
		
		// Each stage runs only if the previous one did not handle the change: shared handlers
		// first, then the subclass's processCameraParamChangeRequest.
		if(!pxDone)
		{
			// pxDone is returned as true if it is one of the shared params that has already been accepted or rejected.
			pxDone = preProcessRequestParamChange(param,index,newValue);
		}
		
		if(!pxDone)
		{
			pxDone = processCameraParamChangeRequest(param,index,newValue);
		}
				
		// A change nobody took is echoed back with the param's current value.
		if(!pxDone) {
			log.warn("Parameter change for " + param.getOid().getStrOID() + " not recognised - change rejected");
			((Param<Object>)param).setValue(this, param.getValue(index), index, UpdateType.SetResponse);			
		}
	}


	/**
	 * This tests to see if the value that is going to be assigned to param
	 * is valid.
	 * @param param - This is the param that we are going to validate.
	 * @param newValue - The candidate new value.
	 * @return - True if this is a valid value for the param.
	 */
	public boolean validateParamChange(Param<?> param, Object newValue) {

		// Fetch the appropriate constraint for this parameter.
		Constraint c = param.getConstraint();
		// A param without a constraint accepts any value.
		if (c == null)
			return true;
		
		String stroid = param.getOid().getStrOID();
		/*
		 * There are certain parameters that need to bypass validation as listed by the protocol adapter.
		 */
		String[] exclusions = GenericProtocolAdapter.getValidateExclusions();
		// OIDs listed by the protocol adapter skip every check below.
		boolean doValidate = true;
		for(String exclude : exclusions) {
			if(stroid.equals(exclude)) {
				doValidate = false;
				break;
			}
		}
		if(doValidate) {
			// A choice constraint expects a Number; the cast assumes the value has that type.
			if (c instanceof ConstraintIntChoice )
				return ((ConstraintIntChoice)c).isValid((Number)newValue);
			
			if (c instanceof ConstraintIntRange )
			{
				// Single values and Number arrays are both checked; every element of an array must
				// be in range.
				if(newValue instanceof Number) {
					return ((ConstraintIntRange)c).isValid((Number)newValue);
				}
				else if (newValue instanceof Number[]) {
					for(Number val : (Number[])newValue) { 
						if(!((ConstraintIntRange)c).isValid(val))
							return false;
					}
					return true;
				}
			}
			
			if (c instanceof ConstraintFloatRange )
			{				
				ConstraintFloatRange fc = (ConstraintFloatRange)c;
				if(newValue instanceof Number) {
					float val = ((Number)newValue).floatValue();
					// Bounds are inclusive: with a range of 0 to 1, 1.0 passes and 1.01 fails.
					if( (val >= fc.getMinval().floatValue()) && (val <= fc.getMaxval().floatValue()) )
						return true;
					else
						return false;
				}
				else if(newValue instanceof Number[]) {
					for(Number val : (Number[])newValue) {
						float fval = val.floatValue();
						if( (fval < fc.getMinval().floatValue()) || (fval > fc.getMaxval().floatValue()) )
							return false;
					}
					return true;
				}
			}
		}
		// Constraint or value types not handled above count as valid.
		return true;
	}	
	
	/**
	 * Sends a one-entry argument map to the model. The device is announced as changed only when
	 * the model reports success with an Integer data value above 0.
	 */
	protected void handleBankConfigParamChange(Param<?> param, int index, Object newValue) {
		String stroid = param.getOid().getStrOID();
		
		Map<String,Object> cmdArgs = new HashMap<String,Object>();
		cmdArgs.put(stroid, newValue);
		
		log.user("Sending request to change Bank config parameter " + stroid + " to " + newValue);
		
		BankConfigChangeRequest request = new BankConfigChangeRequest(cmdArgs, this.getSessionId());
		ICameraModelResponse response = cameraModel.executeRequest(request).getResponse();
		if((response.isSuccess()) && ((Integer)response.getDataValue()) > 0) {
			this.notifyDeviceChanged();
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void handleShotListParamChangeRequest(Param<?> param, int index, Object newValue) {
		String stroid = param.getOid().getStrOID();
		
		boolean success = false;
		// For example, "shot.list.3.name" splits into shot, list, 3 and name: the shot id is read
		// from shot.list.3.id, and the argument "name" carries newValue. Parts after the fourth
		// are ignored.
		String[] parts = stroid.split("\\.");
		if(parts.length >= 4) {
			Map<String,Object> cmdArgs = new HashMap<String,Object>();

			if(stroid.startsWith("shot.list")) {
				log.user("Sending request to change Shot list parameter " + stroid + " to " + newValue);
				int shotIndex = Integer.valueOf(parts[2]);
				String changeType = parts[3];
				cmdArgs.put("shotid", this.getShotIdFromIndex(shotIndex));
				cmdArgs.put(changeType, newValue);
			}
			else {
				log.user("Sending request to change preset parameter " + stroid + " to " + newValue);
				// preset.item OIDs carry the preset id itself in the third part, so no lookup is
				// done.
				int presetId = Integer.valueOf(parts[2]);
				String changeType = parts[3];
				cmdArgs.put("presetid", presetId);
				cmdArgs.put(changeType, newValue);
			}
			
			EditPresetRequest request = new EditPresetRequest(cmdArgs, this.getSessionId());
			// On success the param is left as it is; on failure its value at index 0 is sent back.
			ICameraModelResponse response = cameraModel.executeRequest(request).getResponse();
			success = response.isSuccess();
		}
		else {
			log.error("Unable to interpret request to update shotlist oid " + stroid);
		}
		try{
			if(!success) {
				log.warn("Request to set " + stroid + " to " + newValue + " rejected.");
				((Param<Object>)param).setValue(this, param.getValue(0), 0, UpdateType.SetResponse);			
			}
		} catch (ParameterEncodingException e) {
			log.error("ParameterEncodingException " + e.getMessage() + " when updating shot list parameter " + stroid +  " to " + newValue);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void handleBankListParamChangeRequest(Param<?> param, int index, Object newValue) {
		String stroid = param.getOid().getStrOID();

		try {
			boolean success = false;
			String[] parts = stroid.split("\\.");
			if(parts.length >= 4) {
			
				log.user("Sending request to change bank list parameter " + stroid + " to " + newValue);
	
				// As with shots, the third part is a list index, and the bank id is read from
				// bank.list.N.id.
				int bankIndex = Integer.valueOf(parts[2]);
				int bankId = this.getBankIdFromIndex(bankIndex);		
				String changeType = parts[3];
				Map<String,Object> cmdArgs = new HashMap<String,Object>();
				cmdArgs.put("bankid", bankId);
				cmdArgs.put(changeType, newValue);
				
				EditBankRequest request = new EditBankRequest(cmdArgs, this.getSessionId());
				ICameraModelResponse response = cameraModel.executeRequest(request).getResponse();
				success = response.isSuccess();
			}
			else {
				log.error("Unable to interpret request to update banklist oid " + stroid);
			}
			if(!success) {
				log.warn("Request to set " + stroid + " to " + newValue + " rejected.");
				((Param<Object>)param).setValue(this, param.getValue(0), 0, UpdateType.SetResponse);	
			}
		} catch (ParameterEncodingException e) {
			log.error("ParameterEncodingException " + e.getMessage() + " when updating bank list parameter " + stroid +  " to " + newValue);
		}
	}
	
	/**
	 * Only Integer values are handled. params.model.presets.numoncamera must be at least 0, and
	 * every other model param is accepted. An accepted value is written to the param and to
	 * freshly loaded setup data, which is then saved.
	 */
	protected boolean handleCameraModelParamChangeRequest(Param<?> param, int index, Object newValue) {
		String stroid = param.getOid().getStrOID();
		boolean reject = true;
		
		if ((newValue != null) && (newValue instanceof Integer)){
        	int newIntValue = ((Integer) newValue).intValue(); 
        	
        	// The setup record is reloaded on every change so that only this key changes in the
        	// saved data.
        	Map<String, Object> storedSetupData = this.store.loadStoreData(STORE_SETUP_TAG);
	    	if(storedSetupData == null) {
	    		storedSetupData = new HashMap<String, Object>();
	    	}
	    	
	     	if(stroid.equals("params.model.presets.numoncamera")) {
	    		if(newIntValue < 0) {
	    			this.log.warn("Request to set " + stroid + " to " + newIntValue + " rejected - must be greater than or equal to 0");
	    		}
	    		else {
	    			reject = false;
	    		}
	    	}
	    	
	    	else {
	    		reject = false;
	    	}
	     	if(!reject) {
	    		this.log.user("Parameter " + stroid + " updated to " + newIntValue + " on operator request.");
	    		storedSetupData.put(stroid, newIntValue);
	    		this.updateParameter(stroid, newIntValue, 0, UpdateType.SetResponse, false);
	    		this.store.saveStoreData(STORE_SETUP_TAG, storedSetupData);
	    	}
        }
        else {
        	this.log.error("Unable to update model parameter " + stroid + " - new value is not an integer " + newValue);
        }
		return !reject;
	}
	
	protected boolean handlePaintConfigParamChangeRequest(Param<?> param, int index, Object newValue) {
		// To be implemented in subclasses
		return false;
	}
	
	/**
	 * Maps each trigger OID to a refresh type for a RefreshDataRequest. A refusal from the model
	 * is only logged.
	 */
	protected void handleRefreshRequest(Param<?> param, Object newValue){
		
		Map<String,Object> cmdArgs = new HashMap<String,Object>();
		String refreshType = null;
		
		String stroid = param.getOid().getStrOID();

		if(stroid.equals("camera.connect")) {
			log.user("Sending request to reconnect to device");
			refreshType = "CONNECT";
		}
		else if(stroid.equals("camera.disconnect")) {
			log.user("Sending request to disconnect from device");
			refreshType = "DISCONNECT";
		}
		else if(stroid.equals("camera.refresh")) {
			log.user("Sending request to refresh connection to device");
			refreshType = "REFRESH";

		}
		if(refreshType != null) {
			cmdArgs.put("refreshType", refreshType);
			RefreshDataRequest request = new RefreshDataRequest(cmdArgs, this.getSessionId());
			ICameraModelResponse response = cameraModel.executeRequest(request).getResponse();
			boolean success = response.isSuccess();
			if(!success) {
				this.log.warn("Camera " + refreshType + " request rejected for reason " + response.getMessage());
			}
		}
		else {
			log.error("Invalid parameter type " + stroid + " sent to handle Refresh Request.");
		}
	}
	
	private boolean handleLogLevelSettingChangeRequest(Param<?> param, Object newValue) {
		boolean result = false;
		Map<String, Object> storedSetupData = this.store.loadStoreData(STORE_SETUP_TAG);
		if(storedSetupData == null) {
    		storedSetupData = new HashMap<String, Object>();
    	}
		
    	String stroid = param.getOid().getStrOID();
    	if(stroid.equals("params.log.level")){
    		if((newValue instanceof Integer)){
    			// The level that setLogLevel actually applied is what gets stored and reported,
    			// not the requested one.
    			int newLogLevel = this.log.setLogLevel(((Integer) newValue).intValue());
    			storedSetupData.put(stroid, newLogLevel);
    			this.updateParameter(stroid, newLogLevel, 0, UpdateType.SetResponse, false);
    			this.store.saveStoreData(STORE_SETUP_TAG, storedSetupData);
    			result = true;
			}
    		else{
    			this.log.error("Unable to update log level - new value is not an integer " + newValue);
    		}
    	}
    	else{
    		this.log.error("handleLogLevelSettingChangeRequest sent invalid oid " +stroid);
    	}
		return result;
	}
	
	private boolean handleCameraRoleSettingChangeRequest(Param<?> param, Object newValue) {
	
		boolean result = false;
		Map<String, Object> storedSetupData = this.store.loadStoreData(STORE_SETUP_TAG);
		if(storedSetupData == null) {
    		storedSetupData = new HashMap<String, Object>();
    	}
		
    	String stroid = param.getOid().getStrOID();
    	if(stroid.equals("params.setup.role")){
    		if(newValue instanceof String){
    			GenericCameraSlot0Device slot0Device = ((GenericCameraFrame)this.getFrame()).getSlot0Device();
    			
    			// The slot 0 device first cleans the text, then checks it. A rejected role is sent
    			// back with the param's current value.
    			String newRole = slot0Device.cleanCameraRole((String)newValue);
    			if(slot0Device.validateCameraRole(this, newRole)) {
            		this.log.user("Updating camera role to " + newRole);
	    			storedSetupData.put(stroid, newRole);
	    			this.updateParameter(stroid, newRole, 0, UpdateType.SetResponse, false);
	    			this.store.saveStoreData(STORE_SETUP_TAG, storedSetupData);
					result = true;
				}
				else{
					this.log.warn("Request to update camera role to " + newRole + " rejected.");
			    	this.updateParameter(stroid, param.getValue(0), 0, UpdateType.SetResponse, false);
				}
		   	}
			else{
				this.log.error("Unable to update camera role - new value is not a string " + newValue);
	    	}
    	}
    	else{
    		this.log.error("handleDisplayNameSettingChangeRequest sent invalid oid " + stroid);
    	}
		return result;
	}
	
	protected boolean handleConfigSettingChangeRequest(Param<?> param, Object newValue) {
	
		// Only saves the value into setup data and returns true; preProcessRequestParamChange then
		// writes it to the param.
		Map<String, Object> storedSetupData = this.store.loadStoreData(STORE_SETUP_TAG);
		if(storedSetupData == null) {
    		storedSetupData = new HashMap<String, Object>();
    	}
		
    	String stroid = param.getOid().getStrOID();
    	this.log.user("Updating configuraiton setting " + stroid + " to " + newValue + " on operator request.");
		storedSetupData.put(stroid, newValue);			
		this.store.saveStoreData(STORE_SETUP_TAG, storedSetupData);
		return true;
	}
	
	/**
	 * Accepted changes are written to the param and saved. Refused ones send the current value
	 * back. A tally.id equal to the current one is neither, so no reply is sent. Assumes
	 * tallyListener exists whenever tally is supported.
	 */
	protected void handleTallyParamChangeRequest(Param<?> param, Object newValue) {
		boolean set = false;
		boolean reject = false;
		String stroid = param.getOid().getStrOID();
		if(supportsTallyInterface()) {
			if(stroid.equals("tally.enable")) {
				if(newValue instanceof Integer) {
					int tEnable = ((Integer)newValue).intValue();
					if(tEnable == 1) {
						// Enabling needs a tally ID of 0 or more; a negative ID refuses the
						// request.
						if(this.tallyID >= 0) {
							tallyListener.startService(this.tallyID);
							set = true;
							this.log.info("Handled request to enable tally service - connecting to DashBoard tally service for tally ID " + tallyID);
						}
						else {
							this.log.error("Invalid Tally ID " + tallyID + " when handling request to enable tally");
							reject = true;
						}
					}
					else if(tEnable == 0) {
						tallyListener.stopService();
						set = true;
						this.log.info("Handled request to disable tally service - disconnecting from DashBoard tally service.");
					}
					else {
						this.log.error("Request to set " + stroid + " to invalid value " + newValue);
						reject = true;
					}
				}
				else {
					this.log.error("Request to set " + stroid + " passed invalid value type " + newValue);
					reject = true;
				}
			}
			else if(stroid.equals("tally.id")) {
				if(newValue instanceof Integer) {
					int newTallyID = ((Integer)newValue).intValue();
					// The service is stopped before the ID changes and restarted only when tally
					// is enabled and the new ID is not negative.
					if(this.tallyID != newTallyID) {
						this.tallyListener.stopService();
						this.tallyID = newTallyID;
						set = true;
						if((this.tallyID >= 0) && (isTallyEnabled()) ) {
							this.tallyListener.startService(this.tallyID);
							this.log.info("Handled request to set tally ID to " + this.tallyID + " connecting to DashBoard Tally Service");
						}
						else {
							this.log.info("Handled request to set tally ID to " + this.tallyID + " connection to DashBoard tally serivce is currently disabled");
						}
					}
				}
				else {
					this.log.error("Request to set " + stroid + " passed invalid value type " + newValue);
					reject = true;
				}
			}
			else if(stroid.equals("tally.to.camera")) {
				if(newValue instanceof Integer) {
					this.log.info("Handled request to set " + stroid + " to " + newValue);
					set = true;
				}
				else {
					this.log.error("Request to set " + stroid + " passed invalid value type " + newValue);
					reject = true;
				}
			}
			else {
				this.log.error("Unexpected OID: " + stroid + " received by tally parameter change request handler");
				reject = true;
			}
		}
		else {
			this.log.error("Tally not supported - rejecting request to set " + stroid + " to " + newValue);
			reject = true;
		}
		if(set) {
			try {
				((Param<Object>)param).setValue(this, newValue, 0, UpdateType.SetResponse);
			} catch (ParameterEncodingException e) {
				this.log.exception(e, "Error setting parameter " + stroid + " to value " + newValue);
			}
			Map<String, Object> storedSetupData = this.store.loadStoreData(STORE_SETUP_TAG);
			if(storedSetupData == null) {
    			storedSetupData = new HashMap<String, Object>();
    		}
			storedSetupData.put(stroid, newValue);			
			this.store.saveStoreData(STORE_SETUP_TAG, storedSetupData);
		}
		else if(reject) {
			try {
				((Param<Object>)param).setValue(this, param.getValue(0), 0, UpdateType.SetResponse);
			} catch (ParameterEncodingException e) {
				this.log.exception(e, "Error setting parameter " + stroid + " to value " + newValue);
			}
		}
	}
	
	/**
	 * Missing params are skipped, so this can run on tables without camera tally params.
	 */
	protected void setCameraTallyParameterAccess(int accessValue) {
		Param<?> camTallyOn = this.locateParam("camera.tally.on");
		if(camTallyOn != null) {
			camTallyOn.setAccess(accessValue);
		}
		Param<?> camTally = this.locateParam("camera.tally");
		if(camTally != null) {
			camTally.setAccess(accessValue);
		}
	}
	
	/**
	 * When tally is enabled and tally.to.camera is 1, the camera tally params get access 0, which
	 * blocks operator changes; otherwise they get 1. tally.to.camera itself gets access 1 only
	 * while tally is enabled.
	 */
	protected void onTallyInterfaceOptionsChange() {
		Param<?> tallyToCam = this.locateParam("tally.to.camera");
		if(tallyToCam != null) {
			int camTallyAccess = 1;
			if(isTallyEnabled()){
				if(this.getIntValueFromParam("tally.to.camera", 0, false).intValue() == 1) camTallyAccess = 0;
				tallyToCam.setAccess(1);	
			}
			else {
				tallyToCam.setAccess(0);				
			}
			this.setCameraTallyParameterAccess(camTallyAccess);
		}
		else {
			log.error("Unable to locate tally.to.camera on tally interface change.");
		}
	}
	
	/**
	 * Enabling requires a valid port and an existing viscaGatewayInterface. The port may change
	 * only while the gateway is disabled. Other OIDs are accepted if the gateway interface
	 * recognises them. Replies here use UpdateType.Report.
	 */
	private void handleViscaGatewayParamChangeRequest(Param<?> param, int index, Object newValue) {
		boolean reject = true;
		
		String stroid = param.getOid().getStrOID();
		if(this.supportsViscaGatewayInterface()) {
			if(stroid.equals("params.gateway.visca.enable")) {
				if(newValue instanceof Integer) {
					int gwEnable = ((Integer)newValue).intValue();
					if(gwEnable == 1) {
						Integer gwPort = this.getIntValueFromParam("params.gateway.visca.ipport",0,false);
						// isValidPort decides which port numbers are allowed; a missing port param
						// also refuses the request.
						if( (gwPort != null) && ViscaCommandReceiver.isValidPort(gwPort.intValue())) {
							if(this.viscaGatewayInterface != null) {
								this.log.user("Opening Visca Gateway on port " + gwPort + " on operator request");
								this.viscaGatewayInterface.openGateway(gwPort.intValue());
								reject = false;
							}
						}
						else {
							this.log.warn("Rejecting request to enable Visca Gateway port - invalid port " + gwPort);
						}
						
					}
					else if(gwEnable == 0) {
						if(this.viscaGatewayInterface != null) {
							this.log.user("Closing Visca Gateway on operator request");
							this.viscaGatewayInterface.closeGateway();
							reject = false;
						}
					}
					else {
						this.log.warn("Invalid value " + gwEnable + " requested for " + stroid);
					}					
				}
				else {
					this.log.error("Value requested for " + stroid + " is not an integer - rejecting change.");
				}
			}
			else if(stroid.equals("params.gateway.visca.ipport")) {
				if(newValue instanceof Integer) {
					int gwPort = ((Integer) newValue).intValue();
					if(this.isViscaGatewayEnabled()) {
						this.log.warn("Rejecting request to change Visca Gateway port to " + newValue + " - gateway is currently enabled.");
					}
					else if(!ViscaCommandReceiver.isValidPort(gwPort)) {
						this.log.warn("Rejecting request to change Visca Gateway port to " + newValue + " - invalid port.");						
					}
					else {
						this.log.user("Updating Visca Gateway port to " + gwPort);		
						reject = false;
					}
				}
				else {
					this.log.warn("Rejecting request to change Visca Gateway port - new value is not an integer.");
				}
			}
			else {
				// getViscaGatewayInterface must be non-null here.
				if(getViscaGatewayInterface().isViscaConfigParam(stroid)) {
					reject = false;
				}
				else{
					this.log.warn("Request to change parameter " + stroid + " rejected - not a valid VISCA gateway configuration parameter");
				}
			}
		}
		else {
			this.log.error("Request to change parameter " + stroid + " rejected - device does not support VISCA gateway");
		}
		
		try{
			if(reject) {
				((Param<Object>)param).setValue(this, param.getValue(index), index, UpdateType.Report);
			}
			else {
				this.log.info("Request to change parameter " + stroid + " to " + newValue + " successful.");
				((Param<Object>)param).setValue(this, newValue, index, UpdateType.Report);		
	
				// Accepted values are saved immediately so that they survive the next genericInit.
				Map<String, Object> storedSetupData = this.store.loadStoreData(STORE_SETUP_TAG);
				if(storedSetupData == null) {
		    		storedSetupData = new HashMap<String, Object>();
		    	}
				storedSetupData.put(stroid, newValue);			
				this.store.saveStoreData(STORE_SETUP_TAG, storedSetupData);
			}
		} catch (ParameterEncodingException e) {
			this.log.exception(e, "handling Visca Gateway Parameter Change request");
		}
	}
	
	/**
	 * While the gateway is enabled its port gets access 0 and is refused by requestParamChange;
	 * otherwise it gets 1.
	 */
	protected void onViscaGatewayEnableChanged() {
		Param<?> gwPort = this.locateParam("params.gateway.visca.ipport");
		if(gwPort != null) {
			if(this.isViscaGatewayEnabled()) {
				gwPort.setAccess(0);
			}
			else {
				gwPort.setAccess(1);
			}
		}
		else {
			log.error("Unable to locate params.gateway.visca.ipport on gateway enable change.");
		}
	}
	
	protected void onViscaGatewayOptionsChanged() {
		// Only a live gateway is told to re-read its settings; without one the change is logged
		// and waits for the next init.
		GenericViscaGatewayInterface gw = this.getViscaGatewayInterface();
		if(gw != null) {
			gw.configParamsChanged();
		}
		else {
			this.log.error("Unable to locate VISCA gateway interface on gateway enable change.");
		}
	}
	
	/**
	 * Enabling opens the gateway only when all three ports can be read and furioGatewayInterface
	 * exists. Ports and the address can change only while the gateway is disabled. pollOnStatus
	 * and invertIris are always accepted.
	 */
	private void handleFurioGatewayParamChangeRequest(Param<?> param, int index, Object newValue) {
		boolean reject = true;

		String stroid = param.getOid().getStrOID();
		if(stroid.equals("params.gateway.furio.enable")) {
			if(newValue instanceof Integer) {
				int gwEnable = ((Integer)newValue).intValue();
				if(gwEnable == 1) {
					Integer ctrlPort = this.getIntValueFromParam("params.gateway.furio.command.channel.port",0,false);
					Integer statusPort = this.getIntValueFromParam("params.gateway.furio.status.channel.port",0,false);
					Integer slavingPort = this.getIntValueFromParam("params.gateway.furio.udpdirect.port",0,false);
					String slavingAddr = this.locateParam("params.gateway.furio.udpdirect.address").getValueAsString();
					// An unset address, or the placeholder shown when no address was found,
					// becomes the loopback default.
					if( (slavingAddr == null) || (slavingAddr.length() == 0) || (slavingAddr.equals(NO_IP_ADDRESS))) {
						slavingAddr = DEFAULT_FURIO_GATEWAY_UDPDIRECT_ADDRESS;
					}
					if((ctrlPort != null) && (statusPort != null) && (slavingPort != null)) {
						if(this.furioGatewayInterface != null) {
							this.log.user("Sending request ot open Furio gateway to " + ctrlPort + " on operator request.");
							this.furioGatewayInterface.openGateway(ctrlPort.intValue(),statusPort.intValue(),slavingPort.intValue(),slavingAddr);
							reject = false;
						}
						else {
							this.log.warn("Rejecting request to enable Furio Gateway port - no gateway interface ");							
						}
					}
					else {
						this.log.warn("Rejecting request to enable Furio Gateway port - unable to access port parameters ");						
					}					
				}
				else if(gwEnable == 0) {
					if(this.furioGatewayInterface != null) {
						this.log.user("Sending request to close Furio gateway on operator request.");
						this.furioGatewayInterface.closeGateway();
						reject = false;
					}
				}
				else {
					this.log.warn("Invalid value " + gwEnable + " requested for " + stroid);
				}					
			}
			else {
				this.log.error("Value requested for " + stroid + " is not an integer - rejecting change.");
			}
		}
		else if( (stroid.equals("params.gateway.furio.command.channel.port")) ||
				(stroid.equals("params.gateway.furio.status.channel.port")) ||
				(stroid.equals("params.gateway.furio.udpdirect.port"))) {
			if(newValue instanceof Integer) {
				int gwPort = ((Integer) newValue).intValue();
				if(this.isFurioGatewayEnabled()) {
					this.log.warn("Rejecting request to change " + stroid + " to " + newValue + " - gateway is currently enabled.");
				}
				else {
					this.log.user("Updating " + stroid + " to " + gwPort);	
					reject = false;
				}
			}
			else {
				this.log.warn("Rejecting request to change " + stroid + " - new value is not an integer.");
			}
		}
		else if(stroid.equals("params.gateway.furio.udpdirect.address")){
			// The address param holds a choice index, so an Integer is expected here.
			if(newValue instanceof Integer) {
				if(!this.isFurioGatewayEnabled()) {
					reject = false;
					try {
						((Param<Object>)param).setValue(this, newValue, index, UpdateType.SetResponse);
					} catch (ParameterEncodingException e) {
						this.log.exception(e, "handling Furio Gateway Parameter Change request - changing udp address");
					}
					Map<String, Object> storedSetupData = this.store.loadStoreData(STORE_SETUP_TAG);
					if(storedSetupData == null) {
			    		storedSetupData = new HashMap<String, Object>();
			    	}
					// The saved data keeps the address text, not the index, to match
					// updateUDPAddress.
					String addr = param.getValueAsString(index);
					this.log.user("Updating Furio Gateway slaving address to " + addr);
					storedSetupData.put(stroid, addr);
					this.store.saveStoreData(STORE_SETUP_TAG, storedSetupData);
					// Returns early so that the final block does not overwrite the saved text with
					// the raw index.
					return;
				}
				else{
					this.log.warn("Rejecting request to change Furio Gateway slaving address to " + newValue + " - gateway is currently enabled.");
				}
			}
			else {
				this.log.warn("Rejecting request to change Furio Gateway slaving address - new value is not an Integer.");
			}
		}
		else if( stroid.equals("params.gateway.furio.pollOnStatus") ) {
			reject = false;
		}
		else if( stroid.equals("params.gateway.furio.invertIris") ) {
			reject = false;
		}
		
		try{
			// Refused requests send the current value back; accepted ones are written and saved
			// with the same SetResponse type.
			if(reject) {
				((Param<Object>)param).setValue(this, param.getValue(index), index, UpdateType.SetResponse);
			}
			else {
				((Param<Object>)param).setValue(this, newValue, index, UpdateType.SetResponse);

				Map<String, Object> storedSetupData = this.store.loadStoreData(STORE_SETUP_TAG);
				if(storedSetupData == null) {
		    		storedSetupData = new HashMap<String, Object>();
		    	}
				storedSetupData.put(stroid, newValue);			
				this.store.saveStoreData(STORE_SETUP_TAG, storedSetupData);
			}
		} catch (ParameterEncodingException e) {
			this.log.exception(e, "handling Furio Gateway Parameter Change request");
		}
	}
	
	protected void onFurioGatewayEnableChanged() {
		Param<?> ctrlPort = this.locateParam("params.gateway.furio.command.channel.port");
		Param<?> statusPort = this.locateParam("params.gateway.furio.status.channel.port");
		Param<?> slavingPort = this.locateParam("params.gateway.furio.udpdirect.port");
		Param<?> slavingAddr = this.locateParam("params.gateway.furio.udpdirect.address");
		Param<?> invertIris = this.locateParam("params.gateway.furio.invertIris");
		// A missing param raises a NullPointerException that is caught; params after it in the
		// list keep their old access.
		try {
			if(this.isFurioGatewayEnabled()) {
				ctrlPort.setAccess(0);
				statusPort.setAccess(0);
				slavingPort.setAccess(0);
				slavingAddr.setAccess(0);
				invertIris.setAccess(0);
			}
			else {
				ctrlPort.setAccess(1);
				statusPort.setAccess(1);
				slavingPort.setAccess(1);
				slavingAddr.setAccess(1);
				invertIris.setAccess(1);
			}
		}
		catch(NullPointerException e) {
			log.error("Unable to locate Furio port parameters on gateway enable change.");
		}
	}
	
	protected void onFurioGatewayOptionsChanged() {
		GenericFurioGatewayInterface gw = this.getFurioGatewayInterface();
		if(gw != null) {
			gw.configParamsChanged();
		}
		else {
			this.log.error("Unable to locate Furio gateway interface on gateway enable change.");
		}
	}
	
	/**
	 * Parameter rebuilds are not supported; always returns false.
	 */
	public boolean rebuildParameter(ObjectID oid) {

		// Always false: no parameter is rebuilt here.
		log.debug("RebuildParameter " + oid.getStrOID() + " command - returns false");
		
		return false;
	}
	
	/**
	 * Grab the external object with the indicated ID.
	 * @param oid The ID
	 * @return The external object or null if there is none.
	 */
	@SuppressWarnings("resource")
	public ExternalObject getExternalObject(int oid) throws ExternalObjectException
	{
		// Uses no cache and no forced refresh.
		return getExternalObject(oid, false);
	}
	
	
	
	/**
	 * This method is called from the server to grab a copy of an 
	 * external object. If the flag storeInCache is set to **true** then the created
	 * external object should be added to a cache, etc. used internally by
	 * the device.
	 */
	public ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException
	{
		// Forces no refresh.
		return getExternalObject(oid, storeInCache, false);
	}
	
	
	
	/**
	 * This method is called from the server to grab a copy of an 
	 * external object. If the flag storeInCache is set to **true** then the created
	 * external object should be added to a cache, etc. used internally by
	 * the device.
	 * @param oid The object ID of the external object of interest.
	 * @param storeInCache Whether to cache the external object.
	 * @param forceRefresh Disregard the cache if storeInCache is true and this is true.
	 * @return The external object.
	 */
	@SuppressWarnings({ "null", "resource" })
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException
	{
		// Maps each id to a bundled resource or a generated export. Unknown ids give null, and an
		// IOException is logged and also gives null. Neither cache flag affects the result.
		ExternalObject eo = null;
		try{
			
			switch(oid) 
			{
			//UI related updates, connection screen, tree, main ui and widgets.
			case 2:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraSlot0Device.class.getResource("templates/TreeDefinition.xml"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				break;
			
			case 3:
			case 4:
				// Ids 3 and 4 return the same grid.
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraSlot0Device.class.getResource("templates/All in One camera UI.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				break;

			case 160:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "file", GenericCameraSlot0Device.class.getResource("templates/GenericCameraControlWidgets.widgetdescriptor"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				break;
			
				
			//Export of the camera data
			case 225:
				// Exporting sets params.file.done to 1, which preProcessRequestParamChange accepts
				// without any other action.
				String fileContent = this.exportCameraData();
				// The export text is encoded as UTF-8 bytes.
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "file", new ByteArrayInputStream(fileContent.getBytes("UTF-8")));
				log.user("Export of camera data complete.");
				this.updateParameter("params.file.done",1,0,UpdateType.Report, false);
				break;
							
			case 0xf3:	
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/gamma_correction_16.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				break;

			case 0xf4:	
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/ross-white-120.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
							
			case 501: 
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraSlot0Device.class.getResource("templates/All in One camera UI.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
			
			case 502: 
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraSlot0Device.class.getResource("templates/Camera UI.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
				
			case 503: 
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraSlot0Device.class.getResource("templates/Pivot-Config.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
								
			case 504:
				// This resource is resolved relative to this class, while the other cases use
				// GenericCameraSlot0Device.
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "xml", GenericCameraDevice.class.getResource("templates/RecallOptions.grid"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			
			//Image icons.
			case 0x200:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/camera.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
				
			case 0x201:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/rotate-3d.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			case 0x202:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/paint-brush.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			case 0x203:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/recall.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			case 0x204:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/config.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			case 0x205:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/close.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			case 0x206:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/speed.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
			
			case 0x207:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/add.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			case 0x208:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/clock.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			case 0x209:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/control-fast-forward.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			case 0x20A:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/control-play.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			case 0x20B:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/delete.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;

			case 0x20C:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/edit.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
			
			case 0x20D:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/file-copy.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
				
			case 0x20E:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/wrench.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
				
			case 0x20F:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/navigation-left.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
				
			case 0x210:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/navigation-right.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
			case 0x211:
				eo = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GenericCameraSlot0Device.class.getResource("templates/Images/refresh.png"));
				ExternalObjectCreator.getDefault().setShowStatus(eo, false);
				break;
			default:
				eo = null;
				break;
			}
		}
		catch(IOException e)
		{
			log.exception(e, "loading external object " + Integer.toHexString(oid));
			return null;
		}
		return eo;
	}
	
	protected String importCameraData(String importData)
	{
		// "default" re-runs genericInit instead of importing. Any other text must look like JSON
		// made by exportCameraData, with a matching model and maps for config, banks and shots.
		String valueStr = importData.toString().trim();
		if("default".equals(valueStr))
		{
			/*
			 * Here we just do a general initialization - same
			 * as at startup.
			 */
			boolean result = this.genericInit();
			// After a successful reset the param listener is attached again to the reloaded
			// params. A failed reset closes the device.
			if(result) {
				/*
				 * The parameter listener has to be re-established
				 * after the parameters have been re-initialized.
				 */
				this.initializeParamListener();
				this.notifyDeviceChanged();
				this.notifyStatusChanged();
				return "Camera Data Successfully Imported";	
			}
			else {
				this.log.error("Failed to restore device to defaults");
				this.close();
				return "Failed to restore device to defaults";	
			}
		}
		
		IGenericCameraStore store = this.getStore();
			
	    // Only the first and last characters are checked; the JSON parser validates the rest.
	    if (valueStr.startsWith("{") && valueStr.endsWith("}")) { //look at the format to see if it looks like the output of our "export" function
	    	try
	        {
	    		@SuppressWarnings("unchecked")
				Map<String, Object> retMap = JsonParserUtils.getDefault().jsonToMap(valueStr);		        	
	        	// A camera entry that is not a map, or a model that is not a string, throws a cast
	        	// exception that the catch below turns into a read error.
	        	if(retMap.containsKey("camera")) {
	        		Map<String, Object> connSettings = (Map<String, Object>)retMap.get("camera");
	        		String storedModel = null, currentModel = null;
	        		if(connSettings.containsKey("model")) {
	        			storedModel = (String)connSettings.get("model");
	        		}
	        		if(this.cameraSettings.hasSetting(CONNECTION_SETTINGS_CAM_MODEL)) {
	        			currentModel = this.cameraSettings.getSetting(CONNECTION_SETTINGS_CAM_MODEL);
	        		}
	        		if(currentModel == null) {
	        			this.log.error("Unable to import settings.  Unable to read current camera model.");
	        			return "Unable to read camera model from file";
	        		}
	        		else if(storedModel == null) {
	        			this.log.warn("Unable to import settings.  Imported file does not include camera model data.");
	        			return "Unable to read camera model from file";
	        		}
            		else if(currentModel.equals(storedModel)) {
            	        Object config = retMap.get(STORE_CONFIG_TAG);	      
        	        	if( (config != null)  && (config instanceof Map<?, ?>)) {
        	        		Object banks = retMap.get(STORE_BANKS_TAG);	        		
        	        		if( (banks != null)  && (banks instanceof Map<?, ?>) ) {
        	        			// The file uses the key "shots" for data saved under
        	        			// STORE_SHOTS_TAG, matching what exportCameraData writes.
        	        			Object shots = retMap.get("shots");	        		
        	        			if( (shots != null)  && (shots instanceof Map<?, ?>) ) {
        	        				this.log.user("Successfuly loaded camera configuration data.  Re-initializing preset banks.");		        		
		        	        		// All three sections are saved before the model re-initializes
		        	        		// from the store; setup data is left untouched.
		        	        		store.saveStoreData(STORE_SHOTS_TAG, (Map<String, Object>)shots);
		        	        		store.saveStoreData(STORE_CONFIG_TAG, (Map<String, Object>)config);
		        	        	
		        	        		store.saveStoreData(STORE_BANKS_TAG, (Map<String, Object>)banks);	
		        	        		cameraModel.initialize(false);
		        	        		
		        	        		this.notifyDeviceChanged();
		        	        		return "Camera Data Successfully Imported";		        	        	
        	        			}
        	        			else {
				        	    		this.log.warn("Unable to read shot data from file");
				                		return "Unable to read shot data from file";	        	    			
				        	   		}
		        	    	}
		        	    	else {
		        	    		this.log.warn("Unable to read bank data from file");
		                		return "Unable to read bank data from file";	        	    			
		        	   		}
		        	    }
		        	    else {
		        	    	this.log.warn("Unable to read bank configuration data from file");
		            		return "Unable to read config data from file";
		        	    }
	        	    }
	        	    else {
	        	    	String errorMessage = "Request to load " + storedModel + " camera data into a " + currentModel + " camera is rejected.\n";
	        	    	this.log.warn("Unable to import settings. Attempt to load " + storedModel + " camera data into a " + currentModel);
	        	    	errorMessage += "The imported model must match the current model";
	        	    	return errorMessage;
	        	    }
	        	}
	        	else {
	        		this.log.warn("Unable to import settings.  No camera data in file.");
	        		return "Failed to import settings.  No camera data in file.";
	        	}
	        } catch (Exception e) {	        	        
	        	this.log.warn("Failed to import settings.  Errors when reading file");
	            this.log.exception(e, "when importing settings"); 
	            return "Failed to import settings.  Errors when reading file";	        
	        }
	    } 
	    else {
	    	this.log.warn("Unable to import settings.  Invalid data format.");
	    	return "Unable to import settings.  Invalid data format.";
	    }
	}
	
	private String exportCameraData()
	{
		this.log.info("Exporting camera data.");
		// LinkedHashMap keeps the output order: camera, config, banks, then shots.
		Map<String,Object> serializedSettings = new LinkedHashMap<String,Object>();
		
		IGenericCameraStore store = this.getStore();

		// Export data based on the JSON serialized data stores.		
		Map<String,Object> connSettings = new LinkedHashMap<String,Object>();
		// Settings are renamed in the file: node-name to name, address to ipaddress and port to
		// ipport; model and slot keep their names.
		if(this.cameraSettings.hasSetting("node-name")) connSettings.put("name", this.cameraSettings.getSetting("node-name"));
		if(this.cameraSettings.hasSetting("address")) connSettings.put("ipaddress", this.cameraSettings.getSetting("address"));
		if(this.cameraSettings.hasSetting("port")) connSettings.put("ipport", this.cameraSettings.getSetting("port"));
		if(this.cameraSettings.hasSetting(CONNECTION_SETTINGS_CAM_MODEL)) connSettings.put("model", this.cameraSettings.getSetting(CONNECTION_SETTINGS_CAM_MODEL));
		if(this.cameraSettings.hasSetting(CONNECTION_SETTINGS_CAM_SLOT)) connSettings.put("slot", this.cameraSettings.getSetting(CONNECTION_SETTINGS_CAM_SLOT));
		serializedSettings.put("camera", connSettings);

        // A store section that is missing is left out of the file, which importCameraData then
        // refuses.
        Map<String, Object> configData = store.loadStoreData(STORE_CONFIG_TAG);
        if(configData != null) serializedSettings.put("config", configData);
			
        Map<String, Object> bankData = store.loadStoreData(STORE_BANKS_TAG);
        if(bankData != null) serializedSettings.put(STORE_BANKS_TAG, bankData);
			
        Map<String, Object> shotData = store.loadStoreData(STORE_SHOTS_TAG);
        if(shotData != null) serializedSettings.put("shots", shotData);
			
		/* JSON format for serialization.
		 */
		return JsonParserUtils.getDefault().serializeJSON(serializedSettings, true);		
	}
	
	public void reboot() throws IOException{
		// A reboot only re-runs initCamera on the caller's thread; nothing in this body throws
		// IOException.
		this.log.user("Rebooting camera");
		initCamera();
	}
	
	public void refreshAll() {
		this.log.user("Refreshing connection to camera");
		if(this.cameraModel != null) {
			Map<String,Object> cmdArgs = new HashMap<String,Object>();	
			cmdArgs.put("refreshType", "REFRESH");
			RefreshDataRequest request = new RefreshDataRequest(cmdArgs, this.getSessionId());
			// The response is read but its result does not affect the change notice sent next.
			ICameraModelResponse response = cameraModel.executeRequest(request).getResponse();
			response.isSuccess();
			this.notifyDeviceChanged();
		}
		else {
			this.log.info("Refresh All called when no camera model set");
		}
	}
	
	/**
	 * Read a parameter value as a float.
	 * 
	 * @param strOid OID string for parameter.
	 * @param index The index, usually 0.
	 * @return The value as a float, or null if not available.
	 */
	public Float getFloatParamValue(String strOid, int index){
		Float retVal = null;
		
		// A missing param raises a NullPointerException that is caught; a non-number or null value
		// gives null.
		try{
			Object val = this.locateParam(strOid).getValue(index);
			if((val != null) && (val instanceof Number)) {
				retVal = Float.valueOf(((Number)val).floatValue());
			}
			else{
				this.log.error("Unable to parse parameter " + strOid + " value as a float when reading value.");
			}
		}
		catch(NullPointerException e){
			this.log.error("Unable to locate parameter " + strOid + " when reading value.");
		}
		
		return retVal;
	}
	
	protected Integer getBankIdFromIndex(int bankIndex) {
		// For example, index 2 reads bank.list.2.id.
		String oid = new StringBuilder("bank.list.")
						.append(bankIndex)
						.append(".").append("id").toString();
						
		return this.getIntValueFromParam(oid, 0, false);
	}
	
	protected Integer getShotIdFromIndex(int shotIndex) {
		// For example, index 5 reads shot.list.5.id.
		String oid = new StringBuilder("shot.list.")
						.append(shotIndex)
						.append(".").append("id").toString();
						
		return this.getIntValueFromParam(oid, 0, false);
	}
	
	public boolean isActiveSession(ISessionId sessionId) {
		// Returns false only when params.active.session can be read and differs from the given id.
		// With an active session of 4, id 4 gives true and id 5 gives false; an unreadable param
		// gives true.
		Integer activeSessionId = this.getIntValueFromParam("params.active.session", 0, false);
		if((activeSessionId != null) && (sessionId.intValue() != activeSessionId.intValue())) {
			return false;
		}
		else {
			return true;
		}
	}
	
	public Command createCommand(String remoteID, ObjectID oid) {
		// remoteID is ignored.
		return createCommand(oid);
	}

	
}
