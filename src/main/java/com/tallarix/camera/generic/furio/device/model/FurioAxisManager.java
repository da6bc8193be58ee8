package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.IAxisManager;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.device.model.requests.AxisConfigRequest;
import com.tallarix.camera.generic.device.model.requests.PaintControlRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlEnableRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.device.RoboticDevice;
import com.tallarix.camera.generic.furio.device.drivers.FurioUdpDirectControlSender;
import com.tallarix.camera.generic.furio.protocol.FurioProtocolAdapter;
import com.tallarix.camera.generic.furio.protocol.JoystickMode;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.IFurioCommandListener;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisListCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.AxisStatusCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.ClearFaultsCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SlavingDisableCommand;
import com.tallarix.camera.generic.furio.protocol.command.axis.SlavingEnableCommand;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;
import com.tallarix.gear.param.ConstraintNumber;
import com.tallarix.gear.param.Param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Handles the Furio axis model, connection, and control.
 */
public class FurioAxisManager implements IAxisManager, IFurioCommandListener
{
    /**
     * Enumerator to define the states for axis initialization.
     */
    private enum FurioAxisManagerState
    {
        NotInit,
        Initializing,
        InitializingAxes,
        Ready
    }

    /** Lock to control access to axes control */
    private Object controlLock = new Object();
    
    private final FurioModel model;
    private final RoboticDevice device;
    private final PaintCameraManager paintManager;
    /** Default axis status polling period - 1 second */
    private static final int DEFAULT_AXIS_STATUS_PERIOD_MILLIS = 1000;

    private volatile boolean isActiveSessionOnHead = false;
    private final ISessionId NO_ACTIVE_SESSION_ID;
    private volatile ISessionId activePtzControlSessionId;
    /**
     * This session id is kept while the head is inactive. setHeadActive applies it once the head
     * becomes active again.
     */
    private volatile ISessionId desiredPtzControlSessionId;
    private volatile JoystickMode joystickMode;
    
    /**
     * Static, so one map is shared by every FurioAxisManager instance, and commands from any head
     * land here. Every access is synchronized on the map itself.
     */
    private static final Map<FurioCommand, ICameraModelRequest> commandsInProgress = new HashMap<FurioCommand, ICameraModelRequest>();
    
    /** Pointers to axis models */
    private final Object axisLock = new Object();
    private Map<String, FurioAxisModel> connectedAxes = new HashMap<String, FurioAxisModel>();
    private List<String> connectedAxisList = new LinkedList<String>();
    
    /** Helper class to send UDP direct control commands to axis drivers on the head */
    private FurioUdpDirectControlSender directControlSender;
    
    /** Flag to indicate the head supports dynamic runtime */
    private boolean supportsDynamicRuntime;
    /** Axis status poll period.  Defaults to 1 second */
    private int axisStatusPeriodMillis = DEFAULT_AXIS_STATUS_PERIOD_MILLIS;
    /** For logging */
    private final IGenericCameraLogger log;
    
    /** Current Axis Manager state */
    private FurioAxisManagerState state;
    /** Count of axes that haven't yet reported in status that they are ready */
    private int axesNotYetReady;
    /** Retry count on the attempt to initialize the axis manager */
    private int initRetryCount;

    /**
     * Create an axis manager for the given camera model.
     * @param model the FurioModel owning this axis manager
     */
    public FurioAxisManager(FurioModel model)
    {
        this.model = model;
        this.device = model.getDevice();
        this.log = model.getLogger();
        this.paintManager = model.getPaintCameraManager();
        state = FurioAxisManagerState.NotInit;
        this.NO_ACTIVE_SESSION_ID = device.getSessionIdManager().getInvalidSessionId();
        activePtzControlSessionId = NO_ACTIVE_SESSION_ID;
        desiredPtzControlSessionId = NO_ACTIVE_SESSION_ID;
        // This runs before any axis exists, so it only seeds joystickMode. axisListUpdated later
        // copies the mode onto each axis it creates or resets.
        onJoystickModeChanged(model.locateParam("params.axis.joystick.mode"));
        
        // Constructed last because it receives this manager. Every field it might read through
        // getters is already assigned by this point.
        directControlSender = new FurioUdpDirectControlSender(this);
    }
    
    /**
     * Get the logger for this axis manager
     * @return the logger
     */
    public IGenericCameraLogger getLogger()
    {
        return log;
    }
    
    /**
     * Get the camera model for this axis manager
     * @return the model
     */
    public FurioModel getModel()
    {
        return model;
    }
    
    /**
     * Update axis status poll period.
     * @param statusPollMillis axis status poll period
     */
    public void setStatusPollMillis(int statusPollMillis)
    {
        if (axisStatusPeriodMillis != statusPollMillis)
        {
            model.getLogger().info("Updating Axis status poll period from " + axisStatusPeriodMillis + "ms to " + statusPollMillis + "ms.");
            axisStatusPeriodMillis = statusPollMillis;
        }
    }
    
    /**
     * Get the current status poll period, in milliseconds.
     * @return the current configured status poll period.
     */
    public long getStatusPollMillis()
    {
        return (long)axisStatusPeriodMillis;
    }
    
    /**
     * Update any joystick mode changes
     * @param param the param that updated
     */
    public void onPtzConfigOptionChanged(Param<?> param)
    {
        String strOid = param.getOid().getStrOID();
        if (strOid.equals("params.axis.joystick.mode"))
        {
            onJoystickModeChanged(param);
        }
    }

    /**
     * Respond to joystick mode changes.
     * @param joystickParam the mode param
     */
    protected void onJoystickModeChanged(Param<?> joystickParam)
    {
        if (joystickParam != null)
        {
            Object valObj =  joystickParam.getValue(0);
            if ((valObj != null) && (valObj instanceof Integer))                    
            {
                try
                {
                    JoystickMode newMode = JoystickMode.parseFromParam((Integer)valObj);
                    if (newMode != joystickMode)
                    {
                        getLogger().user("Joystick mode changed to " + newMode);
                        joystickMode = newMode;
                        // This iterates connectedAxes under axisLock, so axisListUpdated and
                        // resetAxes cannot change the map during the loop.
                        synchronized(axisLock)
                        {
                            for (FurioAxisModel axis : connectedAxes.values())
                            {
                                axis.setJoystickMode(newMode);
                            }
                        }
                    }
                }
                catch (IllegalArgumentException e)
                {
                    getLogger().exception(e, "Parsing joystick mode " + valObj);
                }
            }
            else
            {
                getLogger().error("Unable to read valid joystick mode from params.axis.joystick.mode");
            }
        }
        else
        {
            getLogger().error("Unable to locate joystick mode param params.axis.joystick.mode");
        }
    }
    
    /**
     * Close the axis manager.
     */
    public void close()
    {
        // Axes are reset before the UDP sender disconnects. resetAxes ends in
        // setHeadActive(false), which may itself call stopAxisControl. The second disconnect
        // covers the case where the head was never active.
        resetAxes();
        directControlSender.disconnect();
    }
    
    /**
     * Reset axes, triggered on disconnect.
     */
    public void resetAxes()
    {
        Collection<FurioAxisModel> axesToClose = null;
        synchronized(axisLock)
        {
            state = FurioAxisManagerState.NotInit;
            // Take a copy before clearing the map so each removed axis can still be closed.
            // connectedAxisList is left untouched, so getConnectedAxisTags keeps returning the old
            // tags until the next axis list arrives.
            axesToClose = new ArrayList<FurioAxisModel>(connectedAxes.values());
            connectedAxes.clear();
            if ((axesToClose != null) && !axesToClose.isEmpty())
            {
                for (FurioAxisModel axis : axesToClose)
                {
                    axis.close();
                }
            }
        }
        // Called outside axisLock, because setHeadActive takes controlLock. This avoids holding
        // both locks at once.
        setHeadActive(false);
    }
    
    /**
     * Initialize the Furio axes, by getting a list of currently connected
     * axes and reporting on their status.
     */
    public void initializeAxes()
    {
        synchronized(axisLock)
        {
            // A second init request without a reset in between is logged, and everything is torn
            // down first. This keeps the axes from a previous list out of the new initialisation.
            if (state != FurioAxisManagerState.NotInit)
            {
                log.error("FurioAxisManager: Request to initialize axes when in state " + state + ".  Resetting axes.");
                resetAxes();
            }
            state = FurioAxisManagerState.Initializing;
        }

        supportsDynamicRuntime = model.supportsDynamicRuntime();
        log.debug("FurioAxisManager: Initializing Axes - sending request for Axis List");
        // The retry counter is zeroed before the request is queued. This gives each new init
        // exactly one retry in axisListFailed.
        initRetryCount = 0;
        FurioCommand commandToSend = new AxisListCommand();
        model.queueCommand(commandToSend, false, false);
    }
    
    /**
     * Get list of axes configured during axis init.
     * @return list of axes configured during axis init.
     */
    public List<String> getConnectedAxisTags()
    {
        synchronized(axisLock)
        {
            return connectedAxisList;
        }
    }
    
    /**
     * Get flag to indicate if the head supports dynamic runtime.
     * @return true if the head supports dynamic runtime.
     */
    public boolean supportsDynamicRuntime()
    {
        return supportsDynamicRuntime;
    }

    /**
     * Respond to an update in the axis list during a
     * resync.
     * @param axisList new axis list
     */
    public void axisListUpdated(List<AxisListCommand.AxisListData> axisList)
    {
        Map<String, FurioAxisType> supportedAxes = FurioAxisType.getSupportedAxes();
        boolean requiresAxesClearFaults = model.requiresAxesClearFaults();
        
        boolean hasIris = false;
        synchronized(axisLock)
        {
            // The ready count restarts from zero for each axis list. Only supported axes add to
            // it, so one axisReady(true) is expected for each supported axis.
            axesNotYetReady = 0;
            state = FurioAxisManagerState.InitializingAxes;
            
            for (AxisListCommand.AxisListData axisData : axisList)
            {
                String axisTag = axisData.getAxis();
                if (requiresAxesClearFaults)
                {
                    // A fault clear is queued for every listed axis when the head needs it,
                    // including unsupported ones. It is queued before that axis's status can
                    // report ready.
                    queueCommand(new ClearFaultsCommand(axisTag), false, false);
                }
                if (supportedAxes.containsKey(axisTag))
                {
                    if (!hasIris && axisTag.equals("iris"))
                    {
                        hasIris = true;
                    }
                    FurioAxisModel axisModel = connectedAxes.get(axisTag);
                    // An axis model that already exists is reused and only reset. This keeps its
                    // params and state across a resync.
                    if (axisModel == null)
                    {
                        axisModel = new FurioAxisModel(supportedAxes.get(axisTag), this, model.supportsActiveAxisConfig());
                        connectedAxes.put(axisTag, axisModel);
                    }
                    axisModel.reset(axisData);
                    axisModel.setJoystickMode(joystickMode);
                    axesNotYetReady++;
                }
                else
                {
                    log.user("Detected unsupported axis " + axisTag);
                }
                // A cue/recall capability is turned on by the presence of the xy axis, even when
                // xy itself is unsupported. Nothing here ever turns it back off.
                if (axisTag.equals("xy"))
                {
                    model.setCanCueRecall(true);
                }
            }
            // Use the master supported axis list instead of just
            // the axes returned in AXIS LIST to make sure axes are
            // returned in the correct order for UI.
            List<String> supportedAxisTags = FurioAxisType.getSupportedAxisList();
            List<String> axisTags = new LinkedList<String>();
            Iterator<String> iter = supportedAxisTags.iterator();
            while (iter.hasNext())
            {
                String axisTag = iter.next();
                if (connectedAxes.containsKey(axisTag))
                {
                    axisTags.add(axisTag);
                }
            }
            // The list is replaced rather than changed in place, so callers of
            // getConnectedAxisTags always hold a snapshot that cannot be altered.
            connectedAxisList = Collections.unmodifiableList(axisTags);
            // Iris is handed to the axis model when the head has an iris axis. Otherwise the paint
            // manager keeps control of it.
            paintManager.suppressIris(hasIris);
        }
    }
    
    /**
     * Handle a failure of the AXIS LIST request
     * @param errorCode optional error code to log
     */
    public void axisListFailed(String errorCode)
    {
        synchronized(axisLock)
        {
            if (state == FurioAxisManagerState.Initializing)
            {
                // Exactly one retry is allowed. A second failure while still Initializing reports
                // initialisation failure to the system manager.
                if (initRetryCount == 0)
                {
                    // Try the AXIS LIST command again
                    log.warn("Request for AXIS LIST failed with error " + errorCode + " - retrying");
                    model.queueCommand(new AxisListCommand(), false, false);
                    initRetryCount++;
                }
                else
                {
                    log.warn("Request for AXIS LIST failed with error " + errorCode + " - setting axis initialization failed");
                    model.getSystemManager().initFailed();
                }
            }
            else
            {
                log.error("Received notification that AXIS LIST failed with error " + errorCode + " when axis manager in state " + state);
            }
        }
    }
    
    
    /**
     * Called when an axis reports whether it is ready.
     * When all axes report in this way, axis initialization is complete.
     * @param axis the axis that is reporting
     * @param isReady true if the axis is reporting it is ready; false if it is reporting it is not ready
     */
    protected void axisReady(String axis, boolean isReady)
    {
        boolean reportReady = false;
        synchronized(axisLock)
        {
            // Ready reports from polling that arrive after initialisation, or before the axis
            // list, are only logged.
            if (state == FurioAxisManagerState.InitializingAxes)
            {
                // Not-ready reports leave the count alone. Each ready report lowers it, so
                // duplicate ready reports from one axis can finish initialisation early.
                if (isReady)
                {
                    axesNotYetReady--;
                    // Uses <= rather than == so that a list with no supported axes still reaches
                    // Ready on the first report.
                    if (axesNotYetReady <= 0)
                    {
                        state = FurioAxisManagerState.Ready;
                        reportReady = true;
                    }
                }
            }
            else
            {
                log.error("FurioAxisManager: Axis ready for " + axis +" with state " + isReady + " received when axis manager state is " + state);
            }
        }
        // axesInit is called outside axisLock, once, on the transition to Ready.
        if (reportReady)
        {
            model.getSystemManager().axesInit();
        }
    }

    /**
     * Respond to system initialization ready
     */
    public void systemReady()
    {

    }

    /**
     * Get flag indicating if head is under external control
     * by an active session
     * @return true if head is under external control
     */
    public boolean isActiveSessionOnHead()
    {
        return isActiveSessionOnHead;
    }
    
    /**
     * Update control of the head based on the provided active session value
     * @param newActiveSessionId the new active session id
     */
    public void setHeadActiveSessionId(String newActiveSessionId)
    {
        boolean isControllerSessionId = model.getSystemManager().isControllerSessionId(newActiveSessionId);
        setHeadActive(isControllerSessionId);
    }
    
    /**
     * Update control of the head based on the input flag
     * @param isActive true if the head is under external control
     */
    public void setHeadActive(boolean isActive)
    {
        synchronized(controlLock)
        {
            // Only transitions act. Repeating the same value does nothing, so start and stop
            // happen once per change.
            if (isActive && !isActiveSessionOnHead)
            {
                log.user("Direct joystick control of Furio Head enabled.");
                isActiveSessionOnHead = true;
                model.setParamValue("ptzjoystick.enable", 1, false);
                // Also enable PTZ control if it was stored when deactivated
                if (desiredPtzControlSessionId != activePtzControlSessionId)
                {
                    setActivePtzControlSession(desiredPtzControlSessionId);
                }
                notifyAxesJoystickEnabled(true);
                startAxisControl();
            }
            else if (isActiveSessionOnHead && !isActive)
            {
                log.user("Direct joystick control of Furio Head disabled.");
                isActiveSessionOnHead = false;
                // On deactivation the PTZ session is released first. That calls stopAllAxes, since
                // isActiveSessionOnHead is already false. The UDP channel is closed only after
                // that.
                setActivePtzControlSession(NO_ACTIVE_SESSION_ID);
                model.setParamValue("ptzjoystick.enable", 0, false);
                stopAxisControl();
                notifyAxesJoystickEnabled(false);
            }
        }
    }

    /**
     * Update an individual axis status with information provided
     * during polling.
     * @param axisName the name of the axis to update
     * @param axisData the status data returned during axis status polling
     */
    public void axisStatusUpdated(String axisName, AxisStatusCommand.AxisStatusData axisData) 
    {
        FurioAxisModel axisModel = null;
        synchronized(axisLock)
        {
            axisModel = connectedAxes.get(axisName);
        }
        if (axisModel != null)
        {
            axisModel.update(axisData);
        }
        else
        {
            log.error("FurioAxisManager: Received AXIS STATUS message response for unsupported axis " + axisName);
        }
    }

    /**
     * Handle the case where the axis status request failed during polling.
     * @param axisName the name of the axis to update
     * @param errorCode the error code returned
     */
    public void axisStatusError(String axisName, String errorCode)
    {
        FurioAxisModel axisModel = null;
        synchronized(axisLock)
        {
            axisModel = connectedAxes.get(axisName);
        }
        if (axisModel != null)
        {
            axisModel.statusError(errorCode);
        }
        else
        {
            log.error("FurioAxisManager: Received AXIS STATUS message response for unsupported axis " + axisName);
        }        
    }
    
    /**
     * Send the event to the axis model for processing.
     * @param axis the name of the axis
     * @param event the event to process
     * @return true if the axis manager was able to resolve the event
     */
    public boolean onFurioEventForAxis(String axis, FurioEvent event)
    {
        FurioAxisModel axisModel = null;
        synchronized(axisLock)
        {
            axisModel = connectedAxes.get(axis);
        }
        if (axisModel != null)
        {
            axisModel.onEvent(event);
        }
        // Always returns true, even when the axis is not connected, so the event counts as
        // resolved either way.
        return true;
    }

    /**
     * Notify the axes if they are or are not enabled for joystick control.
     * @param isEnabled true if axes are enabled
     */
    private void notifyAxesJoystickEnabled(boolean isEnabled)
    {
        // Read without axisLock. The caller only holds controlLock.
        for (FurioAxisModel axis : connectedAxes.values())
        {
            axis.setJoystickEnabled(isEnabled);
        }
        // Time-based velocity control is exposed only when joystick control is enabled and the
        // head supports dynamic runtime. Otherwise it is always locked.
        if (isEnabled && supportsDynamicRuntime)
        {
            setParamValue("axis.status.time.controlaccess", 1, false);
            setParamAccess("ptzjoystick.vel.time", 1);
        }
        else
        {
            setParamValue("axis.status.time.controlaccess", 0, false);
            setParamAccess("ptzjoystick.vel.time", 0);
        }
    }
    
    /**
     * Handle a request to enable or disable direct axis control via
     * on-camera joystick.
     * @param request the request containing data about the command
     * @return the response to the request
     */
    @Override
    public ICameraModelRequest handlePtzControlEnableRequest(PtzControlEnableRequest request)
    {
        ISessionId tgtSessionId = request.getTgtSessionId();
        boolean force = request.isForceSet();
        boolean release = request.isReleaseSet();
        
        ICameraModelResponse response = null;
        if (release)
        {
            response = handleDisableRequest(tgtSessionId, force, request);
        }
        else
        {
            response = handleEnableRequest(tgtSessionId, force, request);
        }
        request.setResponse(response);
        return request;
    }
    
    /**
     * Handle a request to enable direct axis control via on-camera joystick.
     * @param tgtSessionId the session ID requesting enabling
     * @param force flag indicating whether to force other sessions off
     * @param request the request container
     * @return the response to the request
     */
    private ICameraModelResponse handleEnableRequest(ISessionId tgtSessionId, boolean force, ICameraModelRequest request)
    {        
        ICameraModelResponse response = null;
        synchronized(controlLock)
        {
            if (isActiveSessionOnHead)
            {
                if (force)
                {
                    // A forced enable on an active head still sends slaving enable. Even so, it
                    // answers Done straight away without waiting for the command.
                    model.queueCommand(new SlavingEnableCommand(true), false, false);
                }
                setActivePtzControlSession(tgtSessionId);
                response = GenericCameraModelResponseFactory.getDoneResponse("OK", activePtzControlSessionId); 
            }
            else if (force)
            {
                // Send a command, and store the session id
                // for later.  But do not notify clients.
                desiredPtzControlSessionId = tgtSessionId;
                FurioCommand command = new SlavingEnableCommand(true);
                command.setListener(this);
                synchronized(commandsInProgress)
                {
                    commandsInProgress.put(command, request);
                }
                model.queueCommand(command, false, false);
                response = GenericCameraModelResponseFactory.getInProgressResponse("Request sent to device.");
            }
            else
            {
                // Cannot control when not ready unless you force it
                response = GenericCameraModelResponseFactory.getFailResponse("Request denied.");
            }
        }
        return response;
    }

    /**
     * Handle a request to disable direct axis control via on-camera joystick.
     * @param tgtSessionId the session ID requesting disabling
     * @param force flag indicating whether to force other sessions off
     * @param request the request containing this cammand
     * @return the response to the request
     */
    private ICameraModelResponse handleDisableRequest(ISessionId tgtSessionId, boolean force, ICameraModelRequest request)
    {
        ICameraModelResponse response = null;
        synchronized(controlLock)
        {
            if (force && isActiveSessionOnHead)
            {
                String headSessionId = model.getSystemManager().getHeadSessionId();
                if (headSessionId != null)
                {
                    // Send a command and wait for it to complete.
                    FurioCommand command = new SlavingDisableCommand(headSessionId);
                    command.setListener(this);
                    synchronized(commandsInProgress)
                    {
                        commandsInProgress.put(command, request);
                    }
                    model.queueCommand(command, false, false);
                    response = GenericCameraModelResponseFactory.getInProgressResponse("Request sent to device.");
                }
                else
                {
                    response = GenericCameraModelResponseFactory.getDoneResponse("OK");
                }
                // The local session is released straight away, whether or not a slaving disable
                // command was sent.
                setActivePtzControlSession(NO_ACTIVE_SESSION_ID);
            }
            else if (force || isActivePtzControlSession(tgtSessionId))
            {
                setActivePtzControlSession(NO_ACTIVE_SESSION_ID);
                response = GenericCameraModelResponseFactory.getDoneResponse("OK", activePtzControlSessionId);
            }
            else
            {
                // Release denied when not forced and the session is not active
                response = GenericCameraModelResponseFactory.getFailResponse("Request denied.");
            }
        }
        return response;
    }

    /**
     * Check if the input session id is our current active control session
     * @param sessionId the session id to check
     * @return true if the input is currently active
     */    
    private boolean isActivePtzControlSession(ISessionId sessionId)
    {
        ISessionId activeId = activePtzControlSessionId;
        // No session matches while the head has no active session or while control is released.
        // This keeps the NO_ACTIVE_SESSION_ID sentinel from ever matching a caller.
        if (!isActiveSessionOnHead || (sessionId == null) || (activeId == null) || (activeId == NO_ACTIVE_SESSION_ID))
        {
            return false;
        }
        // The identity check is tried first. Otherwise two distinct ISessionId objects match when
        // they carry the same intValue.
        return (sessionId == activeId) || (sessionId.intValue() == activeId.intValue());
    }
    
    private void setActivePtzControlSession(ISessionId sessionId)
    {
        boolean stopAxes = false;
        synchronized(controlLock)
        {
            // While the head is not under external control, any session change stops all axes, and
            // releasing the session always stops them, so no stale velocity keeps running.
            if (!isActiveSessionOnHead || (sessionId == NO_ACTIVE_SESSION_ID))
            {
                stopAxes = true;
            }
            activePtzControlSessionId = sessionId;
            // Active and desired are always set together here. Only the forced enable on an
            // inactive head sets desired alone.
            desiredPtzControlSessionId = sessionId;
        }
        if (stopAxes)
        {
            // Stop all axes
            stopAllAxes();
        }
        if (sessionId == NO_ACTIVE_SESSION_ID)
        {
            log.info("Disabling local joystick control session.");
        }
        else
        {
            log.info("Setting local joystick control session to " + sessionId.intValue());
        }
        // This is reported with the sentinel's intValue when control is released, so clients see
        // the invalid-session value.
        model.getDevice().updateParameter("params.active.session", sessionId.intValue(), 0, Param.UpdateType.Report, false);
        model.onEvent(new GenericCameraModelEvent("EVT_AXIS", "EVT_AXIS_PTZ_CONTROL_ENABLE", sessionId, null));
    }

    /**
     * Initiate direct axis control via UDP direct connection to the head.
     */
    private void startAxisControl()
    {
        String ipAddress = "N/A";
        Integer port = -1;
        long session = -1;
        try
        {
            ipAddress = model.getDirectControlAddress();
            port = model.getDirectControlPort();
            // The head session id must parse as a long. A null address, port or session, or an id
            // that is not numeric, lands in the catch and flags UDP_DIRECT_ERROR.
            session = Long.parseLong(model.getSystemManager().getHeadSessionId());
            log.info("Establishing direct control session to " + ipAddress + ":" + port + " for session " + session);
            if (directControlSender != null)
            {
                // The UDP_DIRECT_ERROR bit is set when the direct channel fails to connect and cleared
                // when it succeeds.
                if (!directControlSender.connect(ipAddress, port, session))
                {
                    model.getDevice().setCommsStatus(RoboticDevice.COMMS_STATUS_UDP_DIRECT_ERROR, true, false);
                }
                else
                {
                    model.getDevice().setCommsStatus(RoboticDevice.COMMS_STATUS_UDP_DIRECT_ERROR, false, false);
                }

            }
            else
            {
                model.getDevice().setCommsStatus(RoboticDevice.COMMS_STATUS_UDP_DIRECT_ERROR, true, false);
                log.error("Direct control sender is null when establishing connection");
            }
        }
        catch (NullPointerException | NumberFormatException e)
        {
            model.getDevice().setCommsStatus(RoboticDevice.COMMS_STATUS_UDP_DIRECT_ERROR, true, false);
            log.warn("Invalid data when trying to connect to head direct control channel - exception " + e.getMessage());
        }
    }
    
    /**
     * End direct control session to the head.
     */
    private void stopAxisControl()
    {
        if (directControlSender != null)
        {
            directControlSender.disconnect();
        }
    }
    
    /**
     * Stop all axes due to joystick disabling.
     */
    private void stopAllAxes()
    {
        if (directControlSender != null)
        {
            directControlSender.clearAxes();
        }
    }
    
    @Override
    public ICameraModelRequest handleAxisConfigRequest(AxisConfigRequest request)
    {
        String tgtAxis = request.getAxis();
        if (tgtAxis == null)
        {
            // Handle the simple way, where all args in the
            // request are axis config params.
            return handleSimpleAxisConfigRequest(request);
        }

        // Handle the complex way, when a single axis is targeted
        return handleTargetAxisConfigRequest(tgtAxis, request);
    }
    
    /**
     * Handle a request to set an axis configuration item
     * when the target axis for the request has already been determined.
     * @param tgtAxis the target axis
     * @param request request the request to set an axis config item
     * @return the response containing the result of the config request
     */
    protected ICameraModelRequest handleTargetAxisConfigRequest(String tgtAxis, AxisConfigRequest request)
    {
        boolean isOverride = request.isOverride();
        if (isOverride && !model.supportsActiveAxisConfig())
        {
            log.error("Request to handle axis config request with override set when axis overrides are not supported.");
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Not supported"));
        }
        else
        {
            // Looked up under axisLock, like the status and event paths.
            FurioAxisModel axisModel = null;
            synchronized(axisLock)
            {
                axisModel = connectedAxes.get(tgtAxis);
            }
            if (axisModel != null)
            {
                if (request.isClearOverride())
                {
                    log.info("Clearing overrides for axis " + tgtAxis);
                    axisModel.clearAxisConfigOverride();
                }
                else
                {
                    Map<String, Object> args = request.getArgs();
                    if (args != null)
                    {
                        for (Map.Entry<String, Object> arg : args.entrySet())
                        {
                            String tag = arg.getKey();
                            Object value = arg.getValue();
                            if (isOverride)
                            {
                                log.info("Setting override value for " + tag + " on axis " + tgtAxis + " to " + value);
                                axisModel.setAxisConfigOverride(tag, value);
                            }
                            else
                            {
                                log.info("Setting desired value for " + tag + " on axis " + tgtAxis + " to " + value);
                                axisModel.setAxisConfig(tag, value);
                            }
                        }
                    }
                    else
                    {
                        log.info("Received axis config request for " + tgtAxis + " with no args - nothing to do.");
                    }
                }
                // Done is returned even when single args are not applied. Only a missing axis, or
                // an override the head does not support, fails the request.
                request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
            }
            else
            {
                log.error("Request to handle axis config request sent invalid axis type " + tgtAxis);
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("One or more of requested parameters are invalid"));
            }
        }
        return request;
    }
    
    /**
     * Handles a simple request to set axis configuration info.
     * In this case, all args in the request are expected to be axis config tags.
     * @param request the request containing the axis config data
     * @return the response containing the responst to the request
     */
    protected ICameraModelRequest handleSimpleAxisConfigRequest(AxisConfigRequest request)
    {
        Map<String, Object> args = request.getArgs();
        if (args != null)
        {
            for (Map.Entry<String, Object> arg : args.entrySet())
            {
                String stroid = arg.getKey();
                try
                {
                    FurioProtocolAdapter.AxisParamData paramData = FurioProtocolAdapter.interpretAxisOid(stroid);
                    String axis = paramData.getAxis();
                    String tag = paramData.getTag();
                    Object value = arg.getValue();
                    FurioAxisModel axisModel = null;
                    synchronized(axisLock)
                    {
                        axisModel = connectedAxes.get(axis);
                    }
                    if (axisModel != null)
                    {
                        log.info("Setting desired value for " + tag + " on axis " + axis + " to " + value);
                        axisModel.setAxisConfig(tag, value);
                    }
                    else
                    {
                        log.error("Unable to locate axis " + axis + " when handling axis config request for " + stroid);
                        // Params whose axis is missing or unparsable are reset to their current
                        // model value, so clients see the rejected change undone. The request as a
                        // whole still answers OK.
                        model.resetParamValue(stroid, false);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    log.error("Unable to parse parameter " + stroid + " when handling axis config request.");
                    model.resetParamValue(arg.getKey(), false);
                }
            }
        }
        else
        {
            log.info("Received axis config request with no args - nothing to do.");
        }
        request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
        return request;
    }

    /**
     * Handle a request to send PTZ joystick commands to the axes.
     * The session ID in the request must match the active session for
     * direct control (on and active).
     * @param request the request to handle, contains data about the PTZ joystick commands
     * @return the response to the request
     */
    @Override
    public ICameraModelRequest handlePtzControlRequest(PtzControlRequest request)
    {
        if (!isActivePtzControlSession(request.getSessionId()))
        {
            // Send response that requester is not currently enabled
            log.warn("Request to set PTZ control commands rejected - not master");
            // A rejected requester has every param it touched reset, so the values it sent are not
            // left displayed.
            for (String oid : request.getArgs().keySet())
            {
                model.resetParamValue(oid, false);
            }
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Not master"));
        }
        else
        {
            request.setResponse(sendPtzControlCommands(request.getArgs()));
        }
        return request;
    }

    /**
     * Send PTZ joystick velocity commands to the device
     * @param cmdArgs and map containing the velocity commands to send
     * @return the response to the request
     */
    private ICameraModelResponse sendPtzControlCommands(Map<String, Object> cmdArgs)
    {
        boolean notConnected = false;
        for (Map.Entry<String, Object> arg : cmdArgs.entrySet())
        {
            String velOid = arg.getKey();
            Object value = null;
            if (velOid.equals("ptzjoystick.vel.pantilt"))
            {
                value = arg.getValue();
                if (value instanceof Integer)
                {
                    // Pan and tilt are packed into one int. FurioProtocolAdapter splits them here
                    // and repacks them below.
                    int combVel = (Integer)value;
                    int panVel = FurioProtocolAdapter.getPanFromCombinedVel(combVel);
                    int tiltVel = FurioProtocolAdapter.getTiltFromCombinedVel(combVel);
                    
                    // Check if access is allowed
                    Integer panAccess = model.getDevice().getIntValueFromParam("axis.status.pan.controlaccess", 0, true);
                    Integer tiltAccess = model.getDevice().getIntValueFromParam("axis.status.tilt.controlaccess", 0, true);
                    // An axis with no control access, or whose access param is missing, is driven
                    // at zero instead of rejecting the whole command.
                    if ((panAccess == null) || (panAccess == 0))
                    {
                        panVel = 0;
                    }
                    if ((tiltAccess == null) || (tiltAccess == 0))
                    {
                        tiltVel = 0;
                    }
                    // Tilt is sent only when pan succeeds. If pan fails, the sender's current
                    // values are reported back instead.
                    boolean success = directControlSender.setVel("pan", panVel);
                    if (success)
                    {
                        success = directControlSender.setVel("tilt", tiltVel);
                    }
        
                    if (success)
                    {
                        model.setParamValue("ptzjoystick.vel.pan", panVel, false);
                        model.setParamValue("ptzjoystick.vel.tilt", tiltVel, false);
                        // The combined value is rebuilt from the velocities actually sent, so
                        // zeroed axes show up in the combined param.
                        model.setParamValue(velOid, FurioProtocolAdapter.getCombinedVelFromPanTilt(panVel, tiltVel), false);
                    }
                    else
                    {
                        // Get the potentially modified values and update the pan/tilt velocity params
                        // so clients can see what will be applied.
                        notConnected = true;
                        panVel = directControlSender.getVel("pan");
                        tiltVel = directControlSender.getVel("tilt");
                        combVel = FurioProtocolAdapter.getCombinedVelFromPanTilt(panVel, tiltVel);
                        model.setParamValue("ptzjoystick.vel.pan", panVel, false);
                        model.setParamValue("ptzjoystick.vel.tilt", tiltVel, false);
                        model.setParamValue(velOid, combVel, false);
                    }
                }
                else
                {
                    log.warn("Unable to interpret requested value " + value + " as an integer when handling request to set " + velOid);
                    model.resetParamValue(velOid, false);
                }
            }
            else
            {
                value = arg.getValue();
                if (velOid.equals("ptzjoystick.vel.focus.far.fixed") ||
                    velOid.equals("ptzjoystick.vel.focus.near.fixed"))
                {
                    // A fixed-speed arg that is not an Integer is treated as 0 here and is forced
                    // to zero below.
                    int reqVal = (value instanceof Integer) ? (Integer)value : 0;
                    if (reqVal != 0)
                    {
                        int fixedFocusVel = (Integer)model.getParamValue("ptzjoystick.focus.fixed.speed");
                        if (velOid.equals("ptzjoystick.vel.focus.near.fixed"))
                        {
                            // The fixed near (and below, wide) directions send the negated
                            // configured fixed speed. For example, a fixed speed of 20 sends near
                            // = -20 and far = 20. A request of 0 passes through as 0 and stops the
                            // axis.
                            value = fixedFocusVel * -1;
                        }
                        else
                        {
                            value = fixedFocusVel;
                        }
                    }
                    // Fixed-speed requests are sent as the plain focus (or zoom) velocity. Their
                    // own param only echoes the requested value.
                    velOid = "ptzjoystick.vel.focus";
                    model.setParamValue(arg.getKey(), arg.getValue(), false);
                }
                else if (velOid.equals("ptzjoystick.vel.zoom.tele.fixed") ||
                        velOid.equals("ptzjoystick.vel.zoom.wide.fixed"))
                {
                    int reqVal = (value instanceof Integer) ? (Integer)value : 0;
                    if (reqVal != 0)
                    {
                        int fixedZoomVel = (Integer)model.getParamValue("ptzjoystick.zoom.fixed.speed");
                        if (velOid.equals("ptzjoystick.vel.zoom.wide.fixed"))
                        {
                            value = fixedZoomVel * -1;
                        }
                        else
                        {
                            value = fixedZoomVel;
                        }
                    }
                    velOid = "ptzjoystick.vel.zoom";
                    model.setParamValue(arg.getKey(), arg.getValue(), false);
                }
                String axis = FurioAxisType.getAxisFromVelOid(velOid);
                if ((axis != null) && (value instanceof Integer))
                {
                    FurioAxisModel axisModel = null;
                    synchronized(axisLock)
                    {
                        axisModel = connectedAxes.get(axis);
                    }
                    // The multiplier only scales what is sent to the head. The param keeps the
                    // unscaled value. For example, 10 with multiplier -1 sends -10 but shows 10.
                    int velMult = 1;
                    if (axisModel != null)
                    {
                        velMult = axisModel.getVelocityMultiplier();
                    }
                    if (directControlSender.setVel(axis, ((Integer)value) * velMult))
                    {
                        model.setParamValue(velOid, value, false);
                        log.debug("Request to set " + axis + " to " + value);
                    }
                    else
                    {
                        notConnected = true;
                        int vel = directControlSender.getVel(axis);
                        model.setParamValue(velOid, vel, false);
                        log.error("Request to set " + velOid + " to " + vel + " rejected - UDP direct controller not connnected to head.");
                    }
                    // A single pan or tilt velocity also refreshes the combined pantilt param from
                    // the sender's current pair.
                    if (axis.equals("pan") || axis.equals("tilt"))
                    {
                        int panVel = directControlSender.getVel("pan");
                        int tiltVel = directControlSender.getVel("tilt");
                        int combVel = FurioProtocolAdapter.getCombinedVelFromPanTilt(panVel, tiltVel);
                        model.setParamValue("ptzjoystick.vel.pantilt", combVel, false);
                    }
                }
                else
                {
                    // A velocity OID that cannot be mapped, or a value that is not an Integer, is
                    // forced to zero.
                    model.setParamValue(velOid, 0, false);
                    log.error("Unable to map velocity OID " + arg.getKey() + " to an axis or invalid value " + value);
                }
            }
        }
        if (notConnected)
        {
            return GenericCameraModelResponseFactory.getFailResponse("Camera not connected");
        }
        return GenericCameraModelResponseFactory.getDoneResponse("OK");
    }
    
    @Override
    public ICameraModelRequest handlePaintControlRequest(PaintControlRequest request)
    {
        return paintManager.handlePaintControlRequest(request);
    }

    /**
     * Handle a response to a command related to a PTZ control request
     * This does not include SET commands for axes and velocities.
     * @param c the command to the device
     */
    @Override
    public void onCommandComplete(FurioCommand c)
    {
        // remove ensures each pending request is answered at most once. Commands with no entry are
        // ignored.
        ICameraModelRequest request = null;
        synchronized(commandsInProgress)
        {
            request = commandsInProgress.remove(c);
        }
        if (request != null)
        {
            if (c.isSuccessful())
            {
                // A successful SlavingDisable gets no new response here. The in-progress response
                // set earlier is what gets handed to the response handler.
                if (request instanceof PtzControlEnableRequest)
                {
                    request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", activePtzControlSessionId));
                }
            }
            else
            {
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse(c.getErrorCode()));
            }
            request.getResponseHandler().handleResponse(request);
        }
    }

    /**
     * Update the access levels of the axis config params.
     * @param axis the axis whose config params are to be updated.
     * @param canAccess true if config should be accessible.
     */
    public void setAxisConfigParamAccess(FurioAxisType axis, boolean canAccess)
    {
        int tgtAccess = 0;
        if (canAccess)
        {
            tgtAccess = 1;
        }
        String prefix = axis.getConfigBaseOid() + ".";
        for (String tag : axis.getActiveConfigTags())
        {
            if (!device.setParamAccess(prefix + tag, tgtAccess))
            {
                getLogger().warn("Furio Axis Manager unable to locate parameter " + prefix + tag + " when updating access.");
            }
        }
        model.setParamValue(axis.getStatusBaseOid() + "." + "configaccess", tgtAccess, false);
    }

    /**
     * Update the access levels of the axis velocity params.
     * For pan/tilt, also allow for pan/tilt combined commands.
     * @param axis the axis whose velocity params are to be updated
     * @param canAccess true if velocity commands should be accepted.
     */
    public void setAxisControlParamAccess(FurioAxisType axis, boolean canAccess)
    {
        int tgtAccess = 0;
        if (canAccess)
        {
            tgtAccess = 1;
        }
        String oid = axis.getVelOid();
        if (!device.setParamAccess(oid, tgtAccess))
        {
            getLogger().warn("Furio Axis Manager unable to locate parameter " + oid + " when updating access.");
        }
        if (axis.getTag().equals("pan") || axis.getTag().equals("tilt"))
        {
            if (canAccess)
            {
                // Granting either axis opens the combined pantilt param. It is closed only when
                // the other axis also has no access.
                device.setParamAccess("ptzjoystick.vel.pantilt", tgtAccess);
            }
            else
            {            
                String otherTag = "pan";
                if (axis.getTag().equals(otherTag))
                {
                    otherTag = "tilt";
                }
                // Reads the other axis's access from its status param, so that param must be
                // updated before this one for the check to stay correct.
                Integer otherAccess = model.getDevice().getIntValueFromParam("axis.status." + otherTag + "." + "controlaccess", 0, true);
                if ((otherAccess == null) || (otherAccess == 0))
                {
                    device.setParamAccess("ptzjoystick.vel.pantilt", tgtAccess);
                }
            }
        }
        model.setParamValue(axis.getStatusBaseOid() + "." + "controlaccess", tgtAccess, false);
    }
    
    /**
     * Read stored data about an axis.
     * @param axisName the axis name to retrieve store data for
     * @return the stored data for the axis
     */
    public Map<String, Object> readStoredDataForAxis(String axisName)
    {
        Map<String, Object> axisData = null;
        Map<String, Object> storedData = model.getStore().loadStoreData(FurioModel.getStoreAxisTag());
        if (storedData != null)
        {
            // Unchecked cast. The stored axis entry is assumed to be a map keyed by String, and
            // anything else fails at the caller.
            axisData = (Map)storedData.get(axisName);
        }
        return axisData;
    }
    
    /**
     * Store data for an axis.
     * @param axisName the axis name to store data for
     * @param axisMap the map that contains the data for the axis
     */
    public void storeDataForAxis(String axisName, Map<String, Object> axisMap)
    {
        model.getStore().addStoreEntry(FurioModel.getStoreAxisTag(), axisName, axisMap);
    }

    /**
     * Update stored data for an axis when a key value is updated.
     * @param axisName the axis name to store data for
     * @param key the key in the existing data for the axis to update
     * @param value the updated value for the key
     */
    public void updateDataForAxis(String axisName, String key, Object value)
    {
        // Only the single key is sent. This relies on updateStoreEntry merging it into the
        // existing entry for the axis.
        Map<String, Object> newMap = new HashMap<String, Object>();
        newMap.put(key, value);
        model.getStore().updateStoreEntry(FurioModel.getStoreAxisTag(), axisName, newMap);
    }

    /**
     * Send a command to the device.
     * @param command the command to send.
     * @param isPoll true if this command is a poll request
     * @param toFront true if the command should be put at the front of the command queue; false for back.
     */
    public void queueCommand(FurioCommand command, boolean isPoll, boolean toFront)
    {
        model.queueCommand(command, isPoll, toFront);
    }

    /**
     * Send a command to the device after a given delay has passed.
     * @param command the command to send
     * @param isPoll true if this command is a poll request
     * @param toFront true if the command should be put at the front of the command queue; false for back.
     * @param delayMillis the delay after which this command should be processed (in millisec)
     */
    public void queueCommandDelayed(FurioCommand command, boolean isPoll, boolean toFront, long delayMillis)
    {        
        model.queueCommandDelayed(command, isPoll, toFront, delayMillis);
    }

    /**
     * Create an axis status param.
     * @param paramOid the OID of the new param to create
     * @param dfltMap the default values to set
     * @return the new param
     */
    public Param<?> createAxisStatusParam(String paramOid, Map<String, Object> dfltMap)
    {
        return model.createStructParam(paramOid, "axis.status.data", dfltMap);
    }

    /**
     * Create an axis config param.
     * @param paramOid the OID of the new param to create
     * @param dfltMap the default values to set
     * @return the new config param
     */
    public Param<?> createAxisConfigParam(String paramOid, Map<String, Object> dfltMap)
    {
        return model.createStructParam(paramOid, "axis.config.data", dfltMap);
    }

    /**
     * Create an axis velocity param, or return the existing one.
     * @param paramOid the OID of the new param to create
     * @param velConstraint the constraint to set
     * @return the velocity param
     */
    public Param<?> createAxisVelParam(String paramOid, ConstraintNumber velConstraint)
    {
        Param<?> velParam = model.locateParam(paramOid);
        if (velParam == null)
        {
            // New velocity param with a default value of 0
            velParam = model.createNumberParam(paramOid, 
                    1,
                    2,
                    4, 
                    new Integer[] { 0 }, 0, velConstraint);
        }
        return velParam;
    }

    /**
     * Delete an axis param.  If the param does not exist, returns false.
     * @param paramOid the OID of the param to delete
     * @return true if successful
     */
    public boolean deleteParam(String paramOid)
    {
        return model.removeAndCloseParam(paramOid);    
    }

    /**
     * Update the param with the given OID.  If the param does not exist, returns false.
     * @param oidStr the OID of the param to update
     * @param value the value to update the param with
     * @param silent the silent flag passed on to the model
     * @return true if successful
     */
    public boolean setParamValue(String oidStr, Object value, boolean silent)
    {
        return model.setParamValue(oidStr, value, silent);
    }

    /**
     * Update the access value of the param with the given OID.
     * @param oidStr the OID of the param 
     * @param accessVal the access value to set
     */
    public void setParamAccess(String oidStr, int accessVal)
    {
        model.getDevice().setParamAccess(oidStr, accessVal);
    }

}
