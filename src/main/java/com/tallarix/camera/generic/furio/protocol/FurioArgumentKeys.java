/*
 * Holds the key names and fixed values used in key=value arguments of the camera control protocol,
 * all as upper-case strings. Incoming command parts are upper-cased by
 * FurioParsingTools.convertCommandPartFromWire, so comparisons against these constants depend on
 * them staying upper case. FurioConfiguration uses the device and capability keys as keys of its
 * settings map. FurioParsingTools uses the KEYVAL_ truth words both to parse booleans and to write
 * them.
 */
package com.tallarix.camera.generic.furio.protocol;

public class FurioArgumentKeys {
    public static final String KEY_CAPTION                          = "CAPTION";
    public static final String KEY_CATEGORY                         = "CATEGORY";
    public static final String KEY_NEWCATEGORY                      = "NEWCATEGORY";
    public static final String KEY_DURATION                         = "DURATION";
    public static final String KEY_LOCKED                           = "LOCKED";
    public static final String KEY_EXTERNALID                       = "EXTERNALID";
    public static final String KEY_SOURCE                           = "SOURCE";
    public static final String KEY_FORCE                            = "FORCE";
    public static final String KEY_REQUEST                          = "REQUEST";
    public static final String KEY_CODE                             = "CODE";
    public static final String KEY_MUSTRECONNECT                    = "MUSTRECONNECT";
    public static final String KEY_DESCRIPTION                      = "DESCRIPTION";
    /**
     * parseBooleanFromString treats YES, TRUE and "1" as true and NO, FALSE and "0" as false,
     * after trimming and upper-casing, while booleanToString only ever writes TRUE or FALSE.
     */
    public static final String KEYVAL_YES                           = "YES";
    public static final String KEYVAL_NO                            = "NO";
    public static final String KEYVAL_CODE_BANKREFRESH              = "BANKREFRESH";
    /**
     * FurioConfiguration.getAllInfoMap reports SUPPORTSCUE with one of these two values, taken
     * from its canCueRecall flag when the settings map has no such key.
     */
    public static final String KEYVAL_TRUE                          = "TRUE";
    public static final String KEYVAL_FALSE                         = "FALSE";
    public static final String KEYVAL_ONE                           = "1";
    public static final String KEYVAL_ZERO                          = "0";
    public static final String KEY_NOTHINGPREPARED                  = "NOTHINGPREPARED";
    /**
     * Keys from here through SLAVINGPORT live in FurioConfiguration's map:
     * createDefaultFurioConfiguration fills PROTOCOLVERSION and DEVICE, and the port and address
     * setters write the other three as text.
     */
    public static final String KEY_PROTOCOLVERSION                  = "PROTOCOLVERSION";
    public static final String KEY_DEVICE                           = "DEVICE";
    public static final String KEY_STATUSPORT                       = "STATUSPORT";
    public static final String KEY_SLAVINGADDRESS                   = "SLAVINGADDRESS";
    public static final String KEY_SLAVINGPORT                      = "SLAVINGPORT";
    public static final String KEY_SHOTCAPACITY                     = "SHOTCAPAPCITY";
    public static final String KEY_ONAIRCUT                         = "ONAIRCUT";
    public static final String KEY_DYNAMICRUNTIME                   = "DYNAMICRUNTIME";
    public static final String KEY_STORELIMITS                      = "STORELIMITS";
    /**
     * These capability flags, along with SUPPORTSLASTRECALLEDSTATUS and SLAVINGREQUEST, are all
     * set to KEYVAL_TRUE by createDefaultFurioConfiguration. They are read back through
     * getBooleanConfig, which treats a missing or unrecognised value as false.
     */
    public static final String KEY_NOPRESETFOLLOW                   = "NOPRESETFOLLOW";
    public static final String KEY_NOPRESETACCELDECEL               = "NOPRESETACCELDECEL";
    public static final String KEY_NOMOVES                          = "NOMOVES";
    public static final String KEY_NOKEYFRAMES                      = "NOKEYFRAMES";
    public static final String KEY_NOENABLEDISABLEAXIS              = "NOENABLEDISABLEAXIS";
    public static final String KEY_ALTCUEVELOCITY                   = "ALTCUEVELOCITY";
    public static final String KEY_NODIAGNOSTICS                    = "NODIAGNOSTICS";
    public static final String KEY_NOWEBINTERFACE                   = "NOWEBINTERFACE";
    public static final String KEY_SUPPORTSLASTRECALLEDSTATUS       = "SUPPORTSLASTRECALLEDSTATUS";
    /**
     * getSupportsSlavingRequest reads this key, so it returns true for a configuration built by
     * createDefaultFurioConfiguration.
     */
    public static final String KEY_SLAVINGREQUEST                   = "SLAVINGREQUEST";
    public static final String KEY_VERSION                          = "VERSION";
    public static final String KEY_LASTPRESETRECALLED               = "LASTPRESETRECALLED";
    public static final String KEY_LASTMOVERECALLED                 = "LASTMOVERECALLED";
    public static final String KEY_NOTHINGRECALLED                  = "NOTHINGRECALLED";
    public static final String KEY_MOVEDSINCERECALL                 = "MOVEDSINCERECALL";
    public static final String KEY_ENABLED                          = "ENABLED";
    public static final String KEY_ENABLE                           = "ENABLE";
    public static final String KEY_INVERTED                         = "INVERTED";
    public static final String KEY_INVERT                           = "INVERT";
    public static final String KEY_HOMING                           = "HOMING";
    public static final String KEY_MOTORPOSITION                    = "MOTORPOSITION";
    public static final String KEY_MTRPOS                           = "MTRPOS";
    public static final String KEY_POSITION                         = "POSITION";
    public static final String KEY_RATIO                            = "RATIO";
    public static final String KEY_DAMPING                          = "DAMPING";
    public static final String KEY_ACCELDAMPING                     = "ACCELDAMPING";
    public static final String KEY_DECELDAMPING                     = "DECELDAMPING";
    public static final String KEY_DYNAMICRATIO                     = "DYNAMICRATIO";
    public static final String KEY_HIGHLIM                          = "HIGHLIM";
    public static final String KEY_LOWLIM                           = "LOWLIM";
    public static final String KEY_CONTEXT                          = "CONTEXT";
    public static final String KEYVAL_NONE                          = "NONE";
    public static final String KEY_DEFAULT                          = "";
    public static final String KEY_LINEAR                           = "LINEAR";
    public static final String KEY_EXPONENTIAL                      = "EXPONENTIAL";
    public static final String KEY_QUINTIC                          = "QUINTIC";
    public static final String KEY_CUBIC                            = "CUBIC";
    /**
     * Axis names sent with this key are lower-cased by convertAxisNameFromWire, unlike command
     * parts, which are upper-cased.
     */
    public static final String KEY_AXIS                             = "AXIS";
    public static final String KEY_ACCELERATION                     = "ACCELERATION";
    public static final String KEY_DECELERATION                     = "DECELERATION";
    public static final String KEY_MINIMUMDURATION                  = "MINIMUMDURATION";
    public static final String KEY_TOTALDURATION                    = "TOTALDURATION";
    public static final String KEY_REMAININGDURATION                = "REMAININGDURATION";
    public static final String KEY_ACTIVE                           = "ACTIVE";
    public static final String KEY_NAME                             = "NAME";
    public static final String KEYVAL_NONAME                        = "NONAME";
}
