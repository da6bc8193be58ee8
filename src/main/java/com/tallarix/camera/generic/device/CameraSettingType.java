/*
 * Describes one configurable camera setting: a display name, a tag used as its key, a widget kind,
 * a kind-specific default payload, an optional validator and a hidden flag. Instances come only
 * from the two static factories, which differ only in the hide flag. getDefaultValue reads the
 * payload according to the field kind. validateEntry hands a proposed value to the validator when
 * one was supplied.
 */
package com.tallarix.camera.generic.device;

/**
 * 
 * CameraSettingType defines how a camera setting is represented by the user in the application,
 *   and handles management of that information as well as information related to widget creation
 *
 */
public class CameraSettingType {

	public static final String FIELD_TYPE_SPINNER	= "SPINNER";
	public static final String FIELD_TEXT_LABEL		= "TEXTLABEL";
	public static final String FIELD_COMBO			= "COMBO";

	/**
	 * Supplied per setting; returning false makes validateEntry reject the proposed value.
	 */
	public static interface ISettingValidator {
		public boolean validate(Object newValue);
	}

	/**
	 * Position in a spinner's Integer[] payload that holds its default value.
	 */
	protected static final int SPINNER_DEFAULT_INDEX = 2;
	
	/**
	 * Builds a visible setting; the validator may be null, in which case every entry is accepted.
	 */
	public static CameraSettingType getCameraSettingType(String settingName, String settingTag, String fieldType, Object defaultValue, ISettingValidator validator) {
		return new CameraSettingType(settingName, settingTag, fieldType, defaultValue, validator, false);
	}
	
	/**
	 * Same as getCameraSettingType except that hide is set to true, which isHide then reports.
	 */
	public static CameraSettingType getHiddenCameraSettingType(String settingName, String settingTag, String fieldType, Object defaultValue, ISettingValidator validator) {
		return new CameraSettingType(settingName, settingTag, fieldType, defaultValue, validator, true);
	}
	
	
	// Do not confuse SettingName with SettingTag
	//    SettingName will be the name the user sees in the UI, and can include "garbage", ++etc++, but may be empty if the user should
	//    	not see it (default may be a text string, which would be clear on the screen)
	//   SettingTag should be a clean unique string to help the user identify and manage the data, and 
	//    in the JSON data for the frame - it should not be empty
	
	/**
	 * How the setting appears to the user
	 */
	private final String settingName;
	/**
	 * How the setting is tagged in the JSON
	 */
	private final String settingTag;
	// FIELD_TYPE_SPINNER, FIELD_TEXT_LABEL, FIELD_COMBO
	/**
	 * What kind of field
	 */
	private final String fieldType;
	
	/**
	 * For SPINNER - the numeric range. For FIELD_TEXT_LABEL, the default setting (which is often not really useful). For FIELD_COMBO
	 * the list of possible settings
	 */
	private final Object defaultSettings;
	private final ISettingValidator validator;
	
	private final boolean hide;
	
	private CameraSettingType(String settingName, String settingTag, String fieldType, Object defaultSettings, ISettingValidator validator, boolean hide) {
		this.settingName  = settingName;
		this.settingTag= settingTag;
		this.fieldType = fieldType;
		this.defaultSettings = defaultSettings;
		this.validator = validator;
		this.hide = hide;
	}
	
	public String getSettingName() {
		return settingName;
	}
	
	public String getSettingTag() {
		return settingTag;
	}
	
	public String getFieldType() {
		return fieldType;
	}
	
	public Object getDefaultSettings() {
		return defaultSettings;
	}

	/**
	 * For a spinner with payload {0, 100, 50} this returns 50 (index 2). For a combo with payload
	 * {"Auto", "Manual"} it returns "Auto" (index 0). Any other kind returns the payload
	 * unchanged. A spinner payload must be an Integer[] with at least three entries and a combo
	 * payload a non-empty String[]; otherwise the cast or the index throws.
	 */
	public Object getDefaultValue() {
		// some settings have essentially "hidden" defaults (i.e. a spinner range actually has a default value in the middle, but exists
		// only in the spinner settings)
		if (fieldType.equals(FIELD_TYPE_SPINNER)) {
			// for a spinner - we currently use the third value in the list (as a default)
			return ((Integer[])defaultSettings)[SPINNER_DEFAULT_INDEX];		
		} else if (fieldType.equals(FIELD_COMBO)) {
			return ((String[])defaultSettings)[CameraSettingType.COMBO_DEFAULT_INDEX];
		}
		return defaultSettings;
	}

	public boolean isHide() {
		return hide;
	}

	/**
	 * With no validator every value passes, so a setting built with a null validator never rejects
	 * input.
	 */
	public boolean validateEntry(Object newValue) {
    	// use the validator (if there is one) to check the data before we hand it back to the edit dialog
        if (validator != null) {
        	return validator.validate(newValue);
        } 
        return true;
	}
	
	// for Combo - the first entry in the list is the default
	protected static final int COMBO_DEFAULT_INDEX = 0;
}
