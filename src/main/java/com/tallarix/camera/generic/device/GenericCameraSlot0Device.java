/*
 * Acts as the slot-0 host device of a camera frame: it builds its parameters from a bundled JSON
 * template and keeps a listener on every live device in the frame. A frame listener, registered in
 * the constructor, does three jobs: it re-shares devices through the share server when one is
 * present, refreshes the known-device set, and closes this device when the frame closes. The
 * static registry groups camera types by equipment type. getCamera turns stored connection
 * settings into a camera instance. The role helpers create, clean, validate and check uniqueness
 * of the per-camera "params.setup.role" values across the frame.
 */
package com.tallarix.camera.generic.device;

import com.tallarix.camera.generic.utils.GenericCameraLogger;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceListener2;
import com.tallarix.gear.device.DeviceTable;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.GearFrameListener;
import com.tallarix.gear.device.IAlwaysRemovableDevice;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.sharecentre.JsonShareServer;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.ui.XMLMemento;

/**
 * Always sits in slot 0, because the constructor passes 0 to the superclass.
 */
public class GenericCameraSlot0Device extends Device implements IAlwaysRemovableDevice {
	
	private IGenericCameraLogger log;
	
	private GenericCameraFrame frame;
		
	/**
	 * The full-string pattern that accepted roles must match. Its character class is the negation
	 * of INVALID_ROLE_CHAR, which cleanCameraRole strips out.
	 */
	private String VALID_ROLE_PATTERN = "^[a-zA-Z0-9_]+$";
	private String INVALID_ROLE_CHAR = "[^a-zA-Z0-9_]";

	/**
	 * DEFAULT_CAMERA_ROLE_PREFIX_PTZ is the prefix for the initial role for cameras
	 * initialized by default on interface modules in PTZ Frames, when no camera is attached.
	 */
	private static final String DEFAULT_CAMERA_ROLE_PREFIX_PTZ = "PTZ";
	
	/**
	 * DEFAULT_CAMERA_ROLE_PREFIX_ROBOT is the prefix for the initial role for cameras
	 * initialized by default on interface modules in Robot Arm Frames, when no camera is attached.
	 */
	private static final String DEFAULT_CAMERA_ROLE_PREFIX_ROBOT = "ROBOT";
	
	/**
	 * CAMERA_ROLE_INUSE_SUFFIX is suffix to append if the initial role for the camera is in use.
	 */
	private static final String CAMERA_ROLE_INUSE_SUFFIX = "_new";
	
	
	protected IGenericCameraLogger getLog() {
		return log;
	}
	
	/** Returns an input stream that returns this device's JSON template.
	 */
	protected InputStream getDeviceResourceStream() {
		return GenericCameraSlot0Device.class.getResourceAsStream("templates/PluginSlot0Template.ogjson");
	}
	
	
	/**
	 * Maps each equipment type to the camera types registered for it. Every access below locks on
	 * this map.
	 */
	private static final Map<CameraEquipmentType, List<CameraType>> supportedCameraTypes = 
			new HashMap<CameraEquipmentType, List<CameraType>>();

	/**
	 * Register a camera type into the set of known cameras.
	 * @param cameraType
	 */
	public static void registerCameraType(CameraType cameraType) {
		CameraEquipmentType equipmentType = cameraType.getEquipmentType();
		List<CameraType> camList;
		// The map lock covers only the get-or-create of the per-type list, so two threads
		// registering the same new equipment type end up sharing one list.
		synchronized(supportedCameraTypes) {
			camList = supportedCameraTypes.get(equipmentType);
			if (camList == null) {
				camList = new LinkedList<CameraType>();
				supportedCameraTypes.put(equipmentType, camList);
			}
		}
		// The add takes the list's own lock, not the map lock, so registrations for different
		// equipment types do not contend.
		synchronized (camList) {
			camList.add(cameraType);
		} // synchronized
	}

	/**
	 * Delegates to CameraType rather than reading supportedCameraTypes.
	 */
	public static List<CameraType> getSupportedCameraTypes(CameraEquipmentType equipmentType) {
		return CameraType.getSupportedCameraTypes(equipmentType);
	}
	
	
	public static final String OID_ACTIVE_SLOT_R = "params.camslots.active";
	private final DeviceFinder deviceFinder = new DeviceFinder();

	
	/**
	 * JsonShareServer used for this device, so that cameras can connect to it like
	 * they could to a remote device.
	 */
	private JsonShareServer shareServer; 
	
	/**
	 * Holds the devices that already carry dl, so each device gets the listener only once; guarded
	 * by synchronizing on the set.
	 */
	private Set<Device> knownDevices = new HashSet<Device>();

	private DeviceListener2 dl = new DeviceListener2() {

		public void statusChanged(Device device) {
			// not interested
		}

		// Any change to a device triggers a rescan so newly appearing devices are picked up.
		public void deviceChanged(Device device) {
			rebuildDeviceList();
		}

		// Detaches the listener and forgets the device, so a later rebuildDeviceList can register
		// it again if it reappears open.
		public void deviceClosed(Device device) {
			device.removeDeviceListener(this);
			synchronized (knownDevices) {
				knownDevices.remove(device);
			}
		}

		public void propertyUpdated(String propertyName, Object oldValue,
				Object newValue) {
			// Only device-name changes trigger a rescan; other property updates are ignored.
			if ("DeviceName".equals(propertyName)) {
				rebuildDeviceList();
			}
			
		}
	};
	

	public GenericCameraSlot0Device(GenericCameraFrame frame) {
		super(0, frame);
		this.frame = frame;
		// The logger is keyed by this device's primary identifier and is assigned before
		// initDevice runs.
		log = GenericCameraLogger.getLogger(getPrimaryIdentifier());
		initDevice();
		
		XMLMemento.createWriteRoot(OID_ACTIVE_SLOT_R);
		frame.addGearFrameListener(new GearFrameListener() {
			
			@Override
			public void statusChanged(GearFrame frame, int status, String message) {
				
			}
			
			@Override
			public void frameClosed(GearFrame frame, int closeReason) {
				// Closing the frame closes this device, which in turn closes the share server.
				close();
			}
			
			@Override
			public void deviceRemoved(GearFrame frame, Device device) {
				if (shareServer != null) {
					Device sharedDevice = shareServer.getSharedDevice(device.getSlot());
					// Unshares only when the removed device is the one currently shared in that
					// slot, so a replacement that is already shared keeps its slot.
					if( sharedDevice == device) {
						shareServer.unshareDevice(device.getSlot());

					}
				}
				rebuildDeviceList();
			}
			
			@Override
			public void deviceAdded(GearFrame frame, Device device) {
				
				// Make sure only one device occupies the slot at a time 
				
				if (shareServer != null) {
					Device sharedDevice = shareServer.getSharedDevice(device.getSlot());
					// When a different device is already shared in the slot, it is unshared first,
					// so each slot exposes one device at a time.
					if( sharedDevice != null   && sharedDevice != device) {
						log.debug("GCSD: New device detected on slot "+ device.getSlot() + " removing old device " + sharedDevice.toString());
						shareServer.unshareDevice(device.getSlot());
					}
					shareServer.shareDevice(device.getSlot(), device);
				}
				rebuildDeviceList();	
				
			}
		});
	}

	@Override
	public void close() {
		// Nulls the server after closing it, so frame-listener callbacks that arrive later skip
		// sharing.
		if (shareServer != null) {
			shareServer.close();
			shareServer = null;
		}
		super.close();
	}

	
	/** Populates the device from the JSON template.
	 */
	public void initDevice() {
		// A closed device is not re-initialized, and no status notification is sent.
		if (isClosed()) {
			return;
		}
		InputStream is = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			is = getDeviceResourceStream();
			// Copies the template stream in 1024-byte chunks until read returns -1, then decodes
			// the whole buffer as UTF-8 before parsing.
			byte[] inBytes = new byte[1024];
			int read = is.read(inBytes);
			while (read >= 0) {
				baos.write(inBytes, 0, read);
				read = is.read(inBytes);
			}
			is.close();
			Map<String,Object> retMap = JsonParserUtils.getDefault().jsonToMap(new String(baos.toByteArray(),"UTF-8"));
			// Only a map-valued "payload" entry is applied to the device; any other shape is
			// skipped, and the device-list rebuild and doInitDevice still run.
			Object payload = retMap.get("payload");
			if (payload instanceof Map<?, ?>) {
				Map<String,Object> payloadMap = (Map<String,Object>)payload;
				
				JsonDeviceLink.getDefault().initDevice(this, payloadMap);
			}
			
			rebuildDeviceList();
			doInitDevice();

		} catch (Exception ex){
			// Any read, parse or init failure is printed and swallowed, so notifyStatusChanged
			// below still runs.
			ex.printStackTrace();
			try { if (is != null) is.close(); } catch (IOException ignored) { }
		}
		
		notifyStatusChanged();
	}
	
	/**
	 * Adds dl to every open device in the frame that is not yet in knownDevices. Set.add returns
	 * false for devices already listened to, which prevents duplicate listeners. Devices that have
	 * left the frame are not removed here; deviceClosed does that.
	 */
	public void rebuildDeviceList() {
		DeviceTable dt = getFrame().getDevices();
		
		for (Device d : dt) {
			if (d.isClosed()) {
				continue;
			}
			synchronized (knownDevices) {
				if (knownDevices.add(d)) {
					d.addDeviceListener(dl);
				}
			}
		}

		
	}


	
	public Device findDevice(DeviceFinder.DeviceFinderRequest request) {
		return deviceFinder.findDevice(request);
	}	
	
	
	/**
	 * Returns the first GenericCameraDevice found in the given slot, or null when the slot holds
	 * no such device.
	 */
	public GenericCameraDevice getCameraInSlot(int slotnum) {
		GenericCameraDevice cam = null;
		DeviceTable dt = getFrame().getDevices();
		for (Device d : dt) {
			if ((d instanceof GenericCameraDevice) && (d.getSlot() == slotnum)) {
				cam = (GenericCameraDevice) d;
				break;
			}
		}
		return cam;	
	}
	

	public	void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException {
		// Spreads each array element to the matching index, so {a, b} becomes calls for index 0
		// and index 1; a non-array value goes to index 0.
		if (newValue instanceof Object[]) {
			Object[] array = (Object[]) newValue;
			for (int i = 0; i < array.length; i++) {
				requestParamChange(param, i, array[i]);
			}
			return;
		} else if (newValue instanceof String[]) {
			String[] array = (String[]) newValue;
			for (int i = 0; i < array.length; i++) {
				requestParamChange(param, i, array[i]);
			}
			return;
		} else if (newValue instanceof Number[]) {
			Number[] array = (Number[]) newValue;
			for (int i = 0; i < array.length; i++) {
				requestParamChange(param, i, array[i]);
			}
			return;
		} else if (newValue instanceof Float[]) {
			Float[] array = (Float[]) newValue;
			for (int i = 0; i < array.length; i++) {
				requestParamChange(param, i, array[i]);
			}
			return;
		} else if (newValue instanceof Integer[]) {
			Integer[] array = (Integer[]) newValue;
			for (int i = 0; i < array.length; i++) {
				requestParamChange(param, i, array[i]);
			}
			return;
		} else if (newValue instanceof Double[]) {
			Double[] array = (Double[]) newValue;
			for (int i = 0; i < array.length; i++) {
				requestParamChange(param, i, array[i]);
			}
			return;
		}
		requestParamChange(param, 0, newValue);			
	}
	
	@Override
	public	void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		// A null param or an index at or beyond the element count is ignored silently.
		if (param == null || index >= param.getElementCount()) {
			return;
		}
		((Param<Object>)param).setValue(this, ((Param<Object>)param).getValue(index), index, Param.UpdateType.SetResponse);
	}
	

	
	public static GenericCameraDevice getCamera(int slot, GenericCameraFrame cf, ConnectionSettings cs) {
		// The model name comes from the "cameramodel" persistent setting and is matched within the
		// frame's equipment type; when no type matches, the method returns null.
		String model = cs.getPersistentSetting("cameramodel");
		CameraType camType = CameraType.getMatchingCameraType(cf.getEquipmentType(), model);
		
		if (camType != null) {
			return camType.createCamera(slot, cf, cs);
		} else {
			return null;
		}
		
	}
	
	/**
	 * Always reports that no parameter was rebuilt.
	 */
	public boolean rebuildParameter(ObjectID oid) {
		return false;
	}

	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
		try {
			// Ids 1, 2 and 245 map to bundled resources; every other id returns null. A resource
			// IOException is printed and also yields null.
			switch (oid) {
	
				// image data
				case 1: {
					ExternalObject eo = ExternalObjectCreator.getDefault()
							.createExternalObject(oid, 
									"image-data", 
									GenericCameraSlot0Device.class.getResource("templates/camcorder_16.png")
							);
					
					ExternalObjectCreator.getDefault().setShowStatus(eo, true);
					return eo;
				}
	
				// XML server tree definitions
				case 2: {
					ExternalObject eo = ExternalObjectCreator.getDefault()
							.createExternalObject(oid, 
									"xml", 
									GenericCameraSlot0Device.class.getResource("templates/ServerTreeDefinition.xml")
							);
					
					ExternalObjectCreator.getDefault().setShowStatus(eo, true);
					return eo;
				}

			case 245: {
				ExternalObject eo = ExternalObjectCreator.getDefault()
						.createExternalObject(oid, 
								"image-data", 
								GenericCameraSlot0Device.class.getResource("templates/gamma_correction_16.png")
						);
				
				ExternalObjectCreator.getDefault().setShowStatus(eo, true);
				return eo;
			}
	
			default:
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Both shorter overloads delegate with false for the omitted flags.
	 */
	public ExternalObject getExternalObject(int oid)
			throws ExternalObjectException {
		return getExternalObject(oid, false);
	}


	public ExternalObject getExternalObject(int oid, boolean storeInCache)
			throws ExternalObjectException {
		return getExternalObject(oid, storeInCache, false);
	}

	
	public void reboot() throws IOException {
		
	}


	/** Re-initializes this device.
	 */
	public void refreshAll() {
		initDevice();
	}
	
	public boolean isInitialized() {
		return true;
	}
	
	/**
	 * Returns an empty ordered map, since this device saves no values.
	 */
	public Map<String, Object> savePersistentValues() throws ParameterEncodingException {
		// no values to save
		return new LinkedHashMap<String, Object>();
	}
	
	/**
	 * Each key is parsed as an OID. Keys with no matching param are skipped, and the values that
	 * remain are converted with toSimpleObject and applied as Report updates.
	 */
	public void restorePersistentValues(Map<String, Object> objects) throws ParameterEncodingException {
		for (Map.Entry<String, Object> entry : objects.entrySet()) {
			Param<?> p = getParam(OIDUtils.getFrom(entry.getKey()));
			if (p != null) {
				((Param<Object>)p).setValue(this, ((Param<Object>)p).toSimpleObject(entry.getValue()), Param.UpdateType.Report);
			}
		}
	}
	
	/**
	 * Generate an initial role for the camera in the given slot.
	 * The role is the frame type prefix followed by the slot number; the
	 * in-use suffix is appended for as long as the role is not valid.
	 * 
	 * @param device
	 * @return
	 */
	public String getRoleForCamera(GenericCameraDevice device) {
		String dfltRole;
		if (frame.getEquipmentType() == CameraEquipmentType.PTZ_CAMERA_EQUIPMENT_TYPE) 
			dfltRole = DEFAULT_CAMERA_ROLE_PREFIX_PTZ;
		else
			dfltRole = DEFAULT_CAMERA_ROLE_PREFIX_ROBOT;
		// The role is the prefix plus the slot number, e.g. "PTZ3" for slot 3 in a PTZ frame, or
		// "ROBOT3" in any other frame.
		String camRole = dfltRole + Integer.toString(device.getSlot());
		// Each failed check appends the suffix again and re-validates, e.g. "PTZ3", then
		// "PTZ3_new", then "PTZ3_new_new", until a role is unique.
		while (!validateCameraRole(device, camRole)) {
			log.warn("Auto generated camera role " + camRole + " for camera in slot "+ device.getSlot() + 
					" of frame " + frame.getEquipmentType().getName() + 
					" is already in use.");
			
			camRole += CAMERA_ROLE_INUSE_SUFFIX;
		}
		return camRole;
	}
	
	/**
	 * Checks run in order: null or empty, then pattern, then uniqueness. The first failure logs a
	 * warning and returns false, so "Cam 1" fails on the space before uniqueness is checked.
	 */
	public boolean validateCameraRole(GenericCameraDevice device, String camRole) {
		if (camRole == null || camRole.isEmpty()) {
			log.warn("Invalid camera role - empty or null");
			return false;
		}
		else if (!Pattern.matches(VALID_ROLE_PATTERN, camRole)) {
			log.warn("Invalid camera role - " + camRole + " - only alphanumeric characters and _ allowed.");
			return false;
		} 
		else if (!isRoleUnique(device, camRole)) {
			log.warn("Invalid camera role - " + camRole + " - not unique ");
			return false;
		}
		return true;
	}
	
	/**
	 * Strips every character outside letters, digits and underscore, e.g. "Cam-1 A" becomes
	 * "Cam1A". The result can be empty, which validateCameraRole rejects, and a null argument
	 * throws NullPointerException.
	 */
	public String cleanCameraRole(String camRole) {
		return camRole.replaceAll(INVALID_ROLE_CHAR, "");
	}
	
	/**
	 * Checks if newRole is not already used by another camera in the frame.
	 * @param device
	 * @param newRole
	 * @return
	 */
	public boolean isRoleUnique(GenericCameraDevice device, String newRole)  {
		boolean valid = true;
		
		DeviceTable dt = getFrame().getDevices();
			
		if (valid)	{
			for (Device d : dt) {
				if (d.isClosed()) {
					continue;
				}
				// Skips the device being validated, so re-checking a camera's own current role
				// does not count as a clash.
				if (d.equals(device)) {
					continue;
				}
				if (d instanceof GenericCameraDevice) {
					// Only GenericCameraDevice instances whose role param is a ParamString are
					// compared, using element 0.
					Param<?> roleParam = d.locateParam("params.setup.role");
					if ((roleParam != null) &&  (roleParam instanceof ParamString)) {
						String devRole = (String)roleParam.getValue(0);
						// The comparison is exact and case-sensitive, so "PTZ1" and "ptz1" are
						// treated as different roles.
						if (devRole.equals(newRole)) {
							String msg = "Validation failed: Requested role " + newRole + " for device in slot "+ device.getSlot() + " is invalid - device in slot " + d.getSlot() + " already has this name.";
							log.warn(msg);

							valid = false;
							break;
						}
					}
				}
			}
		}
		return valid;
	}
}
