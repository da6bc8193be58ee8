/*
 * Keeps a device's protocol settings as a map from string to string and offers typed reads over
 * it: ints are parsed, booleans go through FurioParsingTools.parseBooleanFromString, and strings
 * are returned as stored. Each typed getter falls back to a fixed default and logs a warning or
 * the parse exception when a key is missing or its text won't parse, so it returns a value rather
 * than null. Single-key reads and writes lock on the map itself. The cue-recall flag is held in a
 * separate field and is merged in only by getAllInfoMap. createDefaultFurioConfiguration builds a
 * preset map for a given device model.
 */
package com.tallarix.camera.generic.furio.protocol;

import com.tallarix.camera.generic.device.IGenericCameraLogger;

import java.util.HashMap;
import java.util.Map;

public class FurioConfiguration {
    public static final String INVALID_DEVICE = "N/A";
    public static final int INVALID_PORT = -1;
    public static final String INVALID_STRING = "";

    /**
     * Keyed by FurioArgumentKeys names, with every value held as text; the map also serves as the
     * lock for the single-key getters and setters.
     */
    private Map<String, String> configMap;
    /**
     * Kept outside configMap, so getInfoMap leaves it out and getAllInfoMap reports it as
     * SUPPORTSCUE.
     */
    private boolean canCueRecall = false;
    private IGenericCameraLogger log;

    private static final String DEFAULT_STRING_VAL = "";
    private static final float DEFAULT_FLOAT_VAL = 0.0f;
    private static final boolean DEFAULT_BOOLEAN_VAL = false;
    private static final int DEFAULT_INT_VAL = 0;

    private static final String DEFAULT_DEVICE_TYPE = "PTZCAM";
    private static final String DEVICE_CAMBOT =       "CAMBOT";

    public FurioConfiguration(IGenericCameraLogger log, Map<String, String> configOptions)
    {
        this.log = log;
        // Copies the given map, so later changes made by the caller don't reach this object; a
        // null map throws here.
        configMap = new HashMap<String, String>(configOptions);
    }

    public static FurioConfiguration createDefaultFurioConfiguration(IGenericCameraLogger log,
                                                                     String camModel)
    {
        Map<String, String> configOptions = new HashMap<String, String>();

        // The version is fixed and the model is stored as given; the model string alone decides
        // isCambot and so the fault-clearing and heartbeat answers.
        configOptions.put(FurioArgumentKeys.KEY_PROTOCOLVERSION, "1.6");
        configOptions.put(FurioArgumentKeys.KEY_DEVICE, camModel);
        configOptions.put(FurioArgumentKeys.KEY_SUPPORTSLASTRECALLEDSTATUS, FurioArgumentKeys.KEYVAL_TRUE);
        // Each flag is stored as KEYVAL_TRUE, which getBooleanConfig parses back to true.
        configOptions.put(FurioArgumentKeys.KEY_NOPRESETACCELDECEL, FurioArgumentKeys.KEYVAL_TRUE);
        configOptions.put(FurioArgumentKeys.KEY_NOPRESETFOLLOW, FurioArgumentKeys.KEYVAL_TRUE);
        configOptions.put(FurioArgumentKeys.KEY_NOMOVES, FurioArgumentKeys.KEYVAL_TRUE);
        configOptions.put(FurioArgumentKeys.KEY_NOKEYFRAMES, FurioArgumentKeys.KEYVAL_TRUE);
        configOptions.put(FurioArgumentKeys.KEY_NOENABLEDISABLEAXIS, FurioArgumentKeys.KEYVAL_TRUE);
        configOptions.put(FurioArgumentKeys.KEY_NODIAGNOSTICS, FurioArgumentKeys.KEYVAL_TRUE);
        configOptions.put(FurioArgumentKeys.KEY_NOWEBINTERFACE, FurioArgumentKeys.KEYVAL_TRUE);
        configOptions.put(FurioArgumentKeys.KEY_SLAVINGREQUEST, FurioArgumentKeys.KEYVAL_TRUE);

        return new FurioConfiguration(log, configOptions);
    }

    public void setStatusPort(int statusPort)
    {
        synchronized(configMap) {
            // Stored as decimal text so getStatusPort can parse it back; for example 5000 is kept
            // as "5000" and read as 5000.
            configMap.put(FurioArgumentKeys.KEY_STATUSPORT, Integer.toString(statusPort));
        }
    }

    public int getStatusPort()
    {
        String portStr = null;
        // Stays INVALID_PORT when the key is absent or its text isn't an integer; the first case
        // logs a warning and the second logs the exception.
        int port = INVALID_PORT;
        synchronized(configMap)
        {
            // Only the lookup is under the lock; parsing and logging happen after it is released.
            portStr = configMap.get(FurioArgumentKeys.KEY_STATUSPORT);
        }
        if (portStr != null)
        {
            try
            {
                port = Integer.parseInt(portStr);
            }
            catch(NumberFormatException e)
            {
                log.exception(e, "parsing status port data from Furio Configuration " +
                                 portStr + " as string.");
            }
        }
        else
        {
            log.warn("Furio configuration does not include STATUSPORT value. Returning default " + port);
        }

        return port;
    }

    public void setSlavingPort(int slavingPort)
    {
        synchronized(configMap) {
            configMap.put(FurioArgumentKeys.KEY_SLAVINGPORT, Integer.toString(slavingPort));
        }
    }

    public int getSlavingPort()
    {
        String portStr = null;
        // Same path as getStatusPort: the result is INVALID_PORT unless the stored text parses as
        // an integer.
        int port = INVALID_PORT;
        synchronized(configMap)
        {
            portStr = configMap.get(FurioArgumentKeys.KEY_SLAVINGPORT);
        }
        if (portStr != null)
        {
            try
            {
                port = Integer.parseInt(portStr);
            }
            catch(NumberFormatException e)
            {
                log.exception(e, "parsing slaving port data from Furio Configuration " +
                                 portStr + " as integer. Returning default value " + port);
            }
        }
        else
        {
            log.warn("Furio configuration does not include SLAVINGPORT value. Returning default " + port);
        }

        return port;
    }

    public void setSlavingAddress(String slavingAddress)
    {
        synchronized(configMap)
        {
            // A null address is stored as a mapping to null, which getSlavingAddress then handles
            // like a missing key.
            configMap.put(FurioArgumentKeys.KEY_SLAVINGADDRESS, slavingAddress);
        }
    }

    public String getSlavingAddress()
    {
        String addrStr = null;

        synchronized(configMap)
        {
            addrStr = configMap.get(FurioArgumentKeys.KEY_SLAVINGADDRESS);
        }

        // Falls back to INVALID_STRING with a warning, so callers never receive null.
        if (addrStr == null)
        {
            addrStr = INVALID_STRING;
            log.warn("Furio configuration does not include SLAVINGADDRESS value. Returning default " + addrStr);
        }

        return addrStr;
    }

    public String getDeviceType()
    {
        String device = getStringConfig(FurioArgumentKeys.KEY_DEVICE);
        // A null or empty DEVICE value becomes INVALID_DEVICE.
        if (FurioParsingTools.isNullOrEmpty(device)) {
            device = INVALID_DEVICE;
        }

        return device;
    }

    public boolean isCambot() {
        // Exact, case-sensitive match; requiresAxesClearFaults follows this result and
        // providesStatusHeartBeat returns its opposite.
        return getDeviceType().equals(DEVICE_CAMBOT);
    }

    public boolean requiresAxesClearFaults() {
        return isCambot();
    }

    public boolean providesStatusHeartBeat() {
        return !isCambot();
    }

    public String getProtocolVersion() { return getStringConfig(FurioArgumentKeys.KEY_PROTOCOLVERSION); }

    public boolean getSupportsSlavingRequest() { return getBooleanConfig(FurioArgumentKeys.KEY_SLAVINGREQUEST); }

    public String getStringConfig(String key)
    {
        String retVal;
        synchronized(configMap)
        {
            retVal = configMap.get(key);
        }
        // A missing key, or one mapped to null, gives DEFAULT_STRING_VAL and a warning naming the
        // key, so the result is never null.
        if (retVal == null)
        {
            retVal = DEFAULT_STRING_VAL;
            log.warn("Furio configuration does not include " + key +
                     " value. Returning default " + retVal);
        }
        return retVal;
    }

    public Integer getIntConfig(String configKey)
    {
        String retString;
        synchronized(configMap)
        {
            retString = configMap.get(configKey);
        }

        int retVal;
        // The declared return type is Integer, but it always boxes an int, so the result is never
        // null; "12" gives 12, while "12.5" or a missing key gives DEFAULT_INT_VAL, 0.
        if (retString != null)
        {
            try
            {
                retVal = Integer.parseInt(retString);
            }
            catch(NumberFormatException e)
            {
                retVal = DEFAULT_INT_VAL;
                log.exception(e, "parsing " + configKey + " from Furio Configuration " +
                                 retString + " as integer. Returning default " + retVal);
            }
        }
        else
        {
            retVal = DEFAULT_INT_VAL;
            log.warn("Furio configuration does not include " + configKey +
                     " value. Returning default " + retVal);
        }

        return retVal;
    }

    public boolean getBooleanConfig(String configKey)
    {
        Boolean retVal = null;

        String retString;
        synchronized(configMap)
        {
            retString = configMap.get(configKey);
        }

        if (retString != null)
        {
            // Returns null for text it doesn't recognise, such as "maybe", which then becomes
            // DEFAULT_BOOLEAN_VAL, false.
            retVal = FurioParsingTools.parseBooleanFromString(retString);
            if (retVal == null)
            {
                retVal = DEFAULT_BOOLEAN_VAL;
                log.warn("Failed to parse " + configKey +  " from Furio Configuration " +
                        retString + " as boolean. Returning default " + retVal);
            }
        }
        else
        {
            retVal = DEFAULT_BOOLEAN_VAL;
            log.warn("Furio configuration does not include " + configKey +
                    " value. Returning default " + retVal);
        }

        return retVal;
    }

    public Map<String, String> getInfoMap()
    {
        // Returns a copy, so callers can't change the stored settings through it; canCueRecall is
        // not included.
        synchronized(configMap)
        {
            return new HashMap<String, String>(configMap);
        }
    }

    public Map<String, String> getAllInfoMap(String[] settingKeys)
    {
        HashMap<String, String> result = new HashMap<>();

        if (settingKeys != null)
        {
            for (int i = 0; i < settingKeys.length; ++i)
            {
                String key = settingKeys[i];
                // A key held in the map wins, so a stored SUPPORTSCUE is returned as-is and
                // canCueRecall is used only when the map lacks it; keys found in neither place are
                // left out, so {DEVICE, SUPPORTSCUE, X} with X unknown yields two entries.
                boolean held;
                String value;
                synchronized(configMap)
                {
                    held = configMap.containsKey(key);
                    value = configMap.get(key);
                }
                if (held)
                {
                    result.put(key, value);
                }
                else if ("SUPPORTSCUE".equals(key))
                {
                   String strValue = canCueRecall ? FurioArgumentKeys.KEYVAL_TRUE : FurioArgumentKeys.KEYVAL_FALSE;
                   result.put(key, strValue);
                }
            }
        }
        return result;
    }

    public boolean getCanCueRecall() {
        return canCueRecall;
    }

    public void setCanCueRecall(boolean canCueRecall) {
        this.canCueRecall = canCueRecall;
    }
}
