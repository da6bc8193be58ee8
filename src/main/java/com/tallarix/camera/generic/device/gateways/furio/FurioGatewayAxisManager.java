package com.tallarix.camera.generic.device.gateways.furio;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayAxisNotInitException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayException;
import com.tallarix.camera.generic.device.gateways.furio.exception.FurioGatewayNotAxisException;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.device.model.ICameraModelEventHandler;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.axis.FurioAxis;
import com.tallarix.camera.generic.furio.protocol.axis.FurioHomingState;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamInt;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the protocol-facing axis state (FurioAxis) and the value mapping (AxisMapping) for each
 * axis, keyed by the same name, and updates pan/tilt dynamic ratio from the camera's speed-by-zoom
 * parameter.
 */
public class FurioGatewayAxisManager implements ICameraModelEventHandler {
    
    // constants related to controlling pan/tile dynamic ratio from variable zoom setting
    private static final int PAN_TILT_DYNAMICRATIO_SPEEDBYZOOM_OFF = 0;
    /**
     * Reported as the pan/tilt dynamic ratio when speed by zoom is active; 0 when inactive; 50
     * when the camera has no such parameter.
     */
    private static final int PAN_TILT_DYNAMICRATIO_SPEEDBYZOOM_ON = 100;
    private static final int PAN_TILT_DYNAMICRATIO_SPEEDBYZOOM_NA = 50;
    
    // Linked hash map for axis data so always get axes in same order specified
    // when report list of axes to Furio Gateway Clients 
    private LinkedHashMap<String, FurioAxis> axisMap = new LinkedHashMap<>();
    /**
     * Must hold the same keys as axisMap. Most operations need an entry in both and throw
     * otherwise.
     */
    private HashMap<String, AxisMapping> axisMapping = new HashMap<>();
    
    /**
     * Static axis configuration data used during initialization
     *
     */
    protected static class AxisInit {
        protected final String name;
        protected final String cmdOid;
        protected final String inqOid;
        protected final String realOid;
        protected final boolean invert;
        
        protected AxisInit (String name, String cmdOid, String inqOid, String realOid, boolean invert) {
            this.name = name;
            this.cmdOid = cmdOid;
            this.inqOid = inqOid;
            this.realOid = realOid;
            this.invert = invert;
        }
    }
    
    /**
     * Default axis control setup defined statically
     */
    private static final HashMap<String,AxisInit> DEFAULT_AXES;
    
    static {
        // DEFAULT_AXES is a LinkedHashMap, so the order in which axes are built, and hence axisMap
        // order, follows the order of the put calls.
        DEFAULT_AXES = new LinkedHashMap<>(5);
        // default OIDs for axis to param mapping
        DEFAULT_AXES.put("pan", new AxisInit("pan", "ptzjoystick.vel.pan", "ptzjoystick.pos.pantilt.pan", "ptzjoystick.pos.pantilt.deg.pan", false));
        DEFAULT_AXES.put("tilt", new AxisInit("tilt", "ptzjoystick.vel.tilt", "ptzjoystick.pos.pantilt.tilt", "ptzjoystick.pos.pantilt.deg.tilt", false));
        DEFAULT_AXES.put("zoom", new AxisInit("zoom", "ptzjoystick.vel.zoom", "ptzjoystick.pos.zoom", "ptzjoystick.pos.zoom", false));
        DEFAULT_AXES.put("focus", new AxisInit("focus", "ptzjoystick.vel.focus", "ptzjoystick.pos.focus", "ptzjoystick.pos.focus", true));
        DEFAULT_AXES.put("iris", new AxisInit("iris", "paintbox.vel.iris.control", "paintbox.iris.control", "paintbox.iris.control", false));
    }
    
    private GenericFurioGatewayInterface gwDevice;
    
    
    /**
     * Constructor to setup internal data for axes
     * 
     * @param gwDevice Gateway access to device
     */
    public FurioGatewayAxisManager(GenericFurioGatewayInterface gwDevice) {
        this.gwDevice = gwDevice;
        // look for variable zoom param to determine the setting of the speed by zoom
        // modifiers for the pan and tilt axes dynamic ratios
        Param<?> zoomParam = gwDevice.getDevice().getParam(OIDUtils.getFrom("camera.speedbyzoom.on"));
        int panTiltDynamicRatio = PAN_TILT_DYNAMICRATIO_SPEEDBYZOOM_NA;
        // Only a ParamInt counts as speed-by-zoom support; otherwise pan/tilt report the neutral
        // 50 and no event handler is registered.
        if(zoomParam instanceof ParamInt) {
            // register with camera model to change pan tilt axis dynamic ratios when variable zoom changed
            gwDevice.getCameraModel().registerCamChangeEventHandler("camera.speedbyzoom.on", this);
            // get current state of variable zoom from camera model
            int zoomValue = (int) zoomParam.getValue(0);
            panTiltDynamicRatio = getDynamicRatioFromZoomVar(zoomValue);
            gwDevice.getLogger().info("Camera Variable Zoom setting is " + zoomValue + " - forcing pan/tilt axis dynamic ratio to " + panTiltDynamicRatio);
        }
        else {
            panTiltDynamicRatio = PAN_TILT_DYNAMICRATIO_SPEEDBYZOOM_NA;
        }
        
        for(AxisInit axisData: DEFAULT_AXES.values()) {
            String axisName = axisData.name;
            String cmdOid = axisData.cmdOid;
            String inqOid = axisData.inqOid;
            String realOid = axisData.realOid;
            boolean invertOutput = axisData.invert;
            // The iris output flips once more when the device reports an inverted iris, i.e. the
            // default flag XOR the device setting.
            if(axisName.equals("iris") && gwDevice.isIrisInverted()) {
                // iris needs parameter to report inverted setting 
                // iris need to reverse output value if parameter inverted
                invertOutput = !invertOutput;
            }
            FurioAxis axis = new FurioAxis(axisName);
            axis.setEnabled(true);
            // Axes that do not home are left alone; all others report Homed straight away.
            if(axis.getHoming() != FurioHomingState.NotAppropriate) {
                axis.setHoming(FurioHomingState.Homed);
            }
            if(isVariableZoomAxis(axis)) {
                axis.setDynamicRatio(panTiltDynamicRatio);
            }
            axisMap.put(axisName, axis);
            AxisMapping mapping = new AxisMapping(gwDevice, axisName, cmdOid, inqOid, realOid);
            try {
                // Copy the axis ratio and invert into the mapping so that both start out in
                // agreement.
                mapping.setRatio(axis.getRatio());
                mapping.setInvert(axis.isInvert());
            } catch (FurioGatewayException e) {
                gwDevice.getLogger().error("Exception " + e.getMessage() + " when setting up axis mapping for " + axisName);
            }
            // Output range is set up now. Input comes later from initVelControl, so mappings are
            // not initialized after construction.
            mapping.updateVelOutput(invertOutput);
            axisMapping.put(axisName, mapping);
        }
    }
    

    public boolean onIrisInvertChanged() {
        AxisMapping mapping = axisMapping.get("iris");
        if(mapping != null) {
            AxisInit axisData = DEFAULT_AXES.get("iris");
            // invert output if exactly one of axis invert and param invert is set
            boolean newInvert = axisData.invert ^ gwDevice.isIrisInverted();
            return mapping.updateVelOutput(newInvert);
        }
        else {
            gwDevice.getLogger().error("Furio Gateway Axis Manager unable to locate axis mapping for iris on iris invert changed.");
            return false;
        }
    }
    
    
    /**
     * Return a list of axes and status
     * @return List of axis info maps
     */
    public List<Map<String, String>> getAxisList() {
        List<Map<String, String>> axisList = new LinkedList<>();
        for(FurioAxis axis: axisMap.values()) {
            HashMap<String , String> axisInfo = new HashMap<>();
            axisInfo.put("ENABLED", axis.getEnableState().getWireVal());
            axisInfo.put("HOMING", axis.getHoming().getWireVal());
            // Uses FurioParsingTools formatting, while getAxisStatus writes YES/NO by hand.
            axisInfo.put("INVERTED", FurioParsingTools.booleanToString(axis.isInvert()));
            axisInfo.put("CONTEXT", axis.getName());
            axisList.add(axisInfo);
        }
        return axisList;
    }
    
    /**
     * Return status of axis
     * 
     * @param axisName Name of axis
     * @return Map of status fields
     * @throws FurioGatewayNotAxisException 
     */
    public Map<String,String> getAxisStatus(String axisName) throws FurioGatewayNotAxisException {
        FurioAxis axis = axisMap.get(axisName);
        Map<String,String> statusMap = new HashMap<>();
        if(axis != null) {
            statusMap.put("ENABLE", axis.getEnableState().getWireVal());
            statusMap.put("HOMING", axis.getHoming().getWireVal());
            String invertString;
            if(axis.isInvert()) {
                invertString = "YES";
            }
            else {
                invertString = "NO";
            }
            statusMap.put("INVERT", invertString);
            statusMap.put("RATIO", Integer.toString(axis.getRatio()));
            // Acceleration and deceleration share one damping value, so both fields always match.
            statusMap.put("ACCELDAMPING", Integer.toString(axis.getDamping()));
            statusMap.put("DECELDAMPING", Integer.toString(axis.getDamping()));
            statusMap.put("DYNAMICRATIO", Integer.toString(axis.getDynamicRatio()));
            statusMap.put("HIGHLIM", "NONE");
            statusMap.put("LOWLIM", "NONE");
            return statusMap;
        }
        else {
            throw new FurioGatewayNotAxisException("Invalid axis " + axisName);
        }
    }
    
    
    /**
     * Return info of axis
     * 
     * @param axisName Name of axis
     * @return Map of info fields
     * @throws FurioGatewayNotAxisException 
     */
    public Map<String,String> getAxisInfo (String axisName) throws FurioGatewayNotAxisException {
        Map<String,String> statusMap = new HashMap<>();
        FurioAxis axis = axisMap.get(axisName);
        if(axis != null) {
            statusMap.put("ENABLE", axis.getEnableState().getWireVal());
            statusMap.put("INVERTED", FurioParsingTools.booleanToString(axis.isInvert()));
            statusMap.put("RATIO", Integer.toString(axis.getRatio()));
            statusMap.put("ACCELDAMPING", Integer.toString(axis.getDamping()));
            statusMap.put("DECELDAMPING", Integer.toString(axis.getDamping()));
            return statusMap;
        }
        else {
            throw new FurioGatewayNotAxisException("Invalid axis " + axisName);
        }
    }
    
    /**
     * Toggle the invert setting of an axis in axis data and axis mapping converter
     * 
     * @param axisName Name of axis to modify
     * @param sessionId Session ID of furio gateway command generating request (for exclusion with event)
     * @throws FurioGatewayException
     */
    public void invertAxis(String axisName, ISessionId sessionId) throws FurioGatewayException {
        FurioAxis axis = axisMap.get(axisName);
        AxisMapping mapping = axisMapping.get(axisName);
        if(axis != null && mapping != null) {
            // Flip the axis state first, then copy the result to the mapping so that both hold the
            // same value.
            axis.invert();
            mapping.setInvert(axis.isInvert());
            // The originating session goes with the event so that the sender can be told apart
            // from other clients.
            gwDevice.onFurioEvent(new FurioEvent(sessionId, "AXISMODIFIED", axisName));
        }
        else {
            throw new FurioGatewayNotAxisException("Invalid axis " + axisName);
        }
    }

    
    /**
     * 
     * Apply new ratio for axis in axis data and axis mapping converter
     * 
     * @param axisName Name of axis to modify
     * @param ratio New axis ratio
     * @param sessionId Session ID of furio gateway command generating request (for exclusion with event)
     */
    public void setAxisRatio(String axisName, int ratio, ISessionId sessionId) throws FurioGatewayException {
        FurioAxis axis = axisMap.get(axisName);
        AxisMapping mapping = axisMapping.get(axisName);
        if(axis != null && mapping != null) {
            axis.setRatio(ratio);
            mapping.setRatio(ratio);
            gwDevice.onFurioEvent(new FurioEvent(sessionId, "AXISMODIFIED", axisName));
        }
        else {
            throw new FurioGatewayNotAxisException("Invalid axis " + axisName);
        }
    }

    
    /**
     * Apply new acceleration and deceleration damping for axis in axis data
     * 
     * @param axisName Name of axis to modify
     * @param damping New axis acceleration and deceleration damping value
     * @param sessionId Session ID of furio gateway command generating request (for exclusion with event)
     */
    public void setAxisDamping(String axisName, int damping, ISessionId sessionId) throws FurioGatewayException {
        FurioAxis axis = axisMap.get(axisName);
        AxisMapping mapping = axisMapping.get(axisName);
        if(axis != null && mapping != null) {
            axis.setDamping(damping);
            gwDevice.onFurioEvent(new FurioEvent(sessionId, "AXISMODIFIED", axisName));
        }
        else {
            throw new FurioGatewayNotAxisException("Invalid axis " + axisName);
        }
    }
    
    
    /**
     * Ignore request to set dynamic ratio - dynamic ratio is read only through the Furio Gateway
     * 
     * @param axisName Name of axis to modify
     * @param dynamicRatio New axis dynamic ratio value
     * @param sessionId Session ID of furio gateway command generating request (for exclusion with event)
     */
    public void setAxisDynamicRatio(String axisName, int dynamicRatio, ISessionId sessionId) throws FurioGatewayException {
        // Always a no-op; dynamic ratio only changes through the speed-by-zoom event.
        gwDevice.getLogger().info("Ignoring request to set dynamic ratio for " + axisName + " - Dynamic Ratio is read only through the Furio Gateway ");
    }
    
    public void setAxisDynamicRatioOld(String axisName, int dynamicRatio, ISessionId sessionId) throws FurioGatewayException {
        FurioAxis axis = axisMap.get(axisName);
        AxisMapping mapping = axisMapping.get(axisName);
        if(axis != null && mapping != null) {
            axis.setDynamicRatio(dynamicRatio);
            gwDevice.onFurioEvent(new FurioEvent(sessionId, "AXISMODIFIED", axisName));
        }
        else {
            throw new FurioGatewayNotAxisException("Invalid axis " + axisName);
        }
    }

    
    /**
     * Initialize the velocity mapping of an input axis to a control value
     *  
     * @param axisName The name of the axis mapping to update
     * @param minVal Minimum velocity value of joystick input
     * @param maxVal Maximum velocity value of joystick input
     * @param initVal Initial velocity value of joystick input
     * @param model Model for mapping
     * @param sessionId Session ID of originating gateway user
     * @return true if mapping initialized
     * @throws FurioGatewayException
     */
    public boolean initVelControl(String axisName, int minVal, int maxVal, int initVal, String model, ISessionId sessionId) throws FurioGatewayException {
        AxisMapping mapping = axisMapping.get(axisName);
        if(mapping != null) {
            // The setVelInput result is ignored; the result of initalize() reports whether the
            // axis can be driven.
            mapping.setVelInput(minVal, maxVal, initVal, model);
            // The event is sent even when initialization then fails.
            gwDevice.onFurioEvent(new FurioEvent(sessionId, "AXISMODIFIED", axisName));
            return mapping.initalize();
        }
        else {
            throw new FurioGatewayNotAxisException("Unable to locate mapping for axis " + axisName);
        }
    }
    
    
    /**
     * Direct control of axis value to params
     * 
     * Assumes  axis mapping in place
     * 
     * @param axisName Axis to control
     * @param inputValue Value from user
     * @return Corresponding value to send to the params
     * @throws FurioGatewayException 
     */
    public double getAxisValToModel(String axisName, double inputValue) throws FurioGatewayException {
        AxisMapping mapping = axisMapping.get(axisName);
        if(mapping != null && mapping.isInitialized()) {
            return mapping.convert(inputValue);
        }
        else {
            throw new FurioGatewayAxisNotInitException("Axis not initialized for direct control ");
        }
    }
    

    public String getCmdOid(String axisName) throws FurioGatewayException {
        AxisMapping mapping = axisMapping.get(axisName);
        if(mapping != null) {
            return mapping.getCmdOid();
        }
        else {
            throw new FurioGatewayNotAxisException("Invalid axis when requesting cmd OID");
        }
    }


    public String getInqOid(String axisName) throws FurioGatewayException {
        AxisMapping mapping = axisMapping.get(axisName);
        if(mapping != null) {
            return mapping.getInqOid();
        }
        else {
            throw new FurioGatewayNotAxisException("Invalid axis when requesting inq OID");
        }
    }


    public String getRealOid(String axisName) throws FurioGatewayException {
        AxisMapping mapping = axisMapping.get(axisName);
        if(mapping != null) {
            return mapping.getRealOid();
        }
        else {
            throw new FurioGatewayNotAxisException("Invalid axis when requesting real OID");
        }
    }
    
    
    /**
     * Method to convert the values of a batch of axes to params
     * 
     * @param inValues Map of axis name and value pairs received from a Furio Gateway Client
     * @return Map of command parameter OIDs and converted values
     * @throws FurioGatewayException
     */
    public Map<String, Object> convertAxisValues(Map<String , Number> inValues) throws FurioGatewayException {
        Map<String, Object> outValues = new HashMap<>();
        for(Map.Entry<String, Number> entry: inValues.entrySet()) {
            String axisName = entry.getKey();
            // Read as float, so large or very precise inputs lose precision before conversion.
            double axisInVal = entry.getValue().floatValue();
            // One unknown or uninitialized axis throws and drops the whole batch, with no partial
            // result returned.
            double axisOutVal = getAxisValToModel(axisName, axisInVal);
            String axisOutOid = getCmdOid(axisName);
            // Rounded to the nearest int for the integer command parameter, e.g. 12.5 becomes 13
            // and -12.5 becomes -12.
            outValues.put(axisOutOid, (int) Math.round(axisOutVal));
            gwDevice.getLogger().debug("Axis " + axisName + " converted from " + axisInVal + " to " + axisOutVal );
        }
        return outValues;
    }


    /**
     * Determines if the axis is one of the pan or tilt axes which are modified 
     * when the camera variable zoom is changed
     * @param axis Axis to check
     * @return true is this is pan or tilt axis whose dynamic ratio should be
     *         modified when variable zoom is changed in the model
     * 
     */
    protected static boolean isVariableZoomAxis(FurioAxis axis) {
       if(axis.getName().equals("pan") || axis.getName().equals("tilt")) {
           return true;
       }
       return false;
    }
    
    
    /**
     * Get the dynamic ratio value for pan and tilt axis from the variable zoom setting
     * @param zoomValue Variable zoom value from camera model parameter 
     * @return Dynamic ratio for speed by zoom enabled or disabled 
     */
    protected int getDynamicRatioFromZoomVar(int zoomValue) {
        // Whether a zoom value means active is decided by the device's protocol adapter.
        if(gwDevice.getDevice().getProtocolAdapter().isSpeedByZoomActive(zoomValue)) {
            return PAN_TILT_DYNAMICRATIO_SPEEDBYZOOM_ON;
        }
        else {
            return PAN_TILT_DYNAMICRATIO_SPEEDBYZOOM_OFF;
        }
    }

    /**
     * Handle event from camera model related to camera variable zoom change 
     */
    @Override
    public void handleEvent(ICameraModelEvent event) {
        // Only speed-by-zoom changes matter here; any other camera change event is ignored.
        if(event.getEventType().equals("camera.speedbyzoom.on")) {
            Object evData = event.getEventData();
            if(evData instanceof Integer) {
                int newZoomVar = (int) evData;
                int newPanTiltDynamicRatio = getDynamicRatioFromZoomVar(newZoomVar);
                gwDevice.getLogger().info("Camera Variable Zoom changed to " + newZoomVar + " updating pan/tilt axis dynamic ratio to " + newPanTiltDynamicRatio);
                for(FurioAxis axis: axisMap.values()) {
                    if(isVariableZoomAxis(axis)) {
                        // Events are sent only for axes whose ratio actually changed, so repeated
                        // equal values stay silent.
                        boolean change = axis.setDynamicRatio(newPanTiltDynamicRatio);
                        if(change) {
                            ISessionId sessionId = event.getSessionId();
                            if(sessionId == null) {
                                // A change coming from the camera itself has no session, so the
                                // gateway's own session is used.
                                sessionId = gwDevice.getGatewaySessionId();
                            }
                            gwDevice.onFurioEvent(new FurioEvent(sessionId, "AXISMODIFIED", axis.getName()));
                        }
                        
                    }
                }
            }
        }
    }
    
}
