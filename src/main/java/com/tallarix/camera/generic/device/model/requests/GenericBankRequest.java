/*
 * Adds bank-level accessors to the generic request, reading bank id, name, format, text size,
 * display offset, erase option and force flag from the argument map. Each accessor goes through
 * the base class typed getters, so a missing or wrongly typed argument yields null, except
 * getForce, which falls back to a default.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

/**
 * Base camera model command for bank-related commands.
 */
public abstract class GenericBankRequest extends GenericCameraModelRequest {
	
	/**
	 * Defines erase options for bank erase.
	 *
	 */
	public static enum EraseOpts {
		/** Erase stored presets only. */
		STORED_PRESETS(0),
		/** Erase meta data. */
		META_DATA(1),
		/** Delete bank. */
		DEL_BANK(2);
		
		/**
		 * Numeric code of the option; valueOf(Integer) matches incoming argument values against
		 * it.
		 */
		private int uiVal;
		
		private EraseOpts(int uiVal) {
			this.uiVal = uiVal;
		}
		
		/**
		 * True for META_DATA (1) and DEL_BANK (2) and false only for STORED_PRESETS (0), so
		 * deleting a bank also counts as erasing its metadata.
		 */
		public boolean getEraseMeta(){
			if (uiVal > 0){
				return true;
			}
			else{
				return false;
			}
		}
		
		public int getUiVal(){
			return uiVal;
		}
		
		/**
		 * Looks the option up by numeric code with a linear scan. It returns null for a null value
		 * or an unknown code such as 7, so callers of getEraseOption must handle null.
		 */
		public static EraseOpts valueOf(Integer value) {
			if (value != null) {
				for (EraseOpts e : EraseOpts.values()) {
					if (value == e.uiVal) {
						return e;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Used when the force argument is absent or holds a value other than 0 or 1.
	 */
	private static final boolean DEFAULT_FORCE = true;	// Default bank delete 'force' value.
	
	private static final int FORCE_ON = 1;				// UI value for 'force' option
	private static final int FORCE_OFF = 0;				// UI value for 'force' option

	/**
	 * Creates a Generic Bank command from the provided command arguments.
	 * @param cmdArgs	All command arguments found in the command.
	 * @param sessionId	SessionId from where the request came.
	 */
	public GenericBankRequest(Map<String, Object> cmdArgs, ISessionId sessionId) {
		super(cmdArgs, sessionId);
	}
	
	/**
	 * Creates a Generic Bank command with the option of
	 * passing along the response handler of choice.
	 * @param cmdArgs	All command arguments found in the command.
	 * @param sessionId	SessionId from where the request came.
	 * @param responseHandler	ICameraModelResponseHandler used to handle the result after executing
	 */
	public GenericBankRequest(Map<String, Object> cmdArgs, ISessionId sessionId, ICameraModelResponseHandler responseHandler) {
		super(cmdArgs, sessionId, responseHandler);
	}
	
	/*
	 * ------------------------------------------------------------
	 * Some basic query/utility methods for derived classes
	 * ------------------------------------------------------------
	 */
	public Integer getBankId() {
		// The bank id may be given under either of two keys
		Integer bankId = getIntegerArg(KEY_BANK_ID);
		// Falls back to the generic "id" key only when "bankid" is absent or not an Integer;
		// "bankid" wins when both are present.
		if (bankId == null) {
			bankId = getIntegerArg(KEY_ID);
		}
		return bankId;
	}
	
	public String getBankName() {
		return getStringArg(KEY_BANK_NAME);
	}
	
	public Integer getBankFormat() {
		return getIntegerArg(KEY_BANK_FORMAT);
	}
	
	public Integer getBankTextSize() {
		return getIntegerArg(KEY_BANK_TEXTSIZE);
	}
	
	public Integer getDisplayOffset() {
		return getIntegerArg(KEY_DISPLAY_OFFSET);
	}
	
	public EraseOpts getEraseOption() {
		// Null when "eraseall" is missing, is not an Integer, or has no matching option.
		return EraseOpts.valueOf(getIntegerArg(KEY_ERASEALL));
	}
	
	/**
	 * Maps the force argument to a flag: 1 gives true, 0 gives false, and anything else gives the
	 * default true. For example, a missing key or the value 5 both give true. The result is never
	 * null.
	 */
	public Boolean getForce() {
		Boolean force = DEFAULT_FORCE;
		Integer forceArg = getIntegerArg(KEY_FORCE);
		if (forceArg != null) {
			if (forceArg == FORCE_ON) {
				force = Boolean.TRUE;
			}
			else if (forceArg == FORCE_OFF) {
				force = Boolean.FALSE;
			}
		}
		return force;
	}
}
