/*
 * Holds the string keys that name each kind of request sent to the camera model, grouped by what
 * the request acts on: banks, categories, presets and general operations such as settings, slaving
 * and data refresh. Every value is spelled exactly like its field name, so a key seen in a request
 * or a log matches the constant name directly, and two constants must never share a value or their
 * requests could not be told apart.
 */
package com.tallarix.camera.generic.device.model;

/**
 *<pre>Constants holding possible types for requests submitted to the camera model.</pre>
 *
 *
 */
public class CameraModelRequestList {
     
    // Bank requests.
    public static final String BANK_ADD = "BANK_ADD";
    public static final String BANK_DELETE = "BANK_DELETE";
    public static final String BANK_EDIT = "BANK_EDIT";
    public static final String BANK_RENAME = "BANK_RENAME";
    public static final String BANK_ERASE = "BANK_ERASE";
    public static final String REBUILD_BANKS = "REBUILD_BANKS";
    public static final String ERASE_SHOTS = "ERASE_SHOTS";
    public static final String RESTORE_SHOTS = "RESTORE_SHOTS";
    public static final String CAMERA_ERASE = "CAMERA_ERASE";

    
    // Category requests
    public static final String CAT_ADD = "CAT_ADD";
    public static final String CAT_DELETE = "CAT_DELETE";

    // Preset requests.
    public static final String PRESET_ADD = "PRESET_ADD";
    public static final String PRESET_CUT = "PRESET_CUT";
    public static final String PRESET_EDIT = "PRESET_EDIT";
    public static final String PRESET_DELETE = "PRESET_DELETE";
    public static final String PRESET_RENAME = "PRESET_RENAME";
    
    

    // Generic requests.
    public static final String BANK_CONFIG_CHANGE = "BANK_CONFIG_CHANGE";
    public static final String REFRESH_DATA = "REFRESH_DATA";
    public static final String SLAVING_REQUEST = "SLAVING_REQUEST";
    public static final String SETTINGS_REQUEST = "SETTINGS_REQUEST";
    public static final String CAMERA_PRESET_REQUEST = "CAMERA_PRESET_REQUEST";
}

// End of file.
