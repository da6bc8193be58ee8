package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.visca.protocol.AllInOneProtocolAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the stored parameter values and meta data of a single camera shot.
 */
public class Shot {

	/**
	 * The display id and the stored position id share the key "id", so a shot list map and a store
	 * map both carry the position under the same name.
	 */
	public static final String SUBOID_DISPLAY_ID = "id";
	public static final String SUBOID_POS_ID = "id";
	public static final String SUBOID_PRESET_ID = "presetId";

	public static final String SUBOID_SHOT_LOCATION = "location";
	public static final String SUBOID_SHOT_STATE = "state";
	public static final String SUBOID_SHOT_DURATION = "duration";

	public static final String SUBOID_SHOT_NAME = "name";
	public static final String SUBOID_SHOT_FOCUS_RECALL = "focusRecall";
	public static final String SUBOID_SHOT_EXPOSURE_RECALL = "exposureRecall";
	public static final String SUBOID_SHOT_WHITEBALANCE_RECALL = "whitebalanceRecall";
	
	private static final int MAX_NAME_LEN = 128;
	
	protected static final String DEFAULT_SHOT_NAME = "Default ";
	protected static final boolean DEFAULT_FOCUS_RECALL = true;
	protected static final boolean DEFAULT_EXPOSURE_RECALL = true;
	protected static final boolean DEFAULT_WB_RECALL = true;
	protected static final int DEFAULT_DURATION_MILLIS = 5000;

	protected static final int INVALID_PRESET_ID = -1;

	/**
	 * The numeric value of each state is what the shot list map reports to the UI, while storage
	 * uses the enum name.
	 */
	public enum ShotState {
		EMPTY(0), FULL(1), DELETED(2), NODATA(3);
		private int uiVal;

		private ShotState(int uiVal) {
			this.uiVal = uiVal;
		}

		/**
		 * Maps a UI value back to a state; any value other than 0 to 3 throws
		 * IllegalArgumentException.
		 */
		public static ShotState parseInt(int uiVal) {
			for (ShotState state : ShotState.values()) {
				if (uiVal == state.uiVal) {
					return state;
				}
			}
			throw new IllegalArgumentException("Invalid Shot State " + uiVal);
		}
	}
	
	public static class RecallEntry {
		private String stroid;
		private Object recallValue;
		
		public RecallEntry(String stroid, Object recallValue) {
			this.stroid = stroid;
			this.recallValue = recallValue;
		}

		public String getStrOid() {
			return stroid;
		}
		
		public Object getRecallValue() {
			return recallValue;
		}
	}

	/**
	 * The pan/tilt recall uses one combined parameter, while the store list holds pan and tilt as
	 * two separate entries that are merged at recall time.
	 */
	private final static String[] PT_RECALL_PARAMETERS = {
		"ptzjoystick.pos.pantilt"
	};

	private final static String[] ZOOM_RECALL_PARAMETERS = {
		"ptzjoystick.pos.zoom",
	};

	private final static String[] FOCUS_RECALL_PARAMETERS = {
		"ptzjoystick.pos.focus",
	};

	private final static String[] EXPOSURE_RECALL_PARAMETERS = {
		"paintbox.iris.control",
		"paintbox.shutter.preset",
		"paintbox.mastergain",
	};

	private final static String[] WB_RECALL_PARAMETERS = {
		"paintbox.whitebalance.gain.r",
		"paintbox.whitebalance.gain.b",
	};

	/**
	 *  This is a shot related list and must not contain any values that are not stored with a shot in the device driver
	 */
	private final static String[] SHOT_STORE_PARAMETERS = {
			"ptzjoystick.pos.pantilt.pan",
			"ptzjoystick.pos.pantilt.tilt",
			"ptzjoystick.pos.zoom",
			"ptzjoystick.pos.focus",
			"paintbox.iris.control",
			"paintbox.shutter.preset",
			"paintbox.mastergain",
			"paintbox.whitebalance.gain.r",
			"paintbox.whitebalance.gain.b",
	};
	
	private HashMap<String, Object> shotdata;
	
	/**
	 * Gets the list of parameters that are saved into a shot.
	 * Subclasses may override this to add additional parameters.
	 * @return An array of all the parameters that need to be saved into a shot.
	 */
	protected String[] getShotStoreParameters() {
		return SHOT_STORE_PARAMETERS;
	}

	protected String[] getShotPanTiltParameters() {
		return PT_RECALL_PARAMETERS;
	}

	protected String[] getShotZoomParameters() {
		return ZOOM_RECALL_PARAMETERS;
	}

	protected String[] getShotFocusParameters() {
		return FOCUS_RECALL_PARAMETERS;
	}

	protected String[] getShotExposureParameters() {
		return EXPOSURE_RECALL_PARAMETERS;
	}

	protected String[] getShotWbParameters() {
		return WB_RECALL_PARAMETERS;
	}

	protected Shot getNewShot(int posId) {
		return new Shot(posId);
	}
	
	/**
	 * Guards shotdata and the meta fields for the synchronized methods; the plain getters and
	 * setters do not take it.
	 */
	protected Object shotLock = new Object();

	private int index;
	private int bankId;
	private final int posId;
	private int presetId;
	private int durationMillis;
	private ShotState state;
	private String name;
	private boolean exposureRecall;
	private boolean whitebalanceRecall;
	private boolean focusRecall;
	
	public Shot(int posId) {
		this.posId = posId;
		clearMeta();
		shotdata = new HashMap<String, Object>();
	}
	
	/**
	 * Resets meta data to defaults; the state returns to EMPTY and the preset id becomes invalid.
	 */
	private void clearMeta() {
		state = ShotState.EMPTY;
		this.name = "";
		exposureRecall = DEFAULT_EXPOSURE_RECALL;
		whitebalanceRecall = DEFAULT_WB_RECALL;
		focusRecall = DEFAULT_FOCUS_RECALL;
		this.presetId = INVALID_PRESET_ID;
		this.durationMillis = DEFAULT_DURATION_MILLIS;
	}
	
	/**
	 * Loads a stored map; a missing state key means EMPTY, and an unknown state name makes valueOf
	 * throw IllegalArgumentException.
	 */
	protected void readFromStore(Map<String, Object> storedData) {
		synchronized (shotLock) {
			if (storedData.containsKey(SUBOID_SHOT_STATE)) {
				state = ShotState.valueOf((String) storedData.get(SUBOID_SHOT_STATE));
			} else {
				state = ShotState.EMPTY;
			}
			// Meta data is read only for non-empty shots, so an EMPTY entry keeps its defaults and
			// blank name.
			if (state != ShotState.EMPTY) {
				if (storedData.containsKey(SUBOID_SHOT_NAME)) {
					setName((String) storedData.get(SUBOID_SHOT_NAME));
				} else {
					// A shot stored without a name gets the default prefix plus its position, for
					// example "Default 7" for position 7.
					setName(DEFAULT_SHOT_NAME + posId);
				}
				if (storedData.containsKey(SUBOID_SHOT_FOCUS_RECALL)) {
					focusRecall = (boolean) storedData.get(SUBOID_SHOT_FOCUS_RECALL);
				}
				if (storedData.containsKey(SUBOID_SHOT_EXPOSURE_RECALL)) {
					exposureRecall = (boolean) storedData.get(SUBOID_SHOT_EXPOSURE_RECALL);
				}
				if (storedData.containsKey(SUBOID_SHOT_WHITEBALANCE_RECALL)) {
					whitebalanceRecall = (boolean) storedData.get(SUBOID_SHOT_WHITEBALANCE_RECALL);
				}
				if (storedData.containsKey(SUBOID_PRESET_ID)) {
					presetId = (int) storedData.get(SUBOID_PRESET_ID);
				}
				if (storedData.containsKey(SUBOID_SHOT_DURATION)) {
					durationMillis = (int) storedData.get(SUBOID_SHOT_DURATION);
				}
			}
			// Axis data exists only for FULL or DELETED shots; a NODATA shot keeps meta data but
			// no positions.
			if (state == ShotState.FULL || state == ShotState.DELETED) {
				for (String stroid : getShotStoreParameters()) {
					if (storedData.containsKey(stroid)) {
						shotdata.put(stroid, storedData.get(stroid));
					}
				}
			}
		}
	}

	/**
	 * Returns null for an EMPTY shot, so callers must treat null as "nothing to store".
	 */
	public Map<String, Object> getStoreMap() {
		Map<String, Object> storeMap = null;
		synchronized (shotLock) {
			if (state == ShotState.EMPTY) {
				return null;
			}
			if (state == ShotState.FULL || state == ShotState.DELETED) {
				storeMap = new HashMap<String, Object>(shotdata);
			} else {
				storeMap = new HashMap<String, Object>();
			}
			storeMap.put(SUBOID_POS_ID, posId);
			// The preset id key is left out when the id is -1, so readFromStore keeps its invalid
			// default.
			if (isPresetIdValid()) {
				// presetId was set, so put into store map
				storeMap.put(SUBOID_PRESET_ID, presetId);
			}
			storeMap.put(SUBOID_SHOT_NAME, name);
			storeMap.put(SUBOID_SHOT_STATE, state.name());
			storeMap.put(SUBOID_SHOT_FOCUS_RECALL, focusRecall);
			storeMap.put(SUBOID_SHOT_EXPOSURE_RECALL, exposureRecall);
			storeMap.put(SUBOID_SHOT_WHITEBALANCE_RECALL, whitebalanceRecall);
			storeMap.put(SUBOID_SHOT_DURATION, durationMillis);
		}
		return storeMap;
	}

	/**
	 * Returns null unless the shot is FULL; the external id is the position plus the display
	 * offset, for example 3 + 1 = 4.
	 */
	public Map<String, Object> getPresetInfoMap(boolean includeAxisData, int shotDisplayOffset) {
		Map<String, Object> retMap = null;
		synchronized (shotLock) {
			if (state == ShotState.FULL) {
				if (includeAxisData) {
					retMap = new HashMap<String, Object>(shotdata);
				} else {
					retMap = new HashMap<String, Object>();
				}
				retMap.put("posid", posId);
				retMap.put("externalid", posId + shotDisplayOffset);
				retMap.put("presetid", presetId);
				retMap.put("name", name);
				retMap.put("bankid", bankId);
				// Duration is reported in seconds, for example 5000 ms gives 5.0.
				retMap.put("duration", getDurationSecs());
			}
		}
		return retMap;		
	}

	public Map<String, Object> getShotListMap(int shotDisplayOffset) {
		Map<String, Object> listMap = new HashMap<String, Object>();
		synchronized (shotLock) {
			listMap.put(SUBOID_DISPLAY_ID, posId + shotDisplayOffset);
			listMap.put(SUBOID_SHOT_NAME, name);
			listMap.put(SUBOID_SHOT_STATE, state.uiVal);
			listMap.put(SUBOID_SHOT_FOCUS_RECALL, focusRecall ? 1 : 0);
			listMap.put(SUBOID_SHOT_EXPOSURE_RECALL, exposureRecall ? 1 : 0);
			listMap.put(SUBOID_SHOT_WHITEBALANCE_RECALL, whitebalanceRecall ? 1 : 0);
		}
		return listMap;
	}
	
	/**
	 * Unlike setValue, this never adds a new key and only updates a key that already exists.
	 */
	public void replaceValue(String key, Object value) {
		synchronized (shotLock) {
			if (shotdata.containsKey(key)) {
				shotdata.put(key, value);
			}
		}
	}

	public void setValue(String key, Object value) {
		synchronized (shotLock) {
			shotdata.put(key, value);
		}
	}

	public Object getValue(String key) {
		Object data = null;
		synchronized (shotLock) {
			data = shotdata.get(key);
		}
		return data;		
	}

	public void removeValue(String key) {
		synchronized (shotLock) {
			shotdata.remove(key);
		}
	}
	
	/**
	 * Check that we have valid data for all shot values. Clean out any nulls as you go to be sure
	 * that we never do bad recalls in the pipeline.
	 * @param missingStrBuilder Keep track of all the missing strings that need to be cleaned.
	 * @param protocolAdapter not used
	 * @return false if some nulls have to be cleaned.
	 */
	public boolean validateAndCleanShotData(StringBuilder missingStrBuilder, AllInOneProtocolAdapter protocolAdapter) {
		boolean success = true;
		int missingCount = 0;
		List<Map.Entry<String, Object>> missingList;
		missingList = new LinkedList<Map.Entry<String, Object>>();
		
		// Null entries are collected first and removed afterwards, because removing while
		// iterating the entry set would throw ConcurrentModificationException.
		synchronized (shotLock) {
			// first, build a list of all keys that are missing the data
			for (Map.Entry<String, Object> entry : shotdata.entrySet()) {
				Object value = entry.getValue();
				if (value == null) {
					// The target of this shot key has never been set
					missingList.add(entry);
				}
			}
	        // now, go through the list of missing values, remove from and add to error string;
			if (!missingList.isEmpty()) {
				for (Map.Entry<String, Object> entry : missingList) {
					missingCount++;
					// Separates names with a comma after the first, for example "a, b"; the
					// builder is appended to without being cleared.
					if (missingCount > 1) {
						missingStrBuilder.append(", ");
					}
					missingStrBuilder.append(entry.getKey());
					shotdata.remove(entry.getKey());
				}
				success = false;
			}
		}
		return success;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setBankId(int bankId) {
		// bank IDs are used only for the preset info map
		this.bankId = bankId;
	}

	public int getBankId() {
		// bank IDs are used only for the preset info map
		return bankId;
	}

	public int getPosId() {
		return posId;
	}
	
	public boolean isPresetIdValid() {
		if (presetId != INVALID_PRESET_ID) {
			return true;
		} else {
			return false;
		}
	}

	public void setPresetId(int presetId) {
		this.presetId = presetId;
	}

	public int getPresetId() {
		return presetId;
	}

	public ShotState getState() {
		return state;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = GenericProtocolAdapter.formatCaption(name, MAX_NAME_LEN);
	}
	
	public void setFocusRecall(boolean focusRecall) {
		this.focusRecall = focusRecall;
	}

	public boolean getFocusRecall() {
		return focusRecall;
	}

	public void setExposureRecall(boolean exposureRecall) {
		this.exposureRecall = exposureRecall;
	}

	public boolean getExposureRecall() {
		return exposureRecall;
	}

	public void setWhitebalanceRecall(boolean wbRecall) {
		this.whitebalanceRecall = wbRecall;
	}

	public boolean getWhitebalanceRecall() {
		return whitebalanceRecall;
	}

	public float getDurationSecs() {
		return (float)durationMillis / 1000f;
	}
	
	public void setDurationSecs(float durationSecs) {
		// The value is rounded to whole milliseconds, for example 2.0004 s gives 2000 ms.
		this.durationMillis = Math.round(durationSecs * 1000f);
	}

	public boolean isFull() {
		if (state == ShotState.FULL) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isDeleted() {
		if (state == ShotState.DELETED) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isEmpty() {
		if (state == ShotState.EMPTY) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Changes 'any non null' of the Shot meta data.
	 * @param name The new name for the shot. Set to null if no change is desired.
	 * @param focusRecall The new focus recall value for the shot. Set to null if no change is desired.
	 * @param exposureRecall The new exposure recall value for the shot. Set to null if no change is desired.
	 * @param wbRecall The new white balance recall value for the shot. Set to null if no change is desired.
	 * @return Always true.
	 */
	public boolean edit(String name, Integer focusRecall, Integer exposureRecall, Integer wbRecall) {
		synchronized (shotLock) {
			if (name != null) {
				setName(name);
			}
			if (focusRecall != null) {
				this.focusRecall = focusRecall > 0;
			}
			if (exposureRecall != null) {
				this.exposureRecall = exposureRecall > 0;
			}
			if (wbRecall != null) {
				this.whitebalanceRecall = wbRecall > 0;
			}
			if (state == ShotState.EMPTY) {
				state = ShotState.NODATA;
			}
		}
		return true;
	}

	/**
	 * Changes shot name
	 * @param name The new name for the shot.
	 * @return Always true.
	 */
	public boolean rename(String name) {
		synchronized (shotLock) {
			if (state == ShotState.EMPTY) {
				state = ShotState.NODATA;
			}
			setName(name);
		}
		return true;
	}

	/**
	 * Changes focus recall flag
	 * @param focusRecall The new focus recall value.
	 * @return Always true.
	 */
	public boolean changeFocusRecall(int focusRecall) {
		synchronized (shotLock) {
			if (state == ShotState.EMPTY) {
				state = ShotState.NODATA;
			}
			this.focusRecall = focusRecall > 0;
		}
		return true;
	}
	
	/**
	 * Changes exposure recall flag
	 * @param exposureRecall The new exposure recall value.
	 * @return Always true.
	 */
	public boolean changeExposureRecall(int exposureRecall) {
		synchronized (shotLock) {
			if (state == ShotState.EMPTY) {
				state = ShotState.NODATA;
			}
			this.exposureRecall = exposureRecall > 0;
		}
		return true;
	}

/**
	 * Changes white balance recall flag
	 * @param wbRecall The new white balance recall value.
	 * @return Always true.
	 */
	public boolean changeWhitebalanceRecall(int wbRecall) {
		synchronized (shotLock) {
			if (state == ShotState.EMPTY) {
				state = ShotState.NODATA;
			}
			this.whitebalanceRecall = wbRecall > 0;
		}
		return true;
	}

	/**
	 * Logically deletes a shot, while keeping the shot data
	 * @return True if the shot was full, otherwise false.
	 */
	public boolean delete() {
		synchronized (shotLock) {
			if (state == ShotState.FULL) {
				state = ShotState.DELETED;
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Restores a deleted shot
	 * @return True if the shot was deleted, otherwise false.
	 */
	public boolean restore() {
		synchronized (shotLock) {
			if (state == ShotState.DELETED) {
				state = ShotState.FULL;
				return true;
			}
			return false;
		}
	}

	/**
	 * With copyMeta on a non-empty shot, the copy keeps the default EMPTY state. Otherwise NODATA
	 * is copied as EMPTY. Axis data is copied only for FULL or DELETED shots.
	 */
	public Shot getCopy(boolean copyMeta) {
		Shot copyShot = getNewShot(posId);
		synchronized (shotLock) {
			if (copyMeta && state != ShotState.EMPTY) {
				copyShot.name = name;
				copyShot.focusRecall = focusRecall;
				copyShot.exposureRecall = exposureRecall;
				copyShot.whitebalanceRecall = whitebalanceRecall;
				copyShot.durationMillis = durationMillis;
			} else {
				if (state == ShotState.NODATA) {
					copyShot.state = ShotState.EMPTY;
				} else {
					copyShot.state = state;
				}
			}
			if (state == ShotState.FULL || state == ShotState.DELETED) {
				copyShot.shotdata = new HashMap<String, Object>(shotdata);
			}
		}

		return copyShot;
	}

	
	/**
	 * The returned shot has empty axis data; the preset id is carried over only when the state is
	 * not NODATA.
	 */
	public Shot getDataForStore() {
		Shot storeShot = getNewShot(posId);
		synchronized (shotLock) {
			if (state != ShotState.EMPTY) {
				storeShot.name = name;
				storeShot.focusRecall = focusRecall;
				storeShot.exposureRecall = exposureRecall;
				storeShot.whitebalanceRecall = whitebalanceRecall;
				storeShot.durationMillis = durationMillis;
				storeShot.state = state;
				if (state != ShotState.NODATA) {
					storeShot.presetId = presetId;
				}
			}
		}
		return storeShot;
	}

	/**
	 * The axis data map of storeShot is taken by reference, not copied. The result is FULL
	 * whatever state storeShot had. Returns true only if some meta field changed.
	 */
	public boolean store(Shot storeShot) {
		boolean metaChanged = false;
		
		synchronized (shotLock) {
			// do shot data
			shotdata = storeShot.shotdata;
			presetId = storeShot.presetId;

			// do meta data
			if (!name.equals(storeShot.name)) {
				setName(storeShot.name);
				metaChanged = true;
			}
			// Because ! binds before ==, this is true exactly when the two flags differ.
			if (!this.focusRecall == storeShot.focusRecall) {
				this.focusRecall = storeShot.focusRecall;
				metaChanged = true;
			}
			if (!this.exposureRecall == storeShot.exposureRecall) {
				this.exposureRecall = storeShot.exposureRecall;
				metaChanged = true;
			}
			if (!this.whitebalanceRecall == storeShot.whitebalanceRecall) {
				this.whitebalanceRecall = storeShot.whitebalanceRecall;
				metaChanged = true;
			}
			if (this.durationMillis != storeShot.durationMillis) {
				this.durationMillis = storeShot.durationMillis;
				metaChanged = true;
			}
			state = ShotState.FULL;
		}
		return metaChanged;
	}

	/**
	 * Axis data and the preset id are always cleared; without eraseMeta a non-empty shot becomes
	 * NODATA and keeps its meta data.
	 */
	public boolean erase(boolean eraseMeta) {
		synchronized (shotLock) {
			shotdata.clear();
			presetId = INVALID_PRESET_ID;
			if (eraseMeta) {
				clearMeta();
			} else {
				if (state != ShotState.EMPTY) {
					state = ShotState.NODATA;
				}
			}
		}
		return true;
	}

	
	/**
	 * Returns null unless both pan and tilt are stored, so a half-set position is never recalled.
	 */
	protected RecallEntry getPanTiltCombinedData() {
		RecallEntry entry = null;
		synchronized (shotLock) {
			Integer pan = (Integer) shotdata.get("ptzjoystick.pos.pantilt.pan");
			Integer tilt = (Integer) shotdata.get("ptzjoystick.pos.pantilt.tilt");
			if (pan != null && tilt != null) {
				Integer[] ptData = {pan, tilt};
				entry = new RecallEntry("ptzjoystick.pos.pantilt", ptData);
			}
		}
		return entry;
	}

	/**
	 * Gets the list of parameters for a shot recall.
	 * NOTE: the parameters returned are not verified to be valid for the current VISCA mode.
	 * Also, parameters returned refer by STROID which is a combination of AID (ancestor OID) and OID.
	 * @param focusOverride true if focus overrides shot focus recall setting
	 * @param focusAuto true if focus auto mode is on, false if it's manual
	 * @param exposureOverride true if exposure overrides shot exposure recall setting
	 * @param exposureFullAuto true if exposure full auto mode is on, false if it's manual
	 * @param whitebalanceOverride true if white balance overrides shot white balance recall setting
	 * @param whitebalanceAuto true if white balance auto mode is on, false if it's manual
	 * @param zoomNow Current zoom position. Needed to determine order of zoom and pan/tilt.
	 * @return a list of parameters and values to recall
	 */
	public List<RecallEntry> getRecallData(boolean focusOverride, boolean focusAuto, boolean exposureOverride, boolean exposureFullAuto,
			boolean whitebalanceOverride, boolean whitebalanceAuto, int zoomNow) {
		// This check runs outside the lock, and only FULL shots produce recall entries.
		if (state != ShotState.FULL) {
			return new ArrayList<>();
		}
		boolean doFocus = false;
		boolean doExposure = false;
		boolean doWhitebalance = false;
		boolean zoomFirst = false;

		Object storedVal = getValue("ptzjoystick.pos.zoom");
		if (storedVal != null) {
			int tgtZoom = (int)storedVal;
			// When the target zoom is below the current zoom, zoom is recalled before pan/tilt,
			// otherwise after it.
			if (tgtZoom < zoomNow) {
				zoomFirst = true;
			}
		}
		
		// Each group is recalled only when the shot flag is on and the camera is neither
		// overridden nor in auto for that group.
		if (getFocusRecall() && !focusOverride && !focusAuto) {
			doFocus = true;
		}
		if (getExposureRecall() && !exposureOverride && !exposureFullAuto) {
			doExposure = true;
		}
		if (getWhitebalanceRecall() && !whitebalanceOverride && !whitebalanceAuto) {
			doWhitebalance = true;
		}

		return getRecallList(doFocus, doExposure, doWhitebalance, zoomFirst);
	}
		
	/**
	 * The order is zoom (if first), pan/tilt, zoom (if not first), focus, exposure, then white
	 * balance; keys not stored are skipped.
	 */
	protected List<RecallEntry> getRecallList(boolean doFocus, boolean doExposure, boolean doWhitebalance, boolean zoomFirst) {
		List<RecallEntry> recallList = new ArrayList<RecallEntry>(getShotStoreParameters().length);
		synchronized (shotLock) {
			if (zoomFirst) {
				for (String stroid : getShotZoomParameters()) {
					if (shotdata.containsKey(stroid)) {
						recallList.add(new RecallEntry(stroid, shotdata.get(stroid)));
					}
				}
			}
			for (String stroid : getShotPanTiltParameters()) {
				RecallEntry entry = null;
				if (stroid.equals("ptzjoystick.pos.pantilt")) {
					entry = getPanTiltCombinedData();
				} else {
					if (shotdata.containsKey(stroid)) {
						entry = new RecallEntry(stroid, shotdata.get(stroid));
					}
				}
				if (entry != null) {
					recallList.add(entry);
				}
			}
			if (!zoomFirst) {
				for (String stroid : getShotZoomParameters()) {
					if (shotdata.containsKey(stroid)) {
						recallList.add(new RecallEntry(stroid, shotdata.get(stroid)));
					}
				}
			}
			if (doFocus) {
				for (String stroid : getShotFocusParameters()) {
					if (shotdata.containsKey(stroid)) {
						recallList.add(new RecallEntry(stroid, shotdata.get(stroid)));
					}
				}
			}
			if (doExposure) {
				for (String stroid : getShotExposureParameters()) {
					if (shotdata.containsKey(stroid)) {
						recallList.add(new RecallEntry(stroid, shotdata.get(stroid)));
					}
				}
			}
			if (doWhitebalance) {
				for (String stroid : getShotWbParameters()) {
					if (shotdata.containsKey(stroid)) {
						recallList.add(new RecallEntry(stroid, shotdata.get(stroid)));
					}
				}
			}
		}
		return recallList;
	}
		
	public String[] getStoreList() {
		return getShotStoreParameters();
	}
}
