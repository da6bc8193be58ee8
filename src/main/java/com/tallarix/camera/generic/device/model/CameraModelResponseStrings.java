/*
 * Collects the fixed response texts the camera model returns for request outcomes: a single
 * success value, a generic FAIL, and readable reasons for each kind of failure. Reusing these
 * constants keeps one condition reported with identical wording wherever it arises.
 */
package com.tallarix.camera.generic.device.model;

/**
 *<pre>Class containing reusable response string constants for use by the camera model.</pre>
 *
 *
 */
public class CameraModelResponseStrings {
    // Success responses.
    public static final String RESP_OK = "OK";

    // Generic error messages.
    public static final String RESP_FAIL = "FAIL";
    /**
     * The messages from here down to RESP_CAMERA_BANK say why a request failed, covering busy,
     * unlicensed or unconnected cameras, bad IDs or arguments, bank and preset limits, and errors
     * while importing settings.
     */
    public static final String RESP_BUSY = "Camera busy";
    public static final String RESP_INVALID_ID = "Invalid preset ID";
    public static final String RESP_INVALID_TARGET = "Invalid target preset";
    public static final String RESP_TARGET_NOT_EMPTY = "Target not empty";
    public static final String RESP_STORE_IN_PROGRESS = "Preset store in progress";
    public static final String RESP_INVALID_BANKID = "Invalid bank ID";
    public static final String RESP_NO_COMMANDS = "Error generating camera commands";
    /**
     * Unlike the other messages this one ends in a colon and a space, so it reads as a prefix with
     * the failing settings written after it rather than as a complete message.
     */
    public static final String RESP_MISSING_DATA = "Failed to store one or more camera settings: ";
    public static final String RESP_EMPTY_SHOT = "No data stored for preset.";
    public static final String RESP_ERROR_RECALLING_DATA = "Error locating data for preset";
    public static final String RESP_MISSING_ARGS = "Badly formed request";
    public static final String RESP_INVALID_ARGS = "One or more of requested parameters are invalid";
    public static final String RESP_EXISTING_BANK = "Bank already exists";
    public static final String RESP_LAST_BANK = "Default bank cannot be deleted";
    public static final String RESP_NO_DEFAULT_BANK_RENAME = "Default bank cannot be renamed";
    public static final String RESP_INVALID_BANK_DATA = "Error locating data for bank";
    public static final String RESP_INVALID_BANK = "Bank does not exist";
    public static final String RESP_BANK_FULL = "Bank full";
    public static final String RESP_INVALID_CAMERA_DATA = "Error locating data for camera";
    public static final String RESP_BANK_NOT_EMPTY = "Presets stored in bank";
    public static final String RESP_CAMERA_NOT_EMPTY = "Presets stored on camera";
    public static final String RESP_NO_CONNECTION_TO_CAMERA = "Camera not connected";
    public static final String RESP_UNLICENSED = "Camera unlicensed";
    public static final String RESP_NO_HANDLER_FOR_REQUEST = "Request type not supported.";
    public static final String RESP_INVALID_REQUEST_HANDLER = "Request handler unable to handle this request.";
    public static final String RESP_PRESET_CLONE_FAILURES = "Failed to clone one or more presets in bank";
    public static final String RESP_NOT_MASTER = "Not master";
    public static final String RESP_INCORRECT_MODEL = "Incorrect camera model imported";
    public static final String RESP_RESTORE_DEFAULT_FAIL = "Failed to restore device to defaults";
    public static final String RESP_IMPORT_SUCCESS = "Camera Data Successfully Imported";
    /**
     * The import messages from here to RESP_MISMATCHED_CAMERA_MODEL each name one stage of reading
     * an imported file, such as missing camera data, bad format, config, banks, shots or camera
     * model, so the reply shows which part could not be read.
     */
    public static final String RESP_MISSING_CAMERA_DATA = "Failed to import settings.  No camera data in file.";
    public static final String RESP_INVALID_FORMAT = "Unable to import settings.  Invalid data format.";
    public static final String RESP_INVALID_CONFIG = "Unable to read config data from file";
    public static final String RESP_INVALID_BANKS = "Unable to read bank data from file";
    public static final String RESP_INVALID_SHOTS = "Unable to read shot data from file";
    public static final String RESP_INVALID_CAMERA_MODEL = "Unable to read camera model from file";
    public static final String RESP_IMPORT_FAIL = "Failed to import settings.  Errors when reading file";
    public static final String RESP_MISMATCHED_CAMERA_MODEL = "The imported model must match the current model";
    public static final String RESP_CAMERA_BANK = "Requested destination requires push of preset data to camera - move/copy not allowed.";

    /**
     * This group reports what happened to a request passed on to the device: sent, refused, or
     * stopped because the preset is missing, in use or locked, its recall was halted, or the
     * device is not ready.
     */
    public static final String RESP_DEVICE_IN_PROGRESS = "Request sent to device.";
    public static final String RESP_REQUEST_REFUSED = "Request denied.";
    public static final String RESP_INVALID_PRESET = "Preset not found.";
    public static final String RESP_PRESET_INUSE = "Preset in use.";
    public static final String RESP_PRESET_LOCKED = "Preset locked.";
    public static final String RESP_RECALL_HALTED = "Preset recall halted.";
    public static final String RESP_NOT_READY = "Device not ready.";
    
    /**
     * The last group covers a missing caption or category, an invalid category, and operations
     * that are not supported.
     */
    public static final String RESP_MISSING_CAPTION = "Missing caption";
    public static final String RESP_MISSING_CATEGORYID = "Missing category";
    public static final String RESP_INVALID_CATEGORY = "Invalid category";
    public static final String RESP_NOT_SUPPORTED = "Not supported";
    
    
}

// End of file.
