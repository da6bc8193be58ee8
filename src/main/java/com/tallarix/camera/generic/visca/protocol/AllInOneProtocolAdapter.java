/*
 * Holds the settings shared by all-in-one camera protocol adapters and applies camera replies to
 * the device model. The constructor asks the subclass to fill two OID-keyed maps. The first says
 * which inquiry should follow a set command. The second gives how many times a change is
 * re-checked before it counts as stable. Timing and retry values are reached only through
 * overridable getters, so a subclass changes behaviour by overriding a getter rather than a
 * constant. updateCameraParam is the path from a decoded camera reply to the device parameter and
 * the model events that report it.
 */
package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.protocol.IGatewayTranslatorMap;
import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.camera.generic.protocol.translator.NoChangeGatewayTranslator;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.HashMap;

/**
 *  Base protocol adapter for all-in-one cameras.
 */
public abstract class AllInOneProtocolAdapter extends GenericProtocolAdapter {

    /**
     * Default retry counts for stability checks; they are read only through
     * getConfirmAfterStableRetries and getConfirmAfterStableRetriesPanTilt, so code that reads
     * these constants directly would skip a subclass override.
     */
    private static final int CONFIRM_AFTER_STABLE_RETRIES = 5;
    private static final int CONFIRM_AFTER_STABLE_RETRIES_PANTILT = 10;

    /**
     * Follow-on delays, reached only through their getters so that subclasses can replace them.
     */
    private static final int FOLLOW_ON_SHORT_MSG_DELAY = 100;
    private static final int FOLLOW_ON_LONG_MSG_DELAY = 3000;

    /**
     * Gaps between stability inquiries; getConfirmStableMsgGapMillis(req) picks the longer
     * pan/tilt gap for the three ptzjoystick position OIDs and the short gap for everything else.
     */
    private static final int CONFIRM_STABLE_MSG_GAP_MILLIS = 100;
    private static final int CONFIRM_PANTILT_STABLE_MSG_GAP_MILLIS = 1000;

    /**
     * Direction bytes compared against tgtVal in convertFixedZoomVelToVariable; only TELE is
     * tested, so any other byte counts as wide.
     */
    public static final int ZOOM_FIXED_TELE_BYTE = 0x02;
    public static final int ZOOM_FIXED_WIDE_BYTE = 0x03;

    // Focus Commands
    public static final int FOCUS_FIXED_FAR_BYTE = 0x02;
    /**
     * Only NEAR is tested in convertFixedFocusVelToVariable; any other byte, including FAR, is
     * treated as the negative direction.
     */
    public static final int FOCUS_FIXED_NEAR_BYTE = 0x03;


    /**
     * Set once from the constructor through initViscaGatewayTranslator; a subclass overrides that
     * method to install a translator other than the no-change default.
     */
    private IGatewayTranslatorMap viscaGatewayTranslator;

    public abstract VideoFormatManager getVideoFormatManager();

    /**
     * This map notifies which parameter message is to be followed to with inquire message.
     */
    private final HashMap<String, String> inquireAfterSetMap = new HashMap<>();

    /**
     * Maps a set-command OID to its maximum stability retries; an OID that is not present gets 0
     * from getConfirmStableRetries.
     */
    private final HashMap<String, Integer> confirmStableMap = new HashMap<>();

    /**
     * Constructor - populates the maps and initializes the gateway translator.
     */
    protected AllInOneProtocolAdapter() {

        // Both maps are already built by their field initializers when this runs. The populate
        // calls dispatch to subclass overrides before any subclass field initializer or
        // constructor body has run, so those overrides may rely only on static values and on this
        // class's state.
        populateInquireAfterSetMap();
        populateConfirmStableMap();

        // Runs last, so an override of initViscaGatewayTranslator can read the maps that are
        // already populated.
        initViscaGatewayTranslator();
    }

    protected void initViscaGatewayTranslator() {
        setViscaGatewayTranslator(NoChangeGatewayTranslator.getGatewayTranslator());
    }

    protected void setViscaGatewayTranslator (IGatewayTranslatorMap viscaGatewayTranslator) {
        this.viscaGatewayTranslator = viscaGatewayTranslator;
    }

    public IGatewayTranslatorMap getViscaGatewayTranslator() {
        return viscaGatewayTranslator;
    }

    protected int getConfirmAfterStableRetries() {
        return CONFIRM_AFTER_STABLE_RETRIES;
    }

    protected int getConfirmAfterStableRetriesPanTilt() {
        return CONFIRM_AFTER_STABLE_RETRIES_PANTILT;
    }

    protected int getFollowOnShortMsgDelayMillis() {
        return FOLLOW_ON_SHORT_MSG_DELAY;
    }

    protected int getFollowOnLongMsgDelayMillis() {
        return FOLLOW_ON_LONG_MSG_DELAY;
    }

    protected int getConfirmPantiltStableMsgGapMillis() {
        return CONFIRM_PANTILT_STABLE_MSG_GAP_MILLIS;
    }

    protected int getConfirmStableMsgGapMillis() {
        return CONFIRM_STABLE_MSG_GAP_MILLIS;
    }


    /**
     * HashMap.put replaces an existing count, so a subclass that adds an OID after calling super's
     * populate method overrides the parent's entry for it.
     */
    protected void addToConfirmStableMap(String setOid, int maxRetries) {
        confirmStableMap.put(setOid, maxRetries);
    }

    protected void removeFromConfirmStableMap(String setOid) {
        confirmStableMap.remove(setOid);
    }

    protected abstract void populateConfirmStableMap();

    /**
     * Adds a new element to the map.
     * @param setOid the camera setting parameter OID prefix.
     * @param inquireOid the inquiry OID prefix.
     */
    protected void addToInquireAfterSetMap(String setOid, String inquireOid) {
        inquireAfterSetMap.put(setOid, inquireOid);
    }

    /**
     * Removes the element with OID prefix specified.
     * @param setOid the camera setting parameter OID prefix should be removed.
     */
    protected void removeFromInquireAfterSetMap(String setOid) {
        inquireAfterSetMap.remove(setOid);
    }

    /**
     * The method populates the Map when the object is created.
     * It should be overridden in a subclass if another map is needed.
     */
    protected abstract void populateInquireAfterSetMap();

    /**
     * Returns and OID of the inquire message that should be sent to the camera.
     * @param lastOid Provides last OID - the OID of the camera setting message sent.
     * @return Return the OID prefix of the inquiry message that should be followed after the last message.
     *         If no need to follow with an inquiry message, the method will return the last OID.
     */
    public String getInquireAfterSetOid (String lastOid) {
        // Lookup is by exact key. For example, if "a.b" maps to "a.c", then
        // getInquireAfterSetOid("a.b") gives "a.c", and an unmapped "x.y" comes back unchanged as
        // "x.y".
        String retOid = lastOid;
        if (inquireAfterSetMap.containsKey(lastOid))
            retOid = inquireAfterSetMap.get(lastOid);

        return retOid;
    }

    /**
     * Returns the number of milliseconds between iterations when confirming a change is stable.
     * @param req  - the request for which the check should be generated
     * @return - the time in milliseconds between camera status inquiries
     */
    public int getConfirmStableMsgGapMillis(GenericCameraParamChangeRequest req){
        // Exact string matches on the three joystick position OIDs; both branches go through
        // getters, so subclass timing overrides still apply.
        if( req.getOidString().equals("ptzjoystick.pos.pantilt") ||
                req.getOidString().equals("ptzjoystick.pos.zoom") ||
                req.getOidString().equals("ptzjoystick.pos.focus"))
            return getConfirmPantiltStableMsgGapMillis();
        else
            return getConfirmStableMsgGapMillis();
    }

    public int getConfirmStableRetries(String stroid) {
        // A missing key, including a null OID, returns 0, as HashMap.get gives null in that case.
        Integer retries = confirmStableMap.get(stroid);
        if (retries == null)
            return 0;
        return retries.intValue();
    }

    @Override
    public int convertFixedZoomVelToVariable(int tgtVal, int fixedVel) {
        int varVel;
        // Logically need to set velocity negative if tgtVal is zoom out.
        if (tgtVal == ZOOM_FIXED_TELE_BYTE) {
            varVel =  fixedVel;
        } else {
            varVel =  (-1) * fixedVel;
        }

        return varVel;
    }

    /**
     * Helper function to convert fixed focus velocity value to appropriate byte corresponding to the camera's
     * focus travel direction.
     *
     * @param fixedVel - internal or external velocity
     * @return -1 * fixedVel or fixedVel as appropriate
     */
    @Override
    public int convertFixedFocusVelToVariable(int tgtVal, int fixedVel) {
        int varVel;
        // Logically need to set velocity negative if tgtVal is not focus near.
        if (tgtVal == FOCUS_FIXED_NEAR_BYTE) {
            varVel =  fixedVel;
        } else {
            varVel =  (-1) * fixedVel;
        }

        return varVel;
    }

    public void updateCameraParam(AllInOneCameraModel cameraModel, String oidStr, Object newValue) throws MessageHandlerException {
        // The cast requires the model's device to be a GenericCameraDevice; any other type throws
        // ClassCastException.
        GenericCameraDevice device = (GenericCameraDevice) cameraModel.getDevice();
        Param<?> param = device.locateParam(OIDUtils.getFrom(oidStr));
        // An OID that resolves to no parameter stops processing before any value is read or any
        // event is sent.
        if (param == null)
            throw new MessageHandlerException("Message Processing failed - invalid parameter " + oidStr);

        // Range validation runs only for numeric parameters; other parameter types are written
        // without a device check.
        if ((param instanceof ParamNumber) && !device.validateParamChange(param, newValue)) {
            throw new MessageHandlerException("Message Processing received invalid data " + newValue + " for parameter " + oidStr + ". ");
        }

        // Reads and writes index 0 only. newValue must be non-null, because it is the receiver of
        // equals.
        Object origValue = ((Param) param).getValue(0);
        if (!newValue.equals(origValue)) {
            // only update param value if it has changed
            try {
                // call setValue directly rather than device driver paramChange method
                ((Param) param).setValue(device, newValue, 0, Param.UpdateType.Report);
                // EVT_CAMCHANGE fires only when the value actually differed and the write
                // succeeded.
                cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMCHANGE", oidStr, null, newValue));
            }catch (ParameterEncodingException e) {
                throw new MessageHandlerException("Message Processing failed to write new data " + newValue + " to parameter " + oidStr + ". ParameterEncodingException returned " + e);
            }
        }

        // A status event is always sent, even when the value was unchanged: an axis update for
        // paint or PTZ control OIDs, and a setting update for all others.
        if (isPaintControlParameter(oidStr) || isPtzControlParameter(oidStr))
            cameraModel.onEvent(new GenericCameraModelEvent("EVT_AXISSTATUSUPDATE", oidStr,null, newValue));
        else
            cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMSETTINGUPDATE", oidStr,null, newValue));
    }

}
