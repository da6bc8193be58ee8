/*
 * Defines the string error codes that the PRESET command parsers pass to setErrorCode when a
 * received argument is missing or malformed, adding to the shared Furio error codes.
 */
package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.protocol.command.FurioErrorCodes;

/**
 * Specialization of {@link FurioErrorCodes} for the Furio PRESET commands.
 */
public class FurioPresetErrorCodes extends FurioErrorCodes {

	/**
	 * Set by PresetAddCommand when the argument array holds no caption.
	 */
	public static final String ERR_PRESET_NOCAPTIONARG = "NOCAPTIONARG";		    
	public static final String ERR_PRESET_UNEXPECTED = "UNEXPECTED";		    
	/**
	 * Set by the clone, copy, info and clear-external-id parsers when the argument array is empty.
	 */
	public static final String ERR_PRESET_NOPRESETIDARG = "NOPRESETIDARG";		    
	/**
	 * Set by PresetCopyCommand when only a source id is given.
	 */
	public static final String ERR_PRESET_NOTARGETIDARG = "NOTARGETIDARG";		    
	public static final String ERR_PRESET_CATEGORYNOTFOUND = "CATEGORYNOTFOUND";
	public static final String ERR_PRESET_NOCATEGORYARG = "NOCATEGORYARG";		    
	public static final String ERR_PRESET_PRESETNOTFOUND = "PRESETNOTFOUND";
	/**
	 * Set by the add and clone parsers when the optional category argument fails isValidCatId.
	 */
	public static final String ERR_PRESET_BADCATEGORYARG = "BADCATEGORYARG";
	public static final String ERR_PRESET_BADCATEGORYIDARG = "BADCATEGORYIDARG";
	public static final String ERR_PRESET_PRESETLOCKED = "PRESETLOCKED";
	public static final String ERR_PRESET_PRESETINUSE = "PRESETINUSE";
	public static final String ERR_PRESET_BADDURATIONARG = "BADDURATIONARG";
	public static final String ERR_PRESET_NOAXISARG = "NOAXISARG";
	public static final String ERR_PRESET_BADAXISARG = "BADAXISARG";
	public static final String ERR_PRESET_AXISNOTFOUND = "AXISNOTFOUND";
	public static final String ERR_PRESET_NOVALUEARG = "NOVALUEARG";
	public static final String ERR_PRESET_BADVALUEARG = "BADVALUEARG";
	/**
	 * Holds the same text as ERR_PRESET_PRESETINUSE, so either constant yields the same code.
	 */
	public static final String ERR_PRESET_INUSE = "PRESETINUSE";
	public static final String ERR_PRESET_CAMERABANK = "CAMERABANK";
	public static final String ERR_PRESET_INVALIDNUMBER = "INVALIDNUMBER";
	/**
	 * Set when a source or single preset id argument fails validation.
	 */
	public static final String ERR_PRESET_BADPRESETIDARG = "BADPRESETIDARG";
	/**
	 * Set by PresetCopyCommand when the target id fails validation.
	 */
	public static final String ERR_PRESET_BADTARGETIDARG = "BADTARGETIDARG";
	public static final String ERR_PRESET_BUSY = "BUSY";
	public static final String ERR_PRESET_CATEGORYFULL = "CATEGORYFULL";

}
