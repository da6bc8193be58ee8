/*
 * Holds one camera-model command: a private copy of its argument map, the session it came from, a
 * response handler, and a response that is set later. Subclasses name the command through
 * getCmdType, which also supplies getRequestType and toString. Subclasses read their parameters
 * through the typed getters, which return null instead of throwing when a key is missing or holds
 * another type. The shared key constants are the argument names those getters look up, so whoever
 * builds the map must use the same strings. The handler starts out non-null because a
 * NullResponseHandler replaces a missing one.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;
import com.tallarix.camera.generic.device.model.responses.NullResponseHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base/Generic Camera Model commands.
 */
public abstract class GenericCameraModelRequest implements ICameraModelRequest {
	
	
	/*
	 * -------------------------------------------------
	 * Command argument key names
	 * -------------------------------------------------
	 */
	/** Shared key for bank id value */
	public static final String KEY_BANK_ID = "bankid";
	/** Alternate key for bank id */
	public static final String KEY_ID = "id";
	/** Shared key for bank name value */
	public static final String KEY_BANK_NAME = "name";
	/** Shared key for bank display format */
	public static final String KEY_BANK_FORMAT = "format";
	/** Shared key for bank text size */
	public static final String KEY_BANK_TEXTSIZE = "textSize";
	/** Shared key for name used to sort presets */
	public static final String KEY_BANK_SORTBY = "sortby";
	/** Shared key for sort direction setting */
	public static final String KEY_BANK_SORTDIR = "sortdir";
	/** Base name for presets used to format default preset names */
	public static final String KEY_BANK_PRESETS = "presets";
	/** Shared key for active display category id */
	public static final String KEY_ACTIVE_CAT_ID = "activecatid";
	/** Shared key for default display category id */
	public static final String KEY_DEFAULT_CAT_ID = "defaultcatid";
	/**	Shared key for display id value */
	public static final String KEY_DISPLAY_ID = "shotid";
	/** Shared key for position id */
	public static final String KEY_POS_ID = "posid";
	/** Shared key for preset id */
	public static final String KEY_PRESET_ID = "presetid";
	/** Shared key for external id */
	public static final String KEY_EXTERNAL_ID = "externalid";
	/** Shared key for preset name */
	public static final String KEY_PRESET_NAME = "name";
	/** Shared key for default preset name */
	public static final String KEY_DEFAULT_PRESET_NAME = "dfltName";
	/**	Shared key for duration of preset recall */
	public static final String KEY_DURATION = "duration";
	/**	Shared key for duration remaining of present recall */
	public static final String KEY_DURATION_REMAINING = "durationRemaining";
	/**	Shared key for lock state */
	public static final String KEY_LOCKED = "locked";
	/**	Shared key for focus recall */
	public static final String KEY_FOCUS_RECALL = "focusRecall";
	/**	Shared key for exposure recall */
	public static final String KEY_EXPOSURE_RECALL = "exposureRecall";
	/**	Shared key for white balance recall */
	public static final String KEY_WHITEBALANCE_RECALL = "whitebalanceRecall";
	/** Key for display id list */
	public static final String KEY_DISPLAYIDLIST = "shotlist";
	/** Shared key for list of preset ids to copy to from source preset  */
	public static final String KEY_PRESETIDLIST = "presetIdList";
	/** Key for erase values */
	public static final String KEY_ERASEALL = "eraseall";
	/** Shared key for number of banks in a restore backup */
	public static final String KEY_NUM_BANKS = "numBanks";
	/** Shared key for number of rows in a restore backup */
	public static final String KEY_BANK_ROWS = "rows";
	/** Shared key for number of columns in a restore backup */
	public static final String KEY_BANK_COLS = "cols";
	/** Shared key for restore display id offset */
	public static final String KEY_DISPLAY_OFFSET = "displayOffset";
	/** Shared key for target position id of presets to move or copy to */
	public static final String KEY_TGT_POS_ID = "tgtPosId"; 
	/** Shared key for target display id of presets to move or copy to */
	public static final String KEY_TGT_DISPLAY_ID = "tgtDisplayId"; 
	/** Shared key for target preset id of presets to move or copy to */
	public static final String KEY_TGT_PRESET_ID = "tgtPresetId"; 
	/** Shared key for target bank id of presets to move or copy to */
	public static final String KEY_TGT_BANK_ID = "tgtBankId"; 
	/** Shared key for 'force' option. */
	public static final String KEY_FORCE = "force";
	/**	Shared key for the target session ID with PTZ_CONTROL_ENABLE_REQUEST */
	public static final String KEY_SESSIONID = "sessionId";
	/** Shared key for 'release' option. */
	public static final String KEY_RELEASE = "release";
	/**	Shared key for copy metadata option when moving presets */
	public static final String KEY_COPY_META = "copyMeta";
	/** Shared key for moveSource option when moving presets */
	public static final String KEY_MOVE_SOURCE = "moveSource";
	/** Key for list of UI object IDs that are from this furio command */
	public static final String KEY_OID_LIST = "oidList";
	
	/*
	 * -------------------------------------------------
	 * Common command argument key values
	 * -------------------------------------------------
	 */
	/**	Whether or not we update the bank values to reflect new preset */
	public static final String KEY_UPDATE_POS = "updatePos";
	/** Value for updatePosId to run PRESET_MOD_STATUS on stored preset */
	public static final int  DO_UPDATE_POS = 1;
	
	
	/*
	 * -------------------------------------------------
	 * Furio service settings key names
	 * for default numeric values used when handling commands
	 * ie. BANK_EDIT, PRESET_EDIT, PRESET_MODSTATUS
	 * -------------------------------------------------
	 */
	/** Default name for the display.  NOTE: Template param for display ID */
	public static final String KEY_DEFAULT_NAME = "shot.defaultname";
	/** Default copyToCam value for display */
	public static final String KEY_DEFAULT_COPYTOCAM = "shot.copytocam";
	/** Default focusRecall value for display */
	public static final String KEY_DEFAULT_FOCUS_RECALL = "shot.focus.recall";
	/** Default exposureRecall value for display */
	public static final String KEY_DEFAULT_EXPOSURE_RECALL = "shot.exposure.recall";
	/** Default whiteBalance value for display */
	public static final String KEY_DEFAULT_WHITEBALANCE_RECALL = "shot.whitebalance.recall";
	/** Default display format */
	public static final String KEY_DEFAULT_BANK_FORMAT = "bank.format";
	/** Default text size */
	public static final String KEY_DEFAULT_BANK_TEXTSIZE = "bank.textSize";
	/** Default focus override value for display */
	public static final String KEY_FOCUS_OVERRIDE = "shot.focus.override";
	/** Default exposure override value for display */
	public static final String KEY_EXPOSURE_OVERRIDE = "shot.exposure.override";
	/** Default white balance override setting value */
	public static final String KEY_WHITEBALANCE_OVERRIDE = "shot.whitebalance.override";
	/** Display id view mode */
	public static final String KEY_VIEW_MODE = "shot.view.mode";
	/** Display id store mode */
	public static final String KEY_STORE_MODE = "shot.store.mode";
	/** Flag for updating offset on restore  */
	public static final String KEY_PRESET_DISPLAY_OFFSET = "shot.display.offset";
	/** Flag for external id uniqueness enable */
	public static final String KEY_PRESET_EXTERNALID_UNIQUENESS = "shot.externalid.uniqueness";
	
	
	/*
	 * -------------------------------------------------
	 * Camera Model Json keys, some used as
	 * returnParams on furio commands
	 * -------------------------------------------------
	 */
	/** Array of axes IDs, returned on global speed json */
	public static final String KEY_AXES = "axes";
	/** Array of accel integer values, returned on global speed json */
	public static final String KEY_ACCELS = "accels";
	/** Array of deccel integer values, returned on global speed json */
	public static final String KEY_DECELS = "decels";
	/** Value for KEY_AXES to determine command target */
	public static final String KEYVAL_AXES_NONE = "none";
	/** Value for KEY_AXES to determine command target */
	public static final String KEYVAL_AXES_ALL = "all";
	/** Return values for preset command */
	public static final String KEY_SHOT_ID = "shotId";
	/** Return values for preset command */
	public static final String KEY_SHOT_NAME = "shotName";
	/** Preset type KEY for return values. */
	public static final String KEY_SHOT_TYPE = "shotType";
	/**
	 * Preset state value key for return values. */
	public static final String KEY_SHOT_STATE = "shotState";
	/**
	 * Preset recall type key for return values. */
	public static final String KEY_RECALL_TYPE = "recallType";
	
	
	/*
	 * -------------------------------------------------
	 * Bank error values
	 * -------------------------------------------------
	 */
	/**	Default response value if request is not a bank command */
	public static final int INVALID_BANK_ID = -1;
	/** Default response value if request is not a display command */
	public static final int INVALID_PRESET_ID = -1;
	
	
	/*
	 * -------------------------------------------------
	 * Local data
	 * -------------------------------------------------
	 */
	private final Map<String, Object> cmdArgs;
	/**
	 * Origin session of the request; final, so it stays the one given at construction.
	 */
	private final ISessionId sessionId;
	/**
	 * Non-null after construction, but setResponseHandler can replace it with any value, including
	 * null.
	 */
	private ICameraModelResponseHandler responseHandler;
	/**
	 * Null until setResponse is called; nothing in this class sets it.
	 */
	private ICameraModelResponse response;
	
	/**
	 * Basic constructor.
	 * If provided, will handle the request using the responseHandler parameter.
	 * @param cmdArgs	All the arguments of the request.
	 * @param sessionId	SessionId from where the request came.
	 * @param responseHandler	Response handler for the request, if provided.
	 */
	protected GenericCameraModelRequest(Map<String, Object> cmdArgs, ISessionId sessionId, ICameraModelResponseHandler responseHandler) {
		// Copies the caller's entries into a new map, so later changes to the caller's map do not
		// affect this request. A null map gives an empty argument set, and every getter then
		// returns null.
		this.cmdArgs = new HashMap<String, Object>();
		if (cmdArgs != null) {
			this.cmdArgs.putAll(cmdArgs);
		}
		this.sessionId = sessionId;
		
		// Substituting a NullResponseHandler lets callers invoke the handler without checking it
		// for null.
		if (responseHandler != null) {
			// always use custom response handler if provided
			this.responseHandler = responseHandler;
		}
		else {
			// use default (null) response handler for base commands
			this.responseHandler = new NullResponseHandler();
		}
	}
	
	/**
	 * Convenience form that always gets the default NullResponseHandler.
	 */
	protected GenericCameraModelRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		this(cmdArgs, sessionId, null);
	}

	/**
	 * Returns whatever was set last, which may differ from the constructor's choice after
	 * setResponseHandler.
	 */
	@Override
	/**
	 * Returns the response handler; a NullResponseHandler is used
	 * when none was provided at construction.
	 */
	public ICameraModelResponseHandler getResponseHandler() {
		return responseHandler;
	}
	
	/**
	 * No null substitution happens here, unlike in the constructor.
	 */
	@Override
	/**
	 * Replaces the response handler of this request.
	 */
	public void setResponseHandler(ICameraModelResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}
	
	/**
	 * @return The session id for this request.
	 */
	@Override
	public ISessionId getSessionId() {
		return sessionId;
	}
	
	/**
	 * Logging a request therefore prints only its command type, not its arguments.
	 */
	@Override
	public String toString() {
		return getCmdType();
	}
	
	/**
	 * Same value as toString, both taken from the subclass's getCmdType.
	 */
	@Override
	public String getRequestType() {
		return getCmdType();
	}
	
	/**
	 * @return The type of this request.
	 */
	protected abstract String getCmdType();
	
	/**
	 * @return An unmodifiable view of the request arguments.
	 */
	@Override
	public Map<String, Object> getArgs() {
		// Writes through the returned map fail, but the argument values themselves are handed out
		// as stored, so arrays inside them can still be changed.
		return Collections.unmodifiableMap(cmdArgs);
	}
	
	/**
	 * Stores the result for later retrieval through getResponse; a second call overwrites the
	 * first.
	 */
	@Override
	public void setResponse(ICameraModelResponse response) {
		this.response = response;
	}
	
	/**
	 * @return  Any returned values for the furio command.
	 */
	@Override
	public ICameraModelResponse getResponse() {
		return response;
	}
	
	/**
	 * Returns the requested command argument.
	 * @param key	Name of the value needed for the request.
	 * @return Value of the requested key.
	 */
	protected Object getArg(String key) {
		// Raw lookup with no type check; it returns null both for a missing key and for a key
		// mapped to null.
		return cmdArgs.get(key);
	}
	
	/**
	 * Values are stored as Objects.
	 * This method is used to cast them as the appropriate type.
	 * Returns a null value if the requested cmd argument is not of the same type as given.
	 * @return The value as a string.
	 */
	protected String getStringArg(String key) {
		// No conversion is attempted: an Integer stored under the key gives null, not its text
		// form.
		Object value = cmdArgs.get(key);
		if ((value != null) && (value instanceof String)) {
			return (String)value;
		}
		return null;
	}
	
	/**
	 * Values are stored as Objects.
	 * This method is used to cast them as the appropriate type.
	 * Returns a null value if the requested cmd argument is not of the same type as given.
	 * @return The value as an Integer.
	 */
	protected Integer getIntegerArg(String key) {
		// No parsing or widening: the string "5" or a Long 5 both give null here; use getFloatArg
		// or getIntegerArrayArg for other numeric types.
		Object value = cmdArgs.get(key);
		if ((value != null) && (value instanceof Integer)) {
			return (Integer)value;
		}
		return null;
	}
	
	/**
	 * Values are stored as Objects.
	 * This method is used to cast them as the appropriate type.
	 * Returns a null value if the requested cmd argument is not of the same type as given.
	 * @return The value as a float.
	 */
	protected Float getFloatArg(String key) {
		// Accepts any Number, so an Integer 3 gives 3.0f and a Double 2.5 gives 2.5f; values
		// beyond float precision are rounded.
		Object value = cmdArgs.get(key);
		if ((value != null) && (value instanceof Number)) {
			return ((Number)value).floatValue();
		}
		return null;
	}
	
	/**
	 * Values are stored as Objects.
	 * This method is used to cast them as the appropriate type.
	 * Returns a null value if the requested cmd argument is not of the same type as given.
	 * @return The value as a boolean.
	 */
	protected Boolean getBooleanArg(String key) {
		Object value = cmdArgs.get(key);
		if ((value != null) && (value instanceof Boolean)) {
			return (Boolean)value;
		}
		return null;
	}
		
	/**
	 * Values are stored as Objects.
	 * This method is used to cast them as an array of Strings.
	 * @param key	Name of the value needed for the request.
	 * @return The array of Strings that was requested.
	 * Will return the array in a list with a single value if that is all that was found.
	 * Return null if the cmdArg value is not of the same type.
	 */
	protected String[] getStringArrayArg(String key) {
		// The String[] check must come first because a String[] is also an Object[]; a String[] is
		// returned as is, without copying.
		Object value = cmdArgs.get(key);
		if (value != null) {
			if (value instanceof String[]) {
				return (String[])value;
			}
			else if (value instanceof Object[]) {
				// Mixed arrays are converted element by element, for example {1, "a"} becomes
				// {"1", "a"}.
				Object[] arr = (Object[])value;
				String[] retArr = new String[arr.length];
				for (int idx = 0; idx < arr.length; idx++) {
					Object o = arr[idx];
					if (o instanceof String) {
						retArr[idx] = (String)o;
					}
					else if (o != null) {
						retArr[idx] = o.toString();
					}
				}
				return retArr;
			}
			else if (value instanceof String) {
				String[] retArr = new String[1];
				retArr[0] = (String)value;
				return retArr;
			}
		}
		return null;
	}

	/**
	 * Values are stored as Objects.
	 * This method is used to cast them as an array of Integers.
	 * @param key	Name of the value needed for the request.
	 * @return The array of Integers that was requested.
	 * Will return as an array of 1 element if that is all that was found.
	 * Return null if the cmdArg value is not of the same type.
	 */
	protected Integer[] getIntegerArrayArg(String key) {
		// Branches go from the most specific array type to the most general, because Integer[] is
		// a Number[] and Number[] is an Object[]; an Integer[] is returned without copying.
		Object value = cmdArgs.get(key);
		if (value != null) {
			if (value instanceof Integer[]) {
				return (Integer[])value;
			}
			else if (value instanceof Number[]) {
				// Other numeric arrays are narrowed with intValue, so a Double[] {1.9, -2.7} gives
				// {1, -2}.
				Number[] numArr = (Number[])value;
				Integer[] retArr = new Integer[numArr.length];
				for (int i = 0; i < numArr.length; i++) {
					Number n = numArr[i];
					retArr[i] = (n != null) ? n.intValue() : null;
				}
				return retArr;
			}
			else if (value instanceof Object[]) {
				// Elements that are not numbers become null entries instead of failing, so {3,
				// "x"} gives {3, null} and callers must check each entry.
				Object[] arr = (Object[])value;
				Integer[] retArr = new Integer[arr.length];
				for (int i = 0; i < arr.length; i++) {
					Object o = arr[i];
					if (o instanceof Number) {
						Number n = (Number)o;
						retArr[i] = n.intValue();
					}
					else {
						retArr[i] = null;
					}
				}
				return retArr;
			}
			else if (value instanceof Number) {
				Integer[] retArr = new Integer[1];
				retArr[0] = ((Number)value).intValue();
				return retArr;
			}
			else if (value instanceof Integer) {
				Integer[] retArr = new Integer[1];
				retArr[0] = (Integer)value;
				return retArr;
			}
		}
		return null;
	}
}
